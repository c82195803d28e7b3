/*
 * Holds a same-product limit rule with a step value, step count, step unit, a same-product limit
 * value and a list of TierStep entries; getApplyCount reports no cap on applications.
 */
package cn.garravan.valririo.checkout.promotion;

import java.util.ArrayList;
import java.util.List;

public class SameProductLimitRule extends PromotionRuleSet
{
  private long stepValue;
  private int stepCount;
  private int stepUnit;
  private int limitSameProduct;
  private long uid;
  /**
   * Starts empty and has no setter, so tiers are added through the list that getTiers returns.
   */
  private List<TierStep> tiers = new ArrayList();

  public List<TierStep> getTiers()
  {
    return this.tiers;
  }

  public long getStepValue() {
    return this.stepValue;
  }

  public void setStepValue(long stepValue) {
    this.stepValue = stepValue;
  }

  public int getStepCount() {
    return this.stepCount;
  }

  public void setStepCount(int stepCount) {
    this.stepCount = stepCount;
  }

  public long getUid() {
    return this.uid;
  }

  public void setUid(long uid) {
    this.uid = uid;
  }

  public int getStepUnit() {
    return this.stepUnit;
  }

  public void setStepUnit(int stepUnit) {
    this.stepUnit = stepUnit;
  }

  public int getLimitSameProduct() {
    return this.limitSameProduct;
  }

  public void setLimitSameProduct(int limitSameProduct) {
    this.limitSameProduct = limitSameProduct;
  }

  @Override
  public int getApplyCount()
  {
    // Integer.MAX_VALUE stands for unlimited applications.
    return Integer.MAX_VALUE;
  }
}
