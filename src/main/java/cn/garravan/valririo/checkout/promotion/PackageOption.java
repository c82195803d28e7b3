/*
 * Holds one selectable option of a combo: a quantity, its package items and its package products.
 * The constructor starts the quantity at zero and both lists empty, so the getters return non-null
 * values unless a setter passes null. copy uses Object.clone, which copies only the list
 * references. The copy and the original therefore share the same items and products lists, and
 * adding or removing through one shows in the other.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PackageOption
  implements Cloneable
{
  private long uid;
  private BigDecimal optionQuantity;
  private List<PackageItem> items;
  private List<PackageProduct> products;

  public PackageOption()
  {
    this.optionQuantity = BigDecimal.ZERO;

    this.items = new ArrayList();

    this.products = new ArrayList();
  }

  @Override
  public Object clone() { return copy(); }

  public long getUid()
  {
    return this.uid;
  }

  public void setUid(long uid) {
    this.uid = uid;
  }

  public BigDecimal getOptionQuantity() {
    return this.optionQuantity;
  }

  public void setOptionQuantity(BigDecimal optionQuantity) {
    this.optionQuantity = optionQuantity;
  }

  public List<PackageItem> getItems() {
    return this.items;
  }

  public void setItems(List<PackageItem> items) {
    this.items = items;
  }

  public List<PackageProduct> getProducts() {
    return this.products;
  }

  public PackageOption copy()
  {
    PackageOption clonedObj = null;
    try {
      // A shallow clone: the optionQuantity value and both list references are copied as they are,
      // and the lists themselves are not duplicated.
      clonedObj = (PackageOption)super.clone();
    } catch (CloneNotSupportedException exception) {
      exception.printStackTrace();
    }
    return clonedObj;
  }
}
