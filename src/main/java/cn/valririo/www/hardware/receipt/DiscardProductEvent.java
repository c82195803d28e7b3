/*
 * Renders a damage list for the given products: title, operator when one is logged in, current
 * time, one row per product with quantity and cost, then totals and optional remarks. Totals are
 * summed in the same loop that prints the rows.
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
 * 报损单：报损商品、数量、金额和备注。
 */
public class DiscardProductEvent extends PrintJob {
    private List<Product> products;
    private String remarks;

    public DiscardProductEvent(List<Product> products, String remarks) {
        // The list is copied, so adding or removing products in the caller's list afterwards does
        // not change this job; the Product objects themselves are still shared.
        this.products = new ArrayList<>(products);
        this.remarks = remarks;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        PrinterHelper helper = new PrinterHelper(printer);

        List<String> lines = new ArrayList<>();
        lines.addAll(helper.getTitleLines("报损单"));
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            lines.add("操作员：" + RamStatic.cashierData.getLoginCashier().getName() + printer.lineSeparator);
        }
        lines.add("时间：" + DateUtils.getDateTimeString() + printer.lineSeparator);
        lines.add(helper.getDividerLine());

        BigDecimal totalQty = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (Product product : products) {
            // A null quantity counts as zero, adding nothing to either total.
            BigDecimal qty = product.getQty() == null ? BigDecimal.ZERO : product.getQty();
            // Cost: quantity × buy price, as the damage list shows it.
            BigDecimal amount = product.getSdkProduct().getBuyPrice().multiply(qty);
            // Example: buy price 2.5 and quantity 4 give a cost of 10, shown in the row and added
            // to the amount total.
            lines.addAll(helper.getTwoColumnLines(product.getSdkProduct().getName(),
                    "x" + NumberUtils.formatQuantity(qty) + "  " + NumberUtils.formatAmount(amount)));
            totalQty = totalQty.add(qty);
            totalAmount = totalAmount.add(amount);
        }

        lines.add(helper.getDividerLine());
        lines.addAll(helper.getTwoColumnLines("数量：" + NumberUtils.formatQuantity(totalQty), "金额：" + NumberUtils.formatAmount(totalAmount)));
        if (remarks != null && remarks.length() > 0) {
            lines.addAll(helper.wrapText("备注：" + remarks));
        }
        return lines;
    }
}
