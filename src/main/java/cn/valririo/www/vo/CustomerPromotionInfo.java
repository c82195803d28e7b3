/*
 * Read-only bundle of a points amount, two int options, a list of pass product uids and a list of
 * CustomerPromotionCoupon entries. Nothing in the class assigns these fields.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Points, pass product and coupon choices of the customer kept with a hang receipt.
 */
public class CustomerPromotionInfo implements Serializable {

    /**
     * payPoint is a BigDecimal, while the two option fields are plain ints that read as 0 when
     * never set.
     */
    private BigDecimal payPoint;
    private int usePointEx;
    private int usePassProductOption;
    /**
     * Either list can be null when it was never filled, so check before iterating.
     */
    private List<Long> expectedCustomerPassProductUids;
    private List<CustomerPromotionCoupon> promotionCoupons;

    public BigDecimal getPayPoint() {
        return payPoint;
    }

    public int getUsePointEx() {
        return usePointEx;
    }

    public int getUsePassProductOption() {
        return usePassProductOption;
    }

    public List<Long> getExpectedCustomerPassProductUids() {
        return expectedCustomerPassProductUids;
    }

    public List<CustomerPromotionCoupon> getPromotionCoupons() {
        return promotionCoupons;
    }
}
