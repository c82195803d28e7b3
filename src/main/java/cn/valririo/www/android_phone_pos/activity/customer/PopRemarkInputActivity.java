/*
 * Edits a free-text remark and returns it trimmed under the "remark" extra. An intent
 * "remark_type" of 11 switches the title and hint to the internal-remark strings, and the result
 * is then returned with code 11. Any other value, including the default 10, uses the ordinary
 * remark strings with RESULT_OK, letting the caller tell the two kinds apart by result code.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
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

public class PopRemarkInputActivity extends BaseSlideActivity {
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.commit_tv)
    TextView commitTv;
    @Bind(R.id.title_desc_tv)
    TextView titleDescTv;

    /**
     * Set in onCreate from "remark_type" and used by onClick when finishing.
     */
    private int resultCode = RESULT_OK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_pay_confirm_remark);
        ButterKnife.bind(this);
        String remark = getIntent().getStringExtra("remark");
        if (!StringUtils.isNullOrEmpty(remark)) {
            remarkEt.setText(remark);
            // Moves the cursor to the end of the prefilled text so typing appends to it.
            if (remark.length() > 0) {
                remarkEt.setSelection(remark.length());
            }
        }
        // 内部备注需要单独的resultCode
        if (getIntent().getIntExtra("remark_type", 10) != 11) {
            titleDescTv.setText(getString(R.string.remark));
            remarkEt.setHint(String.format(getString(R.string.prefix_please_input), getString(R.string.remark)));
            resultCode = RESULT_OK;
        } else {
            titleDescTv.setText(getString(R.string.internal_remark));
            remarkEt.setHint(String.format(getString(R.string.prefix_please_input), getString(R.string.internal_remark)));
            // Code 11 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
            // tell an internal remark from an ordinary one or a cancellation.
            resultCode = 11;
        }
    }

    @OnClick({R.id.commit_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_tv:
                KeyboardUtil.hideKeyboard(remarkEt);
                Intent intent = new Intent();
                // Surrounding whitespace is trimmed, so a remark of only spaces comes back as an
                // empty string.
                intent.putExtra("remark", remarkEt.getText().toString().trim());
                setResult(resultCode, intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard on every teardown, including exits that never pass through
        // commit.
        KeyboardUtil.hideKeyboard(remarkEt);
        super.onDestroy();
    }
}
