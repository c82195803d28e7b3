package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;

import java.util.Comparator;

/**
 * Orders basket items by their current unit price (after the discounts already given) in the
 * given discount mode. Order 2 is cheapest first, order 1 dearest first.
 */
public class BasketItemPriceComparator implements Comparator<BasketItem> {
    private final DiscountMode discountMode;
    private final int order;

    /**
     * Cheapest first, comparing the price of the part that takes promotions.
     */
    public BasketItemPriceComparator(BasketDiscountCalculator discountResult) {
        this(discountResult, DiscountMode.Enjoy_Promotion, 2);
    }

    public BasketItemPriceComparator(BasketDiscountCalculator discountResult, DiscountMode discountMode, int order) {
        this.discountMode = discountMode;
        this.order = order;
    }

    @Override
    public int compare(BasketItem o1, BasketItem o2) {
        int result = o1.getTotalPrice(discountMode).compareTo(o2.getTotalPrice(discountMode));
        return order == 1 ? -result : result;
    }
}
