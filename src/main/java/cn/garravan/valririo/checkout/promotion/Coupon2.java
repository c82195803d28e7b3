/*
 * Holds a coupon definition: validity dates, issue and per-order limits, a usage amount limit and
 * the promotion rule it carries. clone delegates to copy, which makes a shallow field-by-field
 * copy. A copy therefore shares the same PromotionRule, Date and BigDecimal instances as the
 * original. isUsageLimited combines uid, limit type and limit amount into one check.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;
import java.util.Date;

public class Coupon2
  implements Cloneable
{
  private String couponTemplate;
  private long uid;
  /**
   * A primitive int, so it reads 0 until setEnable is called.
   */
  private int enable;
  private Integer rank;
  private String description;
  private String name;
  private BigDecimal requiredAmount;
  private Date avaliableBeginTime;
  private Date endDate;
  private Date avaliableEndTime;
  private Date startDate;
  private Integer printable;
  private Integer issueCount;
  private Integer canUseJustInTime;
  private Integer perOrderLimit;
  private int usageLimitAmountType;
  private BigDecimal usageLimitAmount;
  private Integer sharedLimit;
  /**
   * Created with each coupon and has no setter, so getPromotionRule returns a non-null rule. A
   * coupon made by copy shares this same instance, so a change to one coupon's rule shows in the
   * other.
   */
  private PromotionRule promotionRule = new PromotionRule();

  @Override
  public Object clone() {
    return copy();
  }

  public Coupon2 copy() {
    try {
      // Object.clone throws CloneNotSupportedException only for classes that do not implement
      // Cloneable, so the null return is reached only if that clause is dropped.
      return (Coupon2)super.clone();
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

  public Integer getRank() {
    return this.rank;
  }

  public void setRank(Integer rank) {
    this.rank = rank;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public Date getEndDate() {
    return this.endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public void setAvaliableBeginTime(Date avaliableBeginTime) {
    this.avaliableBeginTime = avaliableBeginTime;
  }

  public void setAvaliableEndTime(Date avaliableEndTime) {
    this.avaliableEndTime = avaliableEndTime;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setIssueCount(Integer issueCount) {
    this.issueCount = issueCount;
  }

  public String getCouponTemplate() {
    return this.couponTemplate;
  }

  public void setCouponTemplate(String couponTemplate) {
    this.couponTemplate = couponTemplate;
  }

  public void setCanUseJustInTime(Integer canUseJustInTime) {
    this.canUseJustInTime = canUseJustInTime;
  }

  public Integer getPerOrderLimit() {
    return this.perOrderLimit;
  }

  public void setPerOrderLimit(Integer perOrderLimit) {
    this.perOrderLimit = perOrderLimit;
  }

  public BigDecimal getRequiredAmount() {
    return this.requiredAmount;
  }

  public void setRequiredAmount(BigDecimal requiredAmount) {
    this.requiredAmount = requiredAmount;
  }

  public Integer getPrintable() {
    return this.printable;
  }

  public void setPrintable(Integer printable) {
    this.printable = printable;
  }

  public int getEnable() {
    return this.enable;
  }

  public void setEnable(int enable) {
    this.enable = enable;
  }

  public Integer getSharedLimit() {
    return this.sharedLimit;
  }

  public void setSharedLimit(Integer sharedLimit) {
    this.sharedLimit = sharedLimit;
  }

  public PromotionRule getPromotionRule() {
    return this.promotionRule;
  }

  public void setUsageLimitAmountType(int usageLimitAmountType) {
    this.usageLimitAmountType = usageLimitAmountType;
  }

  public BigDecimal getUsageLimitAmount() {
    return this.usageLimitAmount;
  }

  public void setUsageLimitAmount(BigDecimal usageLimitAmount) {
    this.usageLimitAmount = usageLimitAmount;
  }

  public boolean isUsageLimited()
  {
    // All three conditions must hold. For example, uid 5, type 1 and amount 50 give true. A uid of
    // 0 gives false whatever the other fields hold, and so does any other type or a null amount.
    return (this.uid > 0L) && (this.usageLimitAmountType == 1) && (this.usageLimitAmount != null);
  }
}
