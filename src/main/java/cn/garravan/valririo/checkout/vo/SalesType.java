/*
 * Marks a transaction as either an ordinary sale or a refund.
 */
package cn.garravan.valririo.checkout.vo;

public enum SalesType {
    SALE,
    REFUND
}
