/*
 * Builds the receipt printed when a customer uses a pass product. buildLines stores the printer
 * and a fresh PrinterHelper in fields, then joins the shop header, the title block from
 * getHeaderLines, the usage block from getPassProductLines and a footer. Both block methods read
 * those fields, so they depend on buildLines running first. The used and remaining counts come
 * from the caller and are not computed here.
 */
package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.log.Logger;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

import java.util.ArrayList;
import java.util.List;

/**
 * 通票打印【使用通票】
 */

public class PassProductPrint
        extends PrintJob {

    private PrinterHelper helper;
    private SdkCashier sdkCashier;
    private SdkCustomer sdkCustomer;
    private PassProduct passProduct;
    /**
     * Number of uses taken by this operation, printed inside the usage sentence.
     */
    private int useTimes;
    /**
     * Remaining uses, printed only for time-limited passes.
     */
    private int availableTimes;

    @Override
    public List toPrintStrings(Printer printer) {
        return buildLines(printer);
    }

    public PassProductPrint(SdkCashier sdkCashier, SdkCustomer sdkCustomer, PassProduct passProduct, int useTimes, int availableTimes) {
        this.sdkCashier = sdkCashier;
        this.sdkCustomer = sdkCustomer;
        this.passProduct = passProduct;
        this.useTimes = useTimes;
        this.availableTimes = availableTimes;
    }

    public ArrayList<String> getHeaderLines() {
        ArrayList<String> headerLines = new ArrayList<>();
        // Uses helper and printer, so it must not be called before buildLines has set them.
        headerLines.addAll(helper.getTitleLines((getResourceString(R.string.use_pass_product))));
        String cashierName = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        headerLines.add(getResourceString(R.string.cashier_str) + cashierName + printer.lineSeparator);

        // The receipt number is the current timestamp in seconds, as returned by DateUtils.
        headerLines.add(getResourceString(R.string.num_str) + DateUtils.getTimestampSeconds() + printer.lineSeparator);
        headerLines.add(getResourceString(R.string.time_str) + ": " + DateUtils.getDateTimeString() + printer.lineSeparator);

        headerLines.add(helper.getDividerLine());

        return headerLines;
    }

    /**
     * 使用通票
     */
    private ArrayList<String> getPassProductLines() {
        ArrayList<String> passProductLines = new ArrayList<>();

        // The usage sentence is built from three resource fragments placed around the use count
        // and the pass description.
        passProductLines.add(getResourceString(R.string.print_use_pass_product_1) + useTimes + getResourceString(R.string.print_use_pass_product_2) + passProduct.getDescription() + getResourceString(R.string.print_use_pass_product_3) + printer.lineSeparator);

        // A null or 1 time-limit flag counts as limited and prints the remaining uses; any other
        // value prints the unlimited text instead.
        if (passProduct.getTimeLimitable() == null || passProduct.getTimeLimitable() == 1) {
            passProductLines.add(getResourceString(R.string.print_use_pass_product_last) + availableTimes + printer.lineSeparator);
        } else {
            passProductLines.add(getResourceString(R.string.not_limit_times) + printer.lineSeparator);
        }

        passProductLines.add(helper.getDividerLine());

        // Customer name and card number share one row, and the phone number prints unmasked on its
        // own line.
        passProductLines.addAll(helper.getTwoColumnLines(getResourceString(R.string.print_use_pass_product_customer_name) + sdkCustomer.getName(), getResourceString(R.string.print_use_pass_product_customer_card) + sdkCustomer.getNumber()));
        passProductLines.add(getResourceString(R.string.print_use_pass_product_customer_tel) + sdkCustomer.getTel() + printer.lineSeparator);

        passProductLines.add(helper.getDividerLine());

        return passProductLines;
    }

    /**
     * 构造打印的文本行
     */
    public synchronized ArrayList<String> buildLines(Printer printer) {
        // Because the method is synchronized, concurrent builds on the same job cannot interleave
        // their writes to the printer and helper fields.
        this.printer = printer;
        helper = new PrinterHelper(printer);

        ArrayList<String> resultLines = new ArrayList<>();
        resultLines.addAll(helper.getPrintHeadLines());
        resultLines.addAll(getHeaderLines());
        resultLines.addAll(getPassProductLines());

        Logger.debug("chl", "============== SystemUtil.isEnLocalVersion() = " + KeyboardUtil.isEnLocalVersion());
        // The footer flag is true unless KeyboardUtil reports the English local version.
        if (!KeyboardUtil.isEnLocalVersion()) {
            resultLines.addAll(helper.getFooterLines(true));
        } else {
            resultLines.addAll(helper.getFooterLines(false));
        }

        return resultLines;
    }
}
