/*
 * Builds a queue-number slip, optionally followed by the ordered products. buildLines sets the
 * printer and helper fields, then adds the number (also as a marker-wrapped line when
 * SettingsLoader.isLabelCenter is set) and the time. When isLabelWrap is set and there are
 * products, it also adds the product table from getProductLines. getProductLines must call
 * getTitleLine first, because that call fills priceColumnWidth and amountColumnWidth.
 * appendProductLines then uses those widths to right-align each product's price and amount.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 排号打印任务
 */
public class QueueNumberPrint extends PrintJob {
    private PrinterHelper helper;

    private String markNo;
    private List<Product> products;

    /**
     * Print width up to the end of the price heading. getTitleLine sets it, and the price padding
     * uses it.
     */
    private int priceColumnWidth;
    /**
     * Width of the amount column: the gap after the price heading plus the print width of the
     * money heading.
     */
    private int amountColumnWidth;

    public QueueNumberPrint(String markNo, List<Product> products) {
        this.markNo = markNo;
        this.products = products;
    }

    @Override
    public List toPrintStrings(Printer printer) {
        return buildLines(printer);
    }

    /**
     * 构造打印的文本行
     */
    public synchronized ArrayList<String> buildLines(Printer printer) {
        this.printer = printer;
        helper = new PrinterHelper(printer);

        ArrayList<String> resultLines = new ArrayList<>();
        if (SettingsLoader.isLabelCenter) {
            // The queue number is wrapped in fixed marker strings and followed by a blank line.
            resultLines.add("####ABCD" + markNo + "DCBA####" + printer.lineSeparator);
            resultLines.add(printer.lineSeparator);
        }

        resultLines.add(getResourceString(R.string.paihao_str) + ": " + markNo + printer.lineSeparator);
        resultLines.add(getResourceString(R.string.time_str) + ": " + DateUtils.getDateTimeString() + printer.lineSeparator);

        resultLines.add(helper.getDividerLine());

        // The product table is skipped when the setting is off or the list is null or empty.
        if (SettingsLoader.isLabelWrap && products != null && products.size() > 0) {
            resultLines.addAll(getProductLines());
        }

        resultLines.add(helper.getDividerLine());
        // The closing message is added with no line separator.
        resultLines.add(getResourceString(R.string.bys_last_msg));

        Logger.info("YYYYY end MarkNoJob");
        return resultLines;
    }

    /**
     * 取得点单的文本行
     */
    public ArrayList<String> getProductLines() {
        ArrayList<String> productLines = new ArrayList<>();

        // 添加商品分栏标题
        String barcodeStr = getTitleLine();
        // The title line is built before any product line so that the two column widths are
        // already set.
        productLines.add(barcodeStr);

        BigDecimal qtyTotal = BigDecimal.ZERO;
        BigDecimal amountTotal = BigDecimal.ZERO;

        // 加入商品点单文本行
        for (Product product : products) {
            List<String> lines = productLinesOf(product);
            productLines.addAll(lines);

            // Totals accumulate in list order. The quantity total prints in BigDecimal's own
            // string form, while the amount is rounded half up to two places, so 12.345 prints as
            // 12.35.
            qtyTotal = qtyTotal.add(product.getQty());
            amountTotal = amountTotal.add(product.getAmount());
        }

        productLines.add(helper.getDividerLine());
        List<String> totalLines = helper.getTwoColumnLines(getResourceString(R.string.all_qty_str) + qtyTotal,
                getResourceString(R.string.all_money_str) + amountTotal.setScale(2, RoundingMode.HALF_UP));
        productLines.addAll(totalLines);

        return productLines;
    }

    /**
     * 添加商品点单行
     */
    private void appendProductLines(Product product, ArrayList<String> productList) {
        SdkProduct sdkProduct = product.getSdkProduct();

        // First row: the product name on the left, and X plus the quantity on the right.
        List<String> lines = helper.getTwoColumnLines(sdkProduct.getName(), ("X" + product.getQty()));
        productList.addAll(lines);

        String tempStr;
        StringBuffer productStrSB = new StringBuffer(maxLineLen);

        String amountEx = NumberUtils.formatDefault(sdkProduct.getSellPrice());
        String amount = NumberUtils.formatDefault(product.getAmount());

        String barcodeStr = "";
        // The barcode starts the price row only when isShowMemberInfo is set; otherwise the row
        // starts with padding.
        if (SettingsLoader.isShowMemberInfo) {
            barcodeStr = sdkProduct.getBarcode();
            productStrSB.append(barcodeStr);
        }

        // Padding makes the unit price end at priceColumnWidth. For example, width 20 with a
        // 13-wide barcode and a 5-wide price adds 2 spaces. A negative count adds no spaces.
        int fillSpaceCount = priceColumnWidth - StringUtils.getPrintWidth(barcodeStr, printer) - StringUtils.getPrintWidth(amountEx, printer);
        for (int i = 0; i < fillSpaceCount; i++) {
            productStrSB.append(" ");
        }

        productStrSB.append(amountEx);

        // The amount is right-aligned in its own column the same way, using amountColumnWidth.
        fillSpaceCount = amountColumnWidth - StringUtils.getPrintWidth(amount, printer);
        for (int i = 0; i < fillSpaceCount; i++) {
            productStrSB.append(" ");
        }

        productStrSB.append(amount);
        Logger.info("DDDDD printProducInfo = " + productStrSB);

        productList.add(productStrSB + printer.lineSeparator);

        String attribute1, attribute2;
        attribute1 = sdkProduct.getAttribute1();
        attribute2 = sdkProduct.getAttribute2();
        StringBuffer tempSb = new StringBuffer(maxLineLen);
        // Attribute values that are empty, or just y or n in any case, are ignored. When both
        // values are kept, they are joined by a comma.
        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
            tempSb.append(attribute1);
        }

        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (tempSb.length() == 0) {
                tempSb.append(attribute2);
            } else {
                tempSb.append(",");
                tempSb.append(attribute2);
            }
        }

        if (tempSb != null && tempSb.length() > 0) {
            // An attribute line longer than maxLineLen is cut to its first maxLineLen - 1
            // characters; with maxLineLen 32, a 40-character line keeps 31.
            if (tempSb.length() <= maxLineLen) {
                productList.add(tempSb + printer.lineSeparator);
            } else {
                tempStr = tempSb.substring(0, maxLineLen - 1);
                productList.add(tempStr + printer.lineSeparator);
            }
        }

        // 备注
        String remark = null;

        // A remark line is built only when the product has remarks or tags.
        if ((product.getRemarks() != null && !product.getRemarks().equals("")) || (product.getTags() != null && product.getTags().size() > 0)) {
            StringBuffer remarks = new StringBuffer(20);

            if (product.getTags() != null && product.getTags().size() > 0) {
                // 添加标签
                int count = product.getTags().size();
                for (int i = 0; i < count; i++) {
                    SdkProductAttribute tag = product.getTags().get(i);
                    // Each tag value is parsed as a BigDecimal, which throws NumberFormatException
                    // for non-numeric text. Positive values add (+value), negative values add
                    // (value), and zero adds nothing.
                    BigDecimal attrVale = new BigDecimal(tag.getAttributeValue());
                    String ruleStr = "";
                    if (attrVale.signum() == 1) {
                        ruleStr = "(+" + NumberUtils.formatDefault(attrVale) + ")";
                    } else if (attrVale.signum() == -1) {
                        ruleStr = "(" + NumberUtils.formatDefault(attrVale) + ")";
                    }
                    remarks.append(tag.getAttributeName() + ruleStr);
                    if (i != count - 1) {
                        remarks.append(",");
                    }
                }
            }

            // Remarks come first, followed by a comma and space, then the tags. With remarks but
            // no tags, the line ends in that comma and space.
            if (product.getRemarks() != null && !product.getRemarks().equals("")) {
                remark = product.getRemarks() + ", ";
            } else {
                remark = "";
            }
            remark += remarks;

            if (!remark.equals("")) {
                productList.add(remark + printer.lineSeparator);
            }
        }
    }

    private ArrayList<String> productLinesOf(Product product) {
        ArrayList<String> productLines = new ArrayList<>();

        appendProductLines(product, productLines);

        return productLines;
    }

    // 品名、单价、金额分栏标题
    private String getTitleLine(){
        StringBuffer productStrSB = new StringBuffer(maxLineLen);

        // nameLength is the total character count of the three headings. The spacing is what is
        // left after subtracting twice that count from maxLineLen.
        int nameLength = getResourceString(R.string.product_name).length() + getResourceString(R.string.price).length() + getResourceString(R.string.money).length();
        int separateTotalLength = (maxLineLen - nameLength * 2);
        // Integer division gives the price gap five ninths of the spare spacing and the money gap
        // the rest. For example, maxLineLen 32 with 2-character headings gives nameLength 6, spare
        // 20, a price gap of 11 and a money gap of 9.
        int priceSeparateLength = separateTotalLength * 5 / 9;
        int tempSeparateLength = separateTotalLength - priceSeparateLength;

        productStrSB.append(getResourceString(R.string.product_name));

        for (int i = 0; i < priceSeparateLength; i++) {
            productStrSB.append(" ");
        }
        productStrSB.append(getResourceString(R.string.price));
        // The width measured here covers the name heading, the gap and the price heading, which is
        // where each product's price must end.
        priceColumnWidth = StringUtils.getPrintWidth(productStrSB.toString(), printer);

        for (int i = 0; i < tempSeparateLength; i++) {
            productStrSB.append(" ");
        }
        productStrSB.append(getResourceString(R.string.money));
        amountColumnWidth = tempSeparateLength + StringUtils.getPrintWidth(getResourceString(R.string.money), printer);

        return productStrSB.append(printer.lineSeparator).toString();
    }
}
