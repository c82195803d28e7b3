/*
 * Shows a message with either two buttons or one, lets the user attach a remark through a separate
 * input screen, and finishes with a result that carries that remark back to the caller. The caller
 * supplies "msg" and "isSingle" as extras. onClick either finishes or opens the remark input.
 * onActivityResult stores the returned remark in the remark field, so the next finish sends it
 * back.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;

public class PopCheckProductConfirmActivity extends BaseSlideActivity {
    @Bind(R.id.msg_tv)
    TextView msgTv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.double_btn_ll)
    LinearLayout doubleBtnLl;
    @Bind(R.id.confirm_btn)
    Button confirmBtn;
    @Bind(R.id.single_btn_ll)
    LinearLayout singleBtnLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;

    private String msg;
    private boolean isSingle = false;
    /**
     * Stays null until a remark input returns with RESULT_OK, and every finish puts it under
     * "remark", so a caller can receive a null remark.
     */
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_product_check_confirm);
        ButterKnife.bind(this);

        msg = getIntent().getStringExtra("msg");
        // Defaults to false, so without the extra the dialog keeps the two-button row.
        isSingle = getIntent().getBooleanExtra("isSingle", false);

        msgTv.setText(msg);

        // One of the two button rows is always set to GONE, so it takes no space and only the
        // other row shows.
        if (isSingle) {
            doubleBtnLl.setVisibility(View.GONE);
        } else {
            singleBtnLl.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.cancel_btn, R.id.ok_btn, R.id.confirm_btn, R.id.remark_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
            {
                Intent intent = new Intent();
                intent.putExtra("remark", remark);
                // Cancel still returns the remark, but with result code 1. That code differs from
                // both RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell the three
                // outcomes apart.
                setResult(1, intent);
                finish();
            }
            break;
            case R.id.ok_btn:
            {
                Intent intent = new Intent();
                intent.putExtra("remark", remark);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            break;
            case R.id.confirm_btn:
            {
                Intent intent = new Intent();
                intent.putExtra("remark", remark);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            break;
            case R.id.remark_ll:
            {
                // Opens the remark input with the current remark and does not finish this screen;
                // the answer arrives in onActivityResult.
                ActivityLauncher.openRemarkInput(PopCheckProductConfirmActivity.this, remark);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // remark input
            case 42: {
                // A canceled input leaves the earlier remark and its shown text unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    remark = data.getStringExtra("remark");
                    remarkTv.setText(remark);
                }
            }
            break;
        }
    }
}
