/*
 * Records one payment on a ticket: method name, unique name key, numeric code, amount and coupon
 * fee. Its checks classify a payment by a prefix or suffix of the name key, or by whether its code
 * falls in fixed code sets. equals treats two payments as the same when either the code or the
 * name key matches.
 */
package cn.valririo.www.vo;

import cn.valririo.www.app.SettingsLoader;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkTicketPayment implements Serializable, Cloneable {

    private static final long serialVersionUID = -5279648437785749973L;

    private String payMethod;// 支付方式名称
    private BigDecimal amount; // 金额
    private Integer payMethodCode; // 支付方式code
    private String name;  //支付方式唯一标识
    private BigDecimal couponFee;

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(BigDecimal couponFee) {
        this.couponFee = couponFee;
    }

    /**
     * Names must match first. Codes then match when both are null or both are equal; one null and
     * one set gives false. payMethod must be non-null.
     */
    public boolean sameType(SdkCustomerPayMethod customerPayMethod) {
        if (payMethod.equals(customerPayMethod.getName())) {
            if (payMethodCode == null && customerPayMethod.getCode() == null) {
                return true;
            } else if (payMethodCode != null && customerPayMethod.getCode() != null) {
                return payMethodCode.equals(customerPayMethod.getCode());
            }
        }

        return false;
    }

    public boolean isGeneralOpenPay() {
        if (name != null) {
            return name.startsWith("pospalopenpay");
        }

        return false;
    }

    public boolean isGeneralFacePay() {
        if (name != null) {
            return name.endsWith("facepay");
        }

        return false;
    }

    /**
     * Unboxes payMethodCode, so a payment with a null code throws NullPointerException here and in
     * the check below.
     */
    public boolean isWxOrAliPay() {
        return payMethodCode.intValue() == 13 || payMethodCode.intValue() == 14 || payMethodCode.intValue() == 11
                || payMethodCode.intValue() == 15 || payMethodCode.intValue() == -10000;
    }

    /**
     * Needs both a code in the listed set and the global SettingsLoader.isShowStockOut flag; with
     * the flag off it is false for every code.
     */
    public boolean isNeedDeductWxCouponFee() {
        return (payMethodCode.intValue() == 13 || payMethodCode.intValue() == 14 || payMethodCode.intValue() == 17)
                && SettingsLoader.isShowStockOut;
    }

    @Override
    public String toString() {
        // Leaves out name and couponFee.
        return "SdkTicketPayment [payMethod=" + payMethod + ", amount=" + amount + ", payMethodCode=" + payMethodCode + "]";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // Only the other payment's code and name are null-checked, so a payment with a null code
        // still equals this one if its name matches.
        if (obj instanceof SdkTicketPayment) {
            SdkTicketPayment payment = (SdkTicketPayment) obj;

            return (payment.payMethodCode != null && payment.payMethodCode.equals(payMethodCode)) ||
                    (payment.name != null && payment.name.equals(name));
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Equality holds on either the code or the name, so no field can feed the hash.
        return 0;
    }

    /**
     * Builds a new payment field by field. The BigDecimal and Integer values are immutable, so
     * sharing them with the copy is harmless.
     */
    public SdkTicketPayment deepCopy() {
        SdkTicketPayment copy = new SdkTicketPayment();

        copy.setName(name);
        copy.setPayMethod(payMethod);
        copy.setAmount(amount);
        copy.setPayMethodCode(payMethodCode);
        copy.setCouponFee(couponFee);

        return copy;
    }
}
