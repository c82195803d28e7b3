/*
 * Shows a coupon check result in a dialog built in code: a success or failure mark, a message and
 * an OK button that closes it. The factory methods store the flag and an optional title in the
 * fragment arguments, and onCreateDialog reads them back to choose the mark and the text. A null
 * or empty title falls back to the check success or check error string, picked by the same flag as
 * the mark.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Kiosk result of a coupon check: a success or failure mark and a line of text. Without a title
 * the text is the generic coupon success or error message.
 */
public class CouponUseFragment extends BaseDialogFragment {

    /**
     * Same as newInstanceWithTitle with a null title, so the generic message is shown.
     */
    public static CouponUseFragment newInstance(boolean success) {
        return newInstanceWithTitle(success, null);
    }

    public static CouponUseFragment newInstanceWithTitle(boolean success, String title) {
        CouponUseFragment fragment = new CouponUseFragment();
        // Stored as arguments, which the fragment manager restores together with the fragment.
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Relies on the arguments set by the factory methods; a missing success key reads as
        // false.
        boolean success = getArguments().getBoolean("success");
        String title = getArguments().getString("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(success ? R.string.coupon_check_success : R.string.coupon_check_error);
        }
        int padding = ViewHelper.dpToPx(16);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(ViewHelper.dpToPx(8));
        root.setBackground(background);

        ImageView stateIv = new ImageView(getActivity());
        stateIv.setId(R.id.check_state);
        // The mark always follows the flag, even when a custom title is given.
        stateIv.setImageResource(success ? R.drawable.check_success : R.drawable.check_fail);
        root.addView(stateIv);

        TextView msgTv = new TextView(getActivity());
        msgTv.setId(R.id.msg_tv);
        msgTv.setTextSize(18);
        msgTv.setTextColor(Color.BLACK);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setPadding(0, padding, 0, padding);
        msgTv.setText(title);
        root.addView(msgTv);

        Button okBtn = new Button(getActivity());
        okBtn.setId(R.id.ok_btn);
        okBtn.setText(getString(R.string.ok));
        // The dialog's only action: it closes the dialog and reports nothing to the caller.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(okBtn);

        dialog.setContentView(root);
        return dialog;
    }

    /**
     * Width is set after super.onResume, once the dialog window exists; a 720 px wide screen gives
     * 720 * 3 / 5 = 432 px.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Three fifths of the screen width, so the kiosk dialog is readable on any screen.
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * 3 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
