/*
 * Warns about a network problem using the dialog_net_warning layout, placed inside the dialog that
 * the base class creates. Each control dismisses the dialog and reports to hostActivity: the close
 * icon as onDismissed, cancel as onCancelled, and ok as onResult(null). SettingsLoader.funMode
 * selects the variant. Modes 2, 3 and 4 swap in the client warning text and a plain ok label.
 * Modes 0 and 1 also make ok open the network settings.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.network.NetworkUtil;

public class NetWarningDialog extends BaseDialogFragment {
    public NetWarningDialog() {
    }

    /**
     * Covers cancellation that does not come from the buttons; dismiss() alone does not route
     * through here. In that case the host is still told onCancelled before the base class handles
     * the cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (hostActivity != null) {
            hostActivity.onCancelled();
        }

        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public static NetWarningDialog newInstance() {
        return new NetWarningDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_net_warning, null, false);

        TextView titleTv = contentView.findViewById(R.id.title_tv);

        ImageButton closeIb = contentView.findViewById(R.id.close_ib);
        TextView msgTv = contentView.findViewById(R.id.msg_tv);
        Button cancelBtn = contentView.findViewById(R.id.cancel_btn);
        Button okBtn = contentView.findViewById(R.id.ok_btn);

        // client modes show the client warning text
        if (SettingsLoader.funMode == 4 || SettingsLoader.funMode == 3 || SettingsLoader.funMode == 2) {
            msgTv.setText(R.string.net_error_warning_client);
            okBtn.setText(R.string.ok);
        }

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (hostActivity != null) {
                    hostActivity.onDismissed();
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
                // The host callback runs before the settings screen is opened, and both run after
                // dismiss has been requested.
                dismiss();
                if (hostActivity != null) {
                    hostActivity.onResult(null);
                }
                if (SettingsLoader.funMode == 0 || SettingsLoader.funMode == 1) {
                    NetworkUtil.openNetworkSettings(getActivity());
                }
            }
        });

        dialog.setContentView(contentView);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same sizing rule as the other dialogs here: a dialog_width_mini width and a height
        // that wraps the content.
        getDialog().getWindow().setLayout(ViewHelper.getDimen(R.dimen.dialog_width_mini), FrameLayout.LayoutParams.WRAP_CONTENT);
    }
}
