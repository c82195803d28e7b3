/*
 * A dialog fragment that shows the release notes of an SdkVersion passed through its arguments and
 * reports the user's choice to the inherited hostActivity. newInstance stores the version in the
 * Bundle, and onCreateView reads it back, fills the text and may hide cancel. onClick dismisses
 * first, then calls onCancelled or onResult(null) only when hostActivity is set.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.vo.SdkVersion;

public class UpdateDialog extends BaseDialogFragment {
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.update_tv)
    TextView updateTv;
    private SdkVersion sdkVersion;

    /**
     * Use this instead of the constructor, because the framework restores the arguments Bundle
     * when it recreates the fragment, while a plain field would be lost.
     */
    public static UpdateDialog newInstance(SdkVersion sdkVersion) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sdkVersion", sdkVersion);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_update, container);
        ButterKnife.bind(this, rootView);

        sdkVersion = (SdkVersion) getArguments().getSerializable("sdkVersion");
        // With quiet equal to 1 only OK remains. Together with setCancelable(false), which blocks
        // back and outside taps, the dialog can then only close through onResult.
        if (sdkVersion.getQuiet() == 1) {
            cancelBtn.setVisibility(View.GONE);
        }
        updateTv.setText(sdkVersion.getNews());
        setCancelable(false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width comes from dialog_width and the height wraps the text.
        getDialog().getWindow().setLayout(ViewHelper.getDimen(R.dimen.dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                if (hostActivity != null) {
                    hostActivity.onCancelled();
                }
                break;
            case R.id.ok_btn:
                dismiss();
                if (hostActivity != null) {
                    // OK carries no data, so the host tells the choices apart only by which
                    // callback runs.
                    hostActivity.onResult(null);
                }
                break;
        }
    }

}
