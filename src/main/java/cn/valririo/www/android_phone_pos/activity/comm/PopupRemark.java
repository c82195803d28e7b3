/*
 * A remark dialog fragment that edits text starting from the "remark" argument and hands the
 * confirmed text to the host activity when it implements RemarkListener. onCreateView binds the
 * views, fills the field, makes the editor action press OK, installs a filter that blocks spaces
 * and runs a step that opens the soft keyboard. Close, cancel and OK all hide the keyboard and go
 * back through the activity; only OK reports the text first.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

public class PopupRemark extends BaseFragment {
    private RemarkListener listener;

    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.title_tv)
    TextView titleTv;

    private String remark;

    /**
     * When true, the step run in onCreateView switches the title to the edit-remark wording.
     */
    private boolean editMode = false;

    public PopupRemark() {
        animationType = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_remark, container, false);
        ButterKnife.bind(this, rootView);
        // Only a host activity that implements RemarkListener gets the result; otherwise OK just
        // closes.
        if (getActivity() instanceof RemarkListener) {
            listener = (RemarkListener) getActivity();
        }

        // getArguments() must be non-null, so the fragment has to be created with a Bundle; a
        // missing "remark" key leaves the field empty.
        remark = getArguments().getString("remark");
        if (StringUtils.isNullOrEmpty(remark)) {
            remarkEt.setText("");
        } else {
            remarkEt.setText(remark);
        }

        remarkEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only key events with ACTION_DOWN for the done or unspecified action press OK; a
                // null event is ignored, and returning false keeps the default handling.
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                            okBtn.performClick();
                        }
                    }
                }
                return false;
            }
        });

        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // If any character in the inserted range is a space character, the whole insertion
                // becomes empty, while null accepts it unchanged; pasting "a b" therefore inserts
                // nothing.
                for (int i = start; i < end; i++) {
                    if (Character.isSpaceChar(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        // This replaces the field's whole filter array, so only the space filter applies.
        remarkEt.setFilters(new InputFilter[]{filter});

        // onCreateView runs on the UI thread, so runOnUiThread executes this at once, before
        // rootView is returned; it puts the cursor at the end of the restored remark.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remark != null) {
                    remarkEt.setText(remark);
                    if (remarkEt.length() > 0) {
                        remarkEt.setSelection(remarkEt.length());
                    }
                } else {
                    remarkEt.setText("");
                }

                if (editMode) {
                    titleTv.setText(R.string.edit_remark);
                }

                KeyboardUtil.showKeyboard(remarkEt);
            }
        });

        Logger.debug("PopupRemark onCreateView");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.close_ib, R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View view) {
        // Close and cancel discard the edit; OK stores and reports the text only when a listener
        // exists. Every path hides the keyboard before going back.
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.cancel_btn:
                KeyboardUtil.hideKeyboard(remarkEt);
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                if (listener != null) {
                    remark = remarkEt.getText().toString();
                    listener.onRemarkConfirmed(remark);
                }
                KeyboardUtil.hideKeyboard(remarkEt);
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Implemented by the host activity, which onCreateView detects with an instanceof check.
     */
    public interface RemarkListener {
        void onRemarkConfirmed(String remark);
    }

}
