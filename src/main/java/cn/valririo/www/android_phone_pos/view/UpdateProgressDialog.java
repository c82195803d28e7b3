/*
 * Shows a centred, non-cancelable dialog that holds a RoundProgress view, whose value callers
 * update through setProgress. onCreateDialog builds the window and inflates the progress layout,
 * and onResume shrinks the window to wrap its content each time the dialog comes back.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;

/**
 * "updating"对话框
 */
public class UpdateProgressDialog extends BaseDialogFragment {

    public static UpdateProgressDialog newInstance() {
        return new UpdateProgressDialog();
    }

    /**
     * Only set inside onCreateDialog, so setProgress needs the dialog to have been created first
     * or it fails on a null reference.
     */
    private RoundProgress roundProgress;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.y = 0;//这里设置位置
        window.setAttributes(params);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_update_progress, null, false);
        roundProgress = view.findViewById(R.id.rb_progress);
        dialog.setContentView(view);
        // Turns off back-key and outside-touch dismissal, so the dialog stays until code dismisses
        // it.
        setCancelable(false);
        return dialog;
    }

    public void setProgress(int value) {
        this.roundProgress.setProgress(value);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Done in onResume because the dialog window only exists once it has been created and
        // shown, and doing it here reapplies wrap-content sizing on every resume.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
