/*
 * Shows a coupon dialog built in code, with a title, a prompt, a single-line code field and
 * cancel, hand-input and OK buttons. A scanned code reaches the field as typed text. Enter or OK
 * runs submitScanned, which trims the code and, when it is not empty, closes the dialog and passes
 * the code to onScanned. The cancel button, a cancel of the dialog itself and the hand-input
 * button close it and report onCancel or onCouponClicked. The listener is optional: with none set,
 * each path only closes the dialog.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Kiosk coupon dialog: asks the customer to hold the coupon code under the scanner. A keyboard-wedge
 * scanner types the code into the field and ends it with Enter; "enter by hand" hands over to the
 * manual input dialog. Each way out closes this dialog before the listener hears of it.
 */
public class CouponScanFragment extends BaseDialogFragment {

    /**
     * Callbacks for the three ways the dialog ends; each is reached as the dialog closes.
     */
    public interface ScanListener {
        void onCancel();

        void onScanned(String barcode);

        void onCouponClicked();
    }

    /**
     * Set through setCallback and may stay null, in which case the buttons still close the dialog.
     */
    private ScanListener listener;
    /**
     * Created in onCreateDialog; onResume and submitScanned rely on it being set by then.
     */
    private EditText codeEt;

    public void setCallback(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is kept, and only its content is replaced by the layout built below.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 16 dp converted to pixels, used for the outer padding and for the prompt's vertical
        // padding.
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
        titleTv.setText(getString(R.string.coupon));
        root.addView(titleTv);

        TextView msgTv = new TextView(getActivity());
        msgTv.setId(R.id.msg_tv);
        msgTv.setTextSize(16);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setPadding(0, padding, 0, padding);
        msgTv.setText(getString(R.string.hys_code_scann_below));
        root.addView(msgTv);

        codeEt = new EditText(getActivity());
        codeEt.setId(R.id.input_et);
        codeEt.setSingleLine(true);
        codeEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The scanner ends each code with Enter, which arrives here as an action.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                submitScanned();
                return true;
            }
        });
        root.addView(codeEt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttonRow = new LinearLayout(getActivity());
        buttonRow.setGravity(Gravity.END);
        Button cancelBtn = new Button(getActivity());
        cancelBtn.setId(R.id.cancel_btn);
        cancelBtn.setText(getString(R.string.cancel));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not lead to onCancel below, so the listener is told here directly.
                // A back press or a touch outside the dialog reaches the listener through onCancel
                // instead.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        buttonRow.addView(cancelBtn);
        Button handInputBtn = new Button(getActivity());
        handInputBtn.setId(R.id.coupon_btn);
        handInputBtn.setText(getString(R.string.choose_hand_input));
        handInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener is asked to open manual entry.
                dismiss();
                if (listener != null) {
                    listener.onCouponClicked();
                }
            }
        });
        buttonRow.addView(handInputBtn);
        Button okBtn = new Button(getActivity());
        okBtn.setId(R.id.ok_btn);
        okBtn.setText(getString(R.string.ok));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the same path as the scanner's Enter, including the empty check.
                submitScanned();
            }
        });
        buttonRow.addView(okBtn);
        root.addView(buttonRow);

        dialog.setContentView(root);
        return dialog;
    }

    /**
     * An empty field is ignored, so a stray Enter does not close the dialog.
     */
    private void submitScanned() {
        String code = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // A non-empty code closes the dialog first, then goes to the listener.
        dismiss();
        if (listener != null) {
            listener.onScanned(code);
        }
    }

    /**
     * Runs once the dialog window exists, so its size can be set. On a 1080 px wide screen the
     * width is 1080 * 3 / 5 = 648 px, and the height follows the content.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Three fifths of the screen width, so the kiosk dialog is readable on any screen.
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * 3 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The field takes focus on every resume, so scanner keystrokes land in it without a tap
        // first.
        codeEt.requestFocus();
    }

    /**
     * Called for a back press or a touch outside the dialog, not for the buttons' dismiss calls.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
