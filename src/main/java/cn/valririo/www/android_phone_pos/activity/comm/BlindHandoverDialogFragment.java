/*
 * Shows a numeric keypad dialog for entering a cash amount and reports the result to the hosting
 * activity. Key presses go through onClick, which appends a character only when the result still
 * matches the amount pattern and removes the last character on delete. On confirm or close it
 * calls the activity's HandoverListener, if the activity implements one, and then dismisses the
 * dialog.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;

import java.util.regex.Pattern;

public class BlindHandoverDialogFragment extends BaseDialogFragment {
    @Bind(R.id.amount_tv)
    TextView amountTv;

    /**
     * Implemented by the hosting activity; onAmountConfirmed receives the amount exactly as
     * displayed, for example "12.5" or "7.".
     */
    public interface HandoverListener {
        void onAmountConfirmed(String amount);

        void onCloseRequested();
    }

    private HandoverListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The listener is picked up only here. If the activity does not implement
        // HandoverListener, confirm and close still dismiss but report nothing.
        if (getActivity() instanceof HandoverListener) {
            listener = (HandoverListener) getActivity();
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog's content has no parent view yet, so the layout is inflated with a null root.
        View view = inflater.inflate(R.layout.pop_blind_handover, null, false);

        // Binding has to happen before any key can be pressed, since onClick reads amountTv.
        ButterKnife.bind(this, view);

        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
            R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_0,
            R.id.num_dot, R.id.num_del, R.id.ok_btn, R.id.close_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.num_1:
                appendInput("1");
                break;
            case R.id.num_2:
                appendInput("2");
                break;
            case R.id.num_3:
                appendInput("3");
                break;
            case R.id.num_4:
                appendInput("4");
                break;
            case R.id.num_5:
                appendInput("5");
                break;
            case R.id.num_6:
                appendInput("6");
                break;
            case R.id.num_7:
                appendInput("7");
                break;
            case R.id.num_8:
                appendInput("8");
                break;
            case R.id.num_9:
                appendInput("9");
                break;
            case R.id.num_0:
                appendInput("0");
                break;
            case R.id.num_dot:
                // A dot is accepted only after at least one digit and only once, so "12" becomes
                // "12." while "12.5" ignores a second dot.
                if (amountTv.length() > 0 && !amountTv.getText().toString().contains(".")) {
                    appendInput(".");
                }
                break;
            case R.id.num_del:
                if (amountTv.length() > 0) {
                    // Removes the last character, for example "12.5" becomes "12."; on an empty
                    // field delete does nothing.
                    amountTv.setText(amountTv.getText().toString().substring(0, amountTv.length() - 1));
                }
                break;
            case R.id.ok_btn:
                // An empty amount is not confirmed: the input_cash message is sent through the
                // base class's sendCode and the dialog stays open.
                if (amountTv.length() > 0) {
                    if (listener != null) {
                        listener.onAmountConfirmed(amountTv.getText().toString());
                    }
                    dismiss();
                } else {
                    sendCode(R.string.input_cash);
                }
                break;
            case R.id.close_iv:
                if (listener != null) {
                    listener.onCloseRequested();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    private void appendInput(String append) {
        // The candidate text is checked before it is shown, so a rejected key leaves the display
        // unchanged.
        if (isValidAmount(amountTv.getText() + append)) {
            amountTv.setText(amountTv.getText() + append);
        }
    }

    private boolean isValidAmount(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        // Accepts one to eight digits, optionally followed by a dot and at most two decimals, and
        // Pattern.matches requires the whole string to match. With "12.3", pressing 4 gives
        // "12.34". A further 5 would give "12.345" and is rejected, as is a ninth integer digit.
        String regex = "\\d{1,8}\\.\\d{0,2}|\\d{1,8}";
        return Pattern.matches(regex, str);
    }
}
