/*
 * Holds a pass product with use counts, prices, time limits, commission, usage limits and display
 * settings. It is Serializable and Cloneable. calcValidTimes picks the number of valid uses from
 * the DiscountContext's calculation method, the times field and the time limit fields. copy is
 * shallow, so a copy shares the mutable Timestamp objects with the original.
 */
package cn.garravan.valririo.checkout.promotion;

import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

public class PassProduct
  implements Serializable, Cloneable
{
  private long uid;
  private String description;
  private Long productUid;
  /**
   * A value of Integer.MAX_VALUE is the unlimited case that calcValidTimes converts through the
   * time limit fields.
   */
  private int times;
  private BigDecimal price;
  private String productName;
  private long customerPassProductUid;
  private int enable;
  private int availableTimes;
  private BigDecimal actualPrice;
  private String label;
  private String payMethod;
  private Long promotionRuleUid;
  /**
   * Boxed. calcValidTimes unboxes it whenever times is Integer.MAX_VALUE and the calculation
   * method is not 0, so it must be non-null then.
   */
  private Integer timeLimitType;
  private Integer durationInDays;
  private Timestamp limitBeginDateTime;
  private Timestamp limitEndDateTime;
  private Integer commissionType;
  private BigDecimal commissionValue;
  private String validStartTime;
  private String expireDateTime;
  private Integer timeLimitable;
  private Integer usageLimitType;
  private Integer usageLimitTimes;
  private Integer sortOrder;
  private Integer showInEshop;
  /**
   * Fixes the class's serialized identity; changing it makes instances serialized under the old
   * value fail to deserialize.
   */
  private static final long serialVersionUID = -2052968007679311623L;

  @Override
  public Object clone()
  {
    return copy();
  }

  public PassProduct copy() {
    try {
      // A shallow copy: limitBeginDateTime and limitEndDateTime point to the same Timestamp
      // objects, so calling setTime on one pass's timestamp changes the other's.
      return (PassProduct)super.clone();
    } catch (CloneNotSupportedException exception) {
      exception.printStackTrace();
    }return null;
  }

  public long getUid()
  {
    return this.uid;
  }

  public void setUid(long uid) {
    this.uid = uid;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Long getProductUid() {
    return this.productUid;
  }

  public void setProductUid(Long productUid) {
    this.productUid = productUid;
  }

  public int getTimes() {
    return this.times;
  }

  public void setTimes(int times) {
    this.times = times;
  }

  public BigDecimal getPrice() {
    return this.price;
  }

  public void setPrice(BigDecimal price) {
    this.price = price;
  }

  public int getEnable() {
    return this.enable;
  }

  public void setEnable(int enable) {
    this.enable = enable;
  }

  public int getAvailableTimes() {
    return this.availableTimes;
  }

  public void setAvailableTimes(int availableTimes) {
    this.availableTimes = availableTimes;
  }

  public long getCustomerPassProductUid() {
    return this.customerPassProductUid;
  }

  public void setCustomerPassProductUid(long customerPassProductUid) {
    this.customerPassProductUid = customerPassProductUid;
  }

  public String getProductName() {
    return this.productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getPayMethod() {
    return this.payMethod;
  }

  public void setPayMethod(String payMethod) {
    this.payMethod = payMethod;
  }

  public Long getPromotionRuleUid() {
    return this.promotionRuleUid;
  }

  public void setPromotionRuleUid(Long promotionRuleUid) {
    this.promotionRuleUid = promotionRuleUid;
  }

  public Integer getDurationInDays() {
    return this.durationInDays;
  }

  public void setDurationInDays(Integer durationInDays) {
    this.durationInDays = durationInDays;
  }

  public Integer getTimeLimitType() {
    return this.timeLimitType;
  }

  public void setTimeLimitType(Integer timeLimitType) {
    this.timeLimitType = timeLimitType;
  }

  public Timestamp getLimitBeginDateTime() {
    return this.limitBeginDateTime;
  }

  public void setLimitBeginDateTime(Timestamp limitBeginDateTime) {
    this.limitBeginDateTime = limitBeginDateTime;
  }

  public Timestamp getLimitEndDateTime() {
    return this.limitEndDateTime;
  }

  public void setLimitEndDateTime(Timestamp limitEndDateTime) {
    this.limitEndDateTime = limitEndDateTime;
  }

  public void setCommissionType(Integer commissionType) {
    this.commissionType = commissionType;
  }

  public void setCommissionValue(BigDecimal commissionValue) {
    this.commissionValue = commissionValue;
  }

  public void setShowInEshop(Integer showInEshop)
  {
    this.showInEshop = showInEshop;
  }

  public void setUsageLimitType(Integer usageLimitType)
  {
    this.usageLimitType = usageLimitType;
  }

  public Integer getUsageLimitType() {
    return this.usageLimitType;
  }

  public Integer getUsageLimitTimes()
  {
    return this.usageLimitTimes;
  }

  public void setUsageLimitTimes(Integer usageLimitTimes) {
    this.usageLimitTimes = usageLimitTimes;
  }

  public Integer getSortOrder() {
    return this.sortOrder;
  }

  public void setSortOrder(Integer sortOrder) {
    this.sortOrder = sortOrder;
  }

  public String getValidStartTime() {
    return this.validStartTime;
  }

  public void setValidStartTime(String validStartTime) {
    this.validStartTime = validStartTime;
  }

  public BigDecimal getActualPrice() {
    return this.actualPrice;
  }

  public void setActualPrice(BigDecimal actualPrice) {
    this.actualPrice = actualPrice;
  }

  public Integer getTimeLimitable() {
    return this.timeLimitable;
  }

  public void setTimeLimitable(Integer timeLimitable) {
    this.timeLimitable = timeLimitable;
  }

  // For unlimited passes, the valid count is derived from the time limit (in days).
  public int calcValidTimes(DiscountContext ctx)
  {
    // Calculation method 0 returns the stored count as it is, even Integer.MAX_VALUE, and ignores
    // every time limit field.
    if (ctx.getPassProductCalMethod() == 0) {
      return this.times;
    }
    // Only the unlimited count consults the time limits; a finite count skips this block.
    if (this.times == Integer.MAX_VALUE) {
      // Time limit type 0 keeps the unlimited count, so the result is Integer.MAX_VALUE.
      if (this.timeLimitType.intValue() == 0)
        return this.times;
      // Type 1 uses the duration in days, which must be non-null or unboxing throws
      // NullPointerException; for example, 30 gives 30.
      if (this.timeLimitType.intValue() == 1)
        return this.durationInDays.intValue();
      // Any other type counts whole days between the two timestamps, which must both be non-null.
      // The millisecond difference is divided by 86400000, the milliseconds in a day, and the
      // integer division truncates toward zero. For example, a 2.5-day window gives 2, a window
      // under a day gives 0, and an end before the begin gives a negative count.
      return (int)((this.limitEndDateTime.getTime() - this.limitBeginDateTime.getTime()) / 86400000L);
    }

    // A finite count is returned unchanged whatever the time limit fields hold; for example, 10
    // stays 10.
    return this.times;
  }

  /**
   * Expiry as the server sends it ("yyyy-MM-dd HH:mm:ss"); null or empty means it never expires.
   */
  public String getExpireDateTime() {
    return this.expireDateTime;
  }
}
