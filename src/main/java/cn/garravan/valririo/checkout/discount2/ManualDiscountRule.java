/*
 * Records a manual per-item discount on each item the calculator lists for the manual model. A
 * manual rate is turned into a discounted unit price, or a manual unit price is turned into a
 * derived rate. The gap between that result and the item's promotion-eligible unit price and money
 * is stored as one composite per item. All composites from one apply call share a group that is
 * counted once, and items with neither manual flag set are skipped.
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ManualDiscountRule implements DiscountStrategy {

    public final static DiscountModelType discountModelType = DiscountModelType.MANUAL_DISCOUNT;

    @Override
    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    @Override
    public long getDiscountRuleUid() {
        return 12288L;
    }

    /**
     * 对开启手动折扣或手动改价的商品逐项生成折扣明细。
     */
    @Override
    public void apply(DiscountContext context, BasketDiscountCalculator calculator) {
        DiscountModel discountModel = new DiscountModel(getDiscountModelType());
        List<BasketItem> items = calculator.getItemsForModel(discountModel);
        // A null or empty list creates no group and counts no use.
        if (items == null || items.isEmpty()) {
            return;
        }
        DiscountCompositeGroup group = new DiscountCompositeGroup(calculator, discountModel);
        group.addUseCount(1);
        // Items are processed last to first; each item's composite depends only on that item.
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            applyManualDiscount(calculator, item, group);
        }
    }

    /**
     * 分摊明细折扣
     */
    private void applyManualDiscount(BasketDiscountCalculator calculator, BasketItem item, DiscountCompositeGroup group) {
        // 不开手动折扣和手动改价，直接退出
        if (!item.isOpenManualDiscount() && !item.isOpenManualPrice()) {
            return;
        }
        BigDecimal price = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal money = item.getTotalMoney(DiscountMode.Enjoy_Promotion);

        BigDecimal absolutePrice;
        BigDecimal discountRate;
        CalculateType calculateType;

        // When both flags are set, the manual rate wins over the manual price.
        if (item.isOpenManualDiscount()) {
            // 商品手动折扣
            absolutePrice = price.multiply(item.getManualDiscount())
                    .divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP);
            // Example: unit price 12.00 at rate 80 gives 9.60; with quantity 3 the money becomes
            // 28.80, and from money 36.00 the discount is 7.20.
            absolutePrice = MoneyUtil.toQuantityScale(absolutePrice);
            discountRate = item.getManualDiscount();
            calculateType = CalculateType.Discount;
        } else {
            // 商品手动改价
            absolutePrice = item.getManualPrice();
            // 反算出折扣率
            discountRate = absolutePrice.multiply(MoneyUtil.ONE_HUNDRED)
                    .divide(price, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP);
            // Example: manual price 9.00 on 12.00 gives rate 75.00; the unit price is a divisor
            // here and must be non-zero.
            discountRate = MoneyUtil.toRateScale(discountRate);
            calculateType = CalculateType.Money;
        }
        // Discounted money is rebuilt from the unit price times quantity and rounded to price
        // scale, not scaled from the item's money.
        BigDecimal absoluteMoney = MoneyUtil.toPrice(absolutePrice.multiply(item.getQuantity()));

        DiscountComposite composite = new DiscountComposite(group);

        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setCalculateType(calculateType);
        composite.setDiscountType(DiscountType.ITEM_MANUAL_DISCOUNT);
        composite.setQuantity(item.getQuantity());
        composite.setDiscount(discountRate);
        composite.setDiscountPrice(price.subtract(absolutePrice));
        composite.setDiscountMoney(money.subtract(absoluteMoney));
        // Here the credential money is the money before the discount, like the entire-discount
        // composites, which record the money before it.
        composite.setCredentialMoney(money);
        composite.setCredentialPrice(price);

        item.addDiscountComposite(composite);
    }
}
