/*
 * Lists attached USB devices that pass UsbPrinterChecker, marks the one already saved for the
 * current protocol, and lets the user connect one as a printer. addType, read from the launching
 * intent, picks protocol 0 or 1 throughout: it decides which saved record counts as selected and
 * which test print and connection class are used. Tapping a row either connects at once or asks
 * for USB permission; UsbPermissionReceiver completes the grant and also refreshes the list on
 * attach and detach. connectDevice replaces any stored record of the same type and protocol, then
 * reloads RamStatic.sdkUsbInfos.
 */
package cn.valririo.www.android_phone_pos.activity.setting.usb_printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.titlebar.BGATitlebar;
import cn.valririo.www.android_phone_pos.activity.setting.SettingBaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.SdkUsbInfoDao;
import cn.valririo.www.hardware.socket.UsbPrinterConnection;
import cn.valririo.www.hardware.socket.UsbPrinterConnectionV2;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.UsbPrinterChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * USB打印设备
 */
public class UsbPrinterAddActivity extends SettingBaseActivity {
    @Bind(R.id.title_bar)
    BGATitlebar titleBar;
    @Bind(R.id.devider2a)
    View devider2a;
    @Bind(R.id.search_device_ll)
    LinearLayout searchDeviceLl;
    @Bind(R.id.list_view)
    ListView listView;
    /**
     * Comes from the "addType" extra and defaults to 0. Values other than 0 or 1 match no saved
     * record, run no test print and add no printer.
     */
    private int addType;

    private UsbManager usbManager;
    private List<UsbDevice> deviceList;

    private UsbDevice selectedDevice;

    private UsbPrinterAdapter deviceAdapter;

    private UsbPermissionReceiver usbPermissionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_printer_add);
        ButterKnife.bind(this);
        registerBus();

        addType = getIntent().getIntExtra("addType", 0);

        // Must be set before refreshDeviceList below, which reads the device list from it.
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        initTitleBar();
        refreshDeviceList();

        // Checked only once at startup; later refreshes report their result through onClick
        // instead.
        if (ListUtil.isEmpty(deviceList)) {
            sendCode(R.string.usb_printer_not_found);
        }
    }


    protected void initTitleBar() {
        titleBar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                super.onClickLeftCtv();
                onTitleLeftClick(titleBar.getLeftCtv());
            }
        });

        // Registered here and unregistered in onDestroy. It listens for the app's own permission
        // action and for the system attach and detach broadcasts.
        usbPermissionReceiver = new UsbPermissionReceiver();
        IntentFilter filter = new IntentFilter("cn.valririo.www.action.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbPermissionReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(usbPermissionReceiver);
        usbPermissionReceiver = null;
    }

    @OnClick(R.id.search_device_ll)
    public void onClick(View view) {
        if (view.getId() == R.id.search_device_ll) {
            refreshDeviceList();
            sendMessage(ListUtil.isNotEmpty(deviceList) ? getString(R.string.usb_printer_find, deviceList.size()) : getString(R.string.usb_printer_not_found));
        }
    }

    private void refreshDeviceList() {
        // Cleared first so the selection disappears when its device is unplugged or no longer
        // matches a saved record.
        selectedDevice = null;

        deviceList = new ArrayList<>();
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        for (String deviceName : usbDevices.keySet()) {
            UsbDevice usbDevice = usbDevices.get(deviceName);
            if (UsbPrinterChecker.isUsbPrinter(usbDevice)) {
                deviceList.add(usbDevice);

                // A device is selected when a saved record has type 2, the same vendor and product
                // ids, and a protocol type equal to addType. If several devices match, the last
                // one iterated wins.
                for (SdkUsbInfo info : RamStatic.sdkUsbInfos) {
                    if (info != null && info.getType() == 2
                            && info.getProductId() == usbDevice.getProductId()
                            && info.getVendorId() == usbDevice.getVendorId()) {
                        if (info.getProtocolType() == 1 && addType == 1) {
                            this.selectedDevice = usbDevice;
                        } else if (info.getProtocolType() == 0) {
                            if (addType == 0) {
                                this.selectedDevice = usbDevice;
                            }
                        }
                    }
                }
            }
        }

        // A new adapter and item listener are installed on every refresh, so the list always
        // reflects the current deviceList.
        deviceAdapter = new UsbPrinterAdapter(UsbPrinterAddActivity.this, deviceList, new UsbPrinterAdapter.OnTestClickListener() {
            @Override
            public void onTestClick(UsbDevice usbDevice) {
                if (addType == 0) {
                    PrintService.getInstance().testPrint(usbDevice, 0);
                } else if (addType == 1) {
                    PrintService.getInstance().testPrint(usbDevice, 1);
                }
            }
        });
        deviceAdapter.setSelectedDevice(selectedDevice);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes deviceList, the same list that was handed to the adapter.
                UsbDevice device = deviceList.get(position);
                if (usbManager.hasPermission(device)) {
                    connectDevice(device);
                } else {
                    // The answer comes back as a broadcast carrying the app's permission action.
                    // UsbPermissionReceiver handles it and connects only when the user granted
                    // access.
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(activeInstance, 0, new Intent("cn.valririo.www.action.USB_PERMISSION"), 0);
                    usbManager.requestPermission(device, mPermissionIntent);
                }
            }
        });
    }


    class UsbPermissionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            Logger.log("jcs---->" + action);
            if (usbDevice != null) {
                Logger.log("jcs---->" + usbDevice.toString());
            }

            if ("cn.valririo.www.action.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            connectDevice(usbDevice);
                        }
                    } else {
                        sendMessage("找不到打印机设备！");
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) || UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Plugging or unplugging any USB device rebuilds the list and recomputes the
                // selection.
                refreshDeviceList();
            }
        }
    }

    private void connectDevice(UsbDevice usbDevice) {
        // Success is reported before any storage or connection work is done.
        sendCode(R.string.printer_connect_success);

        selectedDevice = usbDevice;
        // notifyDataSetChanged makes the rows redraw, so only the new device shows as active with
        // its test button.
        deviceAdapter.setSelectedDevice(selectedDevice);
        deviceAdapter.notifyDataSetChanged();

        SdkUsbInfo info = new SdkUsbInfo();
        info.setVendorId(selectedDevice.getVendorId());
        info.setProductId(selectedDevice.getProductId());
        info.setDeviceName(selectedDevice.getDeviceName());
        info.setProtocolType(addType);
        // Type 2 is the same value refreshDeviceList matches saved records against.
        info.setType(2);
        info.setExtraType(0);
        SettingsStore.saveUsbInfo(info);

        //清除已添加USB打印设备
        SdkUsbInfoDao dao = SdkUsbInfoDao.getInstance();
        // Removes every stored record of type 2 with this protocol and drops its printer from
        // PrintService. This runs before the insert so the new record is not deleted too, which
        // leaves one record per protocol.
        List<SdkUsbInfo> infos = dao.query("type=? AND protocolType=?", new String[]{"2", addType + ""});
        for (SdkUsbInfo i : infos) {
            dao.delete(i);
            PrintService.getInstance().removeUsbPrinter(i);
        }

        dao.insert(info);

        if (addType == 0) {
            PrintService.getInstance().addPrinter(
                    new UsbPrinterConnection(RequestQueue.getInstance(), selectedDevice)
            );
        } else if (addType == 1) {
            PrintService.getInstance().addPrinter(
                    new UsbPrinterConnectionV2(RequestQueue.getInstance(), selectedDevice)
            );
        }
        // Reloads the whole table so the next refreshDeviceList marks this device as selected.
        RamStatic.sdkUsbInfos = dao.query(null, null);
        Logger.log("jcs---->addPrinter  success");
    }
}
