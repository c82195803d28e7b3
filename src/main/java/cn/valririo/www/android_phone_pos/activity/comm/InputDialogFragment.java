/*
 * Single-line text input dialog that returns the entered text to the host under "input_result", or
 * reports cancellation from the Cancel button or the close icon. The title, hint, empty-input
 * message and OK color come from setters that must run before onCreateDialog reads them. The
 * keyboard is shown when the dialog is built and hidden on both dismiss paths.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.KeyboardUtil;

public class InputDialogFragment extends BaseDialogFragment {

    private String title;
    /**
     * Null until onCreateDialog runs; both dismiss overrides pass it to hideKeyboard.
     */
    EditText inputEdit;
    private String emptyMessage;
    private String hint;
    /**
     * A color resource id; the default of 0 keeps the layout's own color.
     */
    private int okButtonColor;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setOkButtonColor(int okButtonColor) {
        this.okButtonColor = okButtonColor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_comm_input, null, false);

        TextView titleTv = layout.findViewById(R.id.title_tv);
        inputEdit = layout.findViewById(R.id.input_edit);
        Button cancelBtn = layout.findViewById(R.id.cancel_btn);
        Button okBtn = layout.findViewById(R.id.ok_btn);
        ImageButton closeibBtn = layout.findViewById(R.id.close_ib);

        if (title != null) {
            titleTv.setText(title);
        }

        if (hint != null) {
            inputEdit.setHint(hint);
        }

        // Only positive values are treated as a color resource id.
        if (okButtonColor > 0) {
            okBtn.setTextColor(ViewHelper.getColor(okButtonColor));
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (hostActivity != null) {
                    hostActivity.onCancelled();
                }
            }
        });

        // The close icon behaves exactly like Cancel.
        closeibBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if (hostActivity != null) {
                    hostActivity.onCancelled();
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = inputEdit.getText().toString();

                // Empty input is rejected with a message only when emptyMessage is set; without
                // one, an empty string is returned as the result.
                if (TextUtils.isEmpty(input) && emptyMessage != null) {
                    sendMessage(emptyMessage);
                } else {
                    // Dismissing first hides the keyboard before the host handles the result.
                    dismiss();

                    if (hostActivity != null) {
                        Intent result = new Intent();
                        result.putExtra("input_result", input);
                        hostActivity.onResult(result);
                    }
                }
            }
        });

        dialog.setContentView(layout);
        KeyboardUtil.showKeyboard(inputEdit);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();


        // The dialog window exists by onResume, so the fixed dialog_width_mini width and wrapped
        // height are set here.
        Window window = getDialog().getWindow();
        window.setLayout(
                ViewHelper.getDimen(R.dimen.dialog_width_mini),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the fragment closes; dismissAllowingStateLoss does the same.
        KeyboardUtil.hideKeyboard(inputEdit);
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        KeyboardUtil.hideKeyboard(inputEdit);
        super.dismissAllowingStateLoss();
    }
}
