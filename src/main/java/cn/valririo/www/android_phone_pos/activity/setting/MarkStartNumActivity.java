/*
 * Edits a short alphanumeric start value, reusing the mark number input layout. createIntent
 * passes in the current value, onCreate relabels the screen, restricts the field and prefills it,
 * and exit hands back the trimmed text as the activity result. The value stays a String throughout
 * and uses the same extra key in both directions.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.KeyboardUtil;

import me.grantland.widget.AutofitTextView;

public class MarkStartNumActivity extends SettingBaseActivity {
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.markno_desc)
    TextView markNoDescTv;
    @Bind(R.id.markno_et)
    EditText markNoEt;


    public static Intent createIntent(Context context, String startNum) {
        Intent intent = new Intent(context, MarkStartNumActivity.class);
        // Null becomes an empty string, so the prefill carried by this Intent is never null.
        intent.putExtra("markno_start_num_value", startNum == null ? "" : startNum);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_markno_input);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            String startNum = getIntent().getStringExtra("markno_start_num_value");
            titleTv.setText(getString(R.string.start_num));
            markNoDescTv.setText(getString(R.string.start_num));
            // The field accepts at most two characters. The key listener below allows only the
            // characters listed in the string resource and reports a plain text input type, so the
            // keyboard offered is not limited to digits.
            markNoEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            markNoEt.setHint(R.string.start_num_hit);
            markNoEt.setKeyListener(new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {

                    String cha = getString(R.string.dst_alphabet_and_number);
                    return cha.toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_TEXT;
                }
            });
            markNoEt.setText(startNum);
        }
        KeyboardUtil.showKeyboard(markNoEt);
    }

    @Override
    protected void exit() {
        // Uses the inherited canExit, and the result is set only when it returns true. Surrounding
        // spaces are trimmed from the text before it is returned.
        if (canExit()) {
            Intent intent = new Intent();
            String markStr = markNoEt.getText().toString().trim();
            intent.putExtra("markno_start_num_value", markStr);
            setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    protected void onDestroy() {
        KeyboardUtil.hideKeyboard(markNoEt);
        super.onDestroy();
    }
}
