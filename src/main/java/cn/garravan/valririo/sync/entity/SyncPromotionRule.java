/*
 * Holds one promotion rule as synced data, extending Entity: name, type and time span, where it
 * applies, a linked coupon and card rule, scheduling and exclusion text, discount limits, and
 * display and payment details. Only getters and setters are present, and nothing parses the text
 * fields or checks values against each other.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.Date;

public class SyncPromotionRule extends Entity {
    private String name;
    /**
     * Both dates are mutable java.util.Date values that are stored and returned by reference;
     * nothing here checks that the start comes before the end.
     */
    private Date startDatetime;
    private Date endDatetime;
    /**
     * The type is free text, and the setter enforces no set of values.
     */
    private String type;
    private int userId;
    /**
     * Int flags such as enable, forRShop, forEShop and forCustomer read 0 when never set.
     */
    private int enable;
    /**
     * uid is a boxed Long, unlike the long uid in the other entities, so it is null until set and
     * unboxing it then throws NullPointerException.
     */
    private Long uid;
    private int forRShop;
    private int forEShop;
    /**
     * Holds only the coupon's uid, not a SyncPromotionCoupon object, and it may be null.
     */
    private Long promotionCouponUid;
    private int forCustomer;
    /**
     * Kept as a raw string; nothing in this class parses it or checks that it is a valid cron
     * expression.
     */
    private String cronExpression;
    private Integer enjoyCustomerDiscount;
    /**
     * Exclusion times are held in a single string whose format is not parsed here.
     */
    private String excludeDateTime;
    /**
     * A BigDecimal limit that is null until set, so a fractional quantity can be stored.
     */
    private BigDecimal maxDiscountableQuantity;
    private Integer discountHighPriceProductFirst;
    private Integer useType;

    /**
     * The card rule link is stored as a uid and a user id, both boxed and nullable, and each is
     * set separately.
     */
    private Long shoppingCardRuleUid;
    private Integer shoppingCardRuleUserId;

    private String promotionImageUrl;
    private Integer sortValue;
    /**
     * All payment methods fit in one string, and nothing here splits or checks it.
     */
    private String paymethods;


    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public int getForRShop() {
        return forRShop;
    }

    public void setForRShop(int forRShop) {
        this.forRShop = forRShop;
    }

    public int getForEShop() {
        return forEShop;
    }

    public void setForEShop(int forEShop) {
        this.forEShop = forEShop;
    }

    public Long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(Long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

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

    public Integer getEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(Integer enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public BigDecimal getMaxDiscountableQuantity() {
        return maxDiscountableQuantity;
    }

    public void setMaxDiscountableQuantity(BigDecimal maxDiscountableQuantity) {
        this.maxDiscountableQuantity = maxDiscountableQuantity;
    }

    public Integer getDiscountHighPriceProductFirst() {
        return discountHighPriceProductFirst;
    }

    public void setDiscountHighPriceProductFirst(Integer discountHighPriceProductFirst) {
        this.discountHighPriceProductFirst = discountHighPriceProductFirst;
    }

    public Integer getUseType() {
        return useType;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }

    public Integer getShoppingCardRuleUserId() {
        return shoppingCardRuleUserId;
    }

    public void setShoppingCardRuleUserId(Integer shoppingCardRuleUserId) {
        this.shoppingCardRuleUserId = shoppingCardRuleUserId;
    }

    public Long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(Long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public String getPromotionImageUrl() {
        return promotionImageUrl;
    }

    public void setPromotionImageUrl(String promotionImageUrl) {
        this.promotionImageUrl = promotionImageUrl;
    }

    /**
     * sortValue is an Integer, so it reads null rather than 0 when unset, which matters to any
     * comparator that unboxes it.
     */
    public Integer getSortValue() {
        return sortValue;
    }

    public void setSortValue(Integer sortValue) {
        this.sortValue = sortValue;
    }

    public String getPaymethods() {
        return paymethods;
    }

    public void setPaymethods(String paymethods) {
        this.paymethods = paymethods;
    }
}
