/*
 * Builds its layout in code: a failure icon, a message and a row of two buttons. Each button sets
 * a result and finishes. The result code is the only thing the screen returns; no data is
 * attached.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Kiosk payment failure screen (request 2001). The callers start the payment again on
 * RESULT_CANCELED, which is what "retry" and the back key return; "back" returns RESULT_OK and
 * leaves the order as it is.
 */
public class HysPayFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored is set, no content view is built; only the lifecycle calls below run.
        if (restored) {
            return;
        }
        int padding = ViewHelper.dpToPx(24);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);

        ImageView stateIv = new ImageView(this);
        stateIv.setId(R.id.check_state);
        stateIv.setImageResource(R.drawable.check_fail);
        root.addView(stateIv);

        TextView msgTv = new TextView(this);
        msgTv.setId(R.id.msg_tv);
        msgTv.setTextSize(24);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setPadding(0, padding, 0, padding);
        msgTv.setText(getString(R.string.hys_pay_error));
        root.addView(msgTv);

        // Holds the two buttons side by side in the centre, back before retry.
        LinearLayout buttonRow = new LinearLayout(this);
        buttonRow.setGravity(Gravity.CENTER);
        Button backBtn = new Button(this);
        backBtn.setId(R.id.back_btn);
        backBtn.setTextSize(20);
        // This button is labelled cancel but returns RESULT_OK. Giving it RESULT_CANCELED instead
        // would make callers start the payment again when it is tapped.
        backBtn.setText(getString(R.string.cancel));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        buttonRow.addView(backBtn);
        Button retryBtn = new Button(this);
        retryBtn.setId(R.id.retry_btn);
        retryBtn.setTextSize(20);
        retryBtn.setText(getString(R.string.retry));
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Retry is added second, so it sits to the right of the back button.
        buttonRow.addView(retryBtn);
        root.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }
}
