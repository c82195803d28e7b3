/*
 * Builds a picking task sheet that totals ordered quantities across several orders: a centered
 * title, the logged-in sorter when present, the order date, print time and a divider, then a
 * header row and one row per merged product. toPrintStrings stores the printer and a new
 * PrinterHelper before calling the two builders, which read both. setOrders must be called before
 * printing, and the order date and name width limit come from their setters.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.mo.sorting.NeedAllocationOrder;
import cn.valririo.www.mo.sorting.NeedAllocationOrderItem;
import cn.valririo.www.mo.sorting.SortingProductTask;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 拣货任务单打印任务
 *
 */
public class SortingTaskPrintJob extends PrintJob {

    private List<NeedAllocationOrder> orders;

    /**
     * Printed as given after the 单据时间 label; if left unset, string concatenation prints it as
     * "null".
     */
    private String orderDate;

    /**
     * 商品名称打印宽度超过此值时单独成行
     */
    private int nameWidthLimit;

    private PrinterHelper lineBuilder;

    public void setOrders(List<NeedAllocationOrder> orders) {
        this.orders = orders;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * At its default of 0, every product name with a positive print width gets a line of its own.
     */
    public void setNameWidthLimit(int nameWidthLimit) {
        this.nameWidthLimit = nameWidthLimit;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        lineBuilder = new PrinterHelper(printer);

        List<String> printLines = new ArrayList<>();
        printLines.addAll(buildHeaderLines());
        printLines.addAll(buildProductLines());
        return printLines;
    }

    /**
     * 打印单头, 包括 拣货任务单、分拣员、单据时间、打印时间、一条分隔线
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(lineBuilder.getCenterLines("拣货任务单"));

        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            lines.add("分拣员:" + RamStatic.cashierData.getLoginCashier().getName() + printer.lineSeparator);
        }
        lines.add("单据时间:" + orderDate + printer.lineSeparator);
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
        lines.addAll(lineBuilder.getTwoColumnLines(productName, "订货量"));

        lines.add(lineBuilder.getDividerLine());

        // 相同商品的订货量合并
        List<SortingProductTask> tasks = new ArrayList<>();
        for (NeedAllocationOrder order : orders) {
            for (NeedAllocationOrderItem item : order.getItems()) {
                SortingProductTask task = new SortingProductTask();
                task.setProductUid(item.getProductUid());
                task.setProductName(item.getProductName());
                task.setQty(item.getQuantity());
                task.setUnitName(item.getProductUnitName());

                // indexOf finds an earlier task through SortingProductTask.equals, so which items
                // merge depends on that method. A match gets this item's quantity added, e.g. 3
                // and 5 of the same product in two orders give one row of 8. Rows keep the order
                // in which products first appear.
                int index = tasks.indexOf(task);
                if (index > -1) {
                    SortingProductTask sortingProductTask = tasks.get(index);
                    BigDecimal qty = sortingProductTask.getQty();
                    qty = qty.add(task.getQty());
                    sortingProductTask.setQty(qty);
                    tasks.set(index, sortingProductTask);
                } else {
                    tasks.add(task);
                }
            }
        }

        for (SortingProductTask item : tasks) {
            String name = item.getProductName();
            // The count is the merged quantity followed by the unit with no space, e.g. "8kg". The
            // unit shown is that of the first item merged into the row.
            String count = item.getQty() + item.getUnitName();

            // Names wider than nameWidthLimit print alone, with the count right-aligned below;
            // shorter names share one two-column row with the count.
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
