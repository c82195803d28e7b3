/*
 * Builds the receipt for a customer's purchase of gift packages. The constructor keeps the
 * package-to-quantity map, the pay method and an optional customer, and captures the logged-in
 * cashier. toPrintStrings sets the printer and helper, prints the shop header, and then adds the
 * purchase block from getPurchaseLines. While listing each package, getPurchaseLines builds the
 * total from sell price times quantity.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGiftPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购买礼包打印任务
 */
public class GiftPackagePrint extends PrintJob {
    private SdkCashier sdkCashier;
    /**
     * Maps each gift package to the quantity bought; each quantity is multiplied by that package's
     * sell price.
     */
    private Map<SdkGiftPackage, BigDecimal> giftPackages;
    private SdkCustomerPayMethod payMethod;
    private SdkCustomer sdkCustomer;

    private PrinterHelper helper;

    public GiftPackagePrint(Map<SdkGiftPackage, BigDecimal> giftPackages, SdkCustomerPayMethod payMethod, SdkCustomer sdkCustomer) {
        this.giftPackages = giftPackages;

        // The cashier is captured at construction, not at print time.
        this.sdkCashier = RamStatic.cashierData.getLoginCashier();
        this.payMethod = payMethod;
        this.sdkCustomer = sdkCustomer;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        // 初始化打印机参数
        this.printer = printer;
        this.helper = new PrinterHelper(printer);

        // 构造打印文本行
        List<String> text = new ArrayList<>();
        // 添加打印头
        text.addAll(helper.getPrintHeadLines());
        // 添加购买礼包文本行
        text.addAll(getPurchaseLines());

        return text;
    }

    /**
     * Relies on toPrintStrings having set helper and printer first; on a fresh job helper is still
     * null.
     */
    public ArrayList<String> getPurchaseLines() {
        ArrayList<String> headerLines = new ArrayList<>();

        // 添加购买礼包抬头
        headerLines.addAll(helper.getTitleLines((getResourceString(R.string.buy_gift_package))));

        // 收银员
        String cashierName = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        headerLines.add(getResourceString(R.string.cashier_str) + cashierName + printer.lineSeparator);

        // 时间
        headerLines.add(getResourceString(R.string.buy_time) + DateUtils.getDateTimeString() + printer.lineSeparator);

        // 添加分割线
        headerLines.add(helper.getDividerLine());

        // The description line carries no separator of its own; a separator-only entry follows it.
        headerLines.add(getResourceString(R.string.buy_gift_package_desc));
        headerLines.add(printer.lineSeparator);

        // Running total of sell price times quantity over all packages. For example, price 10 with
        // quantity 3 plus price 5 with quantity 2 gives 40.
        BigDecimal amount = BigDecimal.ZERO;

        // 礼品包
        for (SdkGiftPackage package1 : giftPackages.keySet()) {
            BigDecimal count = giftPackages.get(package1);

            BigDecimal price = package1.getSellPrice().multiply(count);
            amount = amount.add(price);
            String priceStr = NumberUtils.formatDefault(package1.getSellPrice());
            String name = package1.getName();

            name = name + getResourceString(R.string.buy_gift_package_price, priceStr);
            name = name + " x " + NumberUtils.formatDefault(count);
            name = name + printer.lineSeparator;

            headerLines.add(name);
        }

        headerLines.add(printer.lineSeparator);

        // 添加分割线
        headerLines.add(helper.getDividerLine());


        // The customer name and phone lines appear only when a customer was passed in.
        if (sdkCustomer != null) {
            // 顾客
            headerLines.add(getResourceString(R.string.customer_name_str) + sdkCustomer.getName() + printer.lineSeparator);

            // 联系电话
            String tel = sdkCustomer.getTel();

            // Only 11-character values are masked, and only when all of them are digits: the
            // middle four are replaced, so 12345678901 becomes 123****8901. Any other value prints
            // unchanged.
            if (!TextUtils.isEmpty(tel) && tel.length() == 11) {
                tel = tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            }

            headerLines.add(getResourceString(R.string.customer_tel_str) + tel + printer.lineSeparator);
        }

        // 应收金额
        String firstColumn = getResourceString(R.string.amount) + ": " + NumberUtils.formatDefault(amount);
        // 收款方式
        String secondColumn = payMethod.getDisplayName();

        // The total and the pay method name share one two-column row; payMethod must be non-null
        // at this point.
        String payTypeName = getResourceString(R.string.pin_print_pay_type) + ":" + " " + secondColumn;

        List<String> cashierListStrings = helper.getTwoColumnLines(firstColumn, payTypeName);
        headerLines.addAll(cashierListStrings);

        return headerLines;
    }

}
