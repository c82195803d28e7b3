/*
 * Asks for the password of the customer passed as the "sdkCustomer" extra. It finishes with
 * RESULT_OK only when the typed text exactly equals that customer's stored password. Close, cancel
 * and the back key all finish with RESULT_CANCELED. A wrong password shows an error and leaves the
 * dialog open for another try.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.vo.SdkCustomer;

public class PopCustomerPasswordActivity extends BaseSlideActivity {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.password_tv)
    EditText passwordTv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;

    private SdkCustomer sdkCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customer_password);

        ButterKnife.bind(this);

        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        // For example, a customer named Li with number 1001 is shown as "Li/1001". The extra must
        // be present, or getName throws.
        nameTv.setText(sdkCustomer.getName() + "/" + sdkCustomer.getNumber());
    }

    @OnClick({R.id.cancel_btn, R.id.close_ib, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
            case R.id.close_ib:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.ok_btn:
                // This is a plain, case-sensitive string comparison. The getPassword value is used
                // directly, so it must be non-null.
                if (sdkCustomer.getPassword().equals(passwordTv.getText().toString())) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    sendCode(R.string.customer_password_error);
                }
                break;
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so only this cancel path runs and the default back
        // handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
