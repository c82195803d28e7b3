/*
 * Builds the text lines of a stock-count slip. The title depends on type. The counter's name is
 * taken from the logged-in cashier when there is one, followed by the time and, when unchecked
 * products are zeroed, a note saying so. After a divider and a header row, each product gets a
 * name and quantity row. The slip ends with a total row holding the product count and the summed
 * quantity.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 盘点单：盘点提交的商品及盘点数量。type 2 为复盘。
 */
public class ProductListUpdateEvent extends PrintJob {
    private List<Product> products;
    private boolean zeroUnchecked;
    /**
     * Only the value 2 changes the output, to the re-count title. Any other value, including the
     * default 0 when setType is never called, prints the count title.
     */
    private int type;

    /**
     * zeroUnchecked: 未盘商品按零库存处理
     */
    public ProductListUpdateEvent(List<Product> products, boolean zeroUnchecked) {
        this.products = products;
        this.zeroUnchecked = zeroUnchecked;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        PrinterHelper helper = new PrinterHelper(printer);

        List<String> lines = new ArrayList<>();
        lines.addAll(helper.getTitleLines(type == 2 ? "复盘单" : "盘点单"));
        // The counter line is left out when no cashier data or no logged-in cashier is present.
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            lines.add("盘点人：" + RamStatic.cashierData.getLoginCashier().getName() + printer.lineSeparator);
        }
        lines.add("时间：" + DateUtils.getDateTimeString() + printer.lineSeparator);
        if (zeroUnchecked) {
            lines.add("未盘商品库存清零" + printer.lineSeparator);
        }
        lines.add(helper.getDividerLine());
        lines.addAll(helper.getTwoColumnLines("商品名称", "盘点数量"));

        BigDecimal total = BigDecimal.ZERO;
        if (products != null) {
            for (Product product : products) {
                // A null quantity is printed and summed as zero, so the total stays defined. For
                // example, quantities 3, null and 2.5 give rows of 3, 0 and 2.5 and a total of 5.5
                // before formatting.
                BigDecimal qty = product.getQty() == null ? BigDecimal.ZERO : product.getQty();
                lines.addAll(helper.getTwoColumnLines(product.getSdkProduct().getName(), NumberUtils.formatQuantity(qty)));
                total = total.add(qty);
            }
        }

        lines.add(helper.getDividerLine());
        // The count is the number of list entries, and 0 for a null list. It counts rows, not
        // distinct products.
        lines.addAll(helper.getTwoColumnLines("共" + (products == null ? 0 : products.size()) + "种", NumberUtils.formatQuantity(total)));
        return lines;
    }
}
