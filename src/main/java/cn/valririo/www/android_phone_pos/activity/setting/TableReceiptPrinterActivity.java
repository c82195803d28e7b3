/*
 * Screen for the table printer settings: whether tables share the receipt printer, the printer IP,
 * the print count and the 58mm paper flag. Stored values are read from SettingsStore when the
 * activity is constructed, shown by initViews, and updated from the IP-input and value-selector
 * results in onActivityResult. The IP and print count are saved as soon as a result returns. The
 * paper flag and use type are saved only in exit, which also mirrors them into SettingsLoader's
 * static fields.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.KeyboardUtil;

import me.grantland.widget.AutofitTextView;

/**
 * "餐桌打印机设置" 界面
 */

public class TableReceiptPrinterActivity extends SettingBaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.table_use_receipt_printer_cb)
    CheckBox tableUseReceiptPrinterCb;
    @Bind(R.id.need_table_cnt_ll)
    LinearLayout needTableCntLl;
    @Bind(R.id.receipt_ip_tv)
    TextView receiptIpTv;
    @Bind(R.id.table_ip_ll)
    LinearLayout tableIpLl;
    @Bind(R.id.w58_cb)
    CheckBox w58Cb;
    @Bind(R.id.width_et)
    EditText widthEt;
    @Bind(R.id.heigh_et)
    EditText heighEt;
    @Bind(R.id.usb_state_tv)
    TextView usbStateTv;
    @Bind(R.id.usb_arrow)
    ImageView usbArrow;
    @Bind(R.id.usb_printer_ll)
    LinearLayout usbPrinterLl;
    @Bind(R.id.usb_printer_dv)
    View usbPrinterDv;
    @Bind(R.id.print_cnt_tv)
    TextView printCntTv;
    @Bind(R.id.print_cnt_ll)
    LinearLayout printCntLl;
    @Bind(R.id.w58_ll)
    LinearLayout w58Ll;


    /**
     * Field initializers run at construction, before onCreate, so these hold the stored values as
     * they were when the screen opened.
     */
    private String receiptIp = SettingsStore.getTableReceiptIp();
    private int printTimes = SettingsStore.getTablePrintTimes();

    /**
     * Kept so that unchecking the receipt-printer box can restore the user's own 58mm choice.
     */
    private boolean tableW58 = SettingsStore.isW58Table();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_table_printer);
        ButterKnife.bind(this);
        titleTv.setText(R.string.kitchen_print_table);
        // A missing or empty stored IP is replaced with KeyboardUtil's default for display only;
        // it is not saved here.
        if (receiptIp == null || receiptIp.equals("")) {
            receiptIp = KeyboardUtil.getDefaultIp();
        }
        Logger.debug("xxx isTableW58 = " + tableW58);
        initViews();
    }

    @Override
    protected void exit() {
        // Reads the IP from the text view rather than from the receiptIp field; a valid IP was
        // already saved when it was picked, so only the paper flag and use type are written on
        // this path.
        String receiptIpStr = receiptIpTv.getText().toString();
        if (KeyboardUtil.isValidIp(receiptIpStr)) {
            SettingsStore.setTableW58(w58Cb.isChecked());
            SettingsLoader.isW58Table = w58Cb.isChecked();
            // Checked maps to use type 0 and unchecked to 1. initViews treats
            // SettingsLoader.tableUseType == 0 as checked.
            SettingsStore.setTableUseType(tableUseReceiptPrinterCb.isChecked() ? 0 : 1);
            SettingsLoader.tableUseType = tableUseReceiptPrinterCb.isChecked() ? 0 : 1;
            finish();
        } else if (!receiptIpStr.equals("")) {
            // A non-empty but invalid IP only sends the error message, and nothing is saved on
            // this path.
            sendCode(R.string.input_ip_error);
        } else {
            // An empty IP field is stored as it is, together with the other two settings.
            SettingsStore.setTableReceiptIp(receiptIpStr);
            SettingsStore.setTableW58(w58Cb.isChecked());
            SettingsLoader.isW58Table = w58Cb.isChecked();
            SettingsStore.setTableUseType(tableUseReceiptPrinterCb.isChecked() ? 0 : 1);
            SettingsLoader.tableUseType = tableUseReceiptPrinterCb.isChecked() ? 0 : 1;
            Logger.debug("2222 ManagerData.getTableUseType() = " + SettingsLoader.tableUseType);
            finish();
        }
    }

    protected void initViews() {
        receiptIpTv.setText(receiptIp);
        // printTimes is a zero-based list position, so position 0 is shown as 1 and position 2 as
        // 3.
        printCntTv.setText((printTimes + 1) + "");
        w58Cb.setChecked(tableW58);
        // The listener is attached before the initial setChecked at the end so that the stored
        // state drives which rows are enabled; CompoundButton calls it only when the checked state
        // actually changes.
        tableUseReceiptPrinterCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tableIpLl.setEnabled(false);
                    printCntLl.setEnabled(false);
                    w58Ll.setEnabled(false);
                    // While tables share the receipt printer, the 58mm box follows the receipt
                    // paper size and is locked.
                    w58Cb.setChecked(SettingsLoader.receiptPaperSize.equals("58mm"));
                    w58Cb.setEnabled(false);
                    w58Cb.setClickable(false);
                } else {
                    tableIpLl.setEnabled(true);
                    printCntLl.setEnabled(true);
                    w58Ll.setEnabled(true);
                    // Restores the value read at startup, not any earlier toggle the user made.
                    w58Cb.setChecked(tableW58);
                    w58Cb.setEnabled(true);
                    w58Cb.setClickable(true);
                }
            }
        });
        Logger.debug("ManagerData.getTableUseType() = " + SettingsLoader.tableUseType);
        tableUseReceiptPrinterCb.setChecked(SettingsLoader.tableUseType == 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65) {
            if (resultCode == RESULT_OK) {
                // Request 65 returns the chosen IP in the extra "ip". It is shown and saved at
                // once, before exit runs.
                receiptIp = data.getStringExtra("ip");
                receiptIpTv.setText(receiptIp);
                SettingsStore.setTableReceiptIp(receiptIp);
            }
        } else if (requestCode == 75) {
            if (resultCode == RESULT_OK) {
                // The selector returns the clicked index under "defaultPosition". For example,
                // index 1 is stored as 1, sets tableCount to 2 and displays 2.
                printTimes = data.getIntExtra("defaultPosition", 0);
                SettingsStore.setTablePrintTimes(printTimes);
                SettingsLoader.tableCount = SettingsStore.getTablePrintTimes() + 1;
                printCntTv.setText((printTimes + 1) + "");
            }
        }
    }

    @OnClick({R.id.table_ip_ll, R.id.print_cnt_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.table_ip_ll:
                // The IP currently displayed is passed in so the input screen can start from it.
                ActivityLauncher.openIpInput(this, 0L, receiptIpTv.getText().toString(), getString(R.string.kitchen_print_ipt), 0);
                break;
            case R.id.print_cnt_ll:
                // Opens the value selector with the saved position preselected.
                String[] times = getResources().getStringArray(R.array.receipt_print_times);
                ActivityLauncher.openSingleItemSelector(this, getString(R.string.table_print_time), times, printTimes);
                break;
        }
    }

}
