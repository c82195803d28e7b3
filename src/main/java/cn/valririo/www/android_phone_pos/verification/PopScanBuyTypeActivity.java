/*
 * Popup with two buttons, both of which open the scan buy screen through ActivityLauncher and then
 * close the popup. camera_btn passes true and sacn_btn passes false.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;

import deadline.statebutton.StateButton;

public class PopScanBuyTypeActivity extends BaseActivity {
    @Bind(R.id.msg_tv)
    TextView msgTv;
    @Bind(R.id.camera_btn)
    StateButton cameraBtn;
    @Bind(R.id.sacn_btn)
    StateButton sacnBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_scan_buy_type);
        ButterKnife.bind(this);
    }

    /**
     * Any other id is ignored and leaves the popup open.
     */
    @OnClick({R.id.camera_btn, R.id.sacn_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.camera_btn:
                ActivityLauncher.openScanBuy(this, true);
                finish();
                break;
            case R.id.sacn_btn:
                ActivityLauncher.openScanBuy(this, false);
                finish();
                break;
            default:
                break;
        }
    }
}
