/*
 * Shows the success screen after a ticket has been sent to printing, with status and navigation
 * bars tinted on Lollipop and later. It closes itself five seconds after creation, or at once when
 * the content area is tapped. A tap cancels the pending timed close first.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;

public class ScanBuySuccessActivity extends BaseActivity {


    @Bind(R.id.ll_content)
    LinearLayout llContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance skips layout and the timer, so it does not close itself.
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_scan_buy_success);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(ViewHelper.getColor(R.color.scan_success_bg));
            window.setNavigationBarColor(ViewHelper.getColor(R.color.scan_success_bg));
        }

        // The handler finishes on any message and does not check the value 111; only the 5000 ms
        // delay matters here.
        handler.sendEmptyMessageDelayed(111,5000);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    @Override
    protected void onResume() {
        applyImmersiveMode();
        super.onResume();
    }

    @OnClick(R.id.ll_content)
    public void onViewClicked() {
        // Dropping the pending message keeps the timed finish from running after this manual
        // close.
        handler.removeCallbacksAndMessages(null);
        finish();
    }
}
