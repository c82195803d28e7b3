/*
 * Holds a basket-and-gift promotion. Basket, selection and gift requirements arrive as strings,
 * and BasketItemUtil.parseQuantityMap turns each into a product-uid-to-quantity map the first time
 * it is read. Each map is then cached in its field. getMinValue works from the parsed basket map
 * and caches its own result, and getApplyCount turns the optional limitTimes cap into a count.
 * Each cache is filled only once, so the source strings must be set before the first getter call;
 * later setter calls leave already parsed maps as they were.
 */
package cn.garravan.valririo.checkout.promotion;

import cn.garravan.valririo.checkout.discount4.BasketItemUtil;

import java.math.BigDecimal;
import java.util.Map;

public class BasketGiftRule extends PromotionRuleSet
{
  private String giftProductsAndCount;
  private String basketProductsAndCount;
  private Integer limitTimes;
  private BigDecimal requireItemsQuorumQuantity;
  private BigDecimal giftItemsQuorumQuantity;
  private String basketSelectionAndCount;

  /**
   * Null until getBasketProducts first parses basketProductsAndCount; after that it is the map
   * every later call returns.
   */
  private Map<Long, BigDecimal> basketProducts;

  private Map<Long, BigDecimal> basketSelection;

  private Map<Long, BigDecimal> giftProducts;

  /**
   * Cached result of getMinValue; null means it has not been computed or the basket map had no
   * entries.
   */
  private BigDecimal minValue;

  public void setBasketProductsAndCount(String basketProductsAndCount)
  {
    this.basketProductsAndCount = basketProductsAndCount;
  }

  public void setGiftProductsAndCount(String giftProductsAndCount) {
    this.giftProductsAndCount = giftProductsAndCount;
  }

  public Map<Long, BigDecimal> getBasketProducts() {
    if (this.basketProducts == null) {
      this.basketProducts = BasketItemUtil.parseQuantityMap(this.basketProductsAndCount);
    }
    return this.basketProducts;
  }

  public Map<Long, BigDecimal> getGiftProducts() {
    if (this.giftProducts == null) {
      this.giftProducts = BasketItemUtil.parseQuantityMap(this.giftProductsAndCount);
    }
    return this.giftProducts;
  }
  public Map<Long, BigDecimal> getBasketSelection() {
    if (this.basketSelection == null) {
      this.basketSelection = BasketItemUtil.parseQuantityMap(this.basketSelectionAndCount);
    }
    return this.basketSelection;
  }

  public BigDecimal getMinValue() {
    if (this.minValue != null) return this.minValue;
    // Finds the smallest required basket quantity; for example, {1:2, 7:3} gives 2. With an empty
    // map the result stays null, so the loop runs again on every call.
    BigDecimal minValue = null;
    for (BigDecimal value : getBasketProducts().values()) {
      if ((minValue == null) || (value.compareTo(minValue) < 0))
        minValue = value;
    }
    this.minValue = minValue;
    return this.minValue;
  }

  public BigDecimal getRequireItemsQuorumQuantity() {
    return this.requireItemsQuorumQuantity;
  }

  public void setRequireItemsQuorumQuantity(BigDecimal requireItemsQuorumQuantity) {
    this.requireItemsQuorumQuantity = requireItemsQuorumQuantity;
  }

  public BigDecimal getGiftItemsQuorumQuantity() {
    return this.giftItemsQuorumQuantity;
  }

  public void setGiftItemsQuorumQuantity(BigDecimal giftItemsQuorumQuantity) {
    this.giftItemsQuorumQuantity = giftItemsQuorumQuantity;
  }

  public Integer getLimitTimes() {
    return this.limitTimes;
  }

  public void setLimitTimes(Integer limitTimes) {
    this.limitTimes = limitTimes;
  }

  @Override
  public int getApplyCount()
  {
    // A null limitTimes gives Integer.MAX_VALUE, standing for no cap; a limit of 3 gives 3.
    return this.limitTimes == null ? Integer.MAX_VALUE : 
      this.limitTimes.intValue();
  }
}
