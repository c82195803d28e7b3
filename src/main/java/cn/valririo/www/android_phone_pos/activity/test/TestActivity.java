/*
 * Shows the customer-detail layout in a bare activity built on BaseActivity, with no data loading
 * or listeners of its own.
 */
package cn.valririo.www.android_phone_pos.activity.test;

import android.os.Bundle;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;

public final class TestActivity
        extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_detail_new);
    }
}
