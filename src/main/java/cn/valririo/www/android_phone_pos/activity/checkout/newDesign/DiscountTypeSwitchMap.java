/*
 * Builds, once at class load, lookup tables that turn a DiscountType into a small case number for
 * switch statements.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.garravan.valririo.checkout.vo.DiscountType;

// Maps DiscountType ordinals to the case numbers used by switch statements
public final class DiscountTypeSwitchMap {
    /**
     * Only ENTIRE_DISCOUNT gets a case number (1) in this table; every other ordinal stays 0,
     * which no case matches.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[DiscountType.values().length];
    public static final int[] $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType;

    static {
        $EnumSwitchMapping$0[DiscountType.ENTIRE_DISCOUNT.ordinal()] = 1;
        // Sized from DiscountType.values(), so every constant has a slot even when it has no case
        // number assigned.
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType = new int[DiscountType.values().length];
        // ENTIRE_DISCOUNT through CUSTOMER_PASS_PRODUCT_DISCOUNT get 1 to 13 in listing order.
        // Constants not listed keep 0, so a switch sends them to its default branch.
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.ENTIRE_DISCOUNT.ordinal()] = 1;
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.CUSTOMER_DISCOUNT.ordinal()] = 2;
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.PROMOTION_GIFT.ordinal()] = 3;
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.PROMOTION_PRODUCT_REDEMPTION.ordinal()] = 4;
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.PROMOTION_CASH_BACK.ordinal()] = 5;
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.PROMOTION_PRODUCT_DISCOUNT.ordinal()] = 6;
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.ITEM_MANUAL_DISCOUNT.ordinal()] = 7;
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.PROMOTION_PRODUCT_HALF_PRICE.ordinal()] = 8;
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.PROMOTION_COMBO.ordinal()] = 9;
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.PROMOTION_GRADIENT_DISCOUNT.ordinal()] = 10;
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT.ordinal()] = 11;
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT.ordinal()] = 12;
        $SwitchMap$cn$garravan$valririo$checkout$vo$DiscountType[DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.ordinal()] = 13;
    }
}
