/*
 * Builds the receipt for a staff stock-in or stock-out sync record: a title chosen by direction,
 * the cashier and time, one row per product with its actual quantity and any gift quantity,
 * totals, an optional remark and a centered confirmation status. The constructor fixes the
 * direction, status, cashier and product list. printLines then sets the printer and PrinterHelper
 * that every builder reads and calls buildAllLines, so buildAllLines needs a prior printLines call
 * for lineBuilder to exist.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkSync;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 员工 入库／出库 小票
 */
public class SyncCashierPrintJob extends PrintJob {
    // 商品库存信息
    private List<SdkProductCK> productCks;
    private PrinterHelper lineBuilder;
    private SdkSync sdkSync;
    // 员工
    private SdkCashier sdkCashier;

    //确认状态
    private int confirmed;

    /**
     * True only for sync type number 12; every other type is printed as stock-out.
     */
    private boolean isFlowIn;

    @Override
    public List toPrintStrings(Printer printer) {
        // Delegates to the synchronized printLines, so the printer and line builder are set before
        // building.
        return printLines(printer);
    }

    public SyncCashierPrintJob(SdkSync sdkSync, List<SdkProductCK> pCks) {
        this.sdkSync = sdkSync;
        isFlowIn = sdkSync.getSyncTypeNumber() == 12;
        this.productCks = new ArrayList<>();
        confirmed = sdkSync.getConfirmed();
        // Needs a logged-in cashier at construction, since getLoginCashier() is dereferenced
        // without a null check. The job keeps deepCopy() results of the cashier and of each
        // product record rather than the objects passed in.
        sdkCashier = RamStatic.cashierData.getLoginCashier().deepCopy();
        for (SdkProductCK sdkProductCK : pCks) {
            productCks.add(sdkProductCK.deepCopy());
        }
    }

    public ArrayList<String> buildAllLines() {
        ArrayList<String> lines = new ArrayList<>();

        //小票表头
        lines.addAll(buildCashierLines(isFlowIn));

        //产品明细
        lines.addAll(buildProductLines(productCks));

        // Three trailing line separators add blank lines after the confirmation status at the end
        // of the receipt.
        lines.add(printer.lineSeparator);
        lines.add(printer.lineSeparator);
        lines.add(printer.lineSeparator);
        return lines;
    }

    private ArrayList<String> buildCashierLines(boolean isFlowIN) {
        ArrayList<String> lines = new ArrayList<>();
        if (isFlowIN) {
            lines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.flow_in)));
        } else {
            lines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.flow_out)));
        }
        // 收银员
        String cashier = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        // The cashier is shown as name and job number joined by a hyphen, e.g. name A and job
        // number 7 give "A-7".
        lines.add(getResourceString(R.string.cashier_str) + cashier + printer.lineSeparator);
        // 时间
        lines.add(getResourceString(R.string.time_str) + ": " + DateUtils.getDateTimeString() + printer.lineSeparator);
        return lines;
    }

    private ArrayList<String> buildProductLines(List<SdkProductCK> pCks) {
        ArrayList<String> lines = new ArrayList<>();

        lines.add(lineBuilder.getDividerLine());
        lines.addAll(lineBuilder.getTwoColumnLines(getResourceString(R.string.product_name), getResourceString(R.string.qty)));

        BigDecimal allProductsNum = BigDecimal.ZERO;
        BigDecimal allProductsPrice = BigDecimal.ZERO;
        BigDecimal salesPrice = BigDecimal.ZERO;
        for (SdkProductCK sdkProductCK : pCks) {
            Logger.debug("DDDDDD ProductsJob print sdkProductCK = " + sdkProductCK.getSdkProduct().getName() + ", num = " + sdkProductCK.getSdkProduct().getStock());
            // The printed and totalled quantity is the actual quantity. A positive gift quantity
            // is only appended to the text through the gift format string and is not added to the
            // totals.
            BigDecimal stockToBePrinted = sdkProductCK.getActualQuantity();
            BigDecimal giftQuantity = sdkProductCK.getActualGiftQuantity();

            Logger.debug("DDDDDD uStock = " + stockToBePrinted);
            String stockToBePrintedStr = NumberUtils.formatQuantity(stockToBePrinted);
            String unitName = sdkProductCK.getUpdateUnitName();
            if (unitName != null) {
                stockToBePrintedStr = stockToBePrintedStr + unitName;
            }

            if (giftQuantity != null && giftQuantity.compareTo(BigDecimal.ZERO) > 0) {
                stockToBePrintedStr = stockToBePrintedStr + RequestQueue.getInstance().getString(R.string.all_gift_print_count, NumberUtils.formatQuantity(giftQuantity));
            }

            String itemName = sdkProductCK.getSdkProduct().getName();
            int itemNamePrintWidth = StringUtils.getPrintWidth(itemName, printer);
            // The space left for the name is the line length minus the print width of the
            // quantity text. For example, a quantity text 4 wide on a 32-wide line leaves 28,
            // so a name wider than 27 moves to its own line.
            int priceWidth = maxLineLen - StringUtils.getPrintWidth(stockToBePrintedStr, printer);

            // When the name cannot fit beside the quantity with one space to spare, it goes on its
            // own row. The quantity then follows right-aligned on the next row, with a four-space
            // left column.
            if (itemNamePrintWidth > (priceWidth - 1)) {
                lines.addAll(lineBuilder.getTwoColumnLines(itemName, ""));
                lines.addAll(lineBuilder.getTwoColumnLines("    ", stockToBePrintedStr));
            } else {
                lines.addAll(lineBuilder.getTwoColumnLines(itemName, stockToBePrintedStr));
            }

            // 打印属性
            String attributeText = SellingManager.getProductAttributeText(sdkProductCK.getSdkProduct(), true);
            // Attribute text, when present, goes on its own line indented by two tabs.
            if (!TextUtils.isEmpty(attributeText)) {
                lines.add("\t\t" + attributeText + printer.lineSeparator);
            }

            //统计总量
            allProductsNum = allProductsNum.add(stockToBePrinted);
            //统计总售价
            salesPrice = salesPrice.add(sdkProductCK.getSdkProduct().getSellPrice().multiply(stockToBePrinted));
            //统计总进价
            allProductsPrice = allProductsPrice.add(sdkProductCK.getSdkProduct().getBuyPrice().multiply(stockToBePrinted));
        }

        lines.add(lineBuilder.getDividerLine());

        String remarks = sdkSync.getRemarks();
        // The remark line appears only for a non-null, non-empty remark.
        if (remarks != null && !remarks.equals("")) {
            lines.add(getResourceString(R.string.mark_str) + remarks + printer.lineSeparator);
        }

        // Stock-in shows the buy-price total only when the permission check passes, otherwise
        // "***". The count printed is pCks.size(), the number of product rows, and allProductsNum
        // is the sum of actual quantities.
        if (isFlowIn) {
            // 无权限时隐藏进价
            String buyPriceStr = "***";
            if (RamStatic.hasAuth(1376879633495704861L)) {
                buyPriceStr = NumberUtils.formatMoney(allProductsPrice);
            }

            lines.add(getResourceString(R.string.all_flow_in) + pCks.size() + getResourceString(R.string.flow_out_1_str) + allProductsNum + getResourceString(R.string.flow_request_all_buyprice) + buyPriceStr + printer.lineSeparator);
        } else {
            // The sales total is rounded half-up to two places before printing, e.g. 12.345
            // becomes 12.35; the buy-price total goes through formatMoney instead.
            salesPrice = salesPrice.setScale(2, RoundingMode.HALF_UP);
            lines.add(getResourceString(R.string.all_flow_out) + pCks.size() + getResourceString(R.string.flow_out_1_str) + allProductsNum + getResourceString(R.string.flow_request_all_sellingprice) + salesPrice + printer.lineSeparator);
        }

        String confirmedStr;
        // A status of 1 prints the done text, 0 prints the not-done text, and any other value
        // prints the reject text.
        if (confirmed == 1) {
            confirmedStr = getResourceString(R.string.flow_data_done);
        } else if (confirmed == 0) {
            confirmedStr = getResourceString(R.string.flow_data_undo);
        } else {
            confirmedStr = getResourceString(R.string.flow_request_reject);
        }
        lines.addAll(lineBuilder.getCenterLines(confirmedStr));

        return lines;
    }

    /**
     * Synchronized on this job, so a concurrent call cannot swap printer or lineBuilder while
     * another call is building lines.
     */
    public synchronized ArrayList<String> printLines(Printer printer) {
        this.printer = printer;
        lineBuilder = new PrinterHelper(printer);

        return buildAllLines();
    }
}
