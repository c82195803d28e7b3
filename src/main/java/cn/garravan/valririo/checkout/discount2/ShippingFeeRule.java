/*
 * Sets the calculator's shipping fee from the context unless no fee is given or shipping is free.
 * Without a free-shipping threshold the fee is always charged. With a threshold, the fee is
 * charged only when the threshold is zero or negative or the final money is below it; e.g.
 * threshold 99.00 and final money 80.00 charge it.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

import java.math.BigDecimal;

public class ShippingFeeRule implements DiscountStrategy {

    public final static DiscountModelType discountModelType = DiscountModelType.SHIPPING_FEE;

    @Override
    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    @Override
    public long getDiscountRuleUid() {
        return 2000040000L;
    }

    @Override
    public void apply(DiscountContext context, BasketDiscountCalculator calculator) {
        if (context.getShippingFee() == null || context.getIsFreeShipping()) {
            return;
        }
        if (context.getFreeShippingGap() == null) {
            calculator.setShippingFee(context.getShippingFee());
            return;
        }
        // The calculator's final money at the time this rule runs decides whether the threshold is
        // met.
        BigDecimal finalMoney = calculator.getFinalMoney();
        // 未达到免运费门槛时收取运费
        if (context.getFreeShippingGap() == null
                || context.getFreeShippingGap().compareTo(BigDecimal.ZERO) <= 0
                || finalMoney.compareTo(context.getFreeShippingGap()) < 0) {
            calculator.setShippingFee(context.getShippingFee());
        }
    }
}
