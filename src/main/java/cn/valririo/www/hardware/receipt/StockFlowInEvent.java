/*
 * Builds the text lines of a stock transfer slip. Type 0 gets the outbound title and the
 * receiving-store label, and every other type gets the inbound title and the supplier label. Next
 * come the operator when a cashier is logged in, the time, and one quantity row per product. A
 * total row with the row count and the summed quantity follows, and the remarks come last, wrapped
 * to the line width, when there are any.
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
 * 调货单：type 0 调出到门店，1 向供货方进货。商品表在建单时复制。
 */
public class StockFlowInEvent extends PrintJob {
    private String company;
    private List<Product> products;
    private String remarks;
    private int type;

    public StockFlowInEvent(String company, List<Product> products, String remarks, int type) {
        this.company = company;
        // The list is copied at construction, so later changes to the caller's list do not change
        // the printed slip. Passing a null list throws a NullPointerException here.
        this.products = new ArrayList<>(products);
        this.remarks = remarks;
        this.type = type;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        PrinterHelper helper = new PrinterHelper(printer);

        List<String> lines = new ArrayList<>();
        // Only type 0 means outbound; any other value, not just 1, is printed as inbound.
        lines.addAll(helper.getTitleLines(type == 0 ? "出库单" : "入库单"));
        // A null company prints the label with nothing after it.
        lines.add((type == 0 ? "调入门店：" : "供货方：") + (company == null ? "" : company) + printer.lineSeparator);
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            lines.add("操作员：" + RamStatic.cashierData.getLoginCashier().getName() + printer.lineSeparator);
        }
        lines.add("时间：" + DateUtils.getDateTimeString() + printer.lineSeparator);
        lines.add(helper.getDividerLine());

        BigDecimal totalQty = BigDecimal.ZERO;
        for (Product product : products) {
            // A null quantity counts as zero in both the row and the total.
            BigDecimal qty = product.getQty() == null ? BigDecimal.ZERO : product.getQty();
            lines.addAll(helper.getTwoColumnLines(product.getSdkProduct().getName(), NumberUtils.formatQuantity(qty)));
            totalQty = totalQty.add(qty);
        }

        lines.add(helper.getDividerLine());
        lines.addAll(helper.getTwoColumnLines("共" + products.size() + "种", NumberUtils.formatQuantity(totalQty)));
        // Remarks that are null or empty add no line. Other remarks are prefixed and wrapped to as
        // many lines as the width needs.
        if (remarks != null && remarks.length() > 0) {
            lines.addAll(helper.wrapText("备注：" + remarks));
        }
        return lines;
    }
}
