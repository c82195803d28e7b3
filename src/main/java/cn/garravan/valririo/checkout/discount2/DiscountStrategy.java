package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

/**
 * 折扣策略接口：将某一类折扣应用到购物车商品上。
 */
public interface DiscountStrategy {

  /**
   * 将本折扣规则应用于购物车。
   *
   * @param context 折扣处理的上下文数据。
   * @param discountCalculator 折扣计算工具，提供了进行折扣计算所需的购物车信息。
   */
  void apply(DiscountContext context, BasketDiscountCalculator discountCalculator);

  /**
   * @return 本折扣策略对应的 {@link DiscountModelType}。
   */
  DiscountModelType getDiscountModelType();

  /**
   * @return 本折扣策略对应的折扣规则 uid。
   */
  long getDiscountRuleUid();
}
