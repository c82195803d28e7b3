/*
 * Collects a hang-order mark number and remark. The intent supplies a mode, plus initial values
 * for the number and remark. Mode 0 shows both fields, while mode 1 hides the remark, shrinks the
 * layout and, when restaurant tables exist, locks the number field and labels it as a table.
 * Commit checks the number with FormEditText validation, rejects "0", and returns both strings
 * with RESULT_OK. Leaving the screen any other way sets no result.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;

import com.andreabaccega.widget.FormEditText;

/**
 * 挂单备注及挂单号输入页面
 */
public class PopRemarkAndMarkNoActivity extends BaseSlideActivity {
    @Bind(R.id.root_ll)
    LinearLayout rootView;

    @Bind(R.id.markno_ll)
    LinearLayout marknoLl;
    @Bind(R.id.remark_dv)
    View remarkDv;

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.markno_et)
    FormEditText markNoEt;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.markno_header_tv)
    TextView markNoHeaderTv;

    /**
     * Any value other than 1 follows the mode-0 branch in initViews.
     */
    private int type = 0; // 0  挂单备注及挂单号输入  ；1   挂单号 key

    private String markNo;

    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_remark_markno_input);
        ButterKnife.bind(this);
        // initViews runs only when an intent is present; without one, the views keep their layout
        // defaults.
        if (getIntent() != null) {
            type = getIntent().getIntExtra("intent_type", 0);
            markNo = getIntent().getStringExtra("intent_markno");
            remark = getIntent().getStringExtra("intent_remark");
            initViews();
        }
    }

    private void initViews() {
        // Selecting a prefilled number lets the first keystroke replace it instead of appending to
        // it.
        if (StringUtils.isNullOrEmpty(markNo)) {
            markNoEt.setText("");
        } else {
            markNoEt.setText(markNo);
            markNoEt.selectAll();
        }

        String hangNo = getResources().getString(R.string.hang_num);
        String readmark = getResources().getString(R.string.remark);

        // Both heights come from dimension resources and are applied only in mode 1, for the
        // number-only layout.
        int h1 = getResources().getDimensionPixelSize(R.dimen.only_markno_root_height);
        int h2 = getResources().getDimensionPixelSize(R.dimen.only_markno_input_height);

        // The existing layout params objects are edited in place during onCreate, before the first
        // layout pass uses them.
        LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        LinearLayout.LayoutParams noParams = (LinearLayout.LayoutParams) marknoLl.getLayoutParams();
        remarkEt.setText(remark);

        if (type == 1) {
            // When the shared selling data holds restaurant tables, the number cannot be typed and
            // keeps whatever value the intent supplied.
            if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.sdkRestaurantTables)) {
                titleTv.setText(R.string.hang_type_table);
                markNoHeaderTv.setText(R.string.hang_table);
                markNoEt.setEnabled(false);
                markNoEt.setClickable(false);
            } else {
                titleTv.setText(hangNo);
            }

            rootParams.height = h1;
            noParams.height = h2;

            remarkEt.setVisibility(View.GONE);
            remarkDv.setVisibility(View.GONE);
        } else {
            // The title joins the two resource strings with "&" because both inputs are visible in
            // this mode.
            titleTv.setText(hangNo + "&" + readmark);
            remarkEt.setVisibility(View.VISIBLE);
            remarkDv.setVisibility(View.VISIBLE);
            // Puts the cursor after any prefilled remark so typing appends to it.
            if (remarkEt.length() > 0) {
                remarkEt.setSelection(remarkEt.length());
            }
        }
    }

    @OnClick({R.id.commit_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_tv:

                // When validation fails, nothing is returned and the screen stays open for
                // correction.
                if (markNoEt.testValidity()) {
                    String markNo = markNoEt.getText().toString();
                    // 挂单号为0时，提示不能为0
                    if (markNo.equals("0")) {
                        markNoEt.setError(ViewHelper.getString(R.string.mark_no_can_not_zero));
                    } else {
                        // The remark is returned in mode 1 too, even though its field is hidden,
                        // so it still holds the value passed in.
                        String remarkStr = remarkEt.getText().toString();
                        Intent intent = new Intent();
                        intent.putExtra("intent_remark", remarkStr);
                        intent.putExtra("intent_markno", markNo);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard tied to the number field before the activity is torn down.
        KeyboardUtil.hideKeyboard(markNoEt);
        super.onDestroy();
    }
}
