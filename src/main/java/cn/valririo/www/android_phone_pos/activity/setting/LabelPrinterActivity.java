/*
 * Label-printer settings screen that shows the stored printer IP, label size, offsets, type,
 * template, Bluetooth state and network printers, and opens another screen to edit each one.
 * onCreate copies every value from SettingsStore into fields and fills the views. onClick starts
 * an editor per row, and onActivityResult either re-reads SettingsStore or takes the returned
 * value, then refreshes the matching text. Checkbox states are read only in exit, which copies
 * them into SettingsLoader's static flags, persists them, and writes each in-memory network
 * printer to the database.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.LabelPrinterDbManager;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;
import cn.valririo.www.util.LabelFormatter;
import cn.valririo.www.vo.SdkUserLabelPrinter;

import me.grantland.widget.AutofitTextView;

public class LabelPrinterActivity extends SettingBaseActivity {
    //标签打印机
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.ip_str_tv)
    TextView ipStrTv;
    @Bind(R.id.ip_tv)
    TextView ipTv;
    @Bind(R.id.printer_ip_ll)
    LinearLayout printerIpLl;
    @Bind(R.id.size_tv)
    TextView sizeTv;
    @Bind(R.id.size_ll)
    LinearLayout sizeLl;
    @Bind(R.id.offset_tv)
    TextView offsetTv;
    @Bind(R.id.offset_ll)
    LinearLayout offsetLl;
    @Bind(R.id.label_print_barcode_cb)
    CheckBox labelPrintBarcodeCb;
    @Bind(R.id.label_print_datetime_cb)
    CheckBox labelPrintDatetimeCb;
    @Bind(R.id.label_shelf_life_cb)
    CheckBox labelShelfLifeCb;
    @Bind(R.id.label_delivery_type_cb)
    CheckBox labelDeliveryTypeCb;
    @Bind(R.id.label_print_end_cb)
    CheckBox labelPrintEndCb;
    @Bind(R.id.type_tv)
    TextView typeTv;
    @Bind(R.id.type_ll)
    LinearLayout typeLl;
    @Bind(R.id.state_tv)
    TextView stateTv;
    @Bind(R.id.bluetooth_printer_ll)
    LinearLayout bluetoothPrinterLl;

    @Bind(R.id.label_print_dayseq_cb)
    CheckBox labelPrintDaySeqCb;
    @Bind(R.id.template_tv)
    TextView templateTv;
    @Bind(R.id.reverse_print_cb)
    CheckBox reversePrintCb;
    //网络标签打印机
    @Bind(R.id.net_label_ll)
    LinearLayout netLabelLl;

    /**
     * Null when the device has no Bluetooth adapter. onCreate then hides the Bluetooth row, and
     * onResume skips the whole status check.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Size, gap and offset values are cached only to build the summary texts. They are re-read
     * from SettingsStore whenever an editor returns OK.
     */
    private int width;
    private int height;
    private int gap;
    private int topMargin;
    private int leftMargin;
    private int textSpace;
    private boolean printBarcode;
    private boolean printDatetime;
    private boolean shelfLife;
    private boolean deliveryType;
    private boolean printEnd;
    private String printerIp;
    /**
     * Position into labelTypeNames, used both for the type text and as the preselected item in the
     * type selector.
     */
    private int labelType;
    private String[] labelTypeNames;
    private static boolean reversePrint;
    private boolean printDaySeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind because bind looks the fields up in the
        // content view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_label_printer);
        ButterKnife.bind(this);

        // Loaded before labelType is used to index it below. The stored type must be a valid
        // position in this array.
        labelTypeNames = getResources().getStringArray(R.array.label_type);
        printerIp = SettingsStore.getLabelPrinterIp();
        width = SettingsStore.getLabelWidth();
        height = SettingsStore.getLabelHeight();
        gap = SettingsStore.getLabelGap();
        topMargin = SettingsStore.getLabelTopMargin();
        leftMargin = SettingsStore.getLabelLeftMargin();
        textSpace = SettingsStore.getLabelTextSpace();
        printBarcode = SettingsStore.isLabelPrintBarcode();
        printDatetime = SettingsStore.isLabelPrintDatetime();
        shelfLife = SettingsStore.isLabelPrintShelfLife();
        deliveryType = SettingsStore.isLabelPrintDeliveryType();
        printEnd = SettingsStore.isLabelPrintEnd();
        labelType = SettingsStore.getLabelType();
        printDaySeq = SettingsStore.isLabelPrintDaySeq();
        reversePrint = SettingsStore.isLabelReversePrint();
        titleTv.setText(R.string.menu_label_printer);
        ipTv.setText(printerIp);
        // Example: width 40, height 30 and gap 2 display as "40X30, " plus the localized gap
        // label, ": 2". The same format is rebuilt when the size editor returns.
        sizeTv.setText(width + "X" + height + ", " + ViewHelper.getString(R.string.gap) + ": " + gap);
        // Joins the three offsets as label-value pairs separated by commas, for example top 2,
        // left 3 and text space 1 give "<top>: 2, <left>: 3, <space>: 1".
        offsetTv.setText(ViewHelper.getString(R.string.label_printer_top_margin) + ": " + topMargin + ", " + ViewHelper.getString(R.string.label_printer_left_margin) + ": " + leftMargin + ", " + ViewHelper.getString(R.string.label_printer_text_space) + ": " + textSpace);
        labelPrintBarcodeCb.setChecked(printBarcode);
        labelPrintDatetimeCb.setChecked(printDatetime);
        labelShelfLifeCb.setChecked(shelfLife);
        labelDeliveryTypeCb.setChecked(deliveryType);
        labelPrintEndCb.setChecked(printEnd);
        typeTv.setText(labelTypeNames[labelType]);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        labelPrintDaySeqCb.setChecked(printDaySeq);
        reversePrintCb.setChecked(reversePrint);

        // Hiding the row also removes the only way to reach the Bluetooth finder from this screen.
        if (bluetoothAdapter == null) {
            bluetoothPrinterLl.setVisibility(View.GONE);
        }

        // With a default template loaded, the text is its title, a dash and the size name from
        // LabelFormatter. Otherwise a fixed default-template string is shown.
        if (SettingsLoader.labelTemplateDefault1 != null) {
            String templateString = SettingsLoader.labelTemplateDefault1.getTitle() + "-" + LabelFormatter.getSizeName(SettingsLoader.labelTemplateDefault1);
            templateTv.setText(templateString);
        } else {
            templateTv.setText(getString(R.string.default_receipt_label_template));
        }

        //更新网络打印机列表
        refreshNetPrinters();
    }

    /**
     * Recomputes the Bluetooth status each time the screen comes to the front, including after the
     * Bluetooth finder closes. The used flag is cleared in SettingsStore whenever Bluetooth is
     * off, no address is stored, or the flag was already off.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //蓝牙打印机
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                String address = SettingsStore.getBluetoothLabelPrinterAddress();
                // With no stored printer address, the status reads not connected and the used flag
                // is cleared.
                if (address.equals("")) {
                    stateTv.setText(R.string.printer_not_connected);
                    SettingsStore.setBluetoothLabelPrinterUsed(false);
                } else {
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                    if (device != null) {
                        // The used flag together with a live RamStatic.bluetoothLabelPrinter
                        // object means connected. The flag without the object shows disconnected,
                        // and no flag shows the closed text.
                        if (SettingsStore.isBluetoothLabelPrinterUsed()) {
                            if (RamStatic.bluetoothLabelPrinter != null) {
                                stateTv.setText(getString(R.string.connected_str) + device.getName() + getString(R.string.printer));
                            } else {
                                stateTv.setText(getString(R.string.disconnected_str) + device.getName() + getString(R.string.printer));
                            }
                        } else {
                            stateTv.setText(getString(R.string.has_colsed_str) + device.getName() + getString(R.string.printer));
                            SettingsStore.setBluetoothLabelPrinterUsed(false);
                        }
                    }
                }
            } else {
                stateTv.setText(R.string.bluetooth_is_closed);
                SettingsStore.setBluetoothLabelPrinterUsed(false);
            }
        }
    }

    /**
     * Each row opens its own editor. Their results come back through onActivityResult, except the
     * Bluetooth finder, whose effect shows up when onResume reruns.
     */
    @OnClick({R.id.printer_ip_ll, R.id.size_ll, R.id.offset_ll, R.id.type_ll, R.id.bluetooth_printer_ll, R.id.template_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.printer_ip_ll:
                // Passes uid 0 with the current IP text. onActivityResult treats a returned uid of
                // 0 as the main label printer IP rather than a network printer's.
                ActivityLauncher.openIpInput(this, 0, ipTv.getText().toString(), getString(R.string.lable_printer_ip), 1);
                break;
            case R.id.size_ll:
                ActivityLauncher.openLabelPrinterFormat(this);
                break;
            case R.id.offset_ll:
                ActivityLauncher.openLabelPrinterSetting(this);
                break;
            case R.id.type_ll:
                // The current labelType is passed so the selector opens with that entry already
                // marked.
                ActivityLauncher.openSingleItemSelector(this, ViewHelper.getString(R.string.label_printer_type), labelTypeNames, labelType);
                break;
            case R.id.bluetooth_printer_ll:
                // The extra tells the finder which device kind it is choosing for.
                Intent intent = new Intent(activeInstance, BluetoothFinderActivity.class);
                intent.putExtra("bluetooth_Device_Enum", BluetoothDeviceEnum.LABEL_PRINTER);
                startActivityForResult(intent, 9055);
                break;
            case R.id.template_ll:
                ActivityLauncher.openReceiptLabelTemplate(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An IP result carries a uid and an ip. A nonzero uid updates that network printer in
        // RamStatic.sdkUserLabelPrinters and its row, and reaches the database only in exit. A uid
        // of 0 saves the main IP to SettingsStore at once.
        if (requestCode == 65) {
            if (resultCode == RESULT_OK) {
                long uid = data.getLongExtra("uid", 0);
                String ip = data.getStringExtra("ip");
                if (uid != 0) {
                    for (SdkUserLabelPrinter p : RamStatic.sdkUserLabelPrinters) {
                        if (p.getUid() == uid) {
                            p.setAddress(ip);
                            // Matches the row whose plain tag was set to this uid in
                            // refreshNetPrinters, since findViewWithTag compares tags with equals.
                            LinearLayout addressLl = ((LinearLayout) netLabelLl.findViewWithTag(uid));
                            // If no row carries the uid, the printer's address is still updated in
                            // memory and only the display is skipped.
                            if (addressLl != null) {
                                ((TextView) addressLl.findViewById(R.id.printer_ip_et)).setText(p.getAddress());
                            }
                            break;
                        }
                    }
                } else {
                    printerIp = ip;
                    SettingsStore.saveLabelPrinterIp(printerIp);
                    ipTv.setText(printerIp);
                }
            }
        } else if (requestCode == 70) {
            if (resultCode == RESULT_OK) {
                // The size editor stores the values itself. This branch only re-reads them and
                // rebuilds the size text.
                width = SettingsStore.getLabelWidth();
                height = SettingsStore.getLabelHeight();
                gap = SettingsStore.getLabelGap();
                sizeTv.setText(width + "X" + height + ", " + ViewHelper.getString(R.string.gap) + ": " + gap);
            }
        } else if (requestCode == 69) {
            if (resultCode == RESULT_OK) {
                // Same pattern as the size branch, applied to the top margin, left margin and text
                // spacing.
                topMargin = SettingsStore.getLabelTopMargin();
                leftMargin = SettingsStore.getLabelLeftMargin();
                textSpace = SettingsStore.getLabelTextSpace();
                offsetTv.setText(ViewHelper.getString(R.string.label_printer_top_margin) + ": " + topMargin + ", " + ViewHelper.getString(R.string.label_printer_left_margin) + ": " + leftMargin + ", " + ViewHelper.getString(R.string.label_printer_text_space) + ": " + textSpace);
            }
        } else if (requestCode == 75) {
            if (resultCode == RESULT_OK) {
                // Defaults to position 0 when the extra is missing. The value is written to both
                // SettingsStore and SettingsLoader.labelType so the new type takes effect without
                // reloading settings.
                labelType = data.getIntExtra("defaultPosition", 0);
                SettingsStore.setLabelType(labelType);
                SettingsLoader.labelType = labelType;
                typeTv.setText(labelTypeNames[labelType]);
            }
        } else if (requestCode == 156) {
            // Only the displayed template name changes. A missing or empty name keeps the previous
            // text.
            if (resultCode == RESULT_OK && data != null) {
                String tempLabelName = data.getStringExtra("tempLateName");
                if (!TextUtils.isEmpty(tempLabelName)) {
                    templateTv.setText(tempLabelName);
                }
            }
        }
    }

    @Override
    protected void exit() {
        // Checkbox states are copied into SettingsLoader first, and the same values are then
        // persisted, so memory and storage hold identical flags.
        SettingsLoader.isLabelPrintBarcode = labelPrintBarcodeCb.isChecked();
        SettingsLoader.isLabelPrintDatetime = labelPrintDatetimeCb.isChecked();
        SettingsLoader.isLabelPrintShelfLife = labelShelfLifeCb.isChecked();
        SettingsLoader.isLabelPrintDeliveryType = labelDeliveryTypeCb.isChecked();
        SettingsLoader.isLabelPrintEnd = labelPrintEndCb.isChecked();
        SettingsLoader.isLabelPrintDaySeq = labelPrintDaySeqCb.isChecked();
        SettingsLoader.isLabelReversePrint = reversePrintCb.isChecked();

        SettingsStore.setLabelPrintBarcode(SettingsLoader.isLabelPrintBarcode);
        SettingsStore.setLabelPrintDatetime(SettingsLoader.isLabelPrintDatetime);
        SettingsStore.setLabelPrintShelfLife(SettingsLoader.isLabelPrintShelfLife);
        SettingsStore.setLabelPrintDeliveryType(SettingsLoader.isLabelPrintDeliveryType);
        SettingsStore.setLabelPrintEnd(SettingsLoader.isLabelPrintEnd);
        SettingsStore.setLabelPrintDaySeq(SettingsLoader.isLabelPrintDaySeq);
        SettingsStore.setLabelReversePrint(SettingsLoader.isLabelReversePrint);

        // Writes every network printer, including any whose address changed through an IP result
        // during this visit.
        for (SdkUserLabelPrinter printer : RamStatic.sdkUserLabelPrinters) {
            LabelPrinterDbManager.getInstance().update(printer);
        }

        // Called last so all settings are saved before the base class finishes the exit.
        super.exit();
    }

    /**
     * 显示网络标签打印机列表
     */
    private void refreshNetPrinters() {
        // Rows are inflated without attaching and then added, so each gets layout params from
        // netLabelLl. An empty printer list shows a single tip row instead of printer rows.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (RamStatic.sdkUserLabelPrinters.size() == 0) {
            LinearLayout noNetPrinterLl = (LinearLayout) inflater.inflate(R.layout.no_kitchen_net_printer, netLabelLl, false);
            ((TextView) noNetPrinterLl.findViewById(R.id.tv_tip)).setText(R.string.no_label_printer_go_setting);
            netLabelLl.addView(noNetPrinterLl);
        } else {
            for (int i = 0; i < RamStatic.sdkUserLabelPrinters.size(); i++) {
                SdkUserLabelPrinter p = RamStatic.sdkUserLabelPrinters.get(i);
                LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.adapter_label_net_printer, netLabelLl, false);
                TextView nameTv = ll.findViewById(R.id.printer_name_tv);
                TextView addressTv = ll.findViewById(R.id.printer_ip_et);
                nameTv.setText(p.getName());
                addressTv.setText(p.getAddress());
                // Two tags hold the same uid. The keyed tag is read by the click listener, and the
                // plain tag lets onActivityResult find the row with findViewWithTag.
                ll.setTag(R.id.tag_uid, p.getUid());
                ll.setTag(p.getUid());
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The printer is looked up by uid at click time, so an address changed by
                        // an earlier IP result is the one offered for editing.
                        long uid = (long) v.getTag(R.id.tag_uid);
                        // If no printer matches the uid, name and address stay null and are passed
                        // to the IP screen as they are.
                        String name = null;
                        String address = null;
                        for (SdkUserLabelPrinter p : RamStatic.sdkUserLabelPrinters) {
                            if (uid == p.getUid()) {
                                name = p.getName();
                                address = p.getAddress();
                                break;
                            }
                        }
                        // Passes the printer's uid, so the returned IP goes to the network-printer
                        // branch in onActivityResult rather than replacing the main IP.
                        ActivityLauncher.openIpInput(LabelPrinterActivity.this, uid, address, name, 1);
                    }
                });
                netLabelLl.addView(ll);
            }
        }
    }
}
