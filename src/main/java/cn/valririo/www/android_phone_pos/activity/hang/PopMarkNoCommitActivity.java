/*
 * Dialog screen that collects a mark number, an optional guider and a remark, then returns them to
 * its caller. onCreate reads the incoming markNo and remark and embeds a number keyboard that
 * types into markNoTv. The keyboard's action either detours to remark input first or returns
 * RESULT_OK with guider, mark number and remark. Guider and remark come back through
 * onActivityResult. pendingRemarkInput carries an interrupted submit across the remark screen so
 * it can be resumed.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkGuider;

import java.text.DecimalFormat;

import me.grantland.widget.AutofitTextView;

public class PopMarkNoCommitActivity extends BaseSlideActivity {


    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.mark_no_tv)
    TextView markNoTv;
    @Bind(R.id.mark_no_ll)
    LinearLayout markNoLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.prepare_cb)
    CheckBox prepareCb;
    @Bind(R.id.prepare_ll)
    LinearLayout prepareLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;

    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    private NumberKeyboardFragment keyboardFragment;

    private String markNo;
    /**
     * Set in onCreate from the incoming extra. shouldInit reads it to lock the mark number field.
     */
    private boolean hasMarkNo;
    /**
     * Stays null until a guider is picked. It is returned as-is, including a picked guider whose
     * uid is 0.
     */
    private SdkGuider sdkGuider;
    private String remark;
    /**
     * True only between redirecting a submit to remark input and receiving that screen's result.
     */
    private boolean pendingRemarkInput = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mark_no_commit);
        ButterKnife.bind(this);

        markNo = getIntent().getStringExtra("markNo");
        remark = getIntent().getStringExtra("remark");

        // A null or empty extra counts as no existing mark number, which also chooses the title
        // below.
        hasMarkNo = !StringUtils.isNullOrEmpty(markNo);

        if (hasMarkNo) {
            nameTv.setText(R.string.hang_add);
        } else {
            nameTv.setText(R.string.hang);
        }

        markNoTv.setText(markNo);
        remarkTv.setText(remark);

        keyboardFragment = NumberKeyboardFragment.newInstance();
        // The fragment is tagged with its class name and placed in keyboard_fl.
        getFragmentManager().beginTransaction()
                .add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName())
                .commit();

        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String action) {
                // Ask for a remark first when one is required and none was given yet
                if (SettingsLoader.isWeightLabel && remark == null) {
                    // Lets case 42 of onActivityResult press OK again once a remark has been
                    // entered.
                    pendingRemarkInput = true;
                    onClick(remarkLl);
                    return;
                }

                // Read from the view, not the field, because the keyboard edits markNoTv through
                // setInputView. This local shadows the field.
                String markNo = markNoTv.getText().toString();

                if (StringUtils.isNullOrEmpty(markNo)) {

                    // With no mark number typed, a logged-out user gets a prompt. A logged-in user
                    // gets a generated number instead.
                    if (!SettingsStore.isLoggedIn()) {
                        sendCode(R.string.input_first);
                        return;
                    }
                    markNo = generateMarkNo();
                }

                try {
                    Intent data = new Intent();
                    data.putExtra("sdkGuider", sdkGuider);
                    data.putExtra("markNo", markNo);
                    // Taken from the view, so an empty string is returned when no remark was ever
                    // set.
                    data.putExtra("remark", remarkTv.getText().toString());

                    setResult(Activity.RESULT_OK, data);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    sendCode(R.string.qty_error);
                }
            }
        });
        // The keyboard's input target is set after its listener. Both use markNoTv as the single
        // source of the mark number.
        keyboardFragment.setInputView(markNoTv);

    }

    @Override
    protected boolean shouldInit() {
        if (hasMarkNo) {
            // Uses the held receipt's mark number, not the extra, and disables the row and
            // keyboard so it cannot be changed. This relies on onCreate having already set
            // hasMarkNo and keyboardFragment.
            markNoTv.setText(RamStatic.shared.hangReceipt.getMarkNO());
            markNoLl.setEnabled(false);
            keyboardFragment.disableKeyboard();
        }
        return super.shouldInit();
    }

    @OnClick({R.id.cancel_btn, R.id.guider_ll, R.id.prepare_ll, R.id.remark_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guider_ll: {
                Intent intent = new Intent(this, GuiderChooseActivity.class);
                if (sdkGuider != null) {
                    // The current guider is sent as singleGuider only when one was chosen earlier.
                    // singleSelect is always set.
                    intent.putExtra("singleGuider", sdkGuider);
                }
                intent.putExtra("singleSelect", true);

                ActivityLauncher.startForResult41(this, intent);

                break;
            }
            case R.id.remark_ll: {
                ActivityLauncher.openRemarkInput(this, remark);
                break;
            }
            case R.id.prepare_ll:
                // A tap anywhere on the row toggles the checkbox through performClick.
                prepareCb.performClick();
                break;
            case R.id.cancel_btn: {
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Guider chosen
            case 41: {
                if (resultCode == Activity.RESULT_OK) {
                    sdkGuider = (SdkGuider) data.getSerializableExtra("singleGuider");

                    // A missing guider or uid 0 clears the label. sdkGuider still keeps whatever
                    // object came back.
                    if (sdkGuider == null || sdkGuider.getUid() == 0) {
                        guiderTv.setText("");
                    } else {
                        guiderTv.setText(sdkGuider.getName());
                    }

                }
                break;
            }

            // Remark entered
            case 42: {
                if (resultCode == Activity.RESULT_OK) {
                    // Overwrites the field, which is what stops the remark detour in onKeyAction
                    // from triggering again.
                    remark = data.getStringExtra("remark");
                    remarkTv.setText(remark);
                }

                // Resumes the submit that was interrupted for the remark, unless remark input was
                // cancelled.
                if (pendingRemarkInput) {
                    // Cleared whether or not the remark was confirmed, so a cancelled remark
                    // leaves the dialog open without submitting.
                    pendingRemarkInput = false;
                    if (resultCode == Activity.RESULT_OK) {
                        keyboardFragment.clickOkButton();
                    }
                }

                break;
            }
        }
    }

    /**
     * Builds a mark number from the month-day string followed by the incremented counter padded to
     * four digits. For example, a counter of 6 becomes 7 and yields the month-day plus "0007".
     * Past 9999 the padding no longer limits the length, so 12345 adds five digits.
     */
    private String generateMarkNo() {
        // The counter lives in RamStatic, so numbers keep increasing across every opening of this
        // dialog.
        RamStatic.markNoCounter++;
        DecimalFormat df = new DecimalFormat("0000");
        String md = df.format(RamStatic.markNoCounter);
        String msg = DateUtils.getMonthDay() + md;

        Logger.info("chl", "hang markno == " + msg);
        return msg;
    }
}
