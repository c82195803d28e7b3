/*
 * Builds the print lines for an electronic coupon from a text template, putting the coupon code
 * into its placeholders. A null coupon gives an empty list, and a built-in template is used when
 * the promotion coupon supplies none.
 */
package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.checkout.vo.Coupon;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.android_phone_pos.newland.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子优惠券打印任务
 */
public class CouponPrint extends PrintJob {
    private Coupon coupon;

    private PrinterHelper helper;

    public CouponPrint(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        this.helper = new PrinterHelper(this.printer);

        List<String> text = new ArrayList<>();
        if (coupon != null) {
            String couponTemplate = coupon.getPromotionCoupon().getCouponTemplate();

            if (couponTemplate == null) {
                couponTemplate = "--------------------------------\r\n" +
                        "请妥善保管、及时使用，遗失不补\r\n" +
                        "#{优惠券条码}\r\n" +
                        "优惠券码：#{优惠券码}\r\n" +
                        "如有任何问题请联系门店服务台\r\n" +
                        "优惠券使用规则：\r\n" +
                        "该券只能在有效期内购买商品时使用\r\n" +
                        "该券不可分次使用";
            }

            // 添加分割线
            text.add(helper.getDividerLine());

            // 构造优惠券打印文本行
            List<String> couponTitleLines = helper.getTitleLines(getResourceString(R.string.coupon));

            text.addAll(couponTitleLines);

            String codeText = coupon.getCode();

            // Carriage returns are stripped so the newline split below yields clean lines. A
            // trailing marker line is then appended after the printer's separator.
            couponTemplate = couponTemplate.replace("\r", "")+printer.lineSeparator+"GSKDL";

            // The barcode placeholder becomes the code wrapped between fixed marker strings, and
            // the code placeholder becomes the plain code.
            String couponBarcodeText = couponTemplate.replace("#{优惠券条码}", "####ABCD" + codeText + "DCBA####").replace("#{优惠券码}", codeText);

            // Each template line becomes one print line with the printer separator appended. The
            // last entry is then removed from the list; when the separator contains a newline,
            // that entry is the appended marker line.
            String[] couponLines = couponBarcodeText.split("\n");
            for (String line : couponLines) {
                text.add(line + printer.lineSeparator);
            }

            // 去掉最后一行
            text.remove(text.size() - 1);
        }

        return text;
    }
}
