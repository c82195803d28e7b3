/*
 * Settings screen for the new checkout. onCreate loads each CheckBox from a static flag in
 * SettingsLoader, and exit() writes every box back to its flag and then persists the flags through
 * SettingsStore. Two boxes control others: guider_cb enables or disables the guider notice row and
 * box, and remark_cb enables the quick-input row, which opens the remark quick-input screen. The
 * title bar's right text blurs the root layout and opens the checkout guide; the blur is removed
 * when a result for request code 226 arrives. The back-to-old-version text finishes with result
 * code 1.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.setting.SettingBaseActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.settings.SettingsStore;

import java.util.HashMap;

import jp.wasabeef.blurry.Blurry;

import me.grantland.widget.AutofitTextView;

public final class CheckoutSettingActivity extends SettingBaseActivity {
    public static final CheckoutSettingActivity.Companion companion = new CheckoutSettingActivity.Companion();
    private HashMap viewCache;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_checkout_setting);
        // title_tv and right_tv are found inside the title bar layout directly, not through
        // viewCache.
        View titleBar = this.findCachedView(R.id.title_bar);
        AutofitTextView titleTv = titleBar.findViewById(R.id.title_tv);
        titleTv.setText((CharSequence)this.getString(R.string.settings));
        titleBar = this.findCachedView(R.id.title_bar);
        ((TextView)titleBar.findViewById(R.id.right_tv)).setText(R.string.about_hep);
        // Box ids and flags do not share names: print_receipt_cb mirrors
        // SettingsLoader.isUseScanner and print_receipt_qrcode_cb mirrors isShowPrepay. exit()
        // writes them back in the same pairs.
        CheckBox checkBox = (CheckBox)this.findCachedView(R.id.print_receipt_cb);
        checkBox.setChecked(SettingsLoader.isUseScanner);
        checkBox = (CheckBox)this.findCachedView(R.id.print_receipt_qrcode_cb);
        checkBox.setChecked(SettingsLoader.isShowPrepay);
        ((CheckBox)this.findCachedView(R.id.guider_cb)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if(isChecked) {
                    RelativeLayout noticeLayout = (RelativeLayout)CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_ll);
                    noticeLayout.setEnabled(true);
                    CheckBox noticeBox = (CheckBox)CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_cb);
                    noticeBox.setEnabled(true);
                } else {
                    // Turning the guider off on this screen also unchecks the notice box, so
                    // exit() then saves isDeviceCheck as false.
                    RelativeLayout noticeLayout = (RelativeLayout)CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_ll);
                    noticeLayout.setEnabled(false);
                    CheckBox noticeBox = (CheckBox)CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_cb);
                    noticeBox.setChecked(false);
                    noticeBox = (CheckBox)CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_cb);
                    noticeBox.setEnabled(false);
                }

            }
        }));
        checkBox = (CheckBox)this.findCachedView(R.id.guider_cb);
        checkBox.setChecked(SettingsLoader.isShowBalance);
        checkBox = (CheckBox)this.findCachedView(R.id.guider_notice_cb);
        checkBox.setChecked(SettingsLoader.isDeviceCheck);
        ((CheckBox)this.findCachedView(R.id.remark_cb)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                RelativeLayout quickInputLayout = (RelativeLayout)CheckoutSettingActivity.this.findCachedView(R.id.remark_quick_input_ll);
                quickInputLayout.setEnabled(isChecked);
            }
        }));
        ((RelativeLayout)this.findCachedView(R.id.remark_quick_input_ll)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View view) {
                ActivityLauncher.openRemarkQuickInput((Context)CheckoutSettingActivity.this);
            }
        }));
        checkBox = (CheckBox)this.findCachedView(R.id.remark_cb);
        checkBox.setChecked(SettingsLoader.isWeightLabel);
        checkBox = (CheckBox)this.findCachedView(R.id.alipay_with_wxpay_cb);
        checkBox.setChecked(SettingsLoader.isQueueEnabled);
        ((TextView)this.findCachedView(R.id.back_to_old_version_tv)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View view) {
                CheckoutSettingActivity.this.setResult(1);
                CheckoutSettingActivity.this.finish();
            }
        }));
        checkBox = (CheckBox)this.findCachedView(R.id.customer_balance_not_enough_warning_cb);
        // This box is the inverse of SettingsLoader.isUseTicketBox: it is checked when the flag is
        // false, and exit() negates it back.
        checkBox.setChecked(!SettingsLoader.isUseTicketBox);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 226 the blur on root_rl is cleared, resultCode and data are ignored,
        // and the base class is not called.
        if(requestCode == 226) {
            Blurry.delete((RelativeLayout)this.findCachedView(R.id.root_rl));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onTitleRightClick(View view) {
        Context context = (Context)this;
        // Blurs root_rl with radius 25 and sampling 2, fading in over 500 ms and computed off the
        // main thread. The blur stays on root_rl until onActivityResult deletes it for request
        // 226.
        Blurry.with(context).radius(25).sampling(2).animate(500).async().onto((RelativeLayout)this.findCachedView(R.id.root_rl));
        ActivityLauncher.openCheckoutGuide(context);
    }

    protected void exit() {
        // Each box is copied into its SettingsLoader flag first, because the SettingsStore calls
        // below read the flags, not the boxes.
        CheckBox checkBox = (CheckBox)this.findCachedView(R.id.print_receipt_cb);
        SettingsLoader.isUseScanner = checkBox.isChecked();
        checkBox = (CheckBox)this.findCachedView(R.id.print_receipt_qrcode_cb);
        SettingsLoader.isShowPrepay = checkBox.isChecked();
        checkBox = (CheckBox)this.findCachedView(R.id.guider_cb);
        SettingsLoader.isShowBalance = checkBox.isChecked();
        checkBox = (CheckBox)this.findCachedView(R.id.guider_notice_cb);
        SettingsLoader.isDeviceCheck = checkBox.isChecked();
        checkBox = (CheckBox)this.findCachedView(R.id.remark_cb);
        SettingsLoader.isWeightLabel = checkBox.isChecked();
        checkBox = (CheckBox)this.findCachedView(R.id.alipay_with_wxpay_cb);
        SettingsLoader.isQueueEnabled = checkBox.isChecked();
        checkBox = (CheckBox)this.findCachedView(R.id.customer_balance_not_enough_warning_cb);
        SettingsLoader.isUseTicketBox = !checkBox.isChecked();
        SettingsStore.setUseScanner(SettingsLoader.isUseScanner);
        SettingsStore.setShowPrepay(SettingsLoader.isShowPrepay);
        SettingsStore.saveShowBalance(SettingsLoader.isShowBalance);
        SettingsStore.setDeviceCheck(SettingsLoader.isDeviceCheck);
        SettingsStore.setWeightLabel(SettingsLoader.isWeightLabel);
        // isShowLogo has no box on this screen, so its current in-memory value is saved unchanged.
        SettingsStore.saveShowLogo(SettingsLoader.isShowLogo);
        SettingsStore.setQueueEnabled(SettingsLoader.isQueueEnabled);
        SettingsStore.setUseTicketBox(SettingsLoader.isUseTicketBox);
    }

    // looks up views by id once and caches them
    public View findCachedView(int id) {
        // Created lazily. A null findViewById result is stored but treated as a miss, so that id
        // is looked up again next time.
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(Integer.valueOf(id));
        View view = cached;
        if(cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
