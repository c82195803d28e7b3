package cn.garravan.valririo.checkout.vo;

/**
 * How a discount composite states its effect: as money off, as a rate, or as a new price.
 */
public enum CalculateType {
    Money,
    Discount,
    Price
}
