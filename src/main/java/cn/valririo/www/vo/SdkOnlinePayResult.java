/*
 * Holds an online payment's answer, read-only: the pay status code, the local order number and a
 * coupon fee, with no setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Answer of the server to an online payment.
 */
public class SdkOnlinePayResult implements Serializable {

    private int payStatus;
    private String localOrderNo;
    private BigDecimal couponFee;

    public int getPayStatus() {
        return payStatus;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }
}
