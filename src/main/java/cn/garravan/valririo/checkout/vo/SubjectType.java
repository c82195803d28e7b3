/*
 * Names the two kinds of checkout subject: Goods and Additional.
 */
package cn.garravan.valririo.checkout.vo;

public enum SubjectType {
    Goods,
    Additional
}
