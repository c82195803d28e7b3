/*
 * Carries one cashcouponrule row as CashCouponRuleDao maps it, and can be duplicated with copy or
 * clone. Both return a shallow field copy from Object.clone, so the two instances share their Date
 * objects. The String, BigDecimal and boxed values cannot change, so only changing a shared Date
 * in place affects both instances.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A cash coupon rule (table cashcouponrule): the amount a coupon takes off, when coupons are
 * issued (start/end) and when they may be used (useStart/useEnd).
 */
public class CashCouponRule implements Cloneable {
    private long uid;
    private String name;
    /**
     * Holds the column's integer exactly as read. This class gives no meaning to its values.
     */
    private int enable;
    private BigDecimal cashAmount;
    private Date startDatetime;
    private Date endDatetime;
    private Date useStartDatetime;
    private Date useEndDatetime;
    /**
     * Null when the column is NULL, because the DAO calls the setter only for non-NULL values.
     */
    private Integer stackableQuantity;
    /**
     * Likewise null when the column is NULL.
     */
    private Long promotionProductSelectionRuleUid;

    @Override
    public Object clone() {
        // Delegates to copy, so clone and copy give the same shallow copy. copy has the concrete
        // return type, so callers need no cast.
        return copy();
    }

    /**
     * Field-by-field copy; the Date objects are shared.
     */
    public CashCouponRule copy() {
        try {
            return (CashCouponRule) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable. It is thrown as an
            // AssertionError rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public BigDecimal getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(BigDecimal cashAmount) {
        this.cashAmount = cashAmount;
    }

    public Date getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(Date startDatetime) {
        this.startDatetime = startDatetime;
    }

    public Date getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(Date endDatetime) {
        this.endDatetime = endDatetime;
    }

    public Date getUseStartDatetime() {
        return useStartDatetime;
    }

    public void setUseStartDatetime(Date useStartDatetime) {
        this.useStartDatetime = useStartDatetime;
    }

    public Date getUseEndDatetime() {
        return useEndDatetime;
    }

    public void setUseEndDatetime(Date useEndDatetime) {
        this.useEndDatetime = useEndDatetime;
    }

    public Integer getStackableQuantity() {
        return stackableQuantity;
    }

    public void setStackableQuantity(Integer stackableQuantity) {
        this.stackableQuantity = stackableQuantity;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }
}
