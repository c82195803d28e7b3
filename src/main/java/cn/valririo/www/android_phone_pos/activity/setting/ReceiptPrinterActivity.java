/*
 * Settings screen for the receipt printer that shows and edits the network printer address, the
 * copy count, the ticket template and the logo option, and reports Bluetooth and USB printer
 * status. Stored values are read from SettingsStore into fields when the object is built and drawn
 * by refreshViews in onCreate. Status text is recomputed in onResume each time the screen comes
 * back to the front. Rows open other screens through onClick, and their answers return through
 * onActivityResult, which saves each choice at once. On leaving, canExit rejects a malformed
 * address, and exit writes the remaining settings and copies them into SettingsLoader.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.setting.usb_printer.UsbPrinterAddActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.grantland.widget.AutofitTextView;

/**
 * POS 打印机设置界面（蓝牙/网口/USB）
 */
public class ReceiptPrinterActivity extends SettingBaseActivity {

    @Bind(R.id.receipt_ip_tv)
    TextView receiptIpTv;
    @Bind(R.id.state_tv)
    TextView stateTv;
    @Bind(R.id.bluetooth_printer_ll)
    LinearLayout bluetoothPrinterLl;
    @Bind(R.id.usb_state_tv)
    TextView usbStateTv;
    @Bind(R.id.usb_printer_ll)
    LinearLayout usbPrinterLl;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.receipt_ip_ll)
    LinearLayout receiptIpLl;
    @Bind(R.id.usb_arrow)
    ImageView usbArrow;
    @Bind(R.id.print_cnt_tv)
    TextView printCntTv;
    @Bind(R.id.print_cnt_ll)
    LinearLayout printCntLl;
    @Bind(R.id.logo_cb)
    CheckBox printLogoCb;
    @Bind(R.id.ticket_template_tv)
    TextView ticketTemplateTv;
    @Bind(R.id.ticket_template_ll)
    LinearLayout ticketTemplateLl;
    @Bind(R.id.pin_print_ll)
    LinearLayout pinPrintLl;

    /**
     * These initializers run when the activity object is constructed, before onCreate, so they
     * hold the stored values as they were when the screen opened.
     */
    private String receiptIp = SettingsStore.getReceiptIp();
    private String savedPrinterName = SettingsStore.getPrinterName();
    private BluetoothAdapter bluetoothAdapter;
    private String[] printTimeOptions;
    /**
     * Zero-based index into the copy options. The copy count shown and used is index plus one, so
     * index 0 means 1 copy.
     */
    private int printTimesIndex = SettingsStore.getReceiptPrintTimes();
    private String ticketTemplate = SettingsStore.getReceiptPaperSize();
    String[] ticketTemplateOptions;
    /**
     * Holds the device's own address up to and including the last dot. canExit treats an address
     * equal to it as not entered.
     */
    private String defaultIpPrefix = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_printer);
        ButterKnife.bind(this);

        titleTv.setText(R.string.menu_receipt_printer);

        printTimeOptions = getResources().getStringArray(R.array.receipt_print_times);

        String ip = KeyboardUtil.getLocalIp();
        if (!StringUtils.isNullOrEmpty(ip)) {
            int index = ip.lastIndexOf(".") + 1;
            defaultIpPrefix = ip.substring(0, index);
        } else {
            // With no local address, the prefix falls back to the default_input_ip string
            // resource.
            defaultIpPrefix = getString(R.string.default_input_ip);
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // An empty stored address is replaced by a default for display only. No code here saves
        // that default, so it is stored only if it comes back from the IP input screen.
        if (receiptIp == null || receiptIp.equals("")) {
            receiptIp = KeyboardUtil.getDefaultIp();
        }
        refreshViews();
    }

    @Override
    protected void exit() {
        // The stored address is cleared only when the field is blank. A non-blank address is saved
        // when it returns in onActivityResult, not here.
        if (StringUtils.isNullOrEmpty(receiptIpTv.getText().toString())) {
            SettingsStore.saveReceiptIp("");
        }

        // Printer type 1 is written on every exit, whatever connection the user set up.
        SettingsStore.saveReceiptPrinterType(1);

        // 保存logo打印
        SettingsStore.saveUseCustomerDisplay(printLogoCb.isChecked());

        // 保存小票模版
        SettingsStore.saveTicketTemplate(ticketTemplate);

        // 配置数据
        SettingsLoader.receiptCopies = SettingsStore.getReceiptPrintTimes() + 1;
        // The copy count comes from the saved index plus one; for example, index 2 gives 3 copies.
        // The paper size and logo flag come from the screen state just saved above.
        SettingsLoader.receiptPaperSize = ticketTemplate;
        SettingsLoader.isCustomerDisplay = printLogoCb.isChecked();

        finish();
    }

    protected void refreshViews() {
        // A blank address leaves the text view as it is, and exit later checks that text for
        // blank.
        if (!StringUtils.isNullOrEmpty(receiptIp)) {
            receiptIpTv.setText(receiptIp);
        }

        // The option list depends on RamStatic.useTicketTemp. onActivityResult indexes into this
        // array, so it must be loaded before any template choice comes back.
        ticketTemplateOptions = getResources().getStringArray(RamStatic.useTicketTemp() ? R.array.ticket_temp : R.array.ticket_temp2);
        ticketTemplateTv.setText(ticketTemplate);

        // The pin print row shows only while the pin template is selected. onActivityResult
        // repeats this check after a template change.
        pinPrintLl.setVisibility(getString(R.string.ticket_temp_pin).equals(ticketTemplate) ? View.VISIBLE : View.GONE);

        // Shows index plus one; for example, stored index 0 displays 1.
        printCntTv.setText("" + (printTimesIndex + 1));

        // The checkbox shows the stored flag, not any unsaved state.
        printLogoCb.setChecked(SettingsStore.isCustomerDisplay());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String title;
        switch (requestCode) {
            case 65: // IP 输入结果
                if (resultCode == Activity.RESULT_OK) {
                    // The returned address is saved immediately, so it is kept even if the user
                    // leaves without going through exit.
                    receiptIp = data.getStringExtra("ip");
                    SettingsStore.saveReceiptIp(receiptIp);
                    receiptIpTv.setText(receiptIp);
                }
                break;
            case 75: // 选项选择结果
                if (resultCode == Activity.RESULT_OK) {
                    title = data.getStringExtra("title");
                    // Both selector results share request code 75. The title extra is compared
                    // with the same strings onClick passes when opening the selector, which tells
                    // which setting came back.
                    if (title != null && getString(R.string.receipt_print_time).equals(title)) {
                        // A missing position extra becomes 0, which means one copy.
                        printTimesIndex = data.getIntExtra("defaultPosition", 0);
                        SettingsStore.saveReceiptPrintTimes(printTimesIndex);
                        printCntTv.setText("" + (printTimesIndex + 1));
                    } else if (title != null && getString(R.string.use_ticket_template).equals(title)) {
                        int position = data.getIntExtra("defaultPosition", 0);
                        // The position is used directly as an index into the array loaded in
                        // refreshViews.
                        ticketTemplate = ticketTemplateOptions[position];
                        SettingsStore.saveTicketTemplate(ticketTemplate);
                        ticketTemplateTv.setText(ticketTemplate);

                        pinPrintLl.setVisibility(getString(R.string.ticket_temp_pin).equals(ticketTemplate) ? View.VISIBLE : View.GONE);
                    }
                }
                break;
            case 9054:
                if (resultCode == Activity.RESULT_OK) {
                    // 等待蓝牙开启
                    bluetoothEnableTask = new BluetoothEnableTask();
                    bluetoothEnableTask.execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // ---------------------初始化连接页信息---------------------------------
        if (bluetoothAdapter != null) {
            // Order of checks: no adapter shows unsupported, adapter off shows closed, and no
            // saved address shows not connected. Otherwise the text depends on the saved enable
            // flag and on whether a printer object is held in RamStatic.
            if (bluetoothAdapter.isEnabled()) {
                String address = SettingsStore.getBluetoothPrinterAddress();
                // 如果当前没有已选择的蓝牙设备的话
                if (address.equals("")) {
                    stateTv.setText(R.string.printer_not_connected);
                    // The enable flag is reset to false whenever no device is selected, Bluetooth
                    // is off, or the flag was already off.
                    SettingsStore.saveBtEnable(false);
                } else {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    if (device != null) {
                        if (SettingsStore.getBtEnable()) {
                            if (RamStatic.bluetoothPrinter != null) {
                                // Connected needs both the saved flag and a printer object in
                                // RamStatic.bluetoothPrinter. With the flag alone, the
                                // disconnected text is shown.
                                stateTv.setText(getString(R.string.connected_str) + device.getName() + getString(R.string.printer));
                            } else {
                                stateTv.setText(getString(R.string.disconnected_str) + device.getName() + getString(R.string.printer));
                            }
                        } else {
                            stateTv.setText(getString(R.string.has_colsed_str) + device.getName() + getString(R.string.printer));
                            SettingsStore.saveBtEnable(false);
                        }
                    }

                }
            } else {
                stateTv.setText(R.string.bluetooth_is_closed);
                SettingsStore.saveBtEnable(false);
            }
        } else {
            stateTv.setText(R.string.bluetooth_is_nonsupport);
        }
        // USB status: with no saved printer it shows not connected. Otherwise the attached devices
        // are scanned for an exact match first and then for devices of the same type.
        SdkUsbInfo sdkUsbInfo = SettingsStore.getUsbPrinterInfo();
        if (sdkUsbInfo != null) {
            UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> map = manager.getDeviceList();
            Set<String> set = map.keySet();
            // An empty device list means the saved printer is unplugged.
            if (set.size() == 0) {
                //已经断开
                usbStateTv.setText("打印机已经断开");
            } else {
                UsbDevice usb;
                List<UsbDevice> sameType = new ArrayList<>();
                for (String key : set) {
                    usb = map.get(key);
                    if (sdkUsbInfo.isSameDevice(usb)) {
                        //表示是同一个设备
                        usbStateTv.setText("已连接");
                        // Setting the list to null marks an exact match, so the same-type checks
                        // below are skipped.
                        sameType = null;
                        break;
                    } else if (sdkUsbInfo.isSameType(usb)) {
                        sameType.add(usb);
                    }
                }
                // A single device of the same type counts as connected, and several are ambiguous,
                // so the user must re-add. With zero, the printer is shown as disconnected.
                if (sameType != null) {
                    if (sameType.size() == 1) {
                        //只有一个可用
                        usbStateTv.setText("已连接");
                    } else if (sameType.size() > 1) {
                        //请重新添加USB 打印机
                        usbStateTv.setText("请重新添加USB打印机");
                    } else {
                        //已经断开
                        usbStateTv.setText("打印机已经断开");
                    }
                }
            }
        } else {
            usbStateTv.setText("未连接");
        }
        // ---------------------初始化连接页信息结束---------------------------------
        super.onResume();
    }

    /**
     * One handler serves six rows and switches on the clicked view's id. The ViewBinder sends each
     * row's click here.
     */
    @OnClick({R.id.receipt_ip_ll, R.id.bluetooth_printer_ll, R.id.usb_printer_ll, R.id.print_cnt_ll, R.id.pin_print_ll, R.id.ticket_template_ll})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.receipt_ip_ll:
                // The text currently on screen, not the stored field, is passed as the starting
                // value.
                ActivityLauncher.openIpInput(this, 0L, receiptIpTv.getText().toString(), getString(R.string.wifi_printer), 0);
                break;
            case R.id.bluetooth_printer_ll: // 蓝牙界面点击事件
                if (bluetoothAdapter != null) {
                    // 查找蓝牙的intent
                    intent = new Intent(activeInstance, BluetoothFinderActivity.class);
                    intent.putExtra("bluetooth_Device_Enum", BluetoothDeviceEnum.POS_PRINTER);
                    // Request code 9055 is also used by BluetoothEnableTask when it opens the same
                    // finder screen.
                    startActivityForResult(intent, 9055);
                } else {
                    sendCode(R.string.bluetooth_is_nonsupport);
                }
                break;
            case R.id.usb_printer_ll: //USB打印机
                intent = new Intent(activeInstance, UsbPrinterAddActivity.class);
                ActivityLauncher.startPlainIntentAlt(activeInstance, intent);
                break;
            case R.id.print_cnt_ll: // 打印份数
                String[] printTimes = getResources().getStringArray(R.array.receipt_print_times);
                ActivityLauncher.openSingleItemSelector(this, getString(R.string.receipt_print_time), printTimes, printTimesIndex);
                break;
            case R.id.ticket_template_ll:
                // Picks the index of the current template: the last match if it is listed twice,
                // or 0 when it is not found.
                int selectedIndex = 0;
                for (int i = 0; i < ticketTemplateOptions.length; i++) {
                    if (ticketTemplate.equals(ticketTemplateOptions[i])) {
                        selectedIndex = i;
                    }
                }
                ActivityLauncher.openSingleItemSelector(this, getString(R.string.use_ticket_template), ticketTemplateOptions, selectedIndex);
                break;
            case R.id.pin_print_ll:
                ActivityLauncher.openPinPrintSetting(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean canExit() {
        // Blank input and the bare prefix both pass, so the user can leave without entering an
        // address. Any other text must pass KeyboardUtil.isValidIp, or the screen stays open with
        // an error.
        String ip = receiptIpTv.getText().toString();
        if (!StringUtils.isNullOrEmpty(ip)
                && !ip.equals(defaultIpPrefix)
                && !KeyboardUtil.isValidIp(ip)) {
            sendCode(R.string.input_ip_error);
            return false;
        }

        return true;
    }

    private BluetoothEnableTask bluetoothEnableTask;

    private class BluetoothEnableTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Polls every 500 ms on a background thread while the adapter reports turning on, and
            // returns as soon as the state is anything else.
            while (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt is printed and the loop keeps polling.
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the wait starts, so the loading indicator covers the
            // whole polling period.
            showLoadingLogged("开启蓝牙中");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // States other than on or off, such as turning off, close the loading indicator
            // without any message.
            hideLoading();
            int state = bluetoothAdapter.getState();
            if (state == BluetoothAdapter.STATE_ON) {
                // 查找蓝牙的intent
                Intent intent = new Intent(activeInstance, BluetoothFinderActivity.class);
                intent.putExtra("bluetooth_Device_Enum", BluetoothDeviceEnum.POS_PRINTER);
                startActivityForResult(intent, 9055);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                sendMessage("蓝牙处于关闭状态");
            }

            super.onPostExecute(aVoid);
        }
    }
}
