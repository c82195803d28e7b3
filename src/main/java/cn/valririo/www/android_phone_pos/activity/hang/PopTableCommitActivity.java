/*
 * Collects the options for putting an order on hold at one or more restaurant tables and returns
 * them to the caller as an activity result. onCreate reads the tables and the mode from the
 * intent, builds the title, decides whether the wait and print panel shows, and attaches a number
 * keyboard to the count field. shouldInit then decides whether a count is entered at all. The
 * guider and the remark are picked in separate screens, whose results arrive in onActivityResult
 * under request codes 41 and 42. The keyboard's confirm key checks the count and finishes with
 * remark, cnt, sdkGuider, wait and print extras; the cancel button finishes with RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.math.BigDecimal;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PopTableCommitActivity extends BaseSlideActivity {
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.cnt_tv)
    TextView cntTv;
    @Bind(R.id.not_need_input_ll)
    LinearLayout notNeedInputLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.cnt_ll)
    LinearLayout cntLl;
    @Bind(R.id.ext_dv)
    View ext_dv;
    @Bind(R.id.ext_ll)
    LinearLayout ext_ll;
    @Bind(R.id.wait_ll)
    LinearLayout wait_ll;
    @Bind(R.id.wait_scb)
    CheckBox wait_scb;
    @Bind(R.id.print_ll)
    LinearLayout print_ll;
    @Bind(R.id.print_scb)
    CheckBox print_scb;

    /**
     * Holds at least one table for the rest of the activity, because onCreate finishes at once
     * when the extra is missing or empty.
     */
    private List<SdkRestaurantTable> tables;
    private boolean addMode;
    /**
     * Stays null until the remark screen returns RESULT_OK. While it is null and
     * SettingsLoader.isWeightLabel is set, confirming goes to the remark screen instead.
     */
    private String remark;
    /**
     * True only between a confirm that was redirected to the remark screen and that screen's
     * result.
     */
    private boolean remarkPending = false;
    private NumberKeyboardFragment keyboardFragment;
    private SdkGuider sdkGuider;
    /**
     * Null when the caller passed no wait extra, and the wait checkbox then stays editable. A
     * non-null value fixes the wait choice for this screen.
     */
    private Boolean waitFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_table_commit);

        ButterKnife.bind(this);

        // The cast is unchecked, so the extra must be a serialized List of SdkRestaurantTable or a
        // ClassCastException appears on first use.
        tables = (List<SdkRestaurantTable>) getIntent().getSerializableExtra("tables");
        addMode = getIntent().getBooleanExtra("isAdd", false);

        if (!ListUtil.isNotEmpty(tables)) {
            showToast("请先选择桌子");
            finish();
            return;
        }

        // The title is the mode label, two spaces, the area name, then every table name, each
        // followed by a comma. Area A with tables 3 and 5 gives the label, two spaces, then A3,5,.
        // deleteCharAt then removes the final comma, which is always present because there is at
        // least one table.
        StringBuilder tableSb = new StringBuilder(32);
        if (addMode) {
            tableSb.append(ViewHelper.getString(R.string.hang_add));
            tableSb.append("  ");
        } else {
            tableSb.append(ViewHelper.getString(R.string.hang));
            tableSb.append("  ");
        }
        // Only the first table's area name is used, even when the tables come from several areas.
        tableSb.append(tables.get(0).getRestaurantAreaName());
        for (SdkRestaurantTable table : tables) {
            tableSb.append(table.getName());
            tableSb.append(",");
        }
        tableSb.deleteCharAt(tableSb.length() - 1);

        nameTv.setText(tableSb.toString());

        if (getIntent().hasExtra("wait")) {
            waitFlag = getIntent().getBooleanExtra("wait", false);
        }
        // The listener is registered before the checkbox may be checked below, so a forced check
        // also shows the print row.
        wait_scb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    print_ll.setVisibility(View.VISIBLE);
                } else {
                    print_ll.setVisibility(View.GONE);
                }
            }
        });
        // The extra panel can appear only when scaleDeviceId is 1 and isShowMemo is set. Within
        // that case, a true wait extra locks the checkbox checked and shows the panel. A false
        // wait extra hides the panel. No wait extra shows the panel with the checkbox free.
        if (SettingsLoader.scaleDeviceId == 1 && SettingsLoader.isShowMemo) {
            if (waitFlag != null) {
                if (waitFlag) {
                    wait_scb.setChecked(true);
                    wait_scb.setClickable(false);
                    ext_dv.setVisibility(View.VISIBLE);
                    ext_ll.setVisibility(View.VISIBLE);
                } else {
                    ext_dv.setVisibility(View.GONE);
                    ext_ll.setVisibility(View.GONE);
                }
            }else {
                ext_dv.setVisibility(View.VISIBLE);
                ext_ll.setVisibility(View.VISIBLE);
            }
        }else {
            ext_dv.setVisibility(View.GONE);
            ext_ll.setVisibility(View.GONE);
        }

        keyboardFragment = NumberKeyboardFragment.newInstance();
        keyboardFragment.setInputType(1);
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String value) {
                // A remark is required first: open the remark input, confirm again once it returns
                if (SettingsLoader.isWeightLabel && remark == null) {
                    remarkPending = true;
                    onClick(remarkLl);
                    return;
                }

                String cntStr = cntTv.getText().toString();

                // print is read from its checkbox only when wait is checked. Without wait, print
                // is always true.
                boolean wait = false;
                boolean print = true;
                if (wait_scb.isChecked()) {
                    wait = true;
                    print = print_scb.isChecked();
                }else {
                    wait = false;
                    print = true;
                }

                // With the no-count option active the typed count is ignored and cnt is 0. The
                // choice is saved, so the next open starts in the same state through shouldInit.
                if (notNeedInputLl.isActivated()) {
                    SettingsStore.setNeedInputCnt(false);
                    SettingsLoader.isNeedInputCnt = false;
                    Intent intent = new Intent();
                    intent.putExtra("remark", remark);
                    intent.putExtra("cnt", 0);
                    intent.putExtra("sdkGuider", sdkGuider);
                    intent.putExtra("wait", wait);
                    intent.putExtra("print", print);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (StringUtils.isNullOrEmpty(cntStr)) {
                    showToast(R.string.input_first);
                } else {
                    try {
                        BigDecimal cnt = NumberUtils.parseOrZero(cntStr);

                        // A zero or negative count is rejected only while
                        // RamStatic.shared.hangReceipt is null. Otherwise any parsed value
                        // passes.
                        if (RamStatic.shared.hangReceipt == null && cnt.compareTo(BigDecimal.ZERO) <= 0) {
                            showToast(R.string.qty_error);
                            return;
                        }

                        // Persists that a count is needed. SettingsLoader.isNeedInputCnt is the
                        // in-memory flag that shouldInit reads on the next open.
                        SettingsStore.setNeedInputCnt(true);
                        SettingsLoader.isNeedInputCnt = true;
                        Intent intent = new Intent();
                        intent.putExtra("remark", remark);
                        // The count is cut to an int for the result, so a value that parses to 2.9
                        // is sent as 2.
                        intent.putExtra("cnt", cnt.intValue());
                        intent.putExtra("sdkGuider", sdkGuider);
                        intent.putExtra("wait", wait);
                        intent.putExtra("print", print);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.qty_error);
                    }
                }
            }
        });

        // shouldInit later replaces or clears this input view according to
        // SettingsLoader.isNeedInputCnt.
        keyboardFragment.setInputView(cntTv);
    }

    /**
     * In add mode the count is prefilled from the current table status and input is disabled. The
     * isNeedInputCnt block runs afterwards, so it sets the final enabled state of cntLl.
     */
    @Override
    protected boolean shouldInit() {
        if (addMode) {
            // Add mode needs RamStatic.shared.hangReceipt to be set. A null receipt throws
            // NullPointerException here.
            cntTv.setText(RamStatic.shared.hangReceipt.getCnt() + "");
            cntLl.setEnabled(false);
            keyboardFragment.disableKeyboard();
        }

        // This also sets the activated state of notNeedInputLl, which onKeyAction reads to choose
        // between a zero count and a typed one.
        if (SettingsLoader.isNeedInputCnt) {
            cntLl.setEnabled(true);
            notNeedInputLl.setActivated(false);
            keyboardFragment.setInputView(cntTv);
        } else {
            cntLl.setEnabled(false);
            notNeedInputLl.setActivated(true);
            keyboardFragment.clearInputView();
        }

        return super.shouldInit();
    }

    @OnClick({R.id.cancel_btn, R.id.not_need_input_ll, R.id.guider_ll, R.id.remark_ll, R.id.wait_ll, R.id.print_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.guider_ll:
                Intent guideIntent = new Intent(PopTableCommitActivity.this, GuiderChooseActivity.class);
                // The current guider is passed as the preselected one only when one has already
                // been chosen.
                if (sdkGuider != null) {
                    guideIntent.putExtra("singleGuider", sdkGuider);
                }
                guideIntent.putExtra("singleSelect", true);
                ActivityLauncher.startForResult41(this, guideIntent);
                break;
            case R.id.not_need_input_ll:
                // Toggles the no-count option. Turning it on clears any typed count and detaches
                // the keyboard, and turning it off re-enables the field and reattaches the
                // keyboard. Only onKeyAction saves this choice to the settings.
                boolean isSelected = !notNeedInputLl.isActivated();
                notNeedInputLl.setActivated(isSelected);

                if (isSelected) {
                    cntLl.setEnabled(false);
                    cntTv.setText("");
                    keyboardFragment.clearInputView();
                } else {
                    cntLl.setEnabled(true);
                    keyboardFragment.setInputView(cntTv);
                }
                break;
            case R.id.remark_ll:
                ActivityLauncher.openRemarkInput(this, remark);
                break;
            case R.id.wait_ll:
                // The wait box toggles only when no wait extra was given. When the extra fixed the
                // value, a toast is shown instead.
                if (waitFlag == null) {
                    // performClick toggles the checkbox and so runs the change listener, which
                    // shows or hides print_ll.
                    wait_scb.performClick();
                } else {
                    showToast("追加单据不能修改");
                }
                break;
            case R.id.print_ll:
                print_scb.performClick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 41) {
            if (resultCode == Activity.RESULT_OK) {
                // A guider with uid 0 shows as blank, but the object is still kept and goes out in
                // the result.
                sdkGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                if (sdkGuider == null || sdkGuider.getUid() == 0) {
                    guiderTv.setText("");
                } else {
                    guiderTv.setText(sdkGuider.getName());
                }
            }
        } else if (requestCode == 42) {
            if (resultCode == Activity.RESULT_OK) {
                // getStringExtra can return null. Then remark stays null, and while isWeightLabel
                // is set the next confirm opens the remark screen again.
                remark = data.getStringExtra("remark");
                remarkTv.setText(remark);
            }
            // A confirm deferred in onKeyAction is re-triggered once through the keyboard's OK
            // button, and only when the remark screen returned RESULT_OK.
            if (remarkPending) {
                remarkPending = false;
                if (resultCode == Activity.RESULT_OK) {
                    keyboardFragment.clickOkButton();
                }
            }
        }
    }
}
