/*
 * Shows the take-out order settings, loading each checkbox from SettingsStore on creation and
 * writing them all back on destruction. One master box and four animated sub-boxes (receive, KDS,
 * delivery, checkout) are kept in step by onClick and updateAutoCheckbox: the master sets every
 * sub-box, and the sub-boxes decide the master. On save, the polling box starts or stops
 * TakeOutPollingService, and the master box restarts or stops TakeOutPollingManager.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.takeout.TakeOutPollingManager;
import cn.valririo.www.service.TakeOutPollingService;
import cn.refactor.library.SmoothCheckBox;

/**
 * 类描述：外卖服务器单据操作设置界面
 */
public class TakeOutSettingActivity extends BaseActivity {
    /**
     * Master switch for the four automatic steps; updateAutoCheckbox makes its state follow the
     * sub-boxes.
     */
    @Bind(R.id.setting_auto_cb)
    CheckBox settingAntuCb;

    @Bind(R.id.receive_checkbox)
    SmoothCheckBox receiveCb;

    @Bind(R.id.kds_checkbox)
    SmoothCheckBox kdsCb;

    @Bind(R.id.delivery_checkbox)
    SmoothCheckBox deliveryCb;

    @Bind(R.id.checkout_checkbox)
    SmoothCheckBox checkoutCb;

    @Bind(R.id.takeout_setting_cb)
    CheckBox takeoutSettingCb;

    @Bind(R.id.order_prompt_cb)
    CheckBox orderPromptCb;

    @Bind(R.id.print_receipt_cb)
    CheckBox printReceiptCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout_setting);
        ButterKnife.bind(this);

        loadSettings();
    }

    private void loadSettings() {
        settingAntuCb.setChecked(SettingsStore.isTakeOutAuto());
        // Passing false sets the SmoothCheckBox state without its check animation.
        receiveCb.setChecked(SettingsStore.isTakeOutAutoReceive(), false);
        kdsCb.setChecked(SettingsStore.isTakeOutAutoKds(), false);
        deliveryCb.setChecked(SettingsStore.isTakeOutAutoDelivery(), false);
        checkoutCb.setChecked(SettingsStore.isTakeOutAutoCheckout(), false);
        takeoutSettingCb.setChecked(SettingsStore.isTakeOutPolling());
        orderPromptCb.setChecked(SettingsStore.isTakeOutOrderPrompt());
        printReceiptCb.setChecked(SettingsStore.isTakeOutPrintReceipt());
    }

    /**
     * The four SmoothCheckBoxes are flipped here with animation. setting_auto_cb is a plain
     * CheckBox that has already toggled when the click arrives, so its new state is what gets
     * read.
     */
    @OnClick({R.id.receive_checkbox, R.id.kds_checkbox, R.id.delivery_checkbox, R.id.checkout_checkbox, R.id.setting_auto_cb, R.id.takeout_setting_cb})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.receive_checkbox:
                receiveCb.setChecked(!receiveCb.isChecked(), true);
                updateAutoCheckbox();
                break;
            case R.id.kds_checkbox:
                kdsCb.setChecked(!kdsCb.isChecked(), true);
                updateAutoCheckbox();
                break;
            case R.id.delivery_checkbox:
                deliveryCb.setChecked(!deliveryCb.isChecked(), true);
                updateAutoCheckbox();
                break;
            case R.id.checkout_checkbox:
                checkoutCb.setChecked(!checkoutCb.isChecked(), true);
                updateAutoCheckbox();
                break;
            case R.id.setting_auto_cb:
                // Turning the master on or off sets all four sub-boxes to match, replacing any mix
                // chosen before.
                boolean checked = settingAntuCb.isChecked();
                if (!checked) {
                    receiveCb.setChecked(false, true);
                    kdsCb.setChecked(false, true);
                    deliveryCb.setChecked(false, true);
                    checkoutCb.setChecked(false, true);
                } else {
                    receiveCb.setChecked(true, true);
                    kdsCb.setChecked(true, true);
                    deliveryCb.setChecked(true, true);
                    checkoutCb.setChecked(true, true);
                }
                break;
        }
    }

    private void updateAutoCheckbox() {
        // Keeps the master checked exactly when at least one sub-box is checked. With all four off
        // it is cleared, and then turning on kds alone checks it again. The second test always
        // holds whenever the first one fails.
        if (!receiveCb.isChecked() && !kdsCb.isChecked() && !deliveryCb.isChecked() && !checkoutCb.isChecked()) {
            settingAntuCb.setChecked(false);
        } else if (receiveCb.isChecked() || kdsCb.isChecked() || deliveryCb.isChecked() || checkoutCb.isChecked()) {
            if (!settingAntuCb.isChecked()) {
                settingAntuCb.setChecked(true);
            }
        }
    }

    /**
     * Called only from onDestroy, so changes reach SettingsStore when the screen closes, not as
     * boxes are clicked.
     */
    private void saveSettings() {
        SettingsStore.setTakeOutAuto(settingAntuCb.isChecked());
        SettingsStore.setTakeOutAutoReceive(receiveCb.isChecked());
        SettingsStore.setTakeOutAutoKds(kdsCb.isChecked());
        SettingsStore.setTakeOutAutoDelivery(deliveryCb.isChecked());
        SettingsStore.setTakeOutAutoCheckout(checkoutCb.isChecked());
        SettingsStore.setTakeOutPolling(takeoutSettingCb.isChecked());
        // The polling box starts or stops TakeOutPollingService right after its value is stored.
        if (takeoutSettingCb.isChecked()) {
            TakeOutPollingService.startService(this);
        } else {
            TakeOutPollingService.stopService(this);
        }
        SettingsStore.setTakeOutOrderPrompt(orderPromptCb.isChecked());
        // The manager is stopped before it starts, so a running one restarts after the
        // automatic-step settings have been stored. With the master off it is only stopped.
        if (settingAntuCb.isChecked()) {
            TakeOutPollingManager.getInstance().stop();
            TakeOutPollingManager.getInstance().start();
        } else {
            TakeOutPollingManager.getInstance().stop();
        }
        SettingsStore.setTakeOutPrintReceipt(printReceiptCb.isChecked());
    }

    @Override
    protected void onDestroy() {
        // Saving comes before super.onDestroy, so the settings are written while the activity is
        // still intact.
        saveSettings();
        super.onDestroy();
    }
}
