/*
 * Holds one promotion coupon's settings as synced data, extending Entity: identity and name, spend
 * threshold, validity windows, printing options, how many exist or are used, terms for selling and
 * for handing out at the till, custom codes and a usage limit. Every method is a getter or setter
 * with no check or calculation, so counters and limits can disagree. Primitive fields read 0 while
 * boxed Integer fields stay null until set.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class SyncPromotionCoupon extends Entity {

    //这个是优惠券的id
    private long uid;
    //这个是商户的唯一ID
    private long userId;
    //这个是优惠券的名称
    private String name;
    //这个是优惠券的代码是否能用
    private int enable;
    //这个是优惠券的使用条件-满...元
    private BigDecimal requiredAmount;
    //这个是优惠券的描述
    private String description;
    //这个是优惠券的开始时间
    private Timestamp startDate;
    //这个是优惠券的结束时间
    private Timestamp endDate;
    /**
     * A second time window, set apart from startDate and endDate; nothing here requires it to fall
     * inside them or to start before it ends.
     */
    private Timestamp avaliableBeginTime;
    private Timestamp avaliableEndTime;

    //这个是优惠券的可用数量
    private int avaliableQuantity;

    /**
     * Int settings for printing. printingRequireAmount is an int even though requiredAmount is a
     * BigDecimal, so it holds whole numbers only.
     */
    private int printingRequireCustomer;
    private int printingRequireAmount;

    /**
     * The code length and template are kept as given; nothing here produces a code from them or
     * checks the template against the length.
     */
    private int codeLength;
    private String couponTemplate;
    //已创建
    private int createdQuantity;
    /**
     * createdQuantity and usedQuantity are plain counters; no setter caps them by
     * avaliableQuantity or keeps used at or below created.
     */
    private int usedQuantity;
    /**
     * These three fields are Integer, so they read null when unset, unlike the int fields above,
     * which read 0.
     */
    private Integer canUseJustInTime;
    private Integer avaliableDays;
    private Integer printable;

    // 收银销售
    private Integer salable;
    private BigDecimal sellingPrice;
    /**
     * sellQuantity, soldQuantity and sellPersonLimit are independent Integers, and soldQuantity is
     * never compared with sellQuantity here.
     */
    private Integer sellQuantity;
    //已销售
    private Integer soldQuantity;
    private Integer sellPersonLimit;

    // 收银领取
    private Integer getable;
    /**
     * getQuantity, gotQuantity and getPersonLimit mirror the selling fields; all three are
     * nullable and none is checked against another.
     */
    private Integer getQuantity;
    private Integer gotQuantity;
    private Integer getPersonLimit;

    /**
     * clientSalable is a separate Integer flag from salable, and setting one leaves the other
     * untouched.
     */
    private Integer clientSalable;

    private String defaultImagePath;
    /**
     * enableCustomCode and customCode are set independently, so a customCode can be stored while
     * the flag is 0 or null.
     */
    private Integer enableCustomCode;
    private String customCode;
    private Integer ruleAssignedUserCanUse;
    /**
     * An Integer type code; this class assigns no meaning to its values.
     */
    private Integer couponType;
    //订单满赠优惠券的支付限制(0不使用支付方式，1使用)
    private int usageLimitAmountType;
    //使用限制的金额
    private BigDecimal usageLimitAmount;

    /**
     * userId is a long here, whereas SyncPromotionRule and the customer point entities store it as
     * int, so copying it there needs a narrowing cast.
     */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Integer getCouponType() {
        return couponType;
    }

    public void setCouponType(Integer couponType) {
        this.couponType = couponType;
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


    /**
     * java.sql.Timestamp is mutable and is stored and returned by reference, so edits made through
     * a returned value change this coupon. The same holds for the other three time fields.
     */
    public Timestamp getStartDate() {
        return startDate;
    }

    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }

    public Timestamp getEndDate() {
        return endDate;
    }

    public void setEndDate(Timestamp endDate) {
        this.endDate = endDate;

    }

    public Timestamp getAvaliableBeginTime() {
        return avaliableBeginTime;
    }

    public void setAvaliableBeginTime(Timestamp avaliableBeginTime) {
        this.avaliableBeginTime = avaliableBeginTime;
    }

    public Timestamp getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public void setAvaliableEndTime(Timestamp avaliableEndTime) {
        this.avaliableEndTime = avaliableEndTime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public int getAvaliableQuantity() {
        return avaliableQuantity;
    }

    public void setAvaliableQuantity(int avaliableQuantity) {
        this.avaliableQuantity = avaliableQuantity;
    }

    public int getPrintingRequireCustomer() {
        return printingRequireCustomer;
    }

    public void setPrintingRequireCustomer(int printingRequireCustomer) {
        this.printingRequireCustomer = printingRequireCustomer;
    }

    public int getPrintingRequireAmount() {
        return printingRequireAmount;
    }

    public void setPrintingRequireAmount(int printingRequireAmount) {
        this.printingRequireAmount = printingRequireAmount;
    }

    public int getCodeLength() {
        return codeLength;
    }

    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

    /**
     * Returns the BigDecimal threshold, or null if it was never set; calling compareTo on that
     * null throws NullPointerException.
     */
    public BigDecimal getRequiredAmount() {
        return requiredAmount;
    }

    public void setRequiredAmount(BigDecimal requiredAmount) {
        this.requiredAmount = requiredAmount;
    }

    public String getCouponTemplate() {
        return couponTemplate;
    }

    public void setCouponTemplate(String couponTemplate) {
        this.couponTemplate = couponTemplate;
    }

    public int getCreatedQuantity() {
        return createdQuantity;
    }

    public void setCreatedQuantity(int createdQuantity) {
        this.createdQuantity = createdQuantity;
    }

    public int getUsedQuantity() {
        return usedQuantity;
    }

    public void setUsedQuantity(int usedQuantity) {
        this.usedQuantity = usedQuantity;
    }

    public Integer getCanUseJustInTime() {
        return canUseJustInTime;
    }

    public void setCanUseJustInTime(Integer canUseJustInTime) {
        this.canUseJustInTime = canUseJustInTime;
    }

    public Integer getAvaliableDays() {
        return avaliableDays;
    }

    public void setAvaliableDays(Integer avaliableDays) {
        this.avaliableDays = avaliableDays;
    }

    public Integer getPrintable() {
        return printable;
    }

    public void setPrintable(Integer printable) {
        this.printable = printable;
    }

    public Integer getSalable() {
        return salable;
    }

    public void setSalable(Integer salable) {
        this.salable = salable;
    }

    public Integer getClientSalable() {
        return clientSalable;
    }

    public void setClientSalable(Integer clientSalable) {
        this.clientSalable = clientSalable;
    }

    public BigDecimal getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(BigDecimal sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public Integer getSellQuantity() {
        return sellQuantity;
    }

    public void setSellQuantity(Integer sellQuantity) {
        this.sellQuantity = sellQuantity;
    }

    public Integer getSoldQuantity() {
        return soldQuantity;
    }

    public void setSoldQuantity(Integer soldQuantity) {
        this.soldQuantity = soldQuantity;
    }

    public Integer getSellPersonLimit() {
        return sellPersonLimit;
    }

    public void setSellPersonLimit(Integer sellPersonLimit) {
        this.sellPersonLimit = sellPersonLimit;
    }

    /**
     * The getter names repeat the word get because the fields themselves start with it: getable,
     * getQuantity, gotQuantity and getPersonLimit.
     */
    public Integer getGetable() {
        return getable;
    }

    public void setGetable(Integer getable) {
        this.getable = getable;
    }


    public Integer getGetQuantity() {
        return getQuantity;
    }

    public void setGetQuantity(Integer getQuantity) {
        this.getQuantity = getQuantity;
    }

    public Integer getGotQuantity() {
        return gotQuantity;
    }

    public void setGotQuantity(Integer gotQuantity) {
        this.gotQuantity = gotQuantity;
    }


    public Integer getGetPersonLimit() {
        return getPersonLimit;
    }

    public void setGetPersonLimit(Integer getPersonLimit) {
        this.getPersonLimit = getPersonLimit;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    public Integer getEnableCustomCode() {
        return enableCustomCode;
    }

    public void setEnableCustomCode(Integer enableCustomCode) {
        this.enableCustomCode = enableCustomCode;
    }

    public String getCustomCode() {
        return customCode;
    }

    public void setCustomCode(String customCode) {
        this.customCode = customCode;
    }

    public Integer getRuleAssignedUserCanUse() {
        return ruleAssignedUserCanUse;
    }

    public void setRuleAssignedUserCanUse(Integer ruleAssignedUserCanUse) {
        this.ruleAssignedUserCanUse = ruleAssignedUserCanUse;
    }

    /**
     * As an int, usageLimitAmountType reads 0 when unset, which is the value the field comment
     * gives for not using the payment restriction.
     */
    public int getUsageLimitAmountType() {
        return usageLimitAmountType;
    }

    public void setUsageLimitAmountType(int usageLimitAmountType) {
        this.usageLimitAmountType = usageLimitAmountType;
    }

    public BigDecimal getUsageLimitAmount() {
        return usageLimitAmount;
    }

    /**
     * The setter accepts any BigDecimal, including a negative value or null, and usageLimitAmount
     * is not tied to usageLimitAmountType here.
     */
    public void setUsageLimitAmount(BigDecimal usageLimitAmount) {
        this.usageLimitAmount = usageLimitAmount;
    }
}
