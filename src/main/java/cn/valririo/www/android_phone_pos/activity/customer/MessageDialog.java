/*
 * Shows a titled message dialog with close, cancel and OK controls and reports the choice to the
 * host activity. Title and message travel in the fragment arguments, which newInstance sets
 * directly and newMessageInstance sets with the hint string as title; onCreateDialog reads them
 * back to fill the layout. Close and cancel both call hostActivity.onCancelled, OK calls
 * hostActivity.onResult with null, and each then dismisses. The showCredit flag and a global
 * hide-cancel setting shape the cancel button, and onResume fixes the window width.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;

public class MessageDialog extends BaseDialogFragment {

    /**
     * Read only in onCreateDialog and not stored in the arguments, so it has to be set before the
     * dialog is first created to change the cancel label.
     */
    private boolean showCredit = false;

    public void setShowCredit(boolean showCredit) {
        this.showCredit = showCredit;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public static MessageDialog newInstance(String title, String msg) {
        MessageDialog call = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);

        call.setArguments(args);
        return call;
    }

    public static MessageDialog newMessageInstance(String msg) {
        // The title is resolved through RequestQueue's context rather than this fragment's, since
        // a new instance is not attached to anything yet.
        return MessageDialog.newInstance(RequestQueue.getContext().getString(R.string.hint), msg);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Both factories always set the arguments; a dialog built through the bare constructor
        // would have null arguments here.
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.dialog_customer_recharge, null, false);
        TextView titleTv = rootView.findViewById(R.id.title_tv);
        ImageButton closeIb = rootView.findViewById(R.id.close_ib);
        TextView msgTv = rootView.findViewById(R.id.msg_tv);
        Button cancelBtn = rootView.findViewById(R.id.cancel_btn);
        Button okBtn = rootView.findViewById(R.id.ok_btn);
        View line = rootView.findViewById(R.id.line_view);

        // The divider goes together with the cancel button, leaving OK on its own.
        if (RamStatic.isCancelHidden()) {
            cancelBtn.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // A null or empty value keeps whatever text the layout defines.
        if (title != null && title.length() > 0) {
            titleTv.setText(title);
        }

        if (msg != null && msg.length() > 0) {
            msgTv.setText(msg);
        }

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.onCancelled();
                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.onCancelled();
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.onResult(null);
                dismiss();
            }
        });


        // The label is set even when the button was hidden above, so the two settings do not
        // depend on each other.
        if (showCredit) {
            cancelBtn.setText(R.string.pay_type_credit);
        } else {
            cancelBtn.setText(R.string.no_longer_prompt);
        }

        dialog.setContentView(rootView);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width comes from the dialog_width_mini dimension and height wraps the content; it is
        // applied on every resume, when the dialog window exists.
        getDialog().getWindow().setLayout(ViewHelper.getDimen(R.dimen.dialog_width_mini), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
