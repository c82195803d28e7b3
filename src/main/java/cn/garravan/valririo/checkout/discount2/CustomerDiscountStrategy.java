/*
 * Applies a member-only price or a member discount rate to basket items, but only when a customer
 * is present. apply checks eligibility on the context, then creates one composite group for this
 * model type. It asks the calculator for the items that match the group's model and builds one
 * DiscountComposite for each applicable item, attaching it to that item. Items with the member
 * price open are priced against their current discounted price; the others get the member rate on
 * their promotion-inclusive price.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.SalesMode;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.List;

/**
 * 会员商品折扣计算（会员价或会员折扣）。
 */
public class CustomerDiscountStrategy implements DiscountStrategy {

  /**
   * Returned by getDiscountModelType and used by createGroup to build the model, so reassigning
   * this public field changes which model type both the group and the item lookup use.
   */
  public DiscountModelType discountModelType = DiscountModelType.CUSTOMER_DISCOUNT;

  @Override
  public DiscountModelType getDiscountModelType() {
    return discountModelType;
  }

  /**
   * Builds a fresh group around a model of this strategy's type; the context argument is not read.
   */
  public DiscountCompositeGroup createGroup(
      DiscountContext discountContext, BasketDiscountCalculator discountCalculator) {
    DiscountModel discountModel = new DiscountModel(getDiscountModelType());
    return new DiscountCompositeGroup(discountCalculator, discountModel);
  }

  /**
   * 对所有匹配到的商品应用会员折扣；一个商品都没有匹配到时不做处理。
   */
  @Override
  public void apply(DiscountContext discountContext, BasketDiscountCalculator discountCalculator) {
    if (!isEligible(discountContext, discountCalculator)) {
      return;
    }

    DiscountCompositeGroup group = createGroup(discountContext, discountCalculator);
    List<BasketItem> basketItems =
        discountCalculator.getItemsForModel(group.getDiscountModel());
    // With no matching items, the group's use count is left untouched.
    if (basketItems.size() <= 0) {
      return;
    }

    // The count rises by one per apply call, not per item, and before any item is checked, so it
    // is counted even if every applyToItem call returns false.
    group.addUseCount(1); // 会员折扣被应用了一次

    for (int i = basketItems.size() - 1; i >= 0; i--) {
      applyToItem(discountCalculator, basketItems.get(i), group);
    }
  }

  /**
   * 对单个商品应用会员价或会员折扣，成功应用时返回 true。
   */
  public boolean applyToItem(
      BasketDiscountCalculator discountCalculator,
      BasketItem item,
      DiscountCompositeGroup group) {
    // Items that fail the open-flag, positive-price, wholesale or entire-discount checks get no
    // composite.
    if (!isApplicable(discountCalculator.getDiscountContext(), item)) {
      return false;
    }

    DiscountComposite discount = new DiscountComposite(group);
    discount.setDiscountType(DiscountType.CUSTOMER_DISCOUNT);
    discount.setDiscountMode(DiscountMode.Enjoy_Promotion);

    discount.setQuantity(item.getQuantity());
    // When both the member price and the member discount are open, the member price branch is
    // taken.
    if (item.isOpenCustomerPrice()) {
      discount.setCalculateType(CalculateType.Price);
      discount.setSubjectType(SubjectType.Goods);

      // 会员价模式：以当前折后价为基准，差额即为优惠
      BigDecimal unitPrice = item.getSellPriceAfterDiscount();
      BigDecimal totalPrice = item.getSellMoneyAfterDiscount();
      // A zero or negative discounted total leaves nothing to reduce.
      if (totalPrice.compareTo(BigDecimal.ZERO) <= 0) {
        return false;
      }
      // 折后价已低于会员价时不再应用会员价
      if (unitPrice.compareTo(item.getCustomerPrice()) < 0) {
        return false;
      }

      // Example: a discounted unit price of 50, member price 40, quantity 2 and discounted total
      // 100 give a price reduction of 10, a rate of 40/50*100 = 80 and a money reduction of 100 -
      // 80 = 20.
      discount.setDiscountPrice(unitPrice.subtract(item.getCustomerPrice()));
      discount.setDiscount(
          MoneyUtil.toRateScale(
              item.getCustomerPrice()
                  .divide(unitPrice, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)
                  .multiply(MoneyUtil.ONE_HUNDRED)));

      discount.setDiscountMoney(
          totalPrice.subtract(
              MoneyUtil.toPrice(item.getCustomerPrice().multiply(discount.getQuantity()))));

      // The credential values record the base the reduction was taken from.
      discount.setCredentialPrice(unitPrice);
      discount.setCredentialMoney(totalPrice);
    } else {
      discount.setCalculateType(CalculateType.Discount);

      // 会员折扣模式：以参与促销后的价格为基准
      BigDecimal totalPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
      BigDecimal totalMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
      if (totalMoney.compareTo(BigDecimal.ZERO) <= 0) {
        return false;
      }

      // 依据商品的会员折扣计算折后单价，再按数量计算折后金额
      BigDecimal unitPrice =
          MoneyUtil.toQuantityScale(
              totalPrice.multiply(
                  item.getCustomerDiscount()
                      .divide(
                          MoneyUtil.ONE_HUNDRED,
                          MoneyUtil.DEFAULT_SCALE,
                          BigDecimal.ROUND_HALF_UP)));
      // Money is rounded from the scaled unit price times the quantity, so any rounding difference
      // lands in the money reduction.
      BigDecimal unitDiscountMoney =
          MoneyUtil.toPrice(unitPrice.multiply(discount.getQuantity()));

      // Example: a base price of 50, member discount 90, quantity 2 and base money 100 give a unit
      // price of 45, discounted money of 90, a price reduction of 5 and a money reduction of 10.
      discount.setDiscount(item.getCustomerDiscount());
      discount.setDiscountPrice(totalPrice.subtract(unitPrice));
      discount.setDiscountMoney(totalMoney.subtract(unitDiscountMoney));

      discount.setCredentialPrice(totalPrice);
      discount.setCredentialMoney(totalMoney);
    }

    item.addDiscountComposite(discount);
    return true;
  }

  /**
   * Per-item check; isEligible covers the whole basket.
   */
  public boolean isApplicable(DiscountContext discountContext, BasketItem basketItem) {
    // 商品需开启会员折扣或会员价
    if (!basketItem.isOpenCustomerDiscount() && !basketItem.isOpenCustomerPrice()) {
      return false;
    }

    // Items without a positive sell price are never discounted.
    if (basketItem.getSellPrice().compareTo(BigDecimal.ZERO) <= 0) {
      return false;
    }

    // 批发模式下，售价低于会员价时不参与会员折扣
    if (discountContext.getSalesMode() == SalesMode.wholesale
        && basketItem.isOpenCustomerPrice()
        && (basketItem.getSellPrice().compareTo(basketItem.getCustomerPrice()) < 0)) {
      return false;
    }

    // 商品禁止整单折扣时不参与会员折扣
    return !basketItem.isDisableEntireDiscount();
  }

  /**
   * @return true表示满足条件，可以执行会员折扣；否则不满足执行条件。
   */
  public boolean isEligible(
      DiscountContext discountContext, BasketDiscountCalculator discountCalculator) {
    // 没有录入会员时不参与会员折扣
    if (discountContext.getCustomer() != null && discountContext.getCustomer().getUid() > 0L) {
      // With a customer whose uid is positive, eligibility holds only when the expected rule
      // returns null for this strategy's rule uid.
      return discountContext
              .getExpectedRule()
              .matchExpectedMatchDiscountType(false, 2000010000L, null)
          == null;
    }

    return false;
  }

  /**
   * The same uid that isEligible passes to the expected-rule lookup.
   */
  @Override
  public long getDiscountRuleUid() {
    return 2000010000L;
  }
}
