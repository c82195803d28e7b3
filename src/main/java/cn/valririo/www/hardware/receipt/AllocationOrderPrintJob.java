/*
 * Builds the text lines of a sorting delivery slip for one customer order: a centered title, the
 * logged-in sorter when there is one, customer number and name, print time and a divider, then a
 * header row and one row per item showing ordered against sorted quantity. toPrintStrings is the
 * entry point. It stores the printer and creates the PrinterHelper that both builder methods read,
 * so setOrder must be called before it, and the builders only work after it has set that state.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.mo.sorting.NeedAllocationOrder;
import cn.valririo.www.mo.sorting.NeedAllocationOrderItem;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分拣配送单打印任务
 *
 */
public class AllocationOrderPrintJob extends PrintJob {
    private NeedAllocationOrder order;

    /**
     * 商品名称打印宽度超过此值时单独成行
     */
    private int nameWidthLimit;

    private PrinterHelper lineBuilder;

    public void setOrder(NeedAllocationOrder order) {
        this.order = order;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        // A new PrinterHelper is made on every call, so column widths and separators follow the
        // printer passed in, which may differ between calls.
        lineBuilder = new PrinterHelper(printer);

        List<String> printLines = new ArrayList<>();
        printLines.addAll(buildHeaderLines());
        printLines.addAll(buildProductLines());
        return printLines;
    }

    /**
     * 打印单头, 包括 分拣配送单、分拣员、客户编号、客户名称、打印时间、一条分隔线
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(lineBuilder.getCenterLines("分拣配送单"));

        // The sorter line is skipped when no cashier is logged in, so the header then has one line
        // fewer.
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            lines.add("分拣员:" + RamStatic.cashierData.getLoginCashier().getName() + printer.lineSeparator);
        }
        lines.add("客户编号:" + order.getCustomerNumber() + printer.lineSeparator);
        lines.add("客户名称:" + order.getCustomerName() + printer.lineSeparator);
        lines.add("打印时间:" + DateUtils.getDateTimeString() + printer.lineSeparator);
        lines.add(lineBuilder.getDividerLine());

        return lines;
    }

    /**
     * 打印项目详情
     */
    private ArrayList<String> buildProductLines() {
        ArrayList<String> lines = new ArrayList<>(2);
        String productName = getResourceString(R.string.deposit_print_product_name);
        lines.addAll(lineBuilder.getTwoColumnLines(productName, "订货量 / 分拣量"));

        lines.add(lineBuilder.getDividerLine());

        for (NeedAllocationOrderItem item : order.getItems()) {
            String name = item.getProductName();
            // For example, quantity 10, sorting quantity 8 and unit kg give "10kg / 8kg", matching
            // the two-part column title above.
            String count = item.getQuantity() + item.getProductUnitName() + " / " + item.getSortingQty() + item.getProductUnitName();

            // A name wider than nameWidthLimit print units takes a line of its own and the count
            // goes right-aligned on the next line; otherwise both share one two-column row.
            if (StringUtils.getPrintWidth(name, printer) > nameWidthLimit) {
                lines.add(name + printer.lineSeparator);
                lines.addAll(lineBuilder.alignRight(count));
            } else {
                lines.addAll(lineBuilder.getTwoColumnLines(name, count));
            }
        }

        return lines;
    }
}
