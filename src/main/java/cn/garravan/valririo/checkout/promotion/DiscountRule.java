/*
 * Holds a discount promotion as a list of DiscountItem entries, with an optional maximum
 * discountable quantity and a match counter. isUnavailable reads the promotion coupon inherited
 * from PromotionRuleSet.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DiscountRule extends PromotionRuleSet
{
  private BigDecimal maxDiscountableQuantity;
  /**
   * Starts at 0 and changes only through setMatchCount.
   */
  private int matchCount = 0;

  /**
   * addItem appends to whatever list is current. A list passed to setItems is therefore changed by
   * later addItem calls.
   */
  private List<DiscountItem> items = new ArrayList();

  public void addItem(DiscountItem item) {
    this.items.add(item);
  }

  public List<DiscountItem> getItems() {
    return this.items;
  }

  public void setItems(List<DiscountItem> items) {
    this.items = items;
  }

  public BigDecimal getMaxDiscountableQuantity() {
    return this.maxDiscountableQuantity;
  }

  public void setMaxDiscountableQuantity(BigDecimal maxDiscountableQuantity) {
    this.maxDiscountableQuantity = maxDiscountableQuantity;
  }

  public int getMatchCount() {
    return this.matchCount;
  }

  public void setMatchCount(int matchCount) {
    this.matchCount = matchCount;
  }

  /**
   * True when the rule is tied to a promotion coupon that is switched off.
   */
  public boolean isUnavailable() {
    // Both conditions are needed; a coupon uid of 0 gives false whatever enable holds.
    return getPromotionCoupon().getUid() > 0 && getPromotionCoupon().getEnable() == 0;
  }
}
