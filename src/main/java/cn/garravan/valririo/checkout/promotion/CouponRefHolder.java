/*
 * Holds a CouponRef created in the constructor, so getCouponRef never returns null.
 */
package cn.garravan.valririo.checkout.promotion;

public class CouponRefHolder {
    private CouponRef couponRef;

    public CouponRefHolder() {
        couponRef = new CouponRef();
    }

    public CouponRef getCouponRef() {
        return couponRef;
    }
}
