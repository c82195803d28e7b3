/*
 * Collects a free-text remark and reports the user's choice to a ReverseTicketListener instead of
 * hostActivity. The close icon reports onDismissed, and ok reports onConfirmWithRemark with the
 * remark. The cancel button and any other cancellation report onCancelWithRemark with the remark.
 * The button handlers call the listener before dismissing. setCallback and setHideCancel must be
 * called before the dialog is created, because onCreateDialog reads the hide flag only once.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;

public class ReverseTicketDialog extends BaseDialogFragment {
    /**
     * Every handler calls the listener without a null check, so it must be set before any button
     * press or cancellation.
     */
    private ReverseTicketListener listener;
    /**
     * Assigned in onCreateDialog. onCancel reads it as well, so the view must already have been
     * created.
     */
    private EditText remarkEt;
    private boolean hideCancel;

    public ReverseTicketDialog() {

    }

    public void setCallback(ReverseTicketListener callback) {
        this.listener = callback;
    }

    public void setHideCancel(boolean hideCancel) {
        this.hideCancel = hideCancel;
    }

    /**
     * Cancellation that bypasses the buttons is reported like the cancel button, with whatever
     * remark has been typed so far.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onCancelWithRemark(remarkEt.getText().toString());

        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Despite its name, this only builds the dialog and sets the callback; the caller still has to
     * show it.
     */
    public static ReverseTicketDialog showFromActivity(ReverseTicketListener callback) {
        ReverseTicketDialog dialog = new ReverseTicketDialog();
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_reverse_ticket, null, false);

        ImageButton closeIb = contentView.findViewById(R.id.close_ib);
        Button cancelBtn = contentView.findViewById(R.id.cancel_btn);
        Button okBtn = contentView.findViewById(R.id.ok_btn);

        remarkEt = contentView.findViewById(R.id.remark_et);

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDismissed();
                dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelWithRemark(remarkEt.getText().toString());
                dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmWithRemark(remarkEt.getText().toString());
                dismiss();
            }
        });

        if (hideCancel) {
            // INVISIBLE keeps the button's space in the layout, so the other buttons do not move.
            cancelBtn.setVisibility(View.INVISIBLE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }

        dialog.setContentView(contentView);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(ViewHelper.getDimen(R.dimen.dialog_width_mini), FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The callbacks this dialog reports to. Both remark methods receive the text as typed, which
     * may be empty.
     */
    public interface ReverseTicketListener {
        void onDismissed();
        void onCancelWithRemark(String remark);
        void onConfirmWithRemark(String remark);
    }
}
