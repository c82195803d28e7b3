/*
 * Popup that offers several kinds of verification through four buttons. The coupon and group
 * purchase buttons just close it. The scan buy button opens the scan buy type chooser and then
 * closes it.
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

public class PopChooseHeXiaoTypeActivity extends BaseActivity {
    @Bind(R.id.msg_tv)
    TextView msgTv;
    @Bind(R.id.online_store_btn)
    StateButton onlineStoreBtn;
    @Bind(R.id.group_purchase_btn)
    StateButton groupPurchaseBtn;
    @Bind(R.id.scan_buy_btn)
    StateButton scanBuyBtn;
    @Bind(R.id.coupon_btn)
    StateButton couponBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_hexiao_mode);
        ButterKnife.bind(this);
    }

    /**
     * Clicks arrive here through the binder's debounced listeners, and the choice is made by view
     * id.
     */
    @OnClick({R.id.coupon_btn, R.id.group_purchase_btn, R.id.online_store_btn, R.id.scan_buy_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // return and break have the same effect here, since nothing follows the switch.
            case R.id.coupon_btn:
                finish();
                return;
            case R.id.group_purchase_btn:
                finish();
                break;
            case R.id.online_store_btn:
                break;
            case R.id.scan_buy_btn:
                // The next screen is started before this popup finishes, with this activity as the
                // launching context.
                ActivityLauncher.openScanBuyType(this);
                finish();
                break;
            default:
                break;
        }
    }
}
