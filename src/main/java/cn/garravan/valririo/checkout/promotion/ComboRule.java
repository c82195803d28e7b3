/*
 * Holds a combo promotion with one combo price and a list of package options; getApplyCount is
 * overridden to report no limit on how often the combo applies.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ComboRule extends PromotionRuleSet
{
  private BigDecimal comboPrice;
  private String comboName;
  private long uid;
  private List<PackageItem> items = new ArrayList();

  /**
   * Starts empty; setOptions replaces the list object itself, so anyone still holding the old list
   * no longer sees the rule's options.
   */
  private List<PackageOption> options = new ArrayList();

  public long getUid() {
    return this.uid;
  }

  public void setUid(long uid) {
    this.uid = uid;
  }

  public BigDecimal getComboPrice() {
    return this.comboPrice;
  }

  public void setComboPrice(BigDecimal comboPrice) {
    this.comboPrice = comboPrice;
  }

  public void setComboName(String comboName) {
    this.comboName = comboName;
  }

  public List<PackageOption> getOptions() {
    return this.options;
  }

  public void setOptions(List<PackageOption> options) {
    this.options = options;
  }

  @Override
  public int getApplyCount()
  {
    // Integer.MAX_VALUE stands for unlimited applications.
    return Integer.MAX_VALUE;
  }
}
