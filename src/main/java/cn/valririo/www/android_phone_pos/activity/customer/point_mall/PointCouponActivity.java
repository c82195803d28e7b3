/*
 * Screen that only sets the point coupon detail layout as its content; onCreate does nothing more.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall;

import android.os.Bundle;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;

public final class PointCouponActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_coupon_detail);
    }
}
