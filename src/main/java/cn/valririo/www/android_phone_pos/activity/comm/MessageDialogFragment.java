/*
 * Confirmation dialog that shows the "msg" argument with either a positive/negative button pair or
 * a single confirm button, plus an optional checkbox row. Every button dismisses first and then
 * reports to the host. Negative and cancel call onCancelled; positive returns an Intent carrying
 * the checkbox state when checkbox text is set; confirm returns null. A key listener makes Enter
 * act as the positive button and blocks Escape, and also blocks Back when the dialog is not
 * cancelable.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.util.StringUtils;
import cn.refactor.library.SmoothCheckBox;

public class MessageDialogFragment extends BaseDialogFragment {

    private String positiveText;
    private String negativeText;
    /**
     * Non-empty text turns on the checkbox row and adds "cbChecked" to the positive result.
     */
    private String checkBoxText;
    /**
     * Initial checkbox state, applied only when checkBoxText is non-empty.
     */
    private boolean checkBoxChecked;
    /**
     * Selects the single confirm row instead of the two-button row.
     */
    private boolean singleButtonMode = false;
    private boolean defaultVisible = true;
    /**
     * Applied to the dialog, and checked by the key listener to block Back.
     */
    private boolean cancelable = true;

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setCheckBoxText(String checkBoxText) {
        this.checkBoxText = checkBoxText;
    }

    public void setCheckBoxChecked(boolean checkBoxChecked) {
        this.checkBoxChecked = checkBoxChecked;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The host is told about the cancel before the base class handles it.
        if (hostActivity != null) {
            hostActivity.onCancelled();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Moves the top-anchored window 200dp down from the top edge.
        wl.y = ViewHelper.dpToPx(200);
        window.setAttributes(wl);

        String msg = getArguments().getString("msg");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.comm_dialog_fragment, null, false);
        final TextView msgTextTv = layout.findViewById(R.id.txt_msg);
        final Button posBtn = layout.findViewById(R.id.btn_pos);
        Button negBtn = layout.findViewById(R.id.btn_neg);
        Button confirmBtn = layout.findViewById(R.id.btn_confirm);
        LinearLayout doubleBtn = layout.findViewById(R.id.ll_double_btn);
        LinearLayout singleBtn = layout.findViewById(R.id.ll_single_btn);
        View cb_dv = layout.findViewById(R.id.cb_dv);
        LinearLayout cb_ll = layout.findViewById(R.id.cb_ll);
        final SmoothCheckBox cb_ischecked = layout.findViewById(R.id.cb);
        TextView check_msg_tv = layout.findViewById(R.id.check_msg_tv);

        // A missing or empty message keeps the layout's default text; the two button labels follow
        // the same rule.
        if (msg != null && msg.length() > 0) {
            msgTextTv.setText(msg);
        }

        if (positiveText != null && positiveText.length() > 0) {
            posBtn.setText(positiveText);
        }

        if (negativeText != null && negativeText.length() > 0) {
            negBtn.setText(negativeText);
        }

        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (hostActivity != null) {
                    hostActivity.onCancelled();
                }
            }
        });

        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (hostActivity != null) {
                    Intent result = new Intent();
                    if (StringUtils.isNotEmpty(checkBoxText)) {
                        // Read at click time, so the result reflects the user's last toggle.
                        boolean ischecked = cb_ischecked.isChecked();
                        result.putExtra("cbChecked", ischecked);
                    }
                    hostActivity.onResult(result);
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (hostActivity != null) {
                    hostActivity.onResult(null);
                }
            }
        });

        // Exactly one of the two button rows is visible.
        if (!singleButtonMode) {
            singleBtn.setVisibility(View.GONE);
            doubleBtn.setVisibility(View.VISIBLE);
        } else {
            doubleBtn.setVisibility(View.GONE);
            singleBtn.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isNotEmpty(checkBoxText)) {
            check_msg_tv.setText(checkBoxText);
            cb_dv.setVisibility(View.VISIBLE);
            cb_ll.setVisibility(View.VISIBLE);
            cb_ischecked.setChecked(checkBoxChecked);
            // A tap anywhere on the row toggles the checkbox.
            cb_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb_ischecked.performClick();
                }
            });
        }

        dialog.setContentView(layout);

        dialog.setCancelable(cancelable);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-down events are handled; null events and key-up events fall through as
                // unhandled.
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            // Enter confirms by going through the positive button's click handler.
                            posBtn.performClick();
                            return true;
                        }

                        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                            // Escape is consumed, so it neither cancels nor confirms.
                            return true;
                        }

                        // Back is consumed only for a non-cancelable dialog; otherwise returning
                        // false lets the default cancel happen.
                        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        return dialog;
    }

    public static MessageDialogFragment newInstance(String title, String msg) {
        // Both strings go into the fragment arguments, so they are kept when the fragment is
        // recreated.
        MessageDialogFragment adFragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        adFragment.setArguments(args);
        return adFragment;
    }

    public static MessageDialogFragment newInstanceWithMessage(String msg) {
        // Uses the hint string resource as the title.
        String string = RequestQueue.getInstance().getString(R.string.hint);
        return newInstance(string, msg);
    }
}
