/*
 * Holds one product line of a package option: product uid, quantity, an additional charge and the
 * owning package uid. copy makes a shallow field copy; BigDecimal is immutable, so copies sharing
 * those values cannot change each other. getAdditionMoney substitutes zero for a missing charge.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;

public class PackageItem
  implements Cloneable
{
  private long promotionOptionPackageUid;
  private long productUid;
  private BigDecimal productQuantity;
  private BigDecimal additionMoney;

  @Override
  public Object clone()
  {
    return copy();
  }

  public PackageItem copy() {
    try {
      // Object.clone cannot throw here because the class implements Cloneable, so the null return
      // is reached only if that clause is removed.
      return (PackageItem)super.clone();
    } catch (CloneNotSupportedException exception) {
      exception.printStackTrace();
    }return null;
  }

  public BigDecimal getProductQuantity() {
    return this.productQuantity;
  }

  public void setProductQuantity(BigDecimal productQuantity) {
    this.productQuantity = productQuantity;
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

  public BigDecimal getAdditionMoney() {
    // Writes ZERO back into the field, so later reads and copies see zero rather than null.
    // Callers can add the result directly; for example, a null charge adds 0 to a 12.50 price.
    if (this.additionMoney == null) this.additionMoney = BigDecimal.ZERO;
    return this.additionMoney;
  }

  public void setAdditionMoney(BigDecimal additionMoney) {
    this.additionMoney = additionMoney;
  }
}
