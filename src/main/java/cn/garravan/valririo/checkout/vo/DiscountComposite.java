/*
 * Holds one discount applied to a basket item: the pre-discount (credential) money and unit price,
 * the quantity, the rate, the reduction in total and per unit, and the customer points it used.
 * Each composite belongs to a DiscountCompositeGroup, and after bind() it also appears in the
 * group's and the basket item's composite lists. mergeByQuantity folds another composite into this
 * one and merges their groups. splitByQuantity does the reverse and carves a new composite off for
 * part of the quantity. Both recompute the figures by CalculateType: Money works from the total
 * reduction, Price from a per-unit figure, and any other type from the stored rate.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount4.MoneyUtil;

import java.math.BigDecimal;
import java.util.List;

import static java.math.BigDecimal.ROUND_HALF_UP;

/**
 * 购物篮项目打折信息
 *
 */
public class DiscountComposite implements Cloneable {

  /**
   * The group this composite counts toward. The constructor sets it, mergeGroup and
   * setDiscountCompositeGroup can repoint it, and the promotion uid getters read through it.
   */
  private DiscountCompositeGroup discountCompositeGroup;
  /**
   * 关联被打折商品
   */
  private BasketItem basketItem;
  /**
   * 打折类型
   */
  private DiscountType discountType;
  /**
   * 计算类型
   */
  private CalculateType calculateType;
  /**
   * 打折的模式
   */
  private DiscountMode discountMode;
  /**
   * 打折对象
   */
  private SubjectType subjectType;
  /**
   * 凭证打折前金额
   */
  private BigDecimal credentialMoney = BigDecimal.ZERO;
  /**
   * 凭证打折前单价
   */
  private BigDecimal credentialPrice = BigDecimal.ZERO;
  /**
   * 数量
   */
  private BigDecimal quantity = BigDecimal.ZERO;
  /**
   * 折扣率（99折就是99）
   */
  private BigDecimal discount = BigDecimal.ZERO;
  /**
   * 此次打折优惠金额
   */
  private BigDecimal discountMoney = BigDecimal.ZERO;
  /**
   * 此次打折实际销售价格
   */
  private BigDecimal discountPrice = BigDecimal.ZERO;
  /**
   * 客户消费积分
   */
  private BigDecimal customerPoint = BigDecimal.ZERO;
  /**
   * 积分折算金额
   */
  private BigDecimal moneyFromCustomerPoint = BigDecimal.ZERO;
  /**
   * 匹配的键值
   */
  private String matchKey;

  /**
   * 构造函数
   *
   * @param discountCompositeGroup 打折关联组
   */
  public DiscountComposite(DiscountCompositeGroup discountCompositeGroup) {
    this.discountCompositeGroup = discountCompositeGroup;
  }

  /**
   * 将本对象与组进行绑定
   */
  public void bind() {
    // basketItem must be set before this is called. The contains checks make bind idempotent, so
    // calling it twice still leaves one entry in each list.
    List<DiscountComposite> collection = discountCompositeGroup.getDiscountComposites();
    if (!collection.contains(this))
      collection.add(this);
    collection = basketItem.getDiscountComposites();
    if (!collection.contains(this))
      collection.add(this);
  }

  /**
   * 将本对象与组进行绑定解除
   */
  public void unbind() {
    // Removes this composite from both lists but keeps the group and item references, so bind()
    // can add it back later.
    discountCompositeGroup.getDiscountComposites().remove(this);
    basketItem.getDiscountComposites().remove(this);
  }

  /**
   * 合并两个组<br>
   * 如果两个组相同则不理会
   *
   * @param another 合并的另一个组
   */
  public void mergeGroup(DiscountComposite another) {
    // The groups are compared by reference. When both composites are already in one group nothing
    // changes, and this also stops the loop below from iterating the same list it appends to.
    if (discountCompositeGroup == another.getDiscountCompositeGroup())
      return;
    DiscountCompositeGroup group = another.getDiscountCompositeGroup();
    // The other group's use count moves here, so the total over both groups stays the same; for
    // example 2 and 3 become 5 here and 0 there.
    discountCompositeGroup.addUseCount(group.getUseCount());
    group.setUseCount(0);
    // Every member of the other group, another included, is repointed to this group and appended
    // to it, and the emptied group is left with no composites or expected rule items. The basket
    // items' lists are not touched.
    for (DiscountComposite composite : group.getDiscountComposites()) {
      composite.setDiscountCompositeGroup(discountCompositeGroup);
      discountCompositeGroup.addDiscountComposite(composite);
    }
    group.getDiscountComposites().clear();
    // addExpectedRuleItem merges items for the same rule into one entry by adding their counts.
    for (ExpectedMatchedRuleItem item : group.getExpectedRuleItems()) {
      discountCompositeGroup.addExpectedRuleItem(item);
    }
    group.getExpectedRuleItems().clear();
  }

  /**
   * 根据数量合并
   *
   * @param addedBasketItem 购物篮项目
   * @param another         需要合并的对象
   */
  public void mergeBaseByQuantity(BasketItem addedBasketItem, DiscountComposite another) {
    // Quantities add up, but credential money and price are not summed: they are taken as they
    // stand from addedBasketItem. Goods use its sell amounts after discount; other subjects use
    // its additional money and price for this discount mode.
    quantity = quantity.add(another.getQuantity());
    if (subjectType == SubjectType.Goods) {
      credentialMoney = addedBasketItem.getSellMoneyAfterDiscount();
      credentialPrice = addedBasketItem.getSellPriceAfterDiscount();
    } else {
      credentialMoney = addedBasketItem.getTotalAdditionalMoney(discountMode, null);
      credentialPrice = addedBasketItem.getTotalAdditionalPrice(discountMode, null);
    }
    mergeGroup(another);
  }

  /**
   * 根据数量合并，并重新计算打折信息
   *
   * @param addedBasketItem 购物篮项目
   * @param another         需要合并的对象
   */
  public void mergeByQuantity(BasketItem addedBasketItem, DiscountComposite another) {
    mergeBaseByQuantity(addedBasketItem, another);
    // This is taken after the credential price has been refreshed but while discountPrice still
    // holds the old per-unit reduction, so the Price branch keeps that reduction. Example:
    // credential price 10 and discountPrice 2 give 8, so discountPrice stays 2; with quantity 3
    // and credential money 30, discountMoney becomes 30 - 24 = 6 and the rate 80.
    BigDecimal n_price = credentialPrice.subtract(discountPrice);
    if (calculateType == CalculateType.Money) {
      // Money mode adds the two reductions together, then derives the per-unit reduction from the
      // net money. Example: credential money 100, quantity 4, credential price 25 and
      // discountMoney 20 give a net unit price of 80 / 4 = 20, so discountPrice is 5 and the rate
      // is 80 / 100 * 100 = 80, before MoneyUtil scaling.
      discountMoney = discountMoney.add(another.getDiscountMoney());
      discountPrice = credentialPrice.subtract(MoneyUtil.toQuantityScale(credentialMoney.subtract(discountMoney).divide(quantity, MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP)));
      // A zero base has no usable ratio, so the rate is set to 100 (full price) and the division
      // by zero is avoided.
      if (credentialMoney.compareTo(BigDecimal.ZERO) == 0)
        discount = MoneyUtil.ONE_HUNDRED;
      else
        discount = MoneyUtil.toRateScale(credentialMoney.subtract(discountMoney).divide(credentialMoney, MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP)
            .multiply(MoneyUtil.ONE_HUNDRED));
    } else if (calculateType == CalculateType.Price) {
      discountPrice = credentialPrice.subtract(n_price);
      discountMoney = credentialMoney.subtract(MoneyUtil.toPrice(n_price.multiply(quantity)));
      if (credentialPrice.compareTo(BigDecimal.ZERO) == 0)
        discount = MoneyUtil.ONE_HUNDRED;
      else
        discount = MoneyUtil.toRateScale(n_price.divide(credentialPrice, MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED));
    } else {
      // 折扣率
      BigDecimal n_discountPrice = MoneyUtil.toQuantityScale(credentialPrice.multiply(discount)
          .divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP));
      // Rate mode keeps the stored rate and rebuilds both reductions from it. For example, price
      // 10 at rate 90 gives a net price of 9 and discountPrice 1; with quantity 3 and money 30,
      // discountMoney is 3.
      BigDecimal n_discountMoney = MoneyUtil.toPrice(n_discountPrice.multiply(quantity));
      discountPrice = credentialPrice.subtract(n_discountPrice);
      discountMoney = credentialMoney.subtract(n_discountMoney);
    }
    // 客户积分加入
    customerPoint = customerPoint.add(another.getCustomerPoint());
    // Points and their money value are simply added; unlike the money figures, they are not
    // recomputed from the item.
    moneyFromCustomerPoint = moneyFromCustomerPoint.add(another.getMoneyFromCustomerPoint());
  }

  /**
   * 根据数量进行分割
   *
   * @param addedBasketItem 购物篮项目
   * @param existsItem      已存在项
   * @return 分割后的组合项
   */
  public DiscountComposite splitByQuantity(BasketItem addedBasketItem, BasketItem existsItem) {
    // The new composite shares this group and copies the match key and the four type fields. It is
    // not added to the group's or the item's list here; bind() does that.
    DiscountComposite discountComposite = new DiscountComposite(discountCompositeGroup);
    discountComposite.basketItem = addedBasketItem;
    discountComposite.matchKey = this.matchKey;
    discountComposite.setDiscountType(discountType);
    discountComposite.setDiscountMode(discountMode);
    discountComposite.setSubjectType(subjectType);
    discountComposite.setCalculateType(calculateType);
    // This is computed before the credentials below are reset, so in Price mode both parts keep
    // the old net unit price. Example: credential price 10 and discountPrice 2 give 8; if the
    // added item's price is 9, its discountPrice becomes 1.
    BigDecimal n_price = credentialPrice.subtract(discountPrice);
    // The share of the current quantity that goes to the new composite; for example, 1 of 4 gives
    // 0.25. The current quantity must be non-zero. In Money mode it must also be larger than the
    // added quantity, because the remaining quantity is a divisor further down.
    BigDecimal n_rate = addedBasketItem.getQuantity().divide(quantity, MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP);
    // 设置需要分割的数量
    discountComposite.setQuantity(addedBasketItem.getQuantity());
    // This composite keeps the remaining quantity and is re-based on existsItem's amounts.
    quantity = quantity.subtract(discountComposite.getQuantity());
    // 四种基本金额信息的处理
    if (subjectType == SubjectType.Goods) {
      discountComposite.setCredentialMoney(addedBasketItem.getSellMoneyAfterDiscount());
      discountComposite.setCredentialPrice(addedBasketItem.getSellPriceAfterDiscount());
      credentialMoney = existsItem.getSellMoneyAfterDiscount();
      credentialPrice = existsItem.getSellPriceAfterDiscount();
    } else {
      discountComposite.setCredentialMoney(addedBasketItem.getTotalAdditionalMoney(discountComposite.getDiscountMode(), null));
      discountComposite.setCredentialPrice(addedBasketItem.getTotalAdditionalPrice(discountComposite.getDiscountMode(), null));
      credentialMoney = existsItem.getTotalAdditionalMoney(discountMode, null);
      credentialPrice = existsItem.getTotalAdditionalPrice(discountMode, null);
    }
    // 处理折扣金额等信息
    if (calculateType == CalculateType.Money) {
      // The new part takes its proportional share and this one keeps the remainder, so the two
      // reductions always add up to the old total: 20 split at 0.25 gives 5 and 15.
      discountComposite.setDiscountMoney(MoneyUtil.toPrice(discountMoney.multiply(n_rate)));
      discountComposite.setDiscountPrice(discountComposite.getCredentialPrice()
          .subtract(MoneyUtil.toQuantityScale(discountComposite.getCredentialMoney()
              .subtract(discountComposite.getDiscountMoney())
              .divide(discountComposite.getQuantity(), MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP))));
      if (discountComposite.getCredentialMoney().compareTo(BigDecimal.ZERO) == 0)
        discountComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
      else
        discountComposite.setDiscount(MoneyUtil.toRateScale(discountComposite.getCredentialMoney()
            .subtract(discountComposite.getDiscountMoney())
            .divide(discountComposite.getCredentialMoney(), MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED)));
      discountMoney = discountMoney.subtract(discountComposite.getDiscountMoney());
      discountPrice = credentialPrice.subtract(MoneyUtil.toQuantityScale(credentialMoney.subtract(discountMoney).divide(quantity, MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP)));
      if (credentialMoney.compareTo(BigDecimal.ZERO) == 0)
        discount = MoneyUtil.ONE_HUNDRED;
      else
        discount = MoneyUtil.toRateScale(credentialMoney.subtract(discountMoney).divide(credentialMoney, MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP)
            .multiply(MoneyUtil.ONE_HUNDRED));
    } else if (calculateType == CalculateType.Price) {
      discountComposite.setDiscountPrice(discountComposite.getCredentialPrice().subtract(n_price));
      discountComposite.setDiscountMoney(discountComposite.getCredentialMoney().subtract(MoneyUtil.toPrice(n_price.multiply(discountComposite.getQuantity()))));
      if (discountComposite.getCredentialPrice().compareTo(BigDecimal.ZERO) == 0)
        discountComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
      else
        discountComposite.setDiscount(MoneyUtil.toRateScale(n_price.divide(discountComposite.getCredentialPrice(), MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED)));
      discountPrice = credentialPrice.subtract(n_price);
      discountMoney = credentialMoney.subtract(MoneyUtil.toPrice(n_price.multiply(quantity)));
      if (credentialPrice.compareTo(BigDecimal.ZERO) == 0)
        discount = MoneyUtil.ONE_HUNDRED;
      else
        discount = MoneyUtil.toRateScale(n_price.divide(credentialPrice, MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED));
    } else {
      // Rate mode copies the rate, then rebuilds each part's reductions from that part's own
      // credential price and quantity.
      discountComposite.setDiscount(discount);
      BigDecimal n_discountPrice = MoneyUtil.toQuantityScale(discountComposite.getCredentialPrice().multiply(discountComposite.getDiscount())
          .divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP));
      BigDecimal n_discountMoney = MoneyUtil.toPrice(n_discountPrice.multiply(discountComposite.getQuantity()));
      discountComposite.setDiscountPrice(discountComposite.getCredentialPrice().subtract(n_discountPrice));
      discountComposite.setDiscountMoney(discountComposite.getCredentialMoney().subtract(n_discountMoney));
      n_discountPrice = MoneyUtil.toQuantityScale(credentialPrice.multiply(discount)
          .divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP));
      n_discountMoney = MoneyUtil.toPrice(n_discountPrice.multiply(quantity));
      discountPrice = credentialPrice.subtract(n_discountPrice);
      discountMoney = credentialMoney.subtract(n_discountMoney);
    }
    // 客户消费积分处理
    discountComposite.setCustomerPoint(MoneyUtil.toAmount(customerPoint.multiply(n_rate)));
    // Points and their money value are split by the same rate, and this composite keeps the
    // remainder, so the totals are preserved. For example, 10 points at 0.25 give 2.5 before
    // MoneyUtil.toAmount, and this one keeps the rest.
    discountComposite.setMoneyFromCustomerPoint(MoneyUtil.toPrice(moneyFromCustomerPoint.multiply(n_rate)));
    customerPoint = customerPoint.subtract(discountComposite.getCustomerPoint());
    moneyFromCustomerPoint = moneyFromCustomerPoint.subtract(discountComposite.getMoneyFromCustomerPoint());
    return discountComposite;
  }

  /**
   * @return 获取discountCompositeGroup
   */
  public DiscountCompositeGroup getDiscountCompositeGroup() {
    return discountCompositeGroup;
  }

  /**
   * 设置discountCompositeGroup
   *
   * @param discountCompositeGroup 打折关联组
   */
  public void setDiscountCompositeGroup(DiscountCompositeGroup discountCompositeGroup) {
    this.discountCompositeGroup = discountCompositeGroup;
  }

  /**
   * @return 获取basketItem
   */
  public BasketItem getBasketItem() {
    return basketItem;
  }

  /**
   * 设置basketItem
   *
   * @param basketItem 购物篮项目
   */
  public void setBasketItem(BasketItem basketItem) {
    this.basketItem = basketItem;
  }

  /**
   * @return 获取discountType
   */
  public DiscountType getDiscountType() {
    return discountType;
  }

  /**
   * 设置discountType
   *
   * @param discountType 打折类型
   */
  public void setDiscountType(DiscountType discountType) {
    this.discountType = discountType;
  }

  /**
   * @return 获取calculateType
   */
  public CalculateType getCalculateType() {
    return calculateType;
  }

  /**
   * 设置calculateType
   *
   * @param calculateType 计算类型
   */
  public void setCalculateType(CalculateType calculateType) {
    this.calculateType = calculateType;
  }

  /**
   * @return 获取discountMode
   */
  public DiscountMode getDiscountMode() {
    return discountMode;
  }

  /**
   * 设置discountMode
   *
   * @param discountMode 折扣模式
   */
  public void setDiscountMode(DiscountMode discountMode) {
    this.discountMode = discountMode;
  }

  /**
   * @return 获取subjectType
   */
  public SubjectType getSubjectType() {
    return subjectType;
  }

  /**
   * 设置subjectType
   *
   * @param subjectType 售卖主体类型
   */
  public void setSubjectType(SubjectType subjectType) {
    this.subjectType = subjectType;
  }

  /**
   * @return 获取credentialMoney
   */
  public BigDecimal getCredentialMoney() {
    return credentialMoney;
  }

  /**
   * 设置credentialMoney
   *
   * @param credentialMoney 凭证前金额
   */
  public void setCredentialMoney(BigDecimal credentialMoney) {
    this.credentialMoney = credentialMoney;
  }

  /**
   * @return 获取credentialPrice
   */
  public BigDecimal getCredentialPrice() {
    return credentialPrice;
  }

  /**
   * 设置credentialPrice
   *
   * @param credentialPrice 凭证前价格
   */
  public void setCredentialPrice(BigDecimal credentialPrice) {
    this.credentialPrice = credentialPrice;
  }

  /**
   * @return 获取quantity
   */
  public BigDecimal getQuantity() {
    return quantity;
  }

  /**
   * 设置quantity
   *
   * @param quantity 数量
   */
  public void setQuantity(BigDecimal quantity) {
    this.quantity = quantity;
  }

  /**
   * @return 获取discount
   */
  public BigDecimal getDiscount() {
    return discount;
  }

  /**
   * 设置discount
   *
   * @param discount 折扣
   */
  public void setDiscount(BigDecimal discount) {
    this.discount = discount;
  }

  /**
   * @return 获取discountMoney
   */
  public BigDecimal getDiscountMoney() {
    return discountMoney;
  }

  /**
   * 设置discountMoney
   *
   * @param discountMoney 折扣金额
   */
  public void setDiscountMoney(BigDecimal discountMoney) {
    this.discountMoney = discountMoney;
  }

  /**
   * @return 获取discountPrice
   */
  public BigDecimal getDiscountPrice() {
    return discountPrice;
  }

  /**
   * 设置discountPrice
   *
   * @param discountPrice 折扣后的价格
   */
  public void setDiscountPrice(BigDecimal discountPrice) {
    this.discountPrice = discountPrice;
  }

  /**
   * @return 获取customerPoint
   */
  public BigDecimal getCustomerPoint() {
    return customerPoint;
  }

  /**
   * 设置用户积分
   *
   * @param customerPoint 客户积分
   */
  public void setCustomerPoint(BigDecimal customerPoint) {
    this.customerPoint = customerPoint;
  }

  /**
   * 获取积分折算金额
   *
   * @return BigDecimal
   */
  public BigDecimal getMoneyFromCustomerPoint() {
    return moneyFromCustomerPoint;
  }

  /**
   * 设置积分折算金额
   *
   * @param moneyFromCustomerPoint 积分折算金额
   */
  public void setMoneyFromCustomerPoint(BigDecimal moneyFromCustomerPoint) {
    this.moneyFromCustomerPoint = moneyFromCustomerPoint;
  }

  /**
   * Shallow copy: the clone shares the group and the basket item with this one. Its BigDecimal
   * fields are immutable, so sharing them is harmless. The class implements Cloneable, so
   * super.clone() does not throw here.
   */
  @Override
  public DiscountComposite clone() {
    DiscountComposite newObj = null;
    try {
      newObj = (DiscountComposite) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return newObj;
  }

  /**
   * 匹配
   *
   * @param discountMode 折扣模式
   * @param subjectType  售卖主体类型
   * @return 匹配结果
   */
  public boolean match(DiscountMode discountMode, SubjectType subjectType) {
    // A null argument matches any value. A non-null one requires the stored field to be non-null
    // and equal to it.
    if (discountMode != null) {
      if (!this.discountMode.equals(discountMode))
        return false;
    }
    if (subjectType != null) {
      if (!this.subjectType.equals(subjectType))
        return false;
    }
    return true;
  }

  /**
   * 获得匹配键值
   *
   * @return 匹配键值
   */
  public String getMatchKey() {
    // Built once from the four type fields and cached, in the form
    // DiscountType=...;CalculateType=...;DiscountMode=...;SubjectType=...;. Later changes to those
    // fields do not change a cached key, and splitByQuantity copies the key to the new part.
    if (matchKey == null) {
      StringBuilder keyBuilder = new StringBuilder();
      keyBuilder.append("DiscountType=").append(discountType).append(";")
          .append("CalculateType=").append(calculateType).append(";")
          .append("DiscountMode=").append(discountMode).append(";")
          .append("SubjectType=").append(subjectType).append(";");
      matchKey = keyBuilder.toString();
    }
    return matchKey;
  }

  /**
   * @return 促销规则配置主键
   */
  public Long getPromotionRuleUid() {
    // This walks from the group to its model to the rule configuration; a null at any step throws
    // NullPointerException. The next two getters follow the same path.
    return discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getProductSelectionRule().getUid();
  }

  /**
   * @return 促销券主键
   */
  public Long getPromotionCouponUid() {
    return discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPromotionCoupon().getUid();
  }

  /**
   * @return 积分兑换规则主键
   */
  public Long getPointExchangeRuleUid() {
    return discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getGiftExchangeRule().getUid();
  }

  /**
   * @return 单位数量的客户消费积分
   */
  public BigDecimal getAppliedCustomerPoint() {
    // Points per unit: for example, 10 points over quantity 4 give 2.5 before MoneyUtil.toAmount.
    // A zero quantity throws ArithmeticException.
    return MoneyUtil.toAmount(customerPoint.divide(quantity, MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP));
  }

  /**
   * @return 单位数量的积分折算金额
   */
  public BigDecimal getAppliedMoneyFromCustomerPoint() {
    // Same per-unit division for the points' money value, rounded with MoneyUtil.toPrice.
    return MoneyUtil.toPrice(moneyFromCustomerPoint.divide(quantity, MoneyUtil.DEFAULT_SCALE, ROUND_HALF_UP));
  }
}
