/*
 * Shows a dialog placed 85 dp below the top edge and centred horizontally, with its content
 * inflated from a layout that has one button. Pressing the button sends a null result to the host
 * callback and dismisses the dialog. Cancelling notifies the host before the base class handles
 * it. On each resume the width is set from a dimension resource and the height wraps the content.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;

public class AttentionDialog extends BaseDialogFragment {
    public static AttentionDialog create() {
        AttentionDialog dialog = new AttentionDialog();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        hostActivity.onCancelled();
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes(); // 获取对话框当前的参数值
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // With TOP gravity, y is an offset down from the top edge. Changing params does nothing
        // until setAttributes writes them back on the next step.
        params.y = ViewHelper.dpToPx(85);

        window.setAttributes(params);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_demo_attention, null, false);

        view.findViewById(R.id.try_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity != null) {
                    // A null Intent is passed because the button carries no data, only the fact
                    // that it was pressed.
                    hostActivity.onResult(null);
                    dismiss();
                }
            }
        });

        dialog.setContentView(view);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on resume, once the dialog is showing, so this width is the one in force when it
        // appears.
        getDialog().getWindow().setLayout(ViewHelper.getDimen(R.dimen.dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
