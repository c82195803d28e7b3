/*
 * Shows a confirmation dialog from the dialog_phone layout, with an optional message passed
 * through the fragment arguments. newInstance stores the text under "msg", and onCreateDialog
 * reads it back. onCreateDialog builds a title-less dialog with a transparent background, centred
 * over a dimmed screen. Its two buttons dismiss the dialog and then report to hostActivity.
 * onResume then sets the final window size.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;

public class MessageDialog extends BaseDialogFragment {
    public MessageDialog() {
    }

    /**
     * Use this factory rather than the bare constructor: onCreateDialog calls
     * getArguments().getString without checking for a null Bundle. Arguments set here are also
     * restored when the system recreates the fragment.
     */
    public static MessageDialog newInstance(String message) {
        MessageDialog f = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("msg", message);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // FLAG_NOT_FOCUSABLE keeps the window from taking key input focus until onResume clears it. FLAG_DIM_BEHIND is then
        // added to darken the screen behind it.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(wl);
        // Touches outside the window do not close it, but cancellation such as the back key is
        // still allowed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        String msg = getArguments().getString("msg");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_phone, null, false);

        TextView msgTv = contentView.findViewById(R.id.msg_tv);
        Button cancelBtn = contentView.findViewById(R.id.cancel_btn);
        Button okBtn = contentView.findViewById(R.id.ok_btn);

        // With a null or empty message, msg_tv keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(msg)) {
            msgTv.setText(msg);
        }

        // Both buttons dismiss first and notify afterwards. Cancel maps to onCancelled, and ok
        // maps to onResult with no data Intent. Either one is silently dropped when no host is
        // attached.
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

        dialog.setContentView(contentView);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width comes from the dialog_width_mini dimension and the height wraps the content.
        // This runs each time the fragment resumes, once the dialog window exists.
        getDialog().getWindow().setLayout(ViewHelper.getDimen(R.dimen.dialog_width_mini), FrameLayout.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
