package cn.garravan.valririo.checkout.vo;

/**
 * Whether an amount belongs to the part of an item that takes promotions or to the part that
 * does not.
 */
public enum DiscountMode {
    Enjoy_Promotion,
    No_Enjoy_Promotion
}
