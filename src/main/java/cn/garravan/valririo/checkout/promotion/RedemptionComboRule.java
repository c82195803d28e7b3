/*
 * Holds a redemption combo promotion: a total amount required, a redemption price, package options
 * to choose from, and the uid of a product selection rule. Unlike ComboRule it does not override
 * getApplyCount, so it keeps the PromotionRuleSet behaviour.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RedemptionComboRule extends PromotionRuleSet
{
  /**
   * Boxed and may be null, whereas uid is a primitive that reads 0 until set.
   */
  private Long promotionProductSelectionRuleUid;
  private long uid;
  private BigDecimal requireTotalAmount;
  private BigDecimal redemptionPrice;
  /**
   * Starts empty; setOptions replaces the list object, so callers holding the previous list no
   * longer see the rule's options.
   */
  private List<PackageOption> options = new ArrayList();

  public BigDecimal getRequireTotalAmount() {
    return this.requireTotalAmount;
  }

  public void setRequireTotalAmount(BigDecimal requireTotalAmount) {
    this.requireTotalAmount = requireTotalAmount;
  }

  public BigDecimal getRedemptionPrice() {
    return this.redemptionPrice;
  }

  public void setRedemptionPrice(BigDecimal redemptionPrice) {
    this.redemptionPrice = redemptionPrice;
  }

  public List<PackageOption> getOptions() {
    return this.options;
  }

  public void setOptions(List<PackageOption> options) {
    this.options = options;
  }

  public long getUid() {
    return this.uid;
  }

  public void setUid(long uid) {
    this.uid = uid;
  }

  public Long getPromotionProductSelectionRuleUid() {
    return this.promotionProductSelectionRuleUid;
  }

  public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
    this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
  }
}
