/*
 * Holds a cash-back promotion: a required amount, the amount given back, how many times it may
 * stack, and the uid of the product selection rule it works on. isCouponRequired combines two
 * checks inherited from PromotionRuleSet.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;

public class CashBackRule extends PromotionRuleSet
{
  private Long promotionProductSelectionRuleUid;
  private BigDecimal requireAmount;
  private Integer stackableQuantity;
  private BigDecimal backAmount;
  private long uid;

  /**
   * Boxed and possibly null, so callers must check it before unboxing.
   */
  public Integer getStackableQuantity()
  {
    return this.stackableQuantity;
  }

  public void setStackableQuantity(Integer stackableQuantity)
  {
    this.stackableQuantity = stackableQuantity;
  }

  public void setUid(long uid)
  {
    this.uid = uid;
  }

  public BigDecimal getRequireAmount() {
    return this.requireAmount;
  }

  public void setRequireAmount(BigDecimal requireAmount) {
    this.requireAmount = requireAmount;
  }

  public BigDecimal getBackAmount() {
    return this.backAmount;
  }

  public void setBackAmount(BigDecimal backAmount) {
    this.backAmount = backAmount;
  }

  public Long getPromotionProductSelectionRuleUid() {
    return this.promotionProductSelectionRuleUid;
  }

  public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
    this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
  }

  /**
   * A rule tied to a promotion coupon or a cash coupon only applies against coupons held.
   */
  public boolean isCouponRequired() {
    // Uses short-circuit evaluation, so hasCashCouponRule is not called when
    // hasEnabledPromotionCoupon already returns true.
    return hasEnabledPromotionCoupon() || hasCashCouponRule();
  }
}
