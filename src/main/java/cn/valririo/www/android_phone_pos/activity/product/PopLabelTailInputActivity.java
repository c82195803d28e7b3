/*
 * Asks for a label suffix and returns it to the caller. onCreate prefills the box from
 * SettingsLoader.labelTail and then installs two input filters. On commit, the trimmed text is
 * returned under "tail" with RESULT_OK and the activity finishes; this code does not write the
 * value back to SettingsLoader.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

/**
 * 标签尾缀输入
 */

public class PopLabelTailInputActivity extends BaseSlideActivity {
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.commit_tv)
    TextView commitTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_label_tail_input);
        ButterKnife.bind(this);

        // This prefills the field with labelTail and puts the cursor at the end. It runs
        // before setFilters, so the prefill is neither filtered nor cut to 12 characters.
        if (!StringUtils.isNullOrEmpty(SettingsLoader.labelTail)) {
            inputEt.setText(SettingsLoader.labelTail);
            inputEt.setSelection(inputEt.length());
        }

        InputFilter keywordFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The filter sees only the newly inserted text, so only an insert that is exactly
                // one double quote is dropped. Any other text passes unchanged on to the
                // 12-character length filter.
                String keywordFilter = source.toString();
                Logger.log("keywordFilter = " + keywordFilter);

                if (keywordFilter.equals("\"")) {
                    return "";
                }

                return source;
            }
        };

        // Filters run in array order, so the quote check sees each insert before the length limit
        // does.
        inputEt.setFilters(new InputFilter[]{keywordFilter, new InputFilter.LengthFilter(12)});
    }

    @OnClick(R.id.commit_tv)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_tv:
                KeyboardUtil.hideKeyboard(inputEt);
                Intent intent = new Intent();
                // The text is trimmed before it is returned, so "  A1 " comes back as "A1", and
                // spaces alone give an empty string.
                intent.putExtra("tail", inputEt.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard before super.onDestroy so it is not left open after the popup
        // closes.
        KeyboardUtil.hideKeyboard(inputEt);

        super.onDestroy();
    }
}
