/*
 * Shows and edits general settings: several checkboxes and three list choices read from
 * SettingsStore. Edits stay in fields and views until exit writes them all back. onCreate binds
 * the views and hides the card row when it is unsupported. It then runs loadOptions to fill the
 * option arrays and indexes before refreshViews displays them, and that order matters because
 * refreshViews indexes those arrays. Each list row opens ValueSelectActivity and records in
 * pendingSelection which row asked, and onActivityResult stores the returned index for that row.
 * The payment row instead sends a message or opens the payment config, depending on the app
 * version.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

import me.grantland.widget.AutofitTextView;

public class GeneralActivity extends SettingBaseActivity {

    @Bind(R.id.right_iv)
    ImageView rightIv;
    /**
     * These tags are stored in pendingSelection. As final ints with constant values, they can
     * serve as switch case labels in onActivityResult.
     */
    public final int NOTIFY_INTERVAL_TARGET = 1;
    public final int CHECK_MODE_TARGET = 2;
    public final int CURRENCY_SYMBOL_TARGET = 3;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.use_receipt_remarks_cb)
    CheckBox useReceiptRemarksCb;
    @Bind(R.id.customer_use_m1_card_cb)
    CheckBox customerUseM1CardCb;
    @Bind(R.id.customer_use_m1_card_ll)
    LinearLayout customerUseM1CardLl;
    @Bind(R.id.payment_tv)
    TextView paymentTv;
    @Bind(R.id.payment_ll)
    LinearLayout paymentLl;
    @Bind(R.id.notify_interval_tv)
    TextView notifyIntervalTv;
    @Bind(R.id.check_mode_ll)
    LinearLayout checkModeLl;
    @Bind(R.id.check_mode_tv)
    TextView checkModeTv;
    @Bind(R.id.combine_cb)
    CheckBox combineCb;
    @Bind(R.id.guider_notice_cb)
    CheckBox guiderNoticeCb;
    @Bind(R.id.currency_symbol_tv)
    TextView currencySymbolTv;
    /**
     * Read once when the instance is built, before onCreate, and used only to set the initial
     * checkbox states. exit saves the checkboxes, not these fields.
     */
    private boolean useReceiptRemarks = SettingsStore.isUseReceiptRemarks();
    private boolean customerUseM1Card = SettingsStore.getCustomerUseM1Card();
    private boolean guiderNotice = SettingsLoader.isDeviceCheck;

    private String[] notifyIntervals, checkModes, currencySymbols;

    private int notifyIntervalIndex, checkModeIndex, currencySymbolIndex;
    /**
     * Being static, this value is shared by every instance of the activity and is reloaded in
     * loadOptions.
     */
    private static boolean combineEnabled;
    /**
     * Holds which list row the pending selector was opened for. All three rows share one result
     * path, so onActivityResult relies on this to know which index to update.
     */
    private int pendingSelection = NOTIFY_INTERVAL_TARGET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_general);
        ButterKnife.bind(this);

        titleTv.setText(R.string.menu_gen);

        // The row is only hidden, not unbound, so exit still saves its checkbox state.
        if (!SettingsStore.supportM1Card()) {
            customerUseM1CardLl.setVisibility(View.GONE);
        }

        loadOptions();
        refreshViews();
    }

    private void loadOptions() {

        notifyIntervals = getResources().getStringArray(R.array.notify_interval_times);
        notifyIntervalIndex = SettingsStore.getNotifyIntervalIndex();

        checkModes = getResources().getStringArray(R.array.check_modes);
        checkModeIndex = SettingsStore.getCheckMode();
        combineEnabled = SettingsStore.isCombineEnabled();
        currencySymbols = getResources().getStringArray(R.array.currency_symbol);
        currencySymbolIndex = SettingsStore.getCurrencySymbolIndex();
    }

    /**
     * Each stored index must lie inside its array, or the indexing here throws. For example, a
     * saved check mode of 2 needs at least three check_modes entries.
     */
    private void refreshViews() {
        useReceiptRemarksCb.setChecked(useReceiptRemarks);
        customerUseM1CardCb.setChecked(customerUseM1Card);
        guiderNoticeCb.setChecked(guiderNotice);

        notifyIntervalTv.setText(notifyIntervals[notifyIntervalIndex]);
        checkModeTv.setText(checkModes[checkModeIndex]);

        combineCb.setChecked(combineEnabled);

        currencySymbolTv.setText(currencySymbols[currencySymbolIndex]);
    }

    @Override
    protected void exit() {
        // Checkbox values come from the views, so toggles made on screen are saved. List indexes
        // come from the fields updated in onActivityResult. The guider checkbox is first shown
        // from SettingsLoader.isDeviceCheck and is saved with setDeviceCheck.
        SettingsStore.setUseReceiptRemarks(useReceiptRemarksCb.isChecked());
        SettingsStore.setCustomerUseM1Card(customerUseM1CardCb.isChecked());
        SettingsStore.setNotifyIntervalIndex(notifyIntervalIndex);
        SettingsStore.setCheckMode(checkModeIndex);
        SettingsStore.setCombineEnabled(combineCb.isChecked());

        SettingsStore.setDeviceCheck(guiderNoticeCb.isChecked());
        SettingsStore.setCurrencySymbolIndex(currencySymbolIndex);


        // The base exit runs only after every setting is written.
        super.exit();
    }

    @OnClick({R.id.notify_interval_ll, R.id.check_mode_ll, R.id.currency_symbol_ll, R.id.payment_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notify_interval_ll:
                pendingSelection = NOTIFY_INTERVAL_TARGET;
                // The title, the options and the current index go to the selector.
                // pendingSelection is set first so that the result is routed back to this row.
                ActivityLauncher.startForResult82(this, ValueSelectActivity.createIntent(this, getResources().getString(R.string.notify_interval), notifyIntervals, notifyIntervalIndex));
                break;
            case R.id.check_mode_ll:
                pendingSelection = CHECK_MODE_TARGET;
                ActivityLauncher.startForResult82(this, ValueSelectActivity.createIntent(this, getString(R.string.check_mode), checkModes, checkModeIndex));
                break;
            case R.id.currency_symbol_ll:
                pendingSelection = CURRENCY_SYMBOL_TARGET;
                ActivityLauncher.startForResult82(this, ValueSelectActivity.createIntent(this, getResources().getString(R.string.currency_symbol), currencySymbols, currencySymbolIndex));
                break;
            case R.id.payment_ll:
                // A comparison result of zero or more, which includes an equal version, sends the
                // payment setting message. A lower version opens the payment config screen
                // instead.
                if (StringUtils.compareVersion(KeyboardUtil.getVersionName(), "1.4.7.2") >= 0) {
                    sendMessage(getString(R.string.payment_setting));
                } else {
                    ActivityLauncher.openPaymentConfig(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 82 and non-null data is applied. A cancelled
        // selector leaves the index and the text unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 82 && data != null) {
            switch (pendingSelection) {
                case CHECK_MODE_TARGET:
                    // A missing defaultPosition extra keeps the current index. Picking the third
                    // entry returns 2, so checkModeTv shows checkModes[2] and exit later saves 2.
                    checkModeIndex = data.getIntExtra("defaultPosition", checkModeIndex);
                    checkModeTv.setText(checkModes[checkModeIndex]);
                    break;
                case NOTIFY_INTERVAL_TARGET:
                    notifyIntervalIndex = data.getIntExtra("defaultPosition", notifyIntervalIndex);
                    notifyIntervalTv.setText(notifyIntervals[notifyIntervalIndex]);
                    break;
                case CURRENCY_SYMBOL_TARGET:
                    currencySymbolIndex = data.getIntExtra("defaultPosition", currencySymbolIndex);
                    currencySymbolTv.setText(currencySymbols[currencySymbolIndex]);
                    break;
                default:
                    break;
            }
        }
    }
}
