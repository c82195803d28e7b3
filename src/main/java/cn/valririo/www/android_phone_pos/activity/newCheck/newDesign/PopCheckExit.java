/*
 * Exit prompt with three options; the chosen option is reported to the caller as the activity
 * result.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;

/**
 * 盘点退出页面
 */

public class PopCheckExit extends BaseSlideActivity implements View.OnClickListener{
    @Bind(R.id.save_exit_tv)
    TextView saveExitTv;
    @Bind(R.id.direct_exit_tv)
    TextView directExitTv;
    @Bind(R.id.continue_tv)
    TextView continueTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_check_exit);
        // Listeners are attached only after bind, because the fields stay null until ButterKnife
        // fills them.
        ButterKnife.bind(this);

        saveExitTv.setOnClickListener(this);
        directExitTv.setOnClickListener(this);
        continueTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_exit_tv:
                // The caller tells the options apart by result code: RESULT_OK (-1) for this
                // option, and 1 for the direct exit, which equals RESULT_FIRST_USER.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.direct_exit_tv:
                setResult(1);
                finish();
                break;
            case R.id.continue_tv:
                // Continue sets no result and hands off to the base class's doExit.
                doExit();
                break;
        }
    }


}
