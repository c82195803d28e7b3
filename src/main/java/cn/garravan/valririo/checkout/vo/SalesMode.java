/*
 * Names two sales modes, retail and wholesale, as lowercase enum constants.
 */
package cn.garravan.valririo.checkout.vo;

public enum SalesMode {
    retail,
    wholesale
}
