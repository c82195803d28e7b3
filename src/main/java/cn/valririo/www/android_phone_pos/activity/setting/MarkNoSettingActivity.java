/*
 * Lets the user enter one end of a numeric range. The caller builds the launch Intent with
 * createIntent, onCreate reads the description, the bounds and the isMin flag and prefills the
 * field, and exit returns the entered number together with isMin as the activity result. canExit
 * parses the text into markNoValue, which exit then reads, so canExit must run before the result
 * is built.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.KeyboardUtil;

import me.grantland.widget.AutofitTextView;

public class MarkNoSettingActivity extends SettingBaseActivity {

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.markno_desc)
    TextView markNoDescTv;
    @Bind(R.id.markno_et)
    EditText markNoEt;

    private String markDesc;
    /**
     * These defaults match the fallbacks onCreate uses when an extra is absent. If getIntent() is
     * null, they stay 1 and 9999 and isMin stays false.
     */
    private int minValue = 1;
    private int maxValue = 9999;
    private int markNoValue;
    /**
     * True when the entered number is the lower end of the range and is checked against maxValue;
     * false when it is the upper end and is checked against minValue.
     */
    private boolean isMin = false;

    public static Intent createIntent(Context context, String markDesc, int minValue, int maxValue, boolean isMin) {
        Intent intent = new Intent(context, MarkNoSettingActivity.class);
        intent.putExtra("markno_desc", markDesc);
        intent.putExtra("markno_min_value", minValue);
        intent.putExtra("markno_max_value", maxValue);
        intent.putExtra("markno_is_min", isMin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_markno_input);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            markDesc = getIntent().getStringExtra("markno_desc");
            minValue = getIntent().getIntExtra("markno_min_value", 1);
            maxValue = getIntent().getIntExtra("markno_max_value", 9999);
            isMin = getIntent().getBooleanExtra("markno_is_min", false);
            titleTv.setText(markDesc);
            markNoDescTv.setText(markDesc);
            if (isMin) {
                markNoEt.setText("" + minValue);
            } else {
                markNoEt.setText("" + maxValue);
            }
        }
        KeyboardUtil.showKeyboard(markNoEt);
    }

    @Override
    protected void exit() {
        // When validation fails no result is set here, so the caller does not receive the rejected
        // value.
        if (canExit()) {
            Intent intent = new Intent();
            intent.putExtra("result_markno", markNoValue);
            intent.putExtra("markno_is_min", isMin);
            setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    protected boolean canExit() {
        String markStr = markNoEt.getText().toString();
        if (!TextUtils.isEmpty(markStr)) {
            markNoValue = Integer.parseInt(markStr);
            // The entered value must lie strictly on its own side of the opposite bound. With min
            // 1, max 100 and isMin true, 99 passes and 100 fails; with isMin false, 2 passes and 1
            // fails.
            if (isMin == true) {
                if (markNoValue >= maxValue) {
                    showRangeError();
                    return false;
                }
            } else {
                if (markNoValue <= minValue) {
                    showRangeError();
                    return false;
                }
            }
        } else {
            // An empty field does not fail; it falls back to the bound that matches isMin.
            markNoValue = isMin ? minValue : maxValue;
        }
        return true;
    }

    private void showRangeError() {
        sendMessage(getString(R.string.markno_input_hint, markDesc));
    }

    @Override
    protected void onDestroy() {
        KeyboardUtil.hideKeyboard(markNoEt);
        super.onDestroy();
    }
}
