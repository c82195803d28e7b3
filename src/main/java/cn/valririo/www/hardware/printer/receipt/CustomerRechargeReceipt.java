/*
 * Builds the text lines of a member recharge slip for a given printer. The constructor fixes the
 * cashier and the three amounts, and optional setters add guides, the charge rule, shopping cards,
 * pay type and recharge type. toPrintStrings then renders the header, cashier and time, guides,
 * member and balance rows, the optional extras and a closing divider. The setters must be called
 * before toPrintStrings for their data to appear.
 */
package cn.valririo.www.hardware.printer.receipt;

import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkShoppingCard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员充值小票。rechargeType 1 为充值退款。余额按充值前余额加充值及赠送金额计算。
 */
public class CustomerRechargeReceipt extends PrintJob {
    private SdkCashier cashier;
    private SdkCustomer customer;
    private BigDecimal beforeMoney;
    private BigDecimal rechargeMoney;
    private BigDecimal giftMoney;
    private String datetime;

    private List<SdkGuider> sdkGuiders;
    private ChargeRule chargeRule;
    private List<SdkShoppingCard> sdkShoppingCards;
    private String payType;
    private int rechargeType;

    public CustomerRechargeReceipt(CashierData cashierData, SdkCustomer customer, BigDecimal beforeMoney,
                                   BigDecimal rechargeMoney, BigDecimal giftMoney, String datetime) {
        // The cashier is read once here, so a later change of login on cashierData does not alter
        // this slip. The zero defaults below keep add and signum free of null.
        this.cashier = cashierData.getLoginCashier();
        this.customer = customer;
        this.beforeMoney = beforeMoney == null ? BigDecimal.ZERO : beforeMoney;
        this.rechargeMoney = rechargeMoney == null ? BigDecimal.ZERO : rechargeMoney;
        this.giftMoney = giftMoney == null ? BigDecimal.ZERO : giftMoney;
        this.datetime = datetime;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public void setChargeRule(ChargeRule chargeRule) {
        this.chargeRule = chargeRule;
    }

    public void setSdkShoppingCards(List<SdkShoppingCard> sdkShoppingCards) {
        this.sdkShoppingCards = sdkShoppingCards;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        PrinterHelper helper = new PrinterHelper(printer);

        List<String> lines = new ArrayList<>();
        lines.addAll(helper.getPrintHeadLines());
        // Any value other than 1, including the unset default 0, prints the member recharge title.
        lines.addAll(helper.getTitleLines(rechargeType == 1 ? "充值退款" : "会员充值"));
        lines.add(getResourceString(R.string.cashier_str) + cashier.getName() + "-" + cashier.getJobNumber() + printer.lineSeparator);
        lines.add(getResourceString(R.string.time_str) + ": " + datetime + printer.lineSeparator);
        if (sdkGuiders != null && sdkGuiders.size() > 0) {
            StringBuilder names = new StringBuilder();
            for (SdkGuider guider : sdkGuiders) {
                // Names are joined with commas and no spaces, e.g. guides A and B give 导购：A,B.
                if (names.length() > 0) {
                    names.append(",");
                }
                names.append(guider.getName());
            }
            lines.add("导购：" + names + printer.lineSeparator);
        }
        lines.add(helper.getDividerLine());

        lines.addAll(helper.getTwoColumnLines("会员：" + customer.getName(), customer.getNumber()));
        lines.addAll(helper.getTwoColumnLines("充值前余额", NumberUtils.formatAmount(beforeMoney)));
        lines.addAll(helper.getTwoColumnLines("充值金额", NumberUtils.formatAmount(rechargeMoney)));
        // The gift row is skipped only when the gift is exactly zero; a negative gift still
        // prints.
        if (giftMoney.signum() != 0) {
            lines.addAll(helper.getTwoColumnLines("赠送金额", NumberUtils.formatAmount(giftMoney)));
        }
        // Example: before 100, recharge 200 and gift 20 give 320. The same sum is used for a
        // refund slip, so any decrease must come through the signs of the amounts the caller
        // passed.
        BigDecimal after = beforeMoney.add(rechargeMoney).add(giftMoney);
        lines.addAll(helper.getTwoColumnLines("充值后余额", NumberUtils.formatAmount(after)));
        // The rule line needs a non-null require amount; the gift amount is formatted as it is.
        if (chargeRule != null && chargeRule.getRequireAmount() != null) {
            lines.addAll(helper.wrapText("充值规则：充" + NumberUtils.formatAmount(chargeRule.getRequireAmount())
                    + "送" + NumberUtils.formatAmount(chargeRule.getGiftAmount())));
        }
        if (sdkShoppingCards != null && sdkShoppingCards.size() > 0) {
            // One row per card, each showing that card's own balance.
            for (SdkShoppingCard card : sdkShoppingCards) {
                lines.addAll(helper.getTwoColumnLines("购物卡", NumberUtils.formatAmount(card.getBalance())));
            }
        }
        if (payType != null) {
            lines.addAll(helper.getTwoColumnLines("支付方式", payType));
        }
        lines.add(helper.getDividerLine());
        return lines;
    }
}
