package cn.valririo.www.mo;

/**
 * State of a member's coupon as shown in the coupon screens.
 */
public enum CustomerCouponStatus {
    VALID,
    INVALID,
    EXPIRED
}
