/*
 * Builds the text lines of a promotion coupon slip. The coupon name and a title are wrapped to the
 * printer width, then a fixed body template has its placeholders filled with the merchant, expiry
 * date, address and coupon code. The body is then split into lines and framed by divider lines.
 * Only the first code in the promotion code's list is printed.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import java.util.ArrayList;
import java.util.List;

public class PromotionCouponTemplate extends PrintJob {

	private PrinterHelper printerHelper;
    private AlliancePromotionCoupon coupon;
    private AlliancePromotionCode promotionCode;
    private String expireDate;

    public PromotionCouponTemplate(AlliancePromotionCode aPromotionCode, AlliancePromotionCoupon coupon, String aExpireDate) {
        promotionCode = aPromotionCode;
        this.coupon = coupon;
        expireDate = aExpireDate;
    }

    /**
     * 打印具体的样式
     */
	@Override
	public synchronized List<String> toPrintStrings(Printer printer) {
	    // The method is synchronized because it overwrites the shared printer and helper fields
	    // before using them.
	    this.printer = printer;
		printerHelper = new PrinterHelper(this.printer);

		List<String> lines = new ArrayList<>();
		lines.addAll(printerHelper.wrapText(coupon.getName() + printer.lineSeparator));
		lines.addAll(printerHelper.wrapText("优惠券" + printer.lineSeparator));
		lines.add(printerHelper.getDividerLine());

		String template ="商家名称：#{商家名称}\r\n" +
                "有效日期：#{有效日期}\r\n" +
                "商家地址：#{商家地址}\r\n" +
                "#{优惠券条码}\r\n" +
                "优惠券码：#{优惠券码}\r\n" +
            "如有任何问题请联系门店服务台\r\n" +
			    "优惠券使用规则：\r\n" +
			    "该券只能在有效期内购买商品时使用\r\n" +
			    "该券不可分次使用";

		template = template.replace("#{商家名称}", coupon.getCompany());
		template = template.replace("#{有效日期}", expireDate);
        template = template.replace("#{商家地址}", coupon.getAddress());
		// Carriage returns are stripped so the later split on newline yields lines without stray
		// characters.
		template = template.replace("\r", "");
		template += printer.lineSeparator + "GSKDL";
		// get(0) needs the code list to hold at least one entry, otherwise it throws; the same
		// first code fills both the barcode line and the printed code.
		template = template.replace("#{优惠券条码}", "####ABCD" + promotionCode.getPromotionCouponCodeList().get(0) + "DCBA####");
		template = template.replace("#{优惠券码}", promotionCode.getPromotionCouponCodeList().get(0));

		String[] thisLines = template.split("\n");
		for (int i = 0, len = thisLines.length; i < len; i++) {
			lines.add(thisLines[i] + printer.lineSeparator);
		}

		// Drops the last entry produced by the split, just before the closing divider is added.
		lines.remove(lines.size() - 1);
		lines.add(printerHelper.getDividerLine());

		return lines;
	}

}
