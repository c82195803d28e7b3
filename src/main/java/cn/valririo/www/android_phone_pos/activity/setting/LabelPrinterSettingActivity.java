/*
 * Edits the print offsets and line height used for labels. onCreate fills three text fields from
 * SettingsStore, and canExit reads them back, parses them as ints and stores them with the
 * matching setters. It follows the same pattern as the label format screen, but it keeps a
 * different set of values and applies no range checks after parsing.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;

import me.grantland.widget.AutofitTextView;

public class LabelPrinterSettingActivity extends SettingBaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.top_offset_et)
    EditText topOffsetEt;
    @Bind(R.id.left_offset_et)
    EditText leftOffsetEt;
    @Bind(R.id.line_height_et)
    EditText lineHeightEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_label_setting);
        ButterKnife.bind(this);
        titleTv.setText(R.string.label_printer_setting);
        topOffsetEt.setText(String.valueOf(SettingsStore.getTopOffset()));
        leftOffsetEt.setText(String.valueOf(SettingsStore.getLeftOffset()));
        lineHeightEt.setText(String.valueOf(SettingsStore.getLineHeight()));
        // Focus starts on the top offset field, which is the same field whose keyboard onDestroy
        // hides.
        topOffsetEt.requestFocus();
    }

    @Override
    protected void onDestroy() {
        KeyboardUtil.hideKeyboard(topOffsetEt);
        super.onDestroy();
    }

    @Override
    protected boolean canExit() {
        String topOffset = topOffsetEt.getText().toString();
        String leftOffset = leftOffsetEt.getText().toString();
        String lineHeight = lineHeightEt.getText().toString();

        // Empty fields are checked in the order top, left, then line height. Each one sends its
        // own prompt and returns false before any parsing, so an empty entry never reaches
        // SettingsStore.
        if (topOffset.equals("")) {
            sendCode(R.string.label_input_top_margin);

            return false;
        }

        if (leftOffset.equals("")) {
            sendCode(R.string.label_input_left_margin);

            return false;
        }

        if (lineHeight.equals("")) {
            sendCode(R.string.label_input_line_height);

            return false;
        }

        int topHeight = Integer.parseInt(topOffset);
        int leftHeight = Integer.parseInt(leftOffset);
        int lineHeightValue = Integer.parseInt(lineHeight);

        // Any parsed value, including 0, is stored. The three setters run only after all three
        // fields have been parsed, so this method never makes a partial save.
        SettingsStore.setTopOffset(topHeight);
        SettingsStore.setLeftOffset(leftHeight);
        SettingsStore.setLineHeight(lineHeightValue);

        return true;
    }
}
