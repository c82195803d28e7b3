/*
 * Shows a dialog with an optional message and ok, cancel and close controls, and reports the
 * outcome to hostActivity. newInstance puts the message into the arguments under "msg", and
 * onCreateDialog reads it back, inflates the layout and wires the buttons. Ok calls
 * onResult(null), while the cancel button and a system cancel both call onCancelled. The close
 * icon only dismisses, with no result. onResume fixes the window to the mini dialog width.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;

public class SameMarkNoDialog extends BaseDialogFragment {
    /**
     * Use this factory, because onCreateDialog reads the arguments without a null check and would
     * fail if they were never set.
     */
    public static SameMarkNoDialog newInstance(String msg) {
        SameMarkNoDialog dialog = new SameMarkNoDialog();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Covers cancels from the back key or an outside touch, so those report the same outcome
        // as the cancel button.
        hostActivity.onCancelled();
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        String msg = getArguments().getString("msg");

        View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_same_mark_no, null, false);
        // A null or empty message leaves whatever text the layout already has.
        if (msg != null && msg.length() > 0) {
            TextView msgTv = v.findViewById(R.id.msg_tv);
            msgTv.setText(msg);
        }

        v.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() does not go through onCancel, so closing here reports nothing to
                // hostActivity.
                dismiss();
            }
        });

        v.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hostActivity.onResult(null);
                dismiss();
            }
        });

        v.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hostActivity.onCancelled();
                dismiss();
            }
        });

        dialog.setContentView(v);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is applied on every resume, after the dialog window exists: the width comes
        // from a dimension resource and the height wraps the content.
        getDialog().getWindow().setLayout(ViewHelper.getDimen(R.dimen.dialog_width_mini), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
