/*
 * Shows and edits order settings of the POS app: check boxes for table number, delivery type, the
 * mark-number popup on payment, receipt remarks, default mark numbers and the show-customer and
 * hang options, plus rows for start number, minimum and maximum mark number and bank. init copies
 * stored values from SettingsStore into private fields and the views. Row clicks open child
 * screens whose replies onActivityResult writes back into those fields and labels. Nothing is
 * saved on each change; saveSettings writes everything to SettingsStore when the activity stops.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;

import me.grantland.widget.AutofitTextView;

public class OrderSettingActivity extends SettingBaseActivity {
    /**
     * Bound fields are package-private so the binder can assign them; they are null before
     * onCreate binds them and after onDestroy unbinds them.
     */
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;

    @Bind(R.id.delivery_type_cb)
    CheckBox deliveryTypeCb;
    @Bind(R.id.table_no_cb)
    CheckBox tableNoCb;
    @Bind(R.id.use_default_markno_cb)
    CheckBox useDefaultMarknoCb;
    @Bind(R.id.start_num_tv)
    TextView startNumTv;
    @Bind(R.id.start_num_ll)
    LinearLayout startNumLl;
    @Bind(R.id.min_markno_ll)
    LinearLayout minMarkNoLl;
    @Bind(R.id.min_markno_tv)
    TextView minMarkNoTv;
    @Bind(R.id.max_markno_ll)
    LinearLayout maxMarkNoLl;
    @Bind(R.id.max_markno_tv)
    TextView maxMarkNoTv;
    @Bind(R.id.payment_need_markNo_pop_cb)
    CheckBox paymentNeedMarkNoPopCb;
    @Bind(R.id.use_receipt_remarks_cb)
    CheckBox useReceiptRemarksCb;
    @Bind(R.id.show_customer_set_cb)
    CheckBox showCustomerSetCb;
    @Bind(R.id.hang_markno_set_cb)
    CheckBox hangMarkNoSetCb;

    @Bind(R.id.hang_wait_ll)
    LinearLayout hang_wait_ll;
    @Bind(R.id.hang_wait_cb)
    CheckBox hang_wait_cb;

    @Bind(R.id.select_bank_ll)
    LinearLayout selectBankLl;
    @Bind(R.id.bank_tv)
    TextView bankTv;

    /**
     * bankIndex is a position in bankValues and must stay within it, since init and the result
     * handler both index the array directly.
     */
    private String[] bankValues;
    private int bankIndex;

    private String[] startNumbers;

    /**
     * The check-box booleans are refreshed from the views only when saving, while startNum,
     * minMarkNo, maxMarkNo and bankIndex change only through child-screen replies, because those
     * have no view to read back from.
     */
    private boolean tableNo;
    private boolean deliveryType;

    private boolean paymentNeedMarkNoPop;
    private boolean useReceiptRemarks;
    private boolean useDefaultMarkno;

    private String startNum;
    private int minMarkNo;
    private int maxMarkNo;

    private boolean showCustomerSet;
    private boolean hangMarkNoSet;

    private boolean initialized3 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, which looks views up in the inflated
        // layout; init then relies on the bound fields.
        setContentView(R.layout.activity_setting_orders);
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        initialized3 = true;

        startNumbers = getResources().getStringArray(R.array.start_numbers);
        titleTv.setText(R.string.menu_order_info);

        tableNo = SettingsStore.getTableNo();
        deliveryType = SettingsStore.isDeliveryType();
        paymentNeedMarkNoPop = SettingsStore.isPaymentNeedMarkNoPop();
        useReceiptRemarks = SettingsStore.isUseReceiptRemarks();
        useDefaultMarkno = SettingsStore.isUseDefaultMarkno();
        startNum = SettingsStore.getStartNumber();
        minMarkNo = SettingsStore.getMinMarkNo();
        maxMarkNo = SettingsStore.getMaxMarkNo();
        showCustomerSet = SettingsStore.isShowCustomerSet();
        hangMarkNoSet = SettingsStore.isHangMarkNoSet();

        // The listener is attached before restoring tableNo, so setChecked can enable or disable
        // the payment popup box; setChecked calls it only when the state changes, which is why
        // setEnabled is also called explicitly just below.
        tableNoCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isCheck) {
                if (isCheck) {
                    paymentNeedMarkNoPopCb.setEnabled(true);
                } else {
                    paymentNeedMarkNoPopCb.setEnabled(false);
                }
            }
        });

        tableNoCb.setChecked(tableNo);
        paymentNeedMarkNoPopCb.setEnabled(tableNo);
        deliveryTypeCb.setChecked(deliveryType);
        // The popup box's checked state is restored even while it is disabled, and saveSettings
        // reads isChecked regardless, so a stored true survives while table numbers are off.
        paymentNeedMarkNoPopCb.setChecked(paymentNeedMarkNoPop);
        useReceiptRemarksCb.setChecked(useReceiptRemarks);
        useDefaultMarknoCb.setChecked(useDefaultMarkno);

        if (!TextUtils.isEmpty(startNum)) {
            startNumTv.setText(startNum);
        } else {
            startNumTv.setText(R.string.not_use);
        }

        minMarkNoTv.setText(minMarkNo + "");
        maxMarkNoTv.setText(maxMarkNo + "");

        // The state was already restored above before this listener existed, and setChecked with
        // an unchanged value calls no listener, so the row visibility is also applied directly
        // below.
        useDefaultMarknoCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    minMarkNoLl.setVisibility(View.GONE);
                    maxMarkNoLl.setVisibility(View.GONE);
                } else {
                    minMarkNoLl.setVisibility(View.VISIBLE);
                    maxMarkNoLl.setVisibility(View.VISIBLE);
                }
            }
        });

        useDefaultMarknoCb.setChecked(useDefaultMarkno);

        if (useDefaultMarkno) {
            minMarkNoLl.setVisibility(View.GONE);
            maxMarkNoLl.setVisibility(View.GONE);
        } else {
            minMarkNoLl.setVisibility(View.VISIBLE);
            maxMarkNoLl.setVisibility(View.VISIBLE);
        }

        startNumLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reply carrying markno_start_num_value under request code 234 replaces
                // startNum; a null or empty value shows the not_use text.
                ActivityLauncher.openMarkStartNum(activeInstance, startNum);
            }
        });

        minMarkNoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.min_markno);
                // Both limit rows open MarkNoSettingActivity with the current minimum and maximum;
                // the last argument is true only for the minimum row. The reply is handled under
                // request code 83, where the markno_is_min flag decides which limit it updates.
                Intent i = MarkNoSettingActivity.createIntent(OrderSettingActivity.this, title, minMarkNo, maxMarkNo, true);
                ActivityLauncher.startForResult83(OrderSettingActivity.this, i);
            }
        });

        maxMarkNoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.max_markno);
                Intent i = MarkNoSettingActivity.createIntent(OrderSettingActivity.this, title, minMarkNo, maxMarkNo, false);
                ActivityLauncher.startForResult83(OrderSettingActivity.this, i);
            }
        });

        showCustomerSetCb.setChecked(showCustomerSet);
        hangMarkNoSetCb.setChecked(hangMarkNoSet);
        hang_wait_cb.setChecked(SettingsStore.isShowMemo());

        // The hang-wait row is shown only when SettingsLoader.scaleDeviceId is 1, but its check
        // box is saved in every case.
        if (SettingsLoader.scaleDeviceId == 1) {
            hang_wait_ll.setVisibility(View.VISIBLE);
        } else {
            hang_wait_ll.setVisibility(View.GONE);
        }

        bankValues = getResources().getStringArray(R.array.bank_values);
        bankIndex = SettingsStore.getBankIndex();
        // A stored bank index outside bankValues throws ArrayIndexOutOfBoundsException here and
        // stops the rest of init.
        bankTv.setText(bankValues[bankIndex]);

        // Only for this company value does the row become visible and clickable; otherwise it
        // keeps the layout's visibility and has no click listener, yet bankIndex is still saved.
        if (SettingsLoader.company.equals("kybiopos")) {
            selectBankLl.setVisibility(View.VISIBLE);

            selectBankLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = ValueSelectActivity.createIntent(OrderSettingActivity.this, "Select Bank", bankValues, bankIndex);
                    ActivityLauncher.startForResult82(OrderSettingActivity.this, i);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any reply with data updates the fields, while a null
        // Intent leaves them unchanged; the changes stay in memory until saveSettings runs.
        if (data != null) {
            if (requestCode == 234) {
                startNum = data.getStringExtra("markno_start_num_value");
                if (!TextUtils.isEmpty(startNum)) {
                    startNumTv.setText(startNum);
                } else {
                    startNumTv.setText(R.string.not_use);
                }
            } else if (requestCode == 83) {
                boolean isMin = data.getBooleanExtra("markno_is_min", false);
                if (isMin) {
                    // A missing extra sets the minimum to 1, or the maximum to 9999; the other
                    // limit keeps its value.
                    minMarkNo = data.getIntExtra("result_markno", 1);
                    minMarkNoTv.setText(minMarkNo + "");
                } else {
                    maxMarkNo = data.getIntExtra("result_markno", 9999);
                    maxMarkNoTv.setText(maxMarkNo + "");
                }

                Logger.info("dev", "minMarkNo == " + minMarkNo);
                Logger.info("dev", "maxMarkNo == " + maxMarkNo);
            } else if (requestCode == 82) {
                bankIndex = data.getIntExtra("defaultPosition", bankIndex);
                bankTv.setText(bankValues[bankIndex]);
            }
        }
    }

    private void saveSettings() {
        // Nothing to persist until init() has loaded the current values
        if (!initialized3) {
            return;
        }

        tableNo = tableNoCb.isChecked();
        deliveryType = deliveryTypeCb.isChecked();
        paymentNeedMarkNoPop = paymentNeedMarkNoPopCb.isChecked();
        useReceiptRemarks = useReceiptRemarksCb.isChecked();
        useDefaultMarkno = useDefaultMarknoCb.isChecked();
        showCustomerSet = showCustomerSetCb.isChecked();
        hangMarkNoSet = hangMarkNoSetCb.isChecked();

        SettingsStore.setTableNo(tableNo);
        SettingsStore.setDeliveryType(deliveryType);
        SettingsStore.setUseDefaultMarkno(useDefaultMarkno);
        SettingsStore.setPaymentNeedMarkNoPop(paymentNeedMarkNoPop);
        SettingsStore.setUseReceiptRemarks(useReceiptRemarks);
        SettingsStore.setStartNumber(startNum);
        SettingsStore.setShowCustomerSet(showCustomerSet);
        SettingsStore.setHangMarkNoSet(hangMarkNoSet);

        // The minimum is written, and copied into RamStatic.minMarkNo, only when it differs from
        // the stored value, while the maximum and the other settings are written on every save.
        if (SettingsStore.getMinMarkNo() != minMarkNo) {
            SettingsStore.setMinMarkNo(minMarkNo);
            RamStatic.minMarkNo = minMarkNo;
            Logger.info("dev", "change min mark no!!!!");
        }

        SettingsStore.setMaxMarkNo(maxMarkNo);
        SettingsStore.setHangWait(hang_wait_cb.isChecked());

        SettingsStore.setBankIndex(bankIndex);
    }

    @Override
    protected void onStop() {
        // Saving runs before super.onStop on every stop, including when the activity only moves to
        // the background.
        saveSettings();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
