/*
 * Asks for a coupon code in a dialog built in code, with a title, a single-line text field and
 * cancel and OK buttons. OK trims the field. An empty result passes the input prompt string to the
 * base class's sendCode and leaves the dialog open; any other code closes the dialog and goes to
 * onCouponEntered. Cancel only closes the dialog, with no callback, and the field takes focus on
 * each resume.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Kiosk dialog for typing a coupon code by hand. An empty code is refused with a prompt; a code is
 * handed to the listener after the dialog closes.
 */
public class HysCouponInputFragment extends BaseDialogFragment {

    /**
     * Called with the trimmed, non-empty code after the dialog is dismissed; there is no callback
     * for cancelling.
     */
    public interface CouponInputListener {
        void onCouponEntered(String couponCode);
    }

    /**
     * Optional; without it a valid code just closes the dialog.
     */
    private CouponInputListener listener;
    private EditText codeEt;

    public void setCallback(CouponInputListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        int padding = ViewHelper.dpToPx(16);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(ViewHelper.dpToPx(8));
        root.setBackground(background);

        TextView titleTv = new TextView(getActivity());
        titleTv.setId(R.id.title_tv);
        titleTv.setTextSize(20);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, 0, 0, padding);
        titleTv.setText(getString(R.string.pls_input_code));
        root.addView(titleTv);

        // Set here and read by the OK button and by onResume, both of which run after
        // onCreateDialog.
        codeEt = new EditText(getActivity());
        codeEt.setId(R.id.input_et);
        codeEt.setSingleLine(true);
        // Plain text input, so codes with letters as well as digits can be typed.
        codeEt.setInputType(InputType.TYPE_CLASS_TEXT);
        root.addView(codeEt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttonRow = new LinearLayout(getActivity());
        buttonRow.setGravity(Gravity.END);
        Button cancelBtn = new Button(getActivity());
        cancelBtn.setId(R.id.cancel_btn);
        cancelBtn.setText(getString(R.string.cancel));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener.
                dismiss();
            }
        });
        buttonRow.addView(cancelBtn);
        Button okBtn = new Button(getActivity());
        okBtn.setId(R.id.ok_btn);
        okBtn.setText(getString(R.string.ok));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a code of only spaces counts as empty, and "  A12 " is sent as
                // "A12".
                String code = codeEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    // The dialog stays open for another try.
                    sendCode(R.string.pls_input_code);
                    return;
                }
                // Closed before the listener runs, so any dialog the listener opens appears after
                // this one is gone.
                dismiss();
                if (listener != null) {
                    listener.onCouponEntered(code);
                }
            }
        });
        buttonRow.addView(okBtn);
        root.addView(buttonRow);

        dialog.setContentView(root);
        return dialog;
    }

    /**
     * Sized after super.onResume: on a 1280 px wide screen the dialog is 1280 * 3 / 5 = 768 px
     * wide and as tall as its content.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Three fifths of the screen width, so the kiosk dialog is readable on any screen.
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * 3 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus goes to the field, so typing starts there without a tap.
        codeEt.requestFocus();
    }
}
