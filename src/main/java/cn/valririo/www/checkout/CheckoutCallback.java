/*
 * Callback contract: one completion hook and one error hook, both argument-free.
 */
package cn.valririo.www.checkout;

public interface CheckoutCallback {
    void onFinished();

    void error();
}
