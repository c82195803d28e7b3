/*
 * Builds a small confirm dialog in code rather than from a layout file. A static factory puts the
 * title and message into the fragment arguments. The setters change plain fields that
 * onCreateDialog reads once while it builds the views, so they must be called before the dialog is
 * shown. Each button handler dismisses the dialog and then reports to hostActivity, the callback
 * inherited from BaseDialogFragment; the report is skipped when that callback is null. onResume
 * fixes the window width to the mini dialog size.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;

/**
 * 警告框: a title, a message and OK / Cancel buttons (or one button). OK reports
 * onResult(null), Cancel and the close mark report onCancelled(), and every way of closing reports
 * onDismissed() afterwards.
 */
public class WarningDialog extends BaseDialogFragment {

    private String okText;
    private String cancelText;
    private boolean singleButton = false;
    private boolean closeVisible = true;
    private boolean okEnabled = true;

    /**
     * The title and message go into the arguments under "title" and "msg", the keys onCreateDialog
     * reads back. A null for either leaves that text view empty.
     */
    public static WarningDialog newInstance(String title, String msg) {
        WarningDialog dialogFragment = new WarningDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * The title is the generic hint string.
     */
    public static WarningDialog newInstanceWithMessage(String msg) {
        // Strings are resolved through the context held by RequestQueue, so these factories can
        // run before the fragment is attached to an activity.
        return newInstance(RequestQueue.getContext().getString(R.string.hint), msg);
    }

    public static WarningDialog newInstanceWithMessageRes(int msg) {
        return newInstanceWithMessage(RequestQueue.getContext().getString(msg));
    }

    public static WarningDialog newInstanceWithResTitle(int title, int msg) {
        return newInstance(RequestQueue.getContext().getString(title), RequestQueue.getContext().getString(msg));
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * Only the OK button is shown.
     */
    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    /**
     * Whether the close mark in the title row is shown.
     */
    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    /**
     * A disabled OK button leaves only Cancel.
     */
    public void setOkEnabled(boolean okEnabled) {
        this.okEnabled = okEnabled;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");
        // 16 dp in pixels, used for the outer padding and for the space above and below the
        // message.
        int padding = ViewHelper.dpToPx(16);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(ViewHelper.dpToPx(8));
        root.setBackground(background);

        LinearLayout titleRow = new LinearLayout(getActivity());
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleTv = new TextView(getActivity());
        titleTv.setId(R.id.title_tv);
        titleTv.setTextSize(18);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setText(title);
        // Width 0 with weight 1 lets the title take all the room the close mark leaves.
        titleRow.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView closeTv = new TextView(getActivity());
        closeTv.setId(R.id.close_ib);
        closeTv.setText("\u00d7");
        closeTv.setTextSize(22);
        // GONE rather than INVISIBLE, so a hidden close mark gives its room back to the title.
        closeTv.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the host is told second. The close mark counts
                // as a cancel, the same as the Cancel button.
                dismiss();
                if (hostActivity != null) {
                    hostActivity.onCancelled();
                }
            }
        });
        titleRow.addView(closeTv);
        root.addView(titleRow);

        TextView msgTv = new TextView(getActivity());
        msgTv.setId(R.id.msg_tv);
        msgTv.setTextSize(16);
        msgTv.setPadding(0, padding, 0, padding);
        msgTv.setText(msg);
        root.addView(msgTv);

        LinearLayout buttonRow = new LinearLayout(getActivity());
        buttonRow.setGravity(Gravity.END);
        Button cancelBtn = new Button(getActivity());
        cancelBtn.setId(R.id.cancel_btn);
        // TextUtils.isEmpty treats null and "" alike, so an unset or empty text falls back to the
        // platform's Cancel label.
        cancelBtn.setText(TextUtils.isEmpty(cancelText) ? getString(android.R.string.cancel) : cancelText);
        // With a single button, Cancel is removed from the row. Because the row is aligned to the
        // end, OK stays at the right edge.
        cancelBtn.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (hostActivity != null) {
                    hostActivity.onCancelled();
                }
            }
        });
        buttonRow.addView(cancelBtn);
        Button okBtn = new Button(getActivity());
        okBtn.setId(R.id.ok_btn);
        okBtn.setText(TextUtils.isEmpty(okText) ? getString(android.R.string.ok) : okText);
        // A disabled OK is still shown but takes no taps, so its listener never runs.
        okBtn.setEnabled(okEnabled);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (hostActivity != null) {
                    // OK carries no data: onResult always receives null.
                    hostActivity.onResult(null);
                }
            }
        });
        buttonRow.addView(okBtn);
        root.addView(buttonRow);

        dialog.setContentView(root);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window exists only once the dialog is shown, so the width is applied here on every
        // resume. The height follows the content.
        getDialog().getWindow().setLayout(ViewHelper.getDimen(R.dimen.dialog_width_mini), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        // super runs first, so the fragment finishes its own dismissal before the host is told.
        // This path runs for button taps, the close mark and any other dismissal of the dialog.
        super.onDismiss(dialog);
        if (hostActivity != null) {
            hostActivity.onDismissed();
        }
    }
}
