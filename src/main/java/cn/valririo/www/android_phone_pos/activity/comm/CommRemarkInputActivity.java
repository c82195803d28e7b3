/*
 * Remark editing screen. It prefills the text field from the "remark" extra, takes its title from
 * "title" or a default string, and shows characters used and left out of 250 as the user types.
 * Commit returns the trimmed text with RESULT_OK. The title-bar back action and the back key
 * return the same trimmed text with RESULT_CANCELED, so callers must check the result code, not
 * the extra.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

/**
 * 操作--备注  输入页面
 */
public class CommRemarkInputActivity extends BaseSlideActivity {
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.commit_tv)
    TextView commitTv;
    @Bind(R.id.notice_tv)
    TextView noticeTv;
    @Bind(R.id.title_tv)
    TextView titleTv;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_remark);
        ButterKnife.bind(this);

        String selectedRemark = getIntent().getStringExtra("remark");
        String title = getIntent().getStringExtra("title");

        // count stays 0 for a null or empty remark, so the notice starts at 0 used and 250 left.
        int count = 0;
        if (!StringUtils.isNullOrEmpty(selectedRemark)) {
            count = selectedRemark.length();
            remarkEt.setText(selectedRemark);
            if (selectedRemark.length() > 0) {
                // Puts the cursor after the prefilled text so typing continues at the end.
                remarkEt.setSelection(selectedRemark.length());
            }
        }

        if (title == null) {
            title = getString(R.string.remark);
        }
        titleTv.setText(title);

        // Example: a 12-character remark shows 12 used and 238 left.
        noticeTv.setText(getString(R.string.comm_remark_notice, count, 250 - count));

        remarkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the full untrimmed text after each change, so spaces count here
                // even though commit trims them.
                noticeTv.setText(getString(R.string.comm_remark_notice, s.length(), 250 - s.length()));
            }
        });
    }

    @OnClick(R.id.commit_tv)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_tv:
                // The keyboard is hidden before finish, while remarkEt is still attached.
                KeyboardUtil.hideKeyboard(remarkEt);

                Intent intent = new Intent();
                // Trimming turns "  note " into "note" before it is returned.
                String newRemark = remarkEt.getText().toString().trim();
                intent.putExtra("remark", newRemark);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard again on every exit path, including the back key and the title-bar
        // action, which do not call it themselves.
        KeyboardUtil.hideKeyboard(remarkEt);
        super.onDestroy();
    }

    @Override
    public void onTitleLeftClick(View v) {
        Intent intent = new Intent();
        String newRemark = remarkEt.getText().toString().trim();
        intent.putExtra("remark", newRemark);
        // Same payload as commit, but RESULT_CANCELED tells the caller the edit was not confirmed.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            String newRemark = remarkEt.getText().toString().trim();
            intent.putExtra("remark", newRemark);
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        // Returning true swallows every key, not only back, so no key reaches default handling.
        return true;
    }
}
