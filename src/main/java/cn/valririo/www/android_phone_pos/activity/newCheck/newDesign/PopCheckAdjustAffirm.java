/*
 * Small confirmation screen with three choices; the user's pick is reported back to the caller as
 * the activity result.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;

public class PopCheckAdjustAffirm extends BaseSlideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_check_adjust_affirm);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.check_adjust_commit_tv, R.id.skip_check_adjust_next_tv, R.id.continue_tv})
    public void onViewClicked(View view) {
        // Commit returns RESULT_OK and skip returns RESULT_FIRST_USER, and both close the screen.
        // Continue sets no result here and hands off to the base class's doExit.
        switch (view.getId()) {
            case R.id.check_adjust_commit_tv:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.skip_check_adjust_next_tv:
                setResult(RESULT_FIRST_USER);
                finish();
                break;
            case R.id.continue_tv:
                doExit();
                break;
        }
    }
}
