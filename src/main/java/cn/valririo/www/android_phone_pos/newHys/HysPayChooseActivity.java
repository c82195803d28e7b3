/*
 * Builds its whole layout in code: a title, a vertical list of option buttons and a cancel button.
 * addOption creates one button per choice and binds it to a fixed negative code. Tapping the
 * button sets that code as the activity result and finishes, with no extras. Which buttons appear
 * depends on the intent extra and on SettingsStore.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.settings.SettingsStore;

/**
 * Kiosk pay method chooser. The "HysPayChooseActivityTag" extra picks the set: "nets" offers the
 * NETS terminal kinds and credit card, anything else ("normal") offers Alipay and WeChat. Member pay
 * is offered in both when the customer option is on. The pick is returned as the result code the
 * callers' request 2008 handlers read: -31 Alipay, -21 WeChat, -41 NETS, -51 NETS FlashPay,
 * -61 NETS QR, -81 credit card, -71 member pay. Cancel returns RESULT_CANCELED.
 */
public class HysPayChooseActivity extends BaseActivity {

    private LinearLayout optionsLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        // One padding value frames the screen and also sets the gap under the title.
        int padding = ViewHelper.dpToPx(24);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        TextView titleTv = new TextView(this);
        titleTv.setId(R.id.title_tv);
        titleTv.setTextSize(24);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, 0, 0, padding);
        titleTv.setText(getString(R.string.hys_tv_pay_choose_type));
        root.addView(titleTv);

        optionsLl = new LinearLayout(this);
        optionsLl.setId(R.id.pay_type_ll);
        optionsLl.setOrientation(LinearLayout.VERTICAL);
        root.addView(optionsLl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The literal is compared first, so a missing extra (null) falls to the else branch
        // instead of throwing.
        String payMethod = getIntent().getStringExtra("HysPayChooseActivityTag");
        // The four options of this branch replace the two of the other branch; the two sets never
        // appear together.
        if ("nets".equals(payMethod)) {
            addOption(R.id.key_pay, "NETS", -41);
            addOption(R.id.second_pay_ll, "NETS FlashPay", -51);
            addOption(R.id.qrcode_ll, "NETS QR", -61);
            addOption(R.id.single_pay_ll, getString(R.string.pay_type_credit), -81);
        } else {
            addOption(R.id.alipay_tv, getString(R.string.hys_tv_alipay), -31);
            addOption(R.id.tv_pay, getString(R.string.hys_tv_weixin), -21);
        }
        // Member pay is added after either set, so when shown it is always the last option above
        // cancel.
        if (SettingsStore.isCustomerEnabled()) {
            addOption(R.id.customer_pay_ll, getString(R.string.pay_type_estore_customer), -71);
        }

        Button cancelBtn = new Button(this);
        cancelBtn.setId(R.id.cancel_btn);
        cancelBtn.setText(getString(R.string.cancel));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns 0 with no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancelBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /**
     * resultCode is final so the click listener can capture it, and each button returns only its
     * own code. None of the codes equals RESULT_OK (-1) or RESULT_CANCELED (0), so callers can
     * tell a pick apart from those two results.
     */
    private void addOption(int viewId, String text, final int resultCode) {
        Button button = new Button(this);
        // The given id is set on the button so each option can be found by id.
        button.setId(viewId);
        button.setTextSize(20);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(resultCode);
                finish();
            }
        });
        optionsLl.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }
}
