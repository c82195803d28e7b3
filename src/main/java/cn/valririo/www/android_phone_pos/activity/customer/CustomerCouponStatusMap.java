/*
 * Builds an int table indexed by CustomerCouponStatus ordinal: INVALID maps to 1, EXPIRED to 2,
 * and every other status keeps the default 0.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import cn.valririo.www.mo.CustomerCouponStatus;

public final class CustomerCouponStatusMap {
    // Switch case index for each CustomerCouponStatus ordinal
    public static final int[] $EnumSwitchMapping$0 = new int[CustomerCouponStatus.values().length];

    static {
        $EnumSwitchMapping$0[CustomerCouponStatus.INVALID.ordinal()] = 1;
        $EnumSwitchMapping$0[CustomerCouponStatus.EXPIRED.ordinal()] = 2;
    }
}
