/*
 * Wraps a read-only coupon uid that no method of this class assigns.
 */
package cn.garravan.valririo.checkout.promotion;

public class CouponRef {
    private long uid;

    public long getUid() {
        return uid;
    }
}
