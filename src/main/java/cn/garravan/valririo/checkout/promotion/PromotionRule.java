package cn.garravan.valririo.checkout.promotion;

import java.util.Date;

/**
 * The promotion rule row (table promotionrule) a rule set belongs to: its validity, schedule and
 * who it is for. useType 1 marks a rule used through a coupon, 3 a rule tied to a pass product.
 */
public class PromotionRule implements Cloneable {
    private long uid;
    private String name;
    private String type;
    private int useType;
    private int forCustomer;
    private String cronExpression;
    private String excludeDateTime;
    private Date startDateTime;
    private Date endDateTime;
    private boolean enjoyCustomerDiscount;
    private String paymethods;

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Field-by-field copy; the Date objects are shared.
     */
    public PromotionRule copy() {
        try {
            return (PromotionRule) super.clone();
        } catch (CloneNotSupportedException e) {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    /**
     * 1 when the rule is for members only.
     */
    public int getForCustomer() {
        return forCustomer;
    }

    public void setForCustomer(int forCustomer) {
        this.forCustomer = forCustomer;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public boolean isEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(boolean enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }

    /**
     * Comma-separated pay method codes the rule is limited to; null or empty means any.
     */
    public String getPaymethods() {
        return paymethods;
    }

    public void setPaymethods(String paymethods) {
        this.paymethods = paymethods;
    }

    /**
     * The rule tables carry no separate stacking flag: a rule may repeat up to its stackable
     * quantity, and a missing quantity means once.
     */
    public boolean isStackable() {
        return true;
    }

    /**
     * Likewise for coupons: one use per coupon held, up to the stackable quantity.
     */
    public boolean isCouponStackable() {
        return true;
    }
}
