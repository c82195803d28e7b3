/*
 * Lets the user edit kitchen printer settings: four stored IP slots, each with a tablet flag, the
 * user printers in RamStatic.userPrinters, several checkboxes, and whether the receipt printer
 * serves the kitchen. onCreate loads every value from SettingsStore into fields, and
 * refreshPrinterViews then fills and wires the views. Tapping a slot or printer row opens an input
 * screen through ActivityLauncher with that row's uid, and onActivityResult applies the returned
 * IP and tablet flag by the same uid. Nothing is persisted until exit, which reads the views and
 * fields and writes them to SettingsStore and DataManager.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncUserPrinter;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.DataManager;
import cn.valririo.www.log.Logger;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 厨房打印机设置。
 */
public class KitchenPrinterActivity extends SettingBaseActivity {
    @Bind(R.id.net_kitchen_printer_cb)
    CheckBox netKitchenPrinterCb;
    @Bind(R.id.kitchen_ip_0_tv)
    TextView kitchenIp0Tv;
    @Bind(R.id.kitchen_0_tablet_tv)
    TextView kitchen0TabletTv;
    @Bind(R.id.kitchen_ip_0_ll)
    LinearLayout kitchenIp0Ll;
    @Bind(R.id.kitchen_ip_1_tv)
    TextView kitchenIp1Tv;
    @Bind(R.id.kitchen_1_tablet_tv)
    TextView kitchen1TabletTv;
    @Bind(R.id.kitchen_ip_1_ll)
    LinearLayout kitchenIp1Ll;
    @Bind(R.id.kitchen_ip_2_tv)
    TextView kitchenIp2Tv;
    @Bind(R.id.kitchen_2_tablet_tv)
    TextView kitchen2TabletTv;
    @Bind(R.id.kitchen_ip_2_ll)
    LinearLayout kitchenIp2Ll;
    @Bind(R.id.kitchen_ip_3_tv)
    TextView kitchenIp3Tv;
    @Bind(R.id.kitchen_3_tablet_tv)
    TextView kitchen3TabletTv;
    @Bind(R.id.kitchen_ip_3_ll)
    LinearLayout kitchenIp3Ll;
    @Bind(R.id.old_kitchen_ll)
    LinearLayout oldKitchenLl;
    @Bind(R.id.net_kitchen_ll)
    LinearLayout netKitchenLl;
    @Bind(R.id.w58_kitchen_cb)
    CheckBox w58KitchenCb;
    @Bind(R.id.w58_kitchen_ll)
    LinearLayout w58KitchenLl;
    @Bind(R.id.one_0_cb)
    CheckBox one0Cb;
    @Bind(R.id.host_one_info_ll)
    LinearLayout hostOneInfoLl;
    @Bind(R.id.one_str_tv)
    TextView oneStrTv;
    @Bind(R.id.one_cb)
    CheckBox oneCb;
    @Bind(R.id.one_info_ll)
    LinearLayout oneInfoLl;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.use_net_ll)
    LinearLayout useNetLl;
    @Bind(R.id.content_ll)
    LinearLayout contentLl;
    @Bind(R.id.nothing_ll)
    LinearLayout nothingLl;
    @Bind(R.id.kitchen_use_receipt_printer_cb)
    CheckBox kitchenUseReceiptCb;
    @Bind(R.id.kitchen_info_ll)
    LinearLayout kitchenInfoLl;

    /**
     * These are static, so every instance of this activity shares them and they outlive it.
     * onCreate reloads them from SettingsStore each time and exit writes them back.
     */
    private static String kitchenIp0;
    private static String kitchenIp1;
    private static String kitchenIp2;
    private static String kitchenIp3;

    /**
     * Tablet text views for slots 0 to 3, kept by index so a slot number selects its view.
     * onCreate fills the list before anything reads it.
     */
    private List<TextView> kitchenTextViews = new ArrayList<>(4);
    /**
     * Tablet flag for slots 0 to 3, true where SettingsStore holds 1. onActivityResult changes it,
     * and exit saves it as 1 or 0.
     */
    private List<Boolean> kitchenEnabledFlags = new ArrayList<>(4);

    /**
     * refreshPrinterViews and the net checkbox listener also change this value, and exit saves
     * whatever it holds last.
     */
    private static boolean useNetPrinter;
    private static boolean one0Enabled;
    private static boolean oneEnabled;
    private static boolean w58Enabled;
    private View.OnClickListener itemClickListener;

    /**
     * 0 when the receipt printer serves the kitchen and 1 otherwise, matching how exit maps
     * kitchenUseReceiptCb.
     */
    private int receiptPrinterMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_kitchen_printer);
        // Views must be bound before the list below is filled, and every setting must be loaded
        // before refreshPrinterViews reads them.
        ButterKnife.bind(this);

        kitchenTextViews.add(0, (TextView) findViewById(R.id.kitchen_0_tablet_tv));
        kitchenTextViews.add(1, (TextView) findViewById(R.id.kitchen_1_tablet_tv));
        kitchenTextViews.add(2, (TextView) findViewById(R.id.kitchen_2_tablet_tv));
        kitchenTextViews.add(3, (TextView) findViewById(R.id.kitchen_3_tablet_tv));

        useNetPrinter = SettingsStore.getUseNetKitchenPrinter();
        kitchenIp0 = SettingsStore.getKitchenIp0();
        kitchenIp1 = SettingsStore.getKitchenIp1();
        kitchenIp2 = SettingsStore.getKitchenIp2();
        kitchenIp3 = SettingsStore.getKitchenIp3();
        one0Enabled = SettingsStore.getOne0Enabled();
        oneEnabled = SettingsStore.getOneEnabled();
        w58Enabled = SettingsStore.isW58Kitchen();

        receiptPrinterMode = SettingsStore.getReceiptPrinterMode();
        Logger.debug("isW58Kitchen = " + w58Enabled);

        for (int i = 0; i < 4; i++) {
            // Added in index order so each position matches its slot; any stored value other than
            // 1 counts as off.
            kitchenEnabledFlags.add(i, SettingsStore.getKitchenTabletFlag(i) == 1);
        }

        titleTv.setText(R.string.menu_kitchen_printer);
        refreshPrinterViews();
    }

    protected void refreshPrinterViews() {
        // The old slot section stays only while at least one of the four IPs is set. When all four
        // are null or empty, network mode is forced and the toggle row useNetLl is hidden. For
        // example, four empty slots with useNetPrinter false still end with useNetPrinter true,
        // and exit persists that.
        boolean hasOldKitchenPrinter = true;
        if (StringUtils.isNullOrEmpty(kitchenIp0) && StringUtils.isNullOrEmpty(kitchenIp1)
                && StringUtils.isNullOrEmpty(kitchenIp2) && StringUtils.isNullOrEmpty(kitchenIp3)) {
            hasOldKitchenPrinter = false;
        }
        if (useNetPrinter || !hasOldKitchenPrinter) {
            useNetPrinter = true;
            useNetLl.setVisibility(View.GONE);
            netKitchenLl.setVisibility(View.VISIBLE);
            hostOneInfoLl.setVisibility(View.GONE);
            oneInfoLl.setVisibility(View.GONE);
            oldKitchenLl.setVisibility(View.GONE);
        } else {
            oldKitchenLl.setVisibility(View.VISIBLE);
            hostOneInfoLl.setVisibility(View.VISIBLE);
            oneInfoLl.setVisibility(View.VISIBLE);
        }

        // With no user printers, nothingLl replaces the content area.
        if (RamStatic.userPrinters.size() > 0) {
            contentLl.setVisibility(View.VISIBLE);
            nothingLl.setVisibility(View.GONE);
        } else {
            contentLl.setVisibility(View.GONE);
            nothingLl.setVisibility(View.VISIBLE);
        }

        kitchenIp0Tv.setText(kitchenIp0);
        kitchenIp1Tv.setText(kitchenIp1);
        kitchenIp2Tv.setText(kitchenIp2);
        kitchenIp3Tv.setText(kitchenIp3);
        w58KitchenCb.setChecked(w58Enabled);
        one0Cb.setChecked(one0Enabled);
        oneCb.setChecked(oneEnabled);

        // One listener serves the four slot rows and every printer row; the Long stored under
        // tag_uid decides which case runs.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long any = (Long) v.getTag(R.id.tag_uid);
                Logger.debug("kitchenPrinterSettingListener onClick uid = " + any);
                if (any != null) {
                    boolean isDsp = false;
                    String currentIp = null;
                    String name = null;

                    // Uids 0 to 3 always mean the four IP slots, so a user printer is reached only
                    // when its uid lies outside that range. For example, a tag of 2 opens the
                    // input with kitchenIp2, the kitchen_print_ip2 label and slot 2's tablet flag.
                    if (any >= 0 && any < 4) {
                        isDsp = kitchenEnabledFlags.get(any.intValue());
                        if (any.equals(0L)) {
                            currentIp = kitchenIp0;
                            name = getString(R.string.kitchen_print_ip);
                        }

                        if (any.equals(1L)) {
                            currentIp = kitchenIp1;
                            name = getString(R.string.kitchen_print_ip1);
                        }

                        if (any.equals(2L)) {
                            currentIp = kitchenIp2;
                            name = getString(R.string.kitchen_print_ip2);
                        }

                        if (any.equals(3L)) {
                            currentIp = kitchenIp3;
                            name = getString(R.string.kitchen_print_ip3);
                        }
                    } else {
                        // Linear search by uid. When nothing matches, the input screen still
                        // opens, with a null IP and name and isDsp false.
                        for (LocalUserPrinter userPrinter : RamStatic.userPrinters) {
                            SyncUserPrinter syncUserPrinter = userPrinter.getSyncUserPrinter();
                            Logger.debug("kitchenPrinterSettingListener userPrinter = " + syncUserPrinter.getName());
                            Logger.debug("kitchenPrinterSettingListener userPrinter.uid = " + syncUserPrinter.getUid());
                            if (any.equals(syncUserPrinter.getUid())) {
                                currentIp = userPrinter.getIp();
                                // Device type 1 is the case shown as yes in the tablet column, and
                                // it opens the input with isDsp true.
                                if (userPrinter.getDeviceType() == 1) {
                                    isDsp = true;
                                }
                                name = userPrinter.getSyncUserPrinter().getName();
                                break;
                            }
                        }
                    }

                    // onActivityResult routes its uid extra by the same two ranges used above.
                    ActivityLauncher.openKitchenIpInput(activeInstance, any, currentIp, isDsp, name);
                }
            }
        };

        // The tags are Long literals because onClick casts the tag to Long; a plain int literal
        // would box to Integer and fail that cast.
        kitchenIp0Ll.setTag(R.id.tag_uid, 0L);
        kitchenIp1Ll.setTag(R.id.tag_uid, 1L);
        kitchenIp2Ll.setTag(R.id.tag_uid, 2L);
        kitchenIp3Ll.setTag(R.id.tag_uid, 3L);

        kitchenIp0Ll.setOnClickListener(itemClickListener);
        kitchenIp1Ll.setOnClickListener(itemClickListener);
        kitchenIp2Ll.setOnClickListener(itemClickListener);
        kitchenIp3Ll.setOnClickListener(itemClickListener);

        // 网络打印机
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < RamStatic.userPrinters.size(); i++) {
            LocalUserPrinter userPrinter = RamStatic.userPrinters.get(i);
            // Inflated with netKitchenLl as parent but not attached, so the row gets that parent's
            // layout params before addView. One row is appended per user printer, and existing
            // children are not cleared.
            LinearLayout itemLl = (LinearLayout) inflater.inflate(R.layout.adapter_kitchen_net_printer, netKitchenLl, false);
            TextView printerNameTv = itemLl.findViewById(R.id.printer_name_tv);
            TextView printerIpTv = itemLl.findViewById(R.id.printer_ip_et);
            TextView dspTv = itemLl.findViewById(R.id.dsp_tv);

            SyncUserPrinter syncUserPrinter = userPrinter.getSyncUserPrinter();
            printerNameTv.setText(syncUserPrinter.getName());
            printerIpTv.setText(userPrinter.getIp());
            dspTv.setText(userPrinter.getDeviceType() == 1 ? R.string.yes : R.string.no);

            // The plain tag lets onActivityResult find this row again by uid
            itemLl.setTag(R.id.tag_uid, syncUserPrinter.getUid());
            // findViewWithTag compares with equals, and onActivityResult passes a boxed long, so
            // this tag must stay a Long.
            itemLl.setTag(syncUserPrinter.getUid());
            itemLl.setOnClickListener(itemClickListener);
            netKitchenLl.addView(itemLl);
        }

        for (int i = 0; i < 4; i++) {
            // Reads SettingsStore again instead of kitchenEnabledFlags; at this point both hold
            // the same values, since onCreate has just loaded them.
            kitchenTextViews.get(i).setText(SettingsStore.getKitchenTabletFlag(i) == 1 ? R.string.yes : R.string.no);
        }

        // The listener is set before the setChecked call below, so a state change there already
        // updates the sections. setChecked calls it only when the state actually changes, which is
        // why the visibility block at the start of this method also covers the initial case.
        netKitchenPrinterCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    oldKitchenLl.setVisibility(View.GONE);
                    netKitchenLl.setVisibility(View.VISIBLE);
                    hostOneInfoLl.setVisibility(View.GONE);
                    oneInfoLl.setVisibility(View.GONE);
                    useNetPrinter = true;
                } else {
                    netKitchenLl.setVisibility(View.GONE);
                    oldKitchenLl.setVisibility(View.VISIBLE);
                    hostOneInfoLl.setVisibility(View.VISIBLE);
                    oneInfoLl.setVisibility(View.VISIBLE);
                    useNetPrinter = false;
                }
            }
        });
        netKitchenPrinterCb.setChecked(useNetPrinter);

        // This is a click listener, so it runs on taps and on performClick but not on setChecked.
        kitchenUseReceiptCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kitchenUseReceiptCb.isChecked()) {
                    // Ticked: kitchenInfoLl, netKitchenLl and each LinearLayout row in it are
                    // disabled, and the 58mm box is locked to the receipt printer's width.
                    kitchenInfoLl.setEnabled(false);
                    netKitchenLl.setEnabled(false);
                    int count = netKitchenLl.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View view = netKitchenLl.getChildAt(i);
                        if (view instanceof LinearLayout) {
                            view.setEnabled(false);
                        }
                    }
                    // Paper width follows the receipt printer while it is used for the kitchen
                    w58KitchenCb.setChecked(SettingsLoader.receiptPaperSize.equals("58mm"));
                    w58KitchenLl.setEnabled(false);
                    w58KitchenCb.setEnabled(false);
                    w58KitchenCb.setClickable(false);
                } else {
                    kitchenInfoLl.setEnabled(true);
                    netKitchenLl.setEnabled(true);
                    int count = netKitchenLl.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View view = netKitchenLl.getChildAt(i);
                        if (view instanceof LinearLayout) {
                            view.setEnabled(true);
                        }
                    }
                    // Restores w58Enabled, which holds the value loaded in onCreate, not any
                    // change made on this screen. For example: it loads false, the user ticks the
                    // 58mm box, then ticks the receipt box (which sets 58mm from the receipt paper
                    // size), then unticks it, and the box returns to false.
                    w58KitchenCb.setChecked(w58Enabled);
                    w58KitchenLl.setEnabled(true);
                    w58KitchenCb.setEnabled(true);
                    w58KitchenCb.setClickable(true);
                }
            }
        });

        // Brings the box in line with the stored mode through a click, so the enable/disable
        // branch runs as well. With mode 0 and the box unticked, false ^ true is true, so
        // performClick ticks it and locks the rows. With mode 1 and the box unticked, false ^
        // false is false, so nothing happens and the rows keep their layout state.
        boolean isReceiptCaseChecked = receiptPrinterMode == 0;
        if (kitchenUseReceiptCb.isChecked() ^ isReceiptCaseChecked) {
            kitchenUseReceiptCb.performClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK is handled, so a cancelled edit changes nothing. A
        // missing uid extra reads as 0 and therefore edits slot 0.
        if (requestCode == 52795 && resultCode == RESULT_OK) {
            long uid = data.getLongExtra("uid", 0);
            String ip = data.getStringExtra("ip");
            boolean useDsp = data.getBooleanExtra("use-dsp", false);
            Logger.debug("onSettingEvent uid = " + uid);
            // Same split as the click listener: a uid of 0 to 3 updates that slot's flag, its
            // tablet text, its IP field and the IP shown.
            if (uid >= 0 && uid < 4) {
                kitchenEnabledFlags.set((int) uid, useDsp);
                kitchenTextViews.get((int) uid).setText(useDsp ? R.string.yes : R.string.no);
                if (uid == 0) {
                    kitchenIp0 = ip;
                    kitchenIp0Tv.setText(ip);
                }

                if (uid == 1) {
                    kitchenIp1 = ip;
                    kitchenIp1Tv.setText(ip);
                }

                if (uid == 2) {
                    kitchenIp2 = ip;
                    kitchenIp2Tv.setText(ip);
                }

                if (uid == 3) {
                    kitchenIp3 = ip;
                    kitchenIp3Tv.setText(ip);
                }
            } else {
                // The matching RamStatic entry is changed in memory here; it reaches the database
                // only in exit.
                for (LocalUserPrinter userPrinter : RamStatic.userPrinters) {
                    Logger.debug("getSyncUserPrinter uid = " + uid);
                    if (userPrinter.getSyncUserPrinter().getUid() == uid) {
                        userPrinter.setIp(ip);
                        userPrinter.setDeviceType(useDsp ? 1 : 0);
                        // Finds the row through the plain tag set when it was inflated; the result
                        // is null when no row was built for this uid.
                        LinearLayout rl = (LinearLayout) netKitchenLl.findViewWithTag(uid);
                        if (rl != null) {
                            TextView printerIpTv = rl.findViewById(R.id.printer_ip_et);
                            TextView dspTv = rl.findViewById(R.id.dsp_tv);
                            printerIpTv.setText(userPrinter.getIp());
                            dspTv.setText(userPrinter.getDeviceType() == 1 ? R.string.yes : R.string.no);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void exit() {
        // IPs are read from the text views, which onActivityResult keeps in step with the fields.
        kitchenIp0 = kitchenIp0Tv.getText().toString();
        kitchenIp1 = kitchenIp1Tv.getText().toString();
        kitchenIp2 = kitchenIp2Tv.getText().toString();
        kitchenIp3 = kitchenIp3Tv.getText().toString();
        one0Enabled = one0Cb.isChecked();
        oneEnabled = oneCb.isChecked();
        w58Enabled = w58KitchenCb.isChecked();
        // Ticked maps to 0, the same value refreshPrinterViews treats as ticked when it syncs the
        // box.
        receiptPrinterMode = kitchenUseReceiptCb.isChecked() ? 0 : 1;
        SettingsStore.setKitchenIp0(kitchenIp0);
        SettingsStore.setKitchenIp1(kitchenIp1);
        SettingsStore.setKitchenIp2(kitchenIp2);
        SettingsStore.setKitchenIp3(kitchenIp3);
        SettingsStore.setOne0Enabled(one0Enabled);
        SettingsStore.setOneEnabled(oneEnabled);
        SettingsStore.setW58Kitchen(w58Enabled);
        // useNetPrinter is not read from a view; it holds the last value set by the net checkbox
        // listener or by the forced network mode.
        SettingsStore.setUseNetKitchenPrinter(useNetPrinter);
        SettingsStore.setReceiptPrinterMode(receiptPrinterMode);

        for (int i = 0; i < 4; i++) {
            SettingsStore.setKitchenTabletFlag(i, kitchenEnabledFlags.get(i) ? 1 : 0);
        }

        // Saves every user printer, whether or not it was edited on this screen.
        for (LocalUserPrinter userPrinter : RamStatic.userPrinters) {
            DataManager.getInstance().save(userPrinter);
        }
    }
}
