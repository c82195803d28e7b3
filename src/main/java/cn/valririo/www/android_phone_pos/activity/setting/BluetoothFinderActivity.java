/*
 * Lets the user pick a paired Bluetooth device for the device role passed in the launching intent,
 * then either starts a scale connection or opens an RFCOMM socket to the device as a printer.
 * onResume loads the bonded devices into the list, and item clicks drive the connection.
 * connectDevice runs the socket connect on a worker thread and reports back on the UI thread. The
 * open socket lives in the shared RamStatic.bluetoothSocket, and the chosen address and enable
 * flag are persisted through the role enum. Scale results arrive as bus events handled by
 * onScaleEvent.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import hardware.scale.ScaleFactory;
import cn.valririo.www.hardware.scale.ScaleBase;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.service.net.PrintService;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.grantland.widget.AutofitTextView;

public class BluetoothFinderActivity extends SettingBaseActivity {
    @Bind(R.id.switch_cb)
    CheckBox switchCb;
    @Bind(R.id.scan_str_tv)
    TextView scanStrTv;
    @Bind(R.id.paired_ll)
    LinearLayout pairedLl;
    @Bind(R.id.bond_list)
    ListView bondList;
    @Bind(R.id.bonded_devices_ll)
    LinearLayout bondedDevicesLl;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.switch_Ll)
    LinearLayout switchLl;

    /**
     * The role being configured, read from the "bluetooth_Device_Enum" extra. Saved addresses and
     * enable flags for this screen are read and written through it.
     */
    private BluetoothDeviceEnum deviceEnum;
    private BluetoothAdapter bluetoothAdapter;
    private AdapterBluetooth adapter;
    /**
     * Bonded devices shown in the list, in the same order as the adapter rows, so a click position
     * indexes it directly. It is null when none were found, which makes the next item click try to
     * reload instead of connecting.
     */
    private List<BluetoothDevice> pairedDevices;
    /**
     * Name of the scale last clicked, used in the success message built by onScaleEvent.
     */
    private String connectedName;
    /**
     * When true, a click on a device that PrintService does not recognise as a printer shows a
     * warning. The dialog's continue button clears it for one re-click, and any click that passes
     * the check sets it back to true.
     */
    private boolean checkPrinterType = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_finder);
        registerBus();
        ButterKnife.bind(this);

        if (getIntent() != null) {
            deviceEnum = (BluetoothDeviceEnum) getIntent().getSerializableExtra("bluetooth_Device_Enum");
        }

        // deviceEnum is dereferenced from here on, so the launching intent must carry the extra.
        titleTv.setText(deviceEnum.getName());
        rightTv.setText(R.string.add);
        rightTv.setClickable(true);
        // Scales get no enable-switch row; every other role keeps it.
        switch (deviceEnum) {
            case ELE_SCALE:
                switchLl.setVisibility(View.GONE);
                break;
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        switchCb.setChecked(deviceEnum.getBtEnable());
        switchCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled when onClick runs, so isChecked is the new
                // state. That state is saved only when no other role has Bluetooth enabled;
                // otherwise the box is forced off and a tip is shown.
                if (isNoOtherDeviceEnabled()) {
                    boolean isChecked = switchCb.isChecked();
                    Logger.info("chl", "isChecked >>>>>>> " + isChecked);
                    deviceEnum.saveBtEnable(isChecked);
                    switchCb.setChecked(isChecked);
                } else {
                    switchCb.setChecked(false);
                    sendCode(R.string.setting_bluetooth_printer_tip);
                }
            }
        });

        bondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // With no list loaded, a click only retries loading the bonded devices and never
                // connects. The adapter built here gets no role, unlike the one built in onResume.
                if (pairedDevices == null) {
                    if (isNoOtherDeviceEnabled()) {
                        Set<BluetoothDevice> bondedSet = bluetoothAdapter.getBondedDevices();
                        if (bondedSet != null && bondedSet.size() > 0) {
                            pairedDevices = new ArrayList<>(bondedSet);
                            adapter = new AdapterBluetooth(activeInstance, pairedDevices);
                            bondList.setAdapter(adapter);
                        }
                    }

                    return;
                }

                // position indexes pairedDevices because the adapter was built from this same
                // list.
                final BluetoothDevice bluetoothDevice = pairedDevices.get(position);
                // Scales and all other roles take separate connection paths.
                switch (deviceEnum) {
                    case ELE_SCALE:
                        // The address is saved before the check below, which reads
                        // SettingsStore.getBluetoothScaleAddress().
                        deviceEnum.saveBtAddress(bluetoothDevice.getAddress());
                        connectedName = bluetoothDevice.getName();
                        // The scale connection runs off the UI thread and starts only for a
                        // non-null scale with a saved address. The outcome arrives later through
                        // onScaleEvent, which hides the loading view.
                        final ScaleBase scale = ScaleFactory.createScale();
                        if (scale != null && !TextUtils.isEmpty(SettingsStore.getBluetoothScaleAddress())) {
                            showLoadingRes(R.string.connect_scale_ing);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    scale.startWeighing();
                                }
                            }).start();
                        }
                        break;
                    default:
                        // Every role other than the scale is handled as a printer from here on.
                        int type = bluetoothDevice.getBluetoothClass().getDeviceClass();
                        Logger.debug("KKKKKK deviceClass = " + type);
                        Logger.debug("KKKKKK RamStatic.bluetoothSocket1 = " + RamStatic.bluetoothSocket);

                        //判断是否是打印机
                        if (!PrintService.isPrinterDevice(bluetoothDevice) && checkPrinterType) {
                            // For a non-printer, the dialog's OK clears checkPrinterType and
                            // re-fires this same click, so the second pass skips the check. The
                            // current pass returns without connecting.
                            final WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.bluetooth_not_printer);
                            warningDialog.setOkText(getString(R.string.continue_str));
                            warningDialog.setCloseVisible(false);
                            warningDialog.setCancelable(false);
                            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onResult(Intent data) {
                                    checkPrinterType = false;
                                    bondList.performItemClick(view, position, id);
                                }

                                @Override
                                public void onCancelled() {

                                }

                                @Override
                                public void onDismissed() {

                                }
                            });
                            warningDialog.showFromActivity(BluetoothFinderActivity.this);
                            return;
                        } else {
                            checkPrinterType = true;
                        }

                        // Clicking the already-saved device while a socket exists only reports
                        // that it is connected.
                        if (bluetoothDevice.getAddress().equals(deviceEnum.getBtAddress()) && RamStatic.bluetoothSocket != null) {
                            sendCode(R.string.printer_has_connected);
                            return;
                        }

                        // A connected socket whose print service is not ready is closed before a
                        // new socket replaces it in RamStatic.
                        if (!PrintService.getInstance().isReady() && RamStatic.bluetoothSocket != null
                                && RamStatic.bluetoothSocket.isConnected()) {
                            try {
                                RamStatic.bluetoothSocket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Connecting turns the switch on; connectDevice persists the enabled flag
                        // only after a successful connect.
                        if (!switchCb.isChecked()) {
                            switchCb.setChecked(true);
                        }

                        // Fixed default service UUID. On API 15 and above it is replaced by the
                        // device's first advertised UUID, unless the device name is exactly "BT
                        // Printer" or the device reports no UUIDs.
                        UUID applicationUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                        // 设备提供了服务 UUID 时优先使用第一个
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && !"BT Printer".equals(bluetoothDevice.getName())) {
                            ParcelUuid[] uuids = bluetoothDevice.getUuids();
                            Logger.debug("KKKKKKKK uuids = " + uuids);
                            if (uuids != null && uuids.length > 0) {
                                for (ParcelUuid parcelUuid : uuids) {
                                    Logger.debug("KKKKKKKK parcelUuid = " + parcelUuid);
                                }

                                applicationUUID = uuids[0].getUuid();
                            }
                        }

                        // The row is marked selected before connecting; socket failures here and
                        // in connectDevice reset it to null.
                        adapter.setSelectedDevice(bluetoothDevice);
                        try {
                            // The new socket replaces the shared one before connecting, so other
                            // code reading RamStatic.bluetoothSocket sees it immediately.
                            RamStatic.bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
                            // Discovery is cancelled first, because an ongoing scan slows
                            // Bluetooth connections.
                            if (bluetoothAdapter.isDiscovering()) {
                                bluetoothAdapter.cancelDiscovery();
                            }
                            Logger.debug("KKKKKKK bluetoothDevice.getBondState() = " + bluetoothDevice.getBondState());
                            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                Logger.debug("strat connectDevice");
                                connectDevice(bluetoothDevice);
                            } else {
                                // An unbonded device is paired through the createBond method,
                                // looked up by reflection. A true result goes straight on to
                                // connectDevice, while false reports that the device may not be a
                                // printer.
                                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                                Boolean returnValue = (Boolean) createBondMethod.invoke(bluetoothDevice);
                                if (returnValue) {
                                    connectDevice(bluetoothDevice);
                                } else {
                                    Logger.debug("KKKKKKK 22222");
                                    sendCode(R.string.maybe_not_printer);
                                }
                            }
                        } catch (IOException e) {
                            // A socket creation failure clears the selection and tells the user;
                            // no loading view has been shown yet.
                            e.printStackTrace();
                            adapter.setSelectedDevice(null);
                            sendCode(R.string.printer_connect_fail);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            openBluetoothSettings();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            openBluetoothSettings();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            openBluetoothSettings();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            openBluetoothSettings();
                        }
                        break;
                }
            }
        });
    }

    /**
     * The right-hand title text, labelled add, opens the system Bluetooth settings; the list is
     * rebuilt in onResume when the user returns.
     */
    @Override
    public void onTitleRightClick(View v) {
        openBluetoothSettings();
    }

    /**
     * 开启系统蓝牙设置界面
     */
    private void openBluetoothSettings() {
        // A failure to start the settings screen is only logged; the user stays on this page.
        try {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接蓝牙设备
     *
     * @param device 蓝牙设备
     */
    protected void connectDevice(final BluetoothDevice device) {
        // The loading view appears before the blocking connect, which runs on a new thread. Both
        // success and IO failure switch back to the UI thread to hide it.
        showLoadingRes(R.string.printer_connectting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a socket there is nothing to connect, so the selection is cleared
                    // and failure is reported at once.
                    if (RamStatic.bluetoothSocket == null) {
                        adapter.setSelectedDevice(null);
                        hideLoading();
                        sendCode(R.string.printer_connect_fail);
                        return;
                    }

                    RamStatic.bluetoothSocket.connect();
                    // Address and enable flag are persisted only after connect returns, so a
                    // failed attempt leaves the saved role unchanged.
                    deviceEnum.saveBtAddress(device.getAddress());
                    deviceEnum.saveBtEnable(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setSelectedDevice(device);
                            hideLoading();
                            sendCode(R.string.printer_connect_success);
                        }
                    });
                } catch (IOException e) {
                    Logger.debug("connect fail");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the socket is closed and the shared reference cleared, so
                            // the already-connected check in the click handler sees no socket
                            // afterwards.
                            if (RamStatic.bluetoothSocket != null) {
                                try {
                                    RamStatic.bluetoothSocket.close();
                                } catch (IOException closeError) {
                                    closeError.printStackTrace();
                                }
                            }
                            RamStatic.bluetoothSocket = null;
                            adapter.setSelectedDevice(null);
                            hideLoading();
                            sendCode(R.string.printer_connect_fail);
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 页面恢复时，将已配对的蓝牙设备加入适配器显示
     */
    @Override
    protected void onResume() {
        // The list is rebuilt on every resume, including after returning from system settings, but
        // only while no other role has Bluetooth enabled. Otherwise the previous list and adapter
        // stay as they were.
        if (bluetoothAdapter != null && isNoOtherDeviceEnabled()) {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices != null && bondedDevices.size() > 0) {
                pairedDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                // This adapter also receives the role, unlike the one built on a click.
                adapter = new AdapterBluetooth(activeInstance, pairedDevices, deviceEnum);
                bondList.setAdapter(adapter);
            } else {
                // With no bonded devices, the list is marked empty and the saved address is
                // cleared, except when SettingsLoader.company equals one specific value.
                pairedDevices = null;
                if (!"landiERP".equals(SettingsLoader.company)) {
                    deviceEnum.saveBtAddress("");
                }
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops any running scan when the screen leaves the foreground.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        super.onPause();
    }

    /**
     * Counts the roles other than the current one whose Bluetooth is enabled, and returns true
     * only when that count is zero. For example, if one other role is enabled, i becomes 1 and the
     * result is false. The current role's own flag never counts, and the two logged settings do
     * not affect the result.
     */
    private boolean isNoOtherDeviceEnabled() {
        Logger.info("chl", "label >>>> " + SettingsStore.isBluetoothLabelPrinterUsed());
        Logger.info("chl", "bt >>>> " + SettingsStore.getBtEnable());

        int i = 0;
        for (BluetoothDeviceEnum bluetoothDeviceEnum : BluetoothDeviceEnum.values()) {
            if (bluetoothDeviceEnum != deviceEnum && bluetoothDeviceEnum.getBtEnable()) {
                i++;
            }
        }

        return i <= 0;
    }

    @Override
    protected boolean canExit() {
        // Leaving the screen is refused while the loading flag is set, for example during a
        // connect.
        return !loading;
    }

    /**
     * 总线，监听连接电子秤广播
     *
     * @param event otto event
     */
    @Subscribe
    public void onScaleEvent(final ScaleEvent event) {
        // Only events of type 2 are handled; all other types are ignored.
        if (event.getType() == 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // hideLoading runs for every type 2 event, closing the view shown when
                    // weighing started.
                    hideLoading();

                    // A status of -1 clears the saved scale address, reports the error and returns
                    // before the list refresh. Any other status shows a connected message built
                    // around connectedName.
                    if (event.getStatus() == -1) {
                        deviceEnum.saveBtAddress("");
                        sendCode(R.string.connect_scale_error);

                        return;
                    } else {
                        sendMessage(getString(R.string.connected_str) + connectedName + getString(R.string.setting_bluetooth_scale));
                    }

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
