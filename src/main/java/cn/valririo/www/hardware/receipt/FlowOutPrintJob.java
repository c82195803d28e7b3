/*
 * Renders the shift's product sales summary: title, cashier when logged in, current time, one row
 * per sold product and finally the caller's extra line wrapped to the paper width.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.mo.SdkSaleProduct;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本班销售商品汇总：每个商品的数量和金额，最后一行为调用方给出的合计行。
 */
public class FlowOutPrintJob extends PrintJob {
    private List<SdkSaleProduct> saleProducts;
    private String extraLine;

    public FlowOutPrintJob(List<SdkSaleProduct> saleProducts, String extraLine) {
        // The list is stored by reference and read only when toPrintStrings runs, so changes made
        // to it before printing show up on paper.
        this.saleProducts = saleProducts;
        this.extraLine = extraLine;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        PrinterHelper helper = new PrinterHelper(printer);

        List<String> lines = new ArrayList<>();
        lines.addAll(helper.getTitleLines("商品销售汇总"));
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            lines.add("收银员：" + RamStatic.cashierData.getLoginCashier().getName() + printer.lineSeparator);
        }
        lines.add("时间：" + DateUtils.getDateTimeString() + printer.lineSeparator);
        lines.add(helper.getDividerLine());
        for (SdkSaleProduct saleProduct : saleProducts) {
            // Quantity and amount are passed to the formatters as read, with no default
            // substituted.
            lines.addAll(helper.getTwoColumnLines(saleProduct.getName(),
                    "x" + NumberUtils.formatQuantity(saleProduct.getQty()) + "  " + NumberUtils.formatAmount(saleProduct.getAmount())));
        }
        lines.add(helper.getDividerLine());
        // The extra line goes through wrapText so a long total text breaks across lines.
        lines.addAll(helper.wrapText(extraLine));
        return lines;
    }
}
