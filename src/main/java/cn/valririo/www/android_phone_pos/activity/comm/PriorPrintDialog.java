/*
 * Asks the user to confirm priority printing, and reports ok as onResult(null) or cancel as
 * onCancelled to hostActivity. It needs no arguments. The window sits top-centred 200dp below the
 * top. Enter acts as ok, while Escape and back are swallowed, so only the two buttons close it
 * through the key and click paths.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;

import deadline.statebutton.StateButton;

/**
 * 优先打印确认框
 */
public class PriorPrintDialog extends BaseDialogFragment {

    /**
     * No arguments are stored, because the layout supplies all of its text.
     */
    public static PriorPrintDialog newInstance() {
        PriorPrintDialog dialogFragment = new PriorPrintDialog();

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The gravity must be TOP for params.y to act as an offset from the top edge.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.y = ViewHelper.dpToPx(200);
        window.setAttributes(params);

        View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_prior_print, null, false);
        final StateButton okBtn = v.findViewById(R.id.ok_btn);
        StateButton cancelBtn = v.findViewById(R.id.cancel_btn);

        // The dialog is dismissed before the host is notified. Because dismiss() does not trigger
        // a cancel, the host gets one onCancelled per click.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (hostActivity != null) {
                    hostActivity.onCancelled();
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (hostActivity != null) {
                    hostActivity.onResult(null);
                }
            }
        });

        dialog.setContentView(v);
        // The dialog is marked cancelable, but the key listener below consumes back. Back
        // therefore never cancels it.
        dialog.setCancelable(true);
        // Only key-down events are acted on, so one press triggers one click.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                // Enter confirms, exactly like clicking ok.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    okBtn.performClick();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    // Escape is consumed and does nothing.
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back is consumed as well, so the dialog can only be closed by key through
                    // Enter.
                    return true;
                }

                return false;
            }
        });

        return dialog;
    }
}
