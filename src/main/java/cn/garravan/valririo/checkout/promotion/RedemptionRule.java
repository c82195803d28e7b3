/*
 * Holds a redemption promotion with a required total amount, a redemption price and a string of
 * redemption products with counts. getRedemptionItems parses that string once through
 * BasketItemUtil.parseBasketItems and caches the resulting RedemptionBasketItem list.
 * setRedemptionProductsAndCount must therefore be called before the first read; later calls do not
 * rebuild the list.
 */
package cn.garravan.valririo.checkout.promotion;

import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RedemptionRule extends PromotionRuleSet
{
  private BigDecimal requireTotalAmount;
  private String redemptionProductsAndCount;
  private BigDecimal redemptionPrice;

  private List<RedemptionBasketItem> redemptionItems;

  public BigDecimal getRequireTotalAmount()
  {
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

  public void setRedemptionProductsAndCount(String redemptionProductsAndCount) {
    this.redemptionProductsAndCount = redemptionProductsAndCount;
  }

  public List<RedemptionBasketItem> getRedemptionItems() {
    // Built only on the first call; every later call returns this same mutable list, so changes
    // made by callers stay on the rule.
    if (this.redemptionItems == null) {
      this.redemptionItems = new ArrayList();
      for (BasketItem item : BasketItemUtil.parseBasketItems(this.redemptionProductsAndCount)) {
        RedemptionBasketItem redemptionItem = new RedemptionBasketItem();
        redemptionItem.setQuantity(item.getQuantity());
        redemptionItem.setProductUid(item.getProductUid());
        // Each item is tagged with the uid of the inherited product selection rule.
        // getProductSelectionRule is dereferenced once per parsed item, so it must return non-null
        // whenever the string yields items.
        redemptionItem.setPromotionRuleUid(getProductSelectionRule().getUid());
        this.redemptionItems.add(redemptionItem);
      }
    }
    return this.redemptionItems;
  }
}
