/*
 * Collects the discount composites made under one discount model, together with a use count, the
 * rule items expected to match and any combined models. DiscountComposite.mergeGroup drains one
 * group into another through addUseCount, addDiscountComposite and addExpectedRuleItem. The totals
 * here sum money across the member composites.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 打折关联组
 *
 */
public class DiscountCompositeGroup implements Cloneable {

  /**
   * 打折组合信息
   */
  private List<DiscountComposite> discountComposites = new ArrayList<DiscountComposite>();
  /**
   * 打折模型<br>
   */
  private DiscountModel discountModel;
  /**
   * 合并的打折模型
   */
  private List<DiscountModel> combinedDiscountModels = new ArrayList<DiscountModel>();
  /**
   * 使用计数
   */
  private int useCount = 0;
  /**
   * 预期符合条件的规则项(方便计数使用)
   */
  private List<ExpectedMatchedRuleItem> expectedRuleItems = new ArrayList<ExpectedMatchedRuleItem>();

  /**
   * 折扣器
   */
  private BasketDiscountCalculator discountResult;

  /**
   * 构造函数
   *
   * @param discountResult 折扣计算结果
   * @param discountModel  折扣模型
   */
  public DiscountCompositeGroup(BasketDiscountCalculator discountResult, DiscountModel discountModel) {
    this.discountResult = discountResult;
    this.discountModel = discountModel;
  }

  /**
   * @return 获取discountComposites
   */
  public List<DiscountComposite> getDiscountComposites() {
    return discountComposites;
  }

  /**
   * 设置discountComposites
   *
   * @param discountComposites 打折组合信息
   */
  public void setDiscountComposites(List<DiscountComposite> discountComposites) {
    this.discountComposites = discountComposites;
  }

  /**
   * @return 获取discountModel
   */
  public DiscountModel getDiscountModel() {
    return discountModel;
  }

  /**
   * 设置discountModel
   *
   * @param discountModel 折扣模型
   */
  public void setDiscountModel(DiscountModel discountModel) {
    this.discountModel = discountModel;
  }

  /**
   * @return 获取combinedDiscountModels
   */
  public List<DiscountModel> getCombinedDiscountModels() {
    return combinedDiscountModels;
  }

  /**
   * 设置combinedDiscountModels
   *
   * @param combinedDiscountRuleItems 合并的打折模型
   */
  public void setCombinedDiscountModels(List<DiscountModel> combinedDiscountRuleItems) {
    this.combinedDiscountModels = combinedDiscountRuleItems;
  }

  /**
   * @return 获取useCount
   */
  public int getUseCount() {
    return useCount;
  }

  /**
   * 设置useCount
   *
   * @param useCount 使用次数
   */
  public void setUseCount(int useCount) {
    this.useCount = useCount;
  }

  /**
   * @return 获取expectedRuleItems
   */
  public List<ExpectedMatchedRuleItem> getExpectedRuleItems() {
    return expectedRuleItems;
  }

  /**
   * 设置expectedRuleItems
   *
   * @param expectedDiscountRuleItems 使用期望的规则
   */
  public void setExpectedRuleItems(List<ExpectedMatchedRuleItem> expectedDiscountRuleItems) {
    this.expectedRuleItems = expectedDiscountRuleItems;
  }

  /**
   * 将规则加入到匹配列表
   *
   * @param ruleItem 预期匹配规则项
   */
  public void addExpectedRuleItem(ExpectedMatchedRuleItem ruleItem) {
    // Rule items are matched by the reference identity of getExpectedRuleItem. On a match, the
    // incoming count is added to the existing entry, which is changed in place, and the incoming
    // object is not kept; otherwise the item is appended. Example: counts 2 and 3 for one rule
    // leave a single entry with 5.
    boolean hasAdded = false;
    for (ExpectedMatchedRuleItem item : expectedRuleItems) {
      if (item.getExpectedRuleItem() == ruleItem.getExpectedRuleItem()) {
        item.setExpectedCount(item.getExpectedCount() + ruleItem.getExpectedCount());
        hasAdded = true;
        break;
      }
    }
    if (!hasAdded) {
      expectedRuleItems.add(ruleItem);
    }
  }

  /**
   * 将规则加入到合并打折模型列表
   *
   * @param discountModel 打折模型
   */
  public void addCombinedDiscountModel(DiscountModel discountModel) {
    combinedDiscountModels.add(discountModel);
  }

  /**
   * 增加使用次数
   *
   * @param useCount 使用次数
   */
  public void addUseCount(int useCount) {
    // Adds rather than sets; mergeGroup relies on this to carry counts over before it zeroes the
    // source group.
    this.useCount += useCount;
  }

  /**
   * 加入组
   *
   * @param discountComposite 打折组合项
   */
  public void addDiscountComposite(DiscountComposite discountComposite) {
    // Unlike DiscountComposite.bind, this does no duplicate check, so the caller must know whether
    // the composite is already present.
    discountComposites.add(discountComposite);
  }

  /**
   * 获得总优惠金额
   *
   * @return BigDecimal
   */
  public BigDecimal getTotalDiscountMoney() {
    // Sums discountMoney over the members; an empty group gives zero.
    BigDecimal totalDiscountMoney = BigDecimal.ZERO;
    for (DiscountComposite composite : discountComposites) {
      totalDiscountMoney = totalDiscountMoney.add(composite.getDiscountMoney());
    }
    return totalDiscountMoney;
  }

  /**
   * 获得总凭证前金额
   *
   * @return BigDecimal
   */
  public BigDecimal getTotalCredentialMoney() {
    // Sums credential money over the members; an empty group gives zero.
    BigDecimal totalCredentialMoney = BigDecimal.ZERO;
    for (DiscountComposite composite : discountComposites) {
      totalCredentialMoney = totalCredentialMoney.add(composite.getCredentialMoney());
    }
    return totalCredentialMoney;
  }

  @Override
  public DiscountCompositeGroup clone() {
    DiscountCompositeGroup newObj = null;
    try {
      // Shallow copy: the clone shares the same list instances, model and calculator with this
      // group, so adding to a list through either group changes both. The class implements
      // Cloneable, so super.clone() does not throw here.
      newObj = (DiscountCompositeGroup) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return newObj;
  }
}
