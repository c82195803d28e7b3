/*
 * Holds a product inside a package option, with its own uid and the uid of the package it sits in.
 * It extends PromotionRuleSet, so it also carries the inherited rule state.
 */
package cn.garravan.valririo.checkout.promotion;

public class PackageProduct extends PromotionRuleSet
{
  private long productUid;
  private long promotionOptionPackageUid;
  private long uid;

  public void setUid(long uid)
  {
    this.uid = uid;
  }
  public long getProductUid() {
    return this.productUid;
  }

  public void setProductUid(long productUid) {
    this.productUid = productUid;
  }

  public void setPromotionOptionPackageUid(long promotionOptionPackageUid) {
    this.promotionOptionPackageUid = promotionOptionPackageUid;
  }
}
