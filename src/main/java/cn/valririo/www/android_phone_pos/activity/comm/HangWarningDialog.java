/*
 * Shows a titled warning with ok, cancel, an optional middle button and a close icon. Title and
 * message come from the arguments Bundle, and the button texts come from setters called before
 * creation. Ok reports onResult(null) to hostActivity. Close, cancel and any key press report
 * onCancelled. The middle button bypasses the host and calls a separate MiddleClickListener. Each
 * button dismisses the dialog before it reports.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;

/**
 * Hang警告框
 */
public class HangWarningDialog extends BaseDialogFragment {

    /**
     * This is the only receiver of middle-button clicks. If it is null, the middle button just
     * closes the dialog without notifying anyone.
     */
    private MiddleClickListener middleListener;
    private String okText;
    private String cancelText;
    private String middleText;

    /**
     * This must be set before the middle button is clicked. Unlike the texts, it is read at click
     * time, not at creation.
     */
    public void setCallback(MiddleClickListener l) {
        middleListener = l;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setMiddleText(String middleText) {
        this.middleText = middleText;
    }

    public static HangWarningDialog newInstance(String title, String msg) {
        HangWarningDialog dialogFragment = new HangWarningDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    /**
     * Both ids are resolved to strings through RequestQueue's context before they are stored, so
     * the Bundle holds text, not resource ids.
     */
    public static HangWarningDialog newInstanceByResIds(int title, int msg) {
        String titleStr = RequestQueue.getContext().getString(title);
        String msgStr = RequestQueue.getContext().getString(msg);
        return newInstance(titleStr, msgStr);
    }

    public static HangWarningDialog newInstanceByMsgResId(int msg) {
        String titleStr = RequestQueue.getContext().getString(R.string.hint);
        String msgStr = RequestQueue.getContext().getString(msg);
        return newInstance(titleStr, msgStr);
    }

    /**
     * The host is checked for null here, so cancelling works even when no host was attached.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (hostActivity != null) {
            hostActivity.onCancelled();
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Both values may be null, for example from newInstance(null, null). The layout's default
        // texts then remain.
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");

        View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_hang_warnning, null, false);
        TextView titleTv = v.findViewById(R.id.title_tv);
        ImageButton closeBtn = v.findViewById(R.id.close_ib);
        TextView msgTv = v.findViewById(R.id.msg_tv);
        Button cancelBtn = v.findViewById(R.id.cancel_btn);
        Button okBtn = v.findViewById(R.id.ok_btn);
        Button middleBtn = v.findViewById(R.id.middle_btn);
        View dividerLine = v.findViewById(R.id.divider_line);

        if (title != null && title.length() > 0) {
            titleTv.setText(title);
        }

        if (msg != null && msg.length() > 0) {
            msgTv.setText(msg);
        }

        if (!TextUtils.isEmpty(okText)) {
            okBtn.setText(okText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }

        // An empty middle text means there is no middle button: the button and its divider are
        // both removed, which leaves only cancel and ok.
        if (!TextUtils.isEmpty(middleText)) {
            middleBtn.setText(middleText);
        } else {
            middleBtn.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }

        // The close icon and the cancel button behave the same way: dismiss, then onCancelled.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (hostActivity != null) {
                    hostActivity.onCancelled();
                }
            }
        });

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

        // The middle button does not go through hostActivity, so the host sees neither a result
        // nor a cancel for this choice.
        middleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (middleListener != null) {
                    middleListener.onMiddleClick();
                }
            }
        });

        dialog.setContentView(v);
        // Every key-down, including back, Enter and Escape, is routed to the close button. Any key
        // press therefore closes the dialog as a cancel, and returning true stops default back
        // handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    closeBtn.performClick();
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

    /**
     * The callback interface for the optional middle button, set through setCallback.
     */
    public interface MiddleClickListener {
        void onMiddleClick();
    }
}
