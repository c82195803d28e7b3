/*
 * A screen that closes with result 0 when the window's decor view is tapped, and always exits with
 * a top-to-bottom slide animation.
 */
package cn.valririo.www.android_phone_pos.base;

import android.view.View;

import cn.valririo.www.android_phone_pos.newland.R;

public class BaseSlideActivity extends BaseActivity {
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(0);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // This must run after super.finish to replace the default exit transition.
        overridePendingTransition(R.anim.slide_top_to_bottom, R.anim.slide_top_out_bottom);
    }
}
