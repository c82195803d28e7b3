/*
 * Offers a two-button refund choice and reports it to the caller only through the activity result
 * code, with no data intent. One button gives RESULT_OK, the other gives 1, and the back key gives
 * RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;

import deadline.statebutton.StateButton;

public class PopRefundModeActivity extends BaseSlideActivity {
    @Bind(R.id.not_customer_btn)
    StateButton notCustomerBtn;
    @Bind(R.id.customer_btn)
    StateButton customerBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_refund_mode);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.not_customer_btn, R.id.customer_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.not_customer_btn:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.customer_btn:
                // 1 is a custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0),
                // so the caller can tell this button apart from the other outcomes.
                setResult(1);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the screen closes with an explicit cancel result instead of
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();

            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }
}
