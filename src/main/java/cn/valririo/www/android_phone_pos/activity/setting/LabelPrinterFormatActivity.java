/*
 * Shows and edits the label size used for label printing. onCreate loads the stored width, height
 * and gap from SettingsStore into three text fields, and canExit validates the edited text and
 * writes it back. Values go into the fields through String.valueOf and come back out through
 * Integer.parseInt, and nothing is saved unless every check passes.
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

public class LabelPrinterFormatActivity extends SettingBaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.width_et)
    EditText widthEt;
    @Bind(R.id.height_et)
    EditText heightEt;
    @Bind(R.id.gap_et)
    EditText gapEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_label_format);
        ButterKnife.bind(this);
        titleTv.setText(R.string.lable_printer_size);
        widthEt.setText(String.valueOf(SettingsStore.getLabelWidth()));
        heightEt.setText(String.valueOf(SettingsStore.getLabelHeight()));
        gapEt.setText(String.valueOf(SettingsStore.getLabelGap()));
        // Focus starts on the width field, which is also the field whose keyboard onDestroy hides.
        widthEt.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard attached to the width field before the base teardown runs.
        KeyboardUtil.hideKeyboard(widthEt);
        super.onDestroy();
    }

    @Override
    protected boolean canExit() {
        String labelWidth = widthEt.getText().toString();
        String labelHeight = heightEt.getText().toString();
        String labelGap = gapEt.getText().toString();

        // Checks run in the order width, height, gap, and the first empty field sends its own
        // message through sendCode and returns false, so nothing reaches SettingsStore.
        if (labelWidth.equals("")) {
            sendCode(R.string.label_input_width);

            return false;
        }

        if (labelHeight.equals("")) {
            sendCode(R.string.label_input_height);

            return false;
        }

        if (labelGap.equals("")) {
            sendCode(R.string.label_input_space);

            return false;
        }

        int w = Integer.parseInt(labelWidth);
        int h = Integer.parseInt(labelHeight);
        int g = Integer.parseInt(labelGap);

        // Zero is rejected for width and height but not for gap, so width 40, height 30 and gap 0
        // passes and saves all three values.
        if (w == 0) {
            sendCode(R.string.label_width_error);

            return false;
        }

        if (h == 0) {
            sendCode(R.string.label_height_error);

            return false;
        }

        // All three saves run only after every check has passed, so a rejected entry never leaves
        // a partly updated size.
        SettingsStore.saveLabelWidth(w);
        SettingsStore.saveLabelHeight(h);
        SettingsStore.saveLabelGap(g);

        return true;
    }
}
