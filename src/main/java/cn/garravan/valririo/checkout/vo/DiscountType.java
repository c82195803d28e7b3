package cn.garravan.valririo.checkout.vo;

/**
 * Kind of discount recorded on a basket item. Callers store and read these by name
 * (valueOf/name()), so the names are the persisted form.
 */
public enum DiscountType {
    NONE,
    ENTIRE_DISCOUNT,
    CUSTOMER_DISCOUNT,
    PROMOTION_GIFT,
    PROMOTION_PRODUCT_REDEMPTION,
    PROMOTION_CASH_BACK,
    PROMOTION_PRODUCT_DISCOUNT,
    ITEM_MANUAL_DISCOUNT,
    PROMOTION_PRODUCT_HALF_PRICE,
    PROMOTION_COMBO,
    PROMOTION_GRADIENT_DISCOUNT,
    CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT,
    CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT,
    CUSTOMER_PASS_PRODUCT_DISCOUNT
}
