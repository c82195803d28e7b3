/*
 * Device settings screen with rows for a receipt printer, a label printer, the scale barcode
 * pattern, the card read type and a Bluetooth scale. onCreate fills the scale and card texts from
 * SettingsStore, and onResume, plus each device event with device 0, rebuilds both printer texts
 * from the USB entries in RamStatic.sdkUsbInfos. Each printer's state comes from matching it
 * against the USB devices attached now. Tapping a row opens an add or choice screen, and
 * onActivityResult reloads the scale or card text when those screens return.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.setting.usb_printer.UsbPrinterAddActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.util.ProductConverter;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.grantland.widget.AutofitTextView;

public class DevicesActivty extends SettingBaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.receipt_printer_add_ll)
    LinearLayout receiptPrinterAddLl;
    @Bind(R.id.receipt_printer_add_tv)
    TextView receiptPrinterAddTv;
    @Bind(R.id.label_printer_add_ll)
    LinearLayout labelPrinterAddLl;
    @Bind(R.id.label_printer_add_tv)
    TextView labelPrinterAddTv;
    @Bind(R.id.scale_barcode_tv)
    TextView scaleBarcodeTv;//条码秤
    @Bind(R.id.scale_barcode_set_ll)
    LinearLayout scaleBarcodeSetLl;//条码秤
    @Bind(R.id.card_read_type_ll)
    LinearLayout cardReadTypeLl;
    @Bind(R.id.card_read_type_tv)
    TextView cardReadTypeTv;
    @Bind(R.id.bluetooth_scale_add_tv)
    TextView bluetoothScaleAddTv;
    @Bind(R.id.bluetooth_scale_add_ll)
    LinearLayout bluetoothScaleAddLl;


    /**
     * Display names of the scale barcode patterns; selectedScaleIndex indexes into this array.
     */
    private String[] scaleNames;

    /**
     * Must stay within scaleNames, since both onCreate and onActivityResult index the array with
     * it directly.
     */
    private int selectedScaleIndex;
    /**
     * Stays -1 until a receipt printer entry has been checked, and keeps its last value when no
     * such entry is present.
     */
    private int receiptPrinterStatus = -1;//0=已连接; 1=未授权; 2=未连接;
    /**
     * Same codes as receiptPrinterStatus, for the entry with protocol type 1.
     */
    private int labelPrinterStatus = -1;
    /**
     * Message code that marks a device-change refresh for handler.
     */
    private final int deviceChangeWhat = 54646;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_devices);
        ButterKnife.bind(this);

        titleTv.setText(R.string.menu_device);

        // The stored index and the pattern array must agree; an index past the array's end would
        // throw at the next line.
        selectedScaleIndex = SettingsStore.getScaleBarcodeIndex();
        scaleNames = ProductConverter.getScalePatterns();
        scaleBarcodeTv.setText(scaleNames[selectedScaleIndex]);
        // A true no-password setting shows the id reading type, and false shows the number type.
        cardReadTypeTv.setText(ViewHelper.getString(SettingsStore.isCardReadTypeNoPassword() ? R.string.card_read_type_id : R.string.card_read_type_number));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a printer added or granted permission in another screen is
        // shown when the user comes back.
        refreshPrinterStatus();
    }

    /**
     * Both texts are reset to the add prompt first, so a printer whose entry is gone shows that
     * prompt again. Only entries of type 2 are checked: protocol 0 drives the receipt text and
     * protocol 1 the label text. If several entries share a protocol, the last one in the list
     * decides the text.
     */
    private void refreshPrinterStatus() {
        receiptPrinterAddTv.setText(R.string.receipt_print_add);
        labelPrinterAddTv.setText(R.string.receipt_print_add);

        for (SdkUsbInfo printer : RamStatic.sdkUsbInfos) {
            if (printer != null) {
                if (printer.getType() == 2) {//2:打印
                    if (printer.getProtocolType() == 0) {
                        receiptPrinterStatus = checkPrinterStatus(printer);
                        if (receiptPrinterStatus == 2) {
                            receiptPrinterAddTv.setText(R.string.printer_disconnect);
                        }
                        if (receiptPrinterStatus == 1) {
                            receiptPrinterAddTv.setText(R.string.printer_no_permission);
                        }
                        if (receiptPrinterStatus == 0) {
                            receiptPrinterAddTv.setText(R.string.printer_added);
                        }
                    }

                    if (printer.getProtocolType() == 1) {
                        labelPrinterStatus = checkPrinterStatus(printer);
                        if (labelPrinterStatus == 2) {
                            labelPrinterAddTv.setText(R.string.printer_disconnect);
                        }
                        if (labelPrinterStatus == 1) {
                            labelPrinterAddTv.setText(R.string.printer_no_permission);
                        }
                        if (labelPrinterStatus == 0) {
                            labelPrinterAddTv.setText(R.string.printer_added);
                        }
                    }
                }
            }
        }
    }

    /**
     * @return 0=已连接; 1=未授权; 2=未连接;
     */
    private int checkPrinterStatus(SdkUsbInfo printer) {
        // Matches the saved printer against the attached USB devices. An exact device match wins
        // at once: 0 with permission, 1 without. Failing that, the first device of the same type
        // in the map's key order decides in the same way, and no match at all gives 2. Example:
        // the saved printer is not attached, but one device of the same type is attached without
        // permission, so the result is 1.
        Logger.debug("XXXXXXAAA printer = " + printer);

        // The application context from RequestQueue is used to reach the USB service.
        UsbManager usbManager = (UsbManager) RequestQueue.getContext().getSystemService(Context.USB_SERVICE);
        //已连接USB列表
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Set<String> deviceNames = deviceList.keySet();
        List<UsbDevice> devs = new ArrayList<>();
        // Copies the map's values into a list; the order follows the map's key iteration.
        for (String deviceName : deviceNames) {
            devs.add(deviceList.get(deviceName));
        }
        Logger.debug("XXXXXX devs = " + devs);

        List<UsbDevice> sameTypeDevices = new ArrayList<>();
        for (UsbDevice usbDevice : devs) {
            Logger.debug("XXXXXX usbDevice = " + usbDevice.getDeviceName());

            // The exact-match check runs before the type check inside one loop, so an exact match
            // later in the list still wins over same-type devices seen before it.
            if (printer.isSameDevice(usbDevice)) {
                //设备在列表
                if (usbManager.hasPermission(usbDevice)) {
                    //已连接
                    return 0;
                }
                //未授权
                return 1;
            }

            if (printer.isSameType(usbDevice)) {
                sameTypeDevices.add(usbDevice);
            }
        }

        // Same-type devices count only when no exact match was found, since an exact match returns
        // inside the loop.
        if (sameTypeDevices != null && sameTypeDevices.size() >= 1) {
            if (usbManager.hasPermission(sameTypeDevices.get(0))) {
                //已连接
                return 0;
            }
            //未授权
            return 1;
        }

        return 2;
    }

    @OnClick({R.id.receipt_printer_add_ll, R.id.label_printer_add_ll, R.id.scale_barcode_set_ll, R.id.card_read_type_ll, R.id.bluetooth_scale_add_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.receipt_printer_add_ll:
                // Add type 0 matches protocol type 0, the receipt printer in refreshPrinterStatus;
                // type 1 below matches the label printer.
                startUsbPrinterAdd(0);
                break;
            case R.id.label_printer_add_ll:
                startUsbPrinterAdd(1);
                break;
            case R.id.scale_barcode_set_ll:
                // The current index is passed so the choice screen can start on it; the chosen
                // index returns through onActivityResult with code 155.
                ActivityLauncher.openScaleBarcodeType(this, selectedScaleIndex);
                break;
            case R.id.card_read_type_ll:
                ActivityLauncher.openCardReadType(this);
                break;
            case R.id.bluetooth_scale_add_ll:
                // Opens the Bluetooth finder, limited by the extra to electronic scales.
                startActivity(new Intent(activeInstance, BluetoothFinderActivity.class)
                        .putExtra("bluetooth_Device_Enum", BluetoothDeviceEnum.ELE_SCALE));
                break;
            default:
                break;
        }
    }

    /**
     * Passes the add type as the "addType" extra to UsbPrinterAddActivity.
     */
    private void startUsbPrinterAdd(int addType) {
        Intent intent = new Intent(this, UsbPrinterAddActivity.class);
        intent.putExtra("addType", addType);
        ActivityLauncher.startPlainIntentAlt(this, intent);
    }

    /**
     * Only events whose device is 0 lead to a refresh. The refresh goes through handler, so the
     * views are updated on the handler's thread, not on the thread that posted the event.
     */
    @Subscribe
    public void onDeviceChange(DeviceEvent event) {
        if (event.getDevice() == 0) {
            Logger.debug("onDeviceChange");
            handler.sendEmptyMessage(deviceChangeWhat);
        }
    }

    /**
     * Created with the activity, so it runs messages on the looper of the thread that built the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == deviceChangeWhat) {
                refreshPrinterStatus();
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 155 uses the result only when it is OK and carries data; a missing
        // "selectedPosition" extra keeps the current index.
        if (requestCode == 155) {
            if (resultCode == RESULT_OK && data != null) {
                selectedScaleIndex = data.getIntExtra("selectedPosition", selectedScaleIndex);
                scaleBarcodeTv.setText(scaleNames[selectedScaleIndex]);
            }
        } else if (requestCode == 214) {
            // Code 214 re-reads the stored setting whatever the result code, so the text matches
            // the setting even after a cancel.
            cardReadTypeTv.setText(ViewHelper.getString(SettingsStore.isCardReadTypeNoPassword() ? R.string.card_read_type_id : R.string.card_read_type_number));
        }
    }
}
