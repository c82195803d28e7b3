/*
 * Read-only record of one payment line. Amounts are BigDecimal so that sums keep exact decimal
 * cents.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One payment of an online order.
 */
public class OrderPayInfo implements Serializable {

    private String payMethodName;
    /**
     * Boxed Integer: this is null when absent.
     */
    private Integer payMethodCode;
    private BigDecimal payAmount;
    private BigDecimal couponFee;
    /**
     * Primitive long, so a payment without a shopping card reads as 0 rather than null.
     */
    private long shoppingCardUid;

    public String getPayMethodName() {
        return payMethodName;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public long getShoppingCardUid() {
        return shoppingCardUid;
    }
}
