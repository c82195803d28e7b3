package cn.garravan.valririo.checkout.vo;

/**
 * How the item discounts of a group are handed out: merged into as few lines as possible, or
 * split into lines of quantity one.
 */
public enum BasketItemDiscountMergeType {
    MERGE,
    SPLIT
}
