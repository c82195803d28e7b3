/*
 * Shows a message with either a positive/negative button pair or a single confirm button, and
 * reports the choice to hostActivity. Positive and confirm call onResult(null); the negative
 * button and a cancelled dialog call onCancelled. The message travels in the arguments Bundle
 * built by the static factories. The setters fill fields that onCreateDialog reads once, so they
 * must be called before the dialog is created. onCreateDialog pins the window to the top and wires
 * the keys, and onResume then fixes the width while the height wraps the content.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;

/**
 * 带有两个按钮的警告框
 */
public class DoubleButtonWarningDialog extends BaseDialogFragment {

    /**
     * False shows the positive/negative row; true hides it and shows the row holding the confirm
     * button instead.
     */
    private boolean singleButton = false;
    private String posText;
    private String negText;


    private String confirmText = null;

    /**
     * Zero means no colour was chosen, so the layout's own colour stays. A real colour whose int
     * value is 0 (fully transparent) can therefore not be applied.
     */
    private int negTextColor = 0;

    /**
     * Like the other setters, this only has an effect if it is called before onCreateDialog runs,
     * because the views read these fields only there.
     */
    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setPosText(String posText) {
        this.posText = posText;
    }

    public void setNegTextColor(int negTextColor) {
        this.negTextColor = negTextColor;
    }

    public void setNegText(String negText) {
        this.negText = negText;
    }

    /**
     * This runs when the dialog itself is cancelled, for example by the back key while cancelable
     * is true. It does not run when a button calls dismiss(), so each path reports to the host
     * only once.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        hostActivity.onCancelled();
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * The title and message go into the arguments Bundle rather than into fields. Only "msg" is
     * read back when the dialog is built.
     */
    public static DoubleButtonWarningDialog newInstance(String title, String msg) {
        DoubleButtonWarningDialog dialogFragment = new DoubleButtonWarningDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    /**
     * The title comes from the hint string resource, resolved through the context that
     * RequestQueue provides.
     */
    public static DoubleButtonWarningDialog newInstanceWithMsg(String msg) {
        String title = RequestQueue.getContext().getString(R.string.hint);
        return newInstance(title, msg);
    }

    public static DoubleButtonWarningDialog newInstanceByMsgResId(int msg) {
        String title = RequestQueue.getContext().getString(R.string.hint);
        String msgStr = RequestQueue.getContext().getString(msg);
        return newInstance(title, msgStr);
    }

    private boolean keepOnBackPress = true;
    /**
     * No code shown here changes this field, so the dialog is created cancelable and the back key
     * falls through to normal cancelling.
     */
    private boolean cancelable = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // In function mode 4 the dialog sits 360dp below the top. In every other mode it is
        // top-centred with the window's existing y offset.
        if (SettingsLoader.funMode == 4) {
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.y = ViewHelper.dpToPx(360);
            window.setAttributes(params);
        } else {
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            window.setAttributes(params);
        }


        String msg = getArguments().getString("msg");

        View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hys_dialog_warning, null, false);
        final TextView msgTv = v.findViewById(R.id.txt_msg);
        final Button posBtn = v.findViewById(R.id.btn_pos);
        Button negBtn = v.findViewById(R.id.btn_neg);
        Button confirmBtn = v.findViewById(R.id.btn_confirm);
        LinearLayout ll_double_btn = v.findViewById(R.id.ll_double_btn);
        LinearLayout ll_single_btn = v.findViewById(R.id.ll_single_btn);

        // A null or empty message keeps whatever text the layout defines.
        if (msg != null && msg.length() > 0) {
            msgTv.setText(msg);
        }

        if (posText != null && posText.length() > 0) {
            posBtn.setText(posText);
        }

        if (negText != null && negText.length() > 0) {
            negBtn.setText(negText);
            // The colour is applied only together with a non-empty custom negative text. Setting a
            // colour without setNegText leaves the default button untouched.
            if (negTextColor != 0) {
                negBtn.setTextColor(negTextColor);
            }
        }

        // The dialog is dismissed before the host is told. Because dismiss() does not trigger
        // onCancel, onCancelled fires exactly once per click.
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
                    hostActivity.onResult(null);
                }
            }
        });

        // The confirm button reports the same result as the positive button, so the host cannot
        // tell single-button mode from double-button mode by the callback.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (hostActivity != null) {
                    hostActivity.onResult(null);
                }
            }
        });

        // Exactly one of the two rows is visible. The buttons in the hidden row still exist and
        // keep their listeners.
        if (!singleButton) {
            ll_single_btn.setVisibility(View.GONE);
            ll_double_btn.setVisibility(View.VISIBLE);
        } else {
            ll_double_btn.setVisibility(View.GONE);
            ll_single_btn.setVisibility(View.VISIBLE);
        }

        if (confirmText != null) {
            confirmBtn.setText(confirmText);
        }

        dialog.setContentView(v);
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-down events are handled, so one press does not act twice on down and
                // up. A null event is passed on unhandled.
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                // Enter clicks the positive button even in single-button mode, when its row is
                // hidden. The host still gets onResult(null), the same as from the confirm button.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    posBtn.performClick();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    // Escape is consumed and does nothing, so it can neither cancel nor close the
                    // dialog.
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back is swallowed only when the dialog is not cancelable. Otherwise the
                    // listener returns false and the default handling cancels the dialog, which
                    // runs onCancel.
                    if (!cancelable) {
                        return true;
                    }
                }

                return false;
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, after the dialog window exists, so the fixed width is set
        // again each time the fragment comes back.
        getDialog().getWindow().setLayout(ViewHelper.getDimen(R.dimen.dialog_width_mini), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
