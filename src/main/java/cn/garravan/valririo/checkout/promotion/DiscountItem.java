/*
 * Holds one product entry of a discount rule: the product uid, a discount and a discount price, a
 * sort index, the uid of a product selection rule, and a ProductScope.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;

public class DiscountItem
{
  private long productUid;
  private BigDecimal discount;
  private BigDecimal discountPrice;
  /**
   * Boxed and may stay null when no order was given, so callers must check it before sorting by
   * it.
   */
  private Integer sortIndex;
  private Long promotionProductSelectionRuleUid;
  private ProductScope selection;

  public DiscountItem()
  {
    // Built here and with no setter, so getSelection returns the same non-null instance for the
    // object's lifetime, and callers fill it in place.
    this.selection = new ProductScope();
  }

  public long getProductUid() {
    return this.productUid;
  }

  public void setProductUid(long productUid) {
    this.productUid = productUid;
  }

  public BigDecimal getDiscount() {
    return this.discount;
  }

  public void setDiscount(BigDecimal discount) {
    this.discount = discount;
  }

  public BigDecimal getDiscountPrice() {
    return this.discountPrice;
  }

  public void setDiscountPrice(BigDecimal discountPrice) {
    this.discountPrice = discountPrice;
  }

  public Integer getSortIndex() {
    return this.sortIndex;
  }

  public void setSortIndex(Integer sortIndex) {
    this.sortIndex = sortIndex;
  }

  public Long getPromotionProductSelectionRuleUid() {
    return this.promotionProductSelectionRuleUid;
  }

  public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
    this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
  }

  public ProductScope getSelection() {
    return this.selection;
  }
}
