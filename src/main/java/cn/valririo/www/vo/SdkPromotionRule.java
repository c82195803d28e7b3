/*
 * Holds a promotion rule's flags, order, coupon link, schedule and validity window. Only uid can
 * be given, through the constructor, and every other field has a getter only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A promotion rule and the customers and channels it applies to.
 */
public class SdkPromotionRule implements Serializable {

    private long uid;
    private int enable;
    /**
     * This is a boxed Integer, unlike the other numbers, so it can be null. Unboxing it without a
     * check throws NullPointerException.
     */
    private Integer sortValue;
    private long promotionCouponUid;
    private int forShop;
    private int forEShop;
    private int forCustomer;
    private int enjoyCustomerDiscount;
    /**
     * Kept as text. It is not parsed or validated here.
     */
    private String cronExpression;
    private String excludeDateTime;
    private String startDatetime;
    private String endDatetime;

    /**
     * Leaves every other field at its default: 0 for the ints and promotionCouponUid, null for
     * sortValue and the strings.
     */
    public SdkPromotionRule(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public int getEnable() {
        return enable;
    }

    public Integer getSortValue() {
        return sortValue;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public int getForShop() {
        return forShop;
    }

    public int getForEShop() {
        return forEShop;
    }

    public int getForCustomer() {
        return forCustomer;
    }

    public int getEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }
}
