/*
 * Shows the point-of-sale function settings and saves the edited values when the screen is left.
 * onCreate binds the views, loads stored values through init(), sets texts and checked states, and
 * only then attaches change listeners, so restoring state opens no dialogs and writes nothing.
 * Rows open other screens through ActivityLauncher; their answers come back in onActivityResult,
 * which updates the fields that exit() later persists. In client mode, a successful result for
 * code 63 sets pendingHostScan, and onResume then runs a network scan whose results fill the host
 * IP. canExit refuses to leave client mode without a valid IP, and an inner adapter lets the user
 * pick a theme gradient.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android_serialport_api.SerialPortFinder;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newHys.ThemeColors;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.net.HostScanner;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.PreferenceUtils;
import cn.valririo.www.util.ProductConverter;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.wxfacepay.XjlApiHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;

import me.grantland.widget.AutofitTextView;

/**
 * Settings screen for the function mode chosen in SettingsLoader.funMode (0 host, 1 client, 4
 * self-service). Stored values are loaded into fields by init(), shown in onCreate, and written
 * back in exit(). exit() writes only the group that belongs to the current mode.
 */
public class FunActivity extends SettingBaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.ip_tv)
    TextView ipTv;
    @Bind(R.id.fun_tv)
    TextView funTv;
    @Bind(R.id.fun_ll)
    LinearLayout funLl;
    @Bind(R.id.host_print_client_cb)
    CheckBox hostPrintClientCb;
    @Bind(R.id.host_ip_tv)
    TextView hostIpTv;
    @Bind(R.id.host_ip_ll)
    LinearLayout hostIpLl;
    @Bind(R.id.start_num_ll)
    LinearLayout startNumLl;
    @Bind(R.id.serial_port_ll)
    LinearLayout serialPortLl;
    @Bind(R.id.promotion_ll)
    LinearLayout promotionLl;
    @Bind(R.id.host_print_client_table_ll)
    LinearLayout hostPrintClientTableLl;
    @Bind(R.id.checkout_cb)
    CheckBox checkoutCb;
    @Bind(R.id.checkout_ll)
    LinearLayout checkoutLl;
    @Bind(R.id.client_setting_ll)
    LinearLayout clientSettingLl;
    @Bind(R.id.hys_no_dwdh_cb)
    CheckBox hysNoDwdhCb;
    @Bind(R.id.hys_no_input_cb)
    CheckBox hysNoInputCb;
    @Bind(R.id.start_num_tv)
    TextView startNumTv;
    @Bind(R.id.hys_payment_cb)
    CheckBox paymentTypeCb;
    @Bind(R.id.hys_mode_cb)
    CheckBox modeCb;

    @Bind(R.id.iv_arrow)
    ImageView ivArrow;
    @Bind(R.id.hys_et)
    EditText deliveryEt;
    @Bind(R.id.hys_delivery_cb)
    CheckBox deliveryCb;
    @Bind(R.id.ll_takeout)
    LinearLayout llTakeout;

    @Bind(R.id.rv_color)
    RecyclerView rvClolor;
    @Bind(R.id.hys_customer_cb)
    CheckBox hysCustomerCb;
    @Bind(R.id.hys_print_based_clound_cb)
    CheckBox hysPrintBaseCloundCb;
    @Bind(R.id.hys_nets_cb)
    CheckBox hysNetsCb;
    @Bind(R.id.nets_serial_port_ll)
    LinearLayout netsSerialPortLl;
    @Bind(R.id.nets_serial_port_tv)
    TextView netsSerialPortTv;
    @Bind(R.id.hys_food_card_cb)
    CheckBox hysFoodCardCb;
    @Bind(R.id.serial_port_tv)
    TextView serialPortTv;
    @Bind(R.id.hys_nets_credit_cb)
    CheckBox hysNetsCreditCb;
    @Bind(R.id.auto_login_et)
    EditText autoLoginEt;
    @Bind(R.id.boot_auto_login_cb)
    CheckBox bootAutoLoginCb;
    @Bind(R.id.hys_scrollview)
    ScrollView hysScrollview;
    @Bind(R.id.hys_other_ll)
    LinearLayout hysOtherLl;
    @Bind(R.id.hys_discount_cb)
    CheckBox hysDiscountCb;
    @Bind(R.id.hys_discount_ll)
    LinearLayout hysDiscountLl;
    @Bind(R.id.retail_voice_ll)
    LinearLayout retailVoiceLl;
    @Bind(R.id.retail_voice_cb)
    CheckBox retailVoiceCb;
    @Bind(R.id.scale_barcode_set_ll)
    LinearLayout scaleBarcodeSetLl;
    @Bind(R.id.scale_barcode_tv)
    TextView scaleBarcodeTv;
    @Bind(R.id.alipay_face_ll)
    LinearLayout alipayFaceLl;
    @Bind(R.id.alipay_face_cb)
    CheckBox alipayFaceCb;
    @Bind(R.id.xjl_wx_face_ll)
    LinearLayout xjlWxFaceLl;
    @Bind(R.id.xjl_wx_face_cb)
    CheckBox xjlWxFaceCb;
    @Bind(R.id.tyro_ll)
    LinearLayout tyroLl;
    @Bind(R.id.tyro_cb)
    CheckBox tyroCb;
    @Bind(R.id.tyro_pair_ll)
    LinearLayout tyroPairLl;
    @Bind(R.id.tyro_surcharge_cb)
    CheckBox tyroSurchargeCb;
    @Bind(R.id.tyro_logging_ll)
    LinearLayout tyroLoggingLl;
    @Bind(R.id.tyro_surcharge_ll)
    LinearLayout tyroSurchargeLl;
    @Bind(R.id.tyro_receipt_ll)
    LinearLayout tyro_receipt_ll;
    @Bind(R.id.tyro_receipt_cb)
    CheckBox tyro_receipt_cb;
    @Bind(R.id.tyro_report_ll)
    LinearLayout tyroReportLl;

    private String[] startNumbers;
    /**
     * These are resource labels for the serial port selector. serialPortIndex indexes into this
     * array, both for display and for the selector's preselected item.
     */
    private String[] serialPorts;
    /**
     * These fields are static, so every instance of this activity shares them. init() reloads them
     * on each onCreate, and onActivityResult and exit() read and write the same copy.
     */
    private static String startNumber;
    private static int serialPortIndex;

    private static String hostIp;
    private static boolean hostPrintClient;
    /**
     * onActivityResult sets this for code 63 in client mode, and onResume clears it just before
     * scanning, so each such result triggers exactly one scan.
     */
    private boolean pendingHostScan = false;
    /**
     * This holds the placeholder IP text from resources; canExit treats an IP equal to it as not
     * entered.
     */
    private String defaultIp;
    /**
     * The list from the last scan is kept so that the position the selector returns can be mapped
     * back to an entry. Each entry is split on ", " and its second part is taken as the IP.
     */
    private String[] hostList;
    /**
     * This holds the device paths offered by the nets serial port selector. The selector's result
     * is an index into this array.
     */
    private String[] availableDevices;

    private static boolean checkoutEnabled;
    private static boolean noDwdhEnabled;
    private static boolean noInputEnabled;
    private boolean paymentTypeEnabled;
    private boolean modeEnabled;
    private boolean deliveryEnabled;
    private boolean customerEnabled;
    private boolean foodCardEnabled;
    private boolean printBasedCloudEnabled;
    private boolean netsEnabled;
    private boolean netsCreditEnabled;
    private boolean hysOptionEnabled;
    private boolean xjlWxFaceEnabled;
    private boolean alipayFaceEnabled;
    private boolean hysDiscountEnabled;
    private boolean retailVoiceEnabled;
    /**
     * The pattern labels come from ProductConverter, while only the chosen index is stored. The
     * label shown for a stored index therefore depends on that array keeping its order.
     */
    private String[] scaleBarcodeItems;
    private int scaleBarcodeIndex;
    private boolean tyroEnabled;
    private boolean tyroSurchargeEnabled;
    private boolean tyroReceiptEnabled;
    private String netsSerialPort;

    private void init() {
        // Some values come from in-memory SettingsLoader fields rather than the store. exit()
        // updates isNoDwdhEnabled and isNoInputEnabled in memory as well, so a reopened screen shows
        // the last saved state.
        hostPrintClient = SettingsLoader.isHostPrintClient;
        hostIp = SettingsStore.getHostIp();
        checkoutEnabled = SettingsLoader.isCheckoutEnabled;
        noDwdhEnabled = SettingsLoader.isNoDwdhEnabled;
        noInputEnabled = SettingsLoader.isNoInputEnabled;

        startNumber = SettingsStore.getStartNumber();
        serialPortIndex = SettingsStore.getSerialPortIndex();
        netsSerialPort = SettingsStore.getNetsSerialPort();
        paymentTypeEnabled = SettingsStore.isPaymentTypeEnabled();
        modeEnabled = SettingsStore.isModeEnabled();
        deliveryEnabled = SettingsStore.isDeliveryEnabled();
        customerEnabled = SettingsStore.isCustomerEnabled();
        foodCardEnabled = SettingsStore.isFoodCardEnabled();
        printBasedCloudEnabled = SettingsStore.isPrintBasedCloudEnabled();
        netsEnabled = SettingsStore.isNetsEnabled();
        netsCreditEnabled = SettingsStore.isNetsCreditEnabled();
        hysOptionEnabled = SettingsStore.isHysOptionEnabled();
        xjlWxFaceEnabled = SettingsStore.isXjlWxFaceEnabled();
        alipayFaceEnabled = SettingsStore.isAlipayFaceEnabled();
        hysDiscountEnabled = SettingsStore.isHysDiscountEnabled();
        scaleBarcodeItems = ProductConverter.getScalePatterns();
        scaleBarcodeIndex = SettingsStore.getScaleBarcodeIndex();
        tyroEnabled = SettingsStore.isTyroEnabled();
        tyroSurchargeEnabled = SettingsStore.isTyroSurchargeEnabled();
        tyroReceiptEnabled = SettingsStore.isTyroReceiptEnabled();
        retailVoiceEnabled = SettingsStore.isRetailVoiceEnabled();
    }

    /**
     * Sets the mode label and which option groups are visible, based on funMode and the two label
     * flags. It runs in onCreate and again after a code 63 result, and it reads no checkbox state.
     */
    private void updateViews() {

        // 0: host, 1: client, 4: self-service
        if (SettingsLoader.funMode == 0) {
            funTv.setText(R.string.fun_host);
        } else if (SettingsLoader.funMode == 1) {
            funTv.setText(R.string.fun_client);
        } else if (SettingsLoader.funMode == 4) {
            // In mode 4 the label depends on isShowLabelSpec: fun_hys when it is true,
            // fun_hys_quick otherwise.
            funTv.setText(SettingsLoader.isShowLabelSpec ? R.string.fun_hys : R.string.fun_hys_quick);
        }

        if (SettingsLoader.funMode == 0) {
            hostPrintClientTableLl.setVisibility(View.VISIBLE);
            clientSettingLl.setVisibility(View.GONE);
            hysScrollview.setVisibility(View.GONE);
        } else if (SettingsLoader.funMode == 1) {
            hostPrintClientTableLl.setVisibility(View.GONE);
            hysScrollview.setVisibility(View.GONE);
            clientSettingLl.setVisibility(View.VISIBLE);
        } else if (SettingsLoader.funMode == 4) {
            hostPrintClientTableLl.setVisibility(View.GONE);
            clientSettingLl.setVisibility(View.GONE);
            // The row is hidden first, so only the isShowLabelDate branch below can show it.
            scaleBarcodeSetLl.setVisibility(View.GONE);

            if (SettingsLoader.isShowLabelSpec) {
                alipayFaceLl.setVisibility(View.VISIBLE);
                hysScrollview.setVisibility(View.VISIBLE);
                hysDiscountLl.setVisibility(View.VISIBLE);
            }

            // Both flags can be true at once. Because this block runs second, in that case
            // hysOtherLl ends up hidden and the scale barcode and retail voice rows are shown.
            // With neither flag set, hysScrollview keeps whatever visibility it already had.
            if (SettingsLoader.isShowLabelDate) {
                hysScrollview.setVisibility(View.VISIBLE);
                hysOtherLl.setVisibility(View.GONE);
                alipayFaceLl.setVisibility(View.VISIBLE);
                scaleBarcodeSetLl.setVisibility(View.VISIBLE);
                // scaleBarcodeIndex comes straight from the store and is used as the array index.
                scaleBarcodeTv.setText(scaleBarcodeItems[scaleBarcodeIndex]);
                hysDiscountLl.setVisibility(View.VISIBLE);
                retailVoiceLl.setVisibility(View.VISIBLE);

                // The xjl face pay row is shown only when getWxFacePayConfig(null) returns a
                // config object; otherwise it keeps its current visibility.
                if (XjlApiHelper.getWxFacePayConfig(null) != null) {
                    xjlWxFaceLl.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_fun);
        ButterKnife.bind(this);

        startNumbers = getResources().getStringArray(R.array.start_numbers);

        serialPorts = getResources().getStringArray(R.array.serial_port);
        SerialPortFinder mSerialPortFinder = new SerialPortFinder();
        List<String> devices = mSerialPortFinder.getAllAvailableDevices();
        // "/dev/ttyUSB0" is inserted at position 0 so it is always offered first. If the finder
        // also reports it, the path appears twice, and the lookup in onClick matches the first
        // copy.
        devices.add(0, "/dev/ttyUSB0");
        // The list is copied into an array because the selector launcher takes a String[].
        availableDevices = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            availableDevices[i] = devices.get(i);
        }

        // init() must run before updateViews, which indexes scaleBarcodeItems with
        // scaleBarcodeIndex, and before the setChecked calls below.
        init();
        defaultIp = getString(R.string.default_input_ip);

        titleTv.setText(R.string.menu_fun);
        ipTv.setText(getString(R.string.local_ip, KeyboardUtil.getLocalIp()));

        updateViews();
        // All restore calls come before the listeners are attached. As a result, restoring saved
        // states shows no warning dialog, requests no serial access and writes no xjl or tyro
        // flag.
        hostPrintClientCb.setChecked(hostPrintClient);
        checkoutCb.setChecked(checkoutEnabled);
        hostIpTv.setText(hostIp);
        hysNoDwdhCb.setChecked(noDwdhEnabled);
        // The boot auto login flag is read straight from the store rather than through init().
        bootAutoLoginCb.setChecked(SettingsStore.isBootAutoLogin());
        hysNoInputCb.setChecked(noInputEnabled);
        paymentTypeCb.setChecked(paymentTypeEnabled);
        modeCb.setChecked(modeEnabled);
        deliveryCb.setChecked(deliveryEnabled);
        hysCustomerCb.setChecked(customerEnabled);
        hysFoodCardCb.setChecked(foodCardEnabled);
        hysPrintBaseCloundCb.setChecked(printBasedCloudEnabled);
        hysNetsCb.setChecked(netsEnabled);
        hysNetsCreditCb.setChecked(netsCreditEnabled);
        xjlWxFaceCb.setChecked(xjlWxFaceEnabled);
        alipayFaceCb.setChecked(alipayFaceEnabled);
        hysDiscountCb.setChecked(hysDiscountEnabled);
        retailVoiceCb.setChecked(retailVoiceEnabled);


        // The takeout row starts hidden. It is shown, with the stored amount as its text, only
        // when delivery is enabled; the "" + concatenation turns that amount into a string.
        llTakeout.setVisibility(View.GONE);
        if (deliveryEnabled) {
            llTakeout.setVisibility(View.VISIBLE);
            deliveryEt.setText("" + SettingsStore.getDeliveryAmount());
        }
        // Toggling delivery shows or hides the amount row and the keyboard at once. The flag and
        // the amount are saved only in exit().
        deliveryCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                llTakeout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    KeyboardUtil.showKeyboard(deliveryEt);
                } else {
                    KeyboardUtil.hideKeyboard(deliveryEt);
                }
            }
        });
        // Checking the box only shows a one-button warning. Its callbacks do nothing, so the box
        // stays checked whatever the user does, and the value is saved in exit().
        hysCustomerCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.hys_customer_pay_warning);
                    dialog.setSingleButton(true);
                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {

                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
                    dialog.showFromActivity(FunActivity.this);
                }
            }
        });

        // This follows the same pattern as the customer box: checking shows a one-button warning
        // and has no other effect until exit() saves the state.
        hysPrintBaseCloundCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.hys_print_based_clound_warning);
                    dialog.setSingleButton(true);
                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {

                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
                    dialog.showFromActivity(FunActivity.this);
                }
            }
        });

        // Checking the box calls grantSerialPortAccess on the UI thread; unchecking does nothing.
        hysNetsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    grantSerialPortAccess();
                }
            }
        });

        // Unlike most boxes, this one is stored the moment it changes, and checking stores true
        // before the dialog appears. Confirming clears alipay face pay, sets RESULT_FIRST_USER and
        // closes the screen. Cancelling stores false and unchecks the box, which calls this
        // listener again with false.
        xjlWxFaceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    SettingsStore.setXjlWxFaceEnabled(checked);
                    WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.open_face_pay);
                    warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            // Unchecking alipayFaceCb fires its listener with false, which does
                            // nothing. The store write on the next line is what actually turns
                            // that option off.
                            alipayFaceCb.setChecked(false);
                            SettingsStore.setAlipayFaceEnabled(false);
                            setResult(RESULT_FIRST_USER);
                            finish();
                        }

                        @Override
                        public void onCancelled() {
                            SettingsStore.setXjlWxFaceEnabled(false);
                            xjlWxFaceCb.setChecked(false);
                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
                    warningDialog.showFromActivity(FunActivity.this);
                } else {
                    SettingsStore.setXjlWxFaceEnabled(false);
                }
            }
        });

        alipayFaceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    // Keeps the two face-pay options exclusive on screen. Unchecking fires the
                    // other listener with false, and that listener stores the flag as off.
                    xjlWxFaceCb.setChecked(false);
                }
            }
        });

        // An empty or null start number shows the not_use text instead.
        if (!TextUtils.isEmpty(startNumber)) {
            startNumTv.setText(startNumber);
        } else {
            startNumTv.setText(R.string.not_use);
        }

        // Any index of 0 or below shows the first label; for example, a stored -1 shows
        // serialPorts[0]. A larger index is used as it is.
        if (serialPortIndex > 0) {
            serialPortTv.setText(serialPorts[serialPortIndex]);
        } else {
            serialPortTv.setText(serialPorts[0]);
        }
        netsSerialPortTv.setText(netsSerialPort);

        // The fun row's arrow is hidden when isShowLabelSpec is set. onClick ignores taps on that
        // row in that case, and also when isShowLabelDate is set.
        if (SettingsLoader.isShowLabelSpec) {
            ivArrow.setVisibility(View.GONE);
        }

        KeyboardUtil.showKeyboard(deliveryEt);
        setupColorList();


        autoLoginEt.setText(SettingsStore.getAutoLoginAccount());

        // The tyro rows appear only when SettingsLoader.company equals "tyro". Their boxes write
        // to the store as soon as they change, and exit() in mode 4 writes the same three values
        // again from the boxes.
        if ("tyro".equals(SettingsLoader.company)) {
            tyroReportLl.setVisibility(View.VISIBLE);
            tyroLl.setVisibility(View.VISIBLE);
            tyroPairLl.setVisibility(View.VISIBLE);
            tyroCb.setChecked(tyroEnabled);
            tyroLoggingLl.setVisibility(View.VISIBLE);
            tyroSurchargeLl.setVisibility(View.VISIBLE);
            tyroSurchargeCb.setChecked(tyroSurchargeEnabled);
            tyro_receipt_ll.setVisibility(View.VISIBLE);
            tyro_receipt_cb.setChecked(tyroReceiptEnabled);
            tyroCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsStore.setTyroEnabled(isChecked);
                }
            });
            tyroSurchargeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsStore.setTyroSurchargeEnabled(isChecked);
                }
            });

            tyro_receipt_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsStore.setTyroReceiptEnabled(isChecked);
                }
            });
        }
    }

    /**
     * Shows the theme gradients as a horizontal list. The adapter reads the palette and the stored
     * choice each time it binds an item.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupColorList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvClolor.setLayoutManager(linearLayoutManager);
        ColorAdapter colorAdapter = new ColorAdapter();
        rvClolor.setAdapter(colorAdapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void exit() {
        // Any funMode value other than 0, 1 and 4 saves nothing and leaves the polling service as
        // it is.
        KeyboardUtil.hideKeyboard(deliveryEt);

        if (SettingsLoader.funMode == 0) {
            // Host mode saves only the print-to-client flag and starts TakeOutPollingService,
            // whereas client mode below stops that service.
            SettingsStore.setHostPrintClient(hostPrintClientCb.isChecked());

            TakeOutPollingService.startService(this);
        } else if (SettingsLoader.funMode == 1) {
            SettingsStore.setHostIp(hostIpTv.getText().toString());
            SettingsStore.setCheckoutEnabled(checkoutCb.isChecked());

            TakeOutPollingService.stopService(this);
        } else if (SettingsLoader.funMode == 4) {
            // With no start number, the "not used" text is put into startNumber.
            if (!TextUtils.isEmpty(startNumber)) {
                SettingsLoader.startNumber = startNumber;
            } else {
                SettingsLoader.startNumber = getString(R.string.not_use);
            }
            SettingsStore.setNoDwdhEnabled(hysNoDwdhCb.isChecked());
            SettingsLoader.isNoDwdhEnabled = hysNoDwdhCb.isChecked();
            SettingsStore.setBootAutoLogin(bootAutoLoginCb.isChecked());
            SettingsStore.setNoInputEnabled(hysNoInputCb.isChecked());
            SettingsLoader.isNoInputEnabled = hysNoInputCb.isChecked();
            // The store keeps the raw value, which may be empty, while SettingsLoader.startNumber
            // received the not_use text above.
            SettingsStore.setStartNumber(startNumber);
            SettingsStore.setSerialPortIndex(serialPortIndex);
            SettingsStore.setNetsSerialPort(netsSerialPort);
            SettingsStore.setPaymentTypeEnabled(paymentTypeCb.isChecked());
            SettingsStore.setDeliveryEnabled(deliveryCb.isChecked());

            String deliveryVal = deliveryEt.getText().toString();
            // Empty text is saved as "0", and any other text is saved unchanged with no numeric
            // check; for example, "" becomes "0" and "12.5" stays "12.5".
            SettingsStore.setDeliveryAmount(StringUtils.isNullOrEmpty(deliveryVal) ? "0" : deliveryVal);

            SettingsStore.setModeEnabled(modeCb.isChecked());

            RefreshEvent refreshEvent = new RefreshEvent();
            // The event is posted after the mode, delivery and payment flags are stored. The flags
            // saved further down are written after the post.
            refreshEvent.setType(24);
            BusProvider.getInstance().post(refreshEvent);

            SettingsStore.setCustomerEnabled(hysCustomerCb.isChecked());
            SettingsStore.setFoodCardEnabled(hysFoodCardCb.isChecked());

            // In mode 4 the polling service runs only when isShowLabelSpec is false.
            if (!SettingsLoader.isShowLabelSpec) {
                TakeOutPollingService.startService(this);
            } else {
                TakeOutPollingService.stopService(this);
            }
            SettingsStore.setPrintBasedCloudEnabled(hysPrintBaseCloundCb.isChecked());
            SettingsStore.setNetsEnabled(hysNetsCb.isChecked());
            SettingsStore.setNetsCreditEnabled(hysNetsCreditCb.isChecked());
            SettingsStore.setHysDiscountEnabled(hysDiscountCb.isChecked());
            SettingsStore.setAutoLoginAccount(autoLoginEt.getText().toString());
            // The alipay flag is saved from its box here. The xjl flag is not written here because
            // its listener already stored it.
            SettingsStore.setAlipayFaceEnabled(alipayFaceCb.isChecked());
            SettingsStore.setScaleBarcodeIndex(scaleBarcodeIndex);

            // The fields are refreshed from the boxes and then stored. When company is not "tyro",
            // the boxes were never set from the store, so their layout state is what gets saved.
            tyroEnabled = tyroCb.isChecked();
            tyroSurchargeEnabled = tyroSurchargeCb.isChecked();
            tyroReceiptEnabled = tyro_receipt_cb.isChecked();

            SettingsStore.setTyroEnabled(tyroEnabled);
            SettingsStore.setTyroSurchargeEnabled(tyroSurchargeEnabled);
            SettingsStore.setTyroReceiptEnabled(tyroReceiptEnabled);
            SettingsStore.setRetailVoiceEnabled(retailVoiceCb.isChecked());
        }
    }


    /**
     * Switches on the tapped view's id, and each id in the annotation has a case. The selector
     * rows pass a title string, and onActivityResult compares titles to tell the answers apart, so
     * those titles must stay distinct.
     */
    @OnClick({R.id.fun_ll, R.id.host_ip_ll, R.id.promotion_ll, R.id.start_num_ll, R.id.serial_port_ll, R.id.nets_serial_port_ll,
            R.id.scale_barcode_set_ll, R.id.tyro_pair_ll, R.id.tyro_report_ll, R.id.tyro_logging_ll})
    public void onClick(View v) {
        int index;
        switch (v.getId()) {
            case R.id.scale_barcode_set_ll://电子码秤设置
                ActivityLauncher.openSingleItemSelector(FunActivity.this, getString(R.string.scale_barcode_set), scaleBarcodeItems, scaleBarcodeIndex);
                break;
            case R.id.nets_serial_port_ll:
                index = 0;
                // A linear search finds the current device's position; if nothing matches, index
                // stays 0. For example, if "/dev/ttyS1" sits at position 2, the selector opens
                // with item 2 preselected.
                for (int i = 0; i < availableDevices.length; i++) {
                    if (netsSerialPort.equals(availableDevices[i])) {
                        index = i;
                        break;
                    }
                }
                ActivityLauncher.openSingleItemSelector(this, getString(R.string.nets_serial_port), availableDevices, index);
                break;
            case R.id.fun_ll:
                // The mode list cannot be opened while either label flag is set.
                if (SettingsLoader.isShowLabelSpec || SettingsLoader.isShowLabelDate) {
                    return;
                }

                ActivityLauncher.openFunList(this);
                break;
            case R.id.host_ip_ll:
                // The IP input opens with the current text, and its answer comes back in
                // onActivityResult under code 65 with an "ip" extra.
                ActivityLauncher.openIpInput(this, 0L, hostIpTv.getText().toString(), getString(R.string.fun_host_addr), 3);
                break;
            case R.id.promotion_ll:
                ActivityLauncher.openPromotionHideChoose(this);
                break;
            case R.id.start_num_ll:
                ActivityLauncher.openMarkStartNum(activeInstance, startNumber);
                break;

            case R.id.serial_port_ll:
                ActivityLauncher.openSingleItemSelector(this, getString(R.string.weiguang_serial_port), serialPorts, serialPortIndex);
                break;

            case R.id.tyro_pair_ll://配对信联卡
                // The three tyro rows open the same launcher and differ only in the int argument:
                // 1 for pairing, 2 for logging and 3 for the report.
                ActivityLauncher.openTyroPairTerminal(FunActivity.this, 1);
                break;
            case R.id.tyro_report_ll:
                ActivityLauncher.openTyroPairTerminal(FunActivity.this, 3);
                break;
            case R.id.tyro_logging_ll:
                ActivityLauncher.openTyroPairTerminal(FunActivity.this, 2);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean canExit() {
        // Only client mode is checked. Leaving is refused while loading is set, or when the IP is
        // empty, equals the placeholder, or fails isValidIp; in those IP cases input_ip_error is
        // sent first. Every other mode may always leave.
        if (SettingsLoader.funMode == 1) {
            if (loading) {
                return false;
            } else {
                String ip = hostIpTv.getText().toString();
                if (StringUtils.isNullOrEmpty(ip) || ip.equals(defaultIp) || !KeyboardUtil.isValidIp(ip)) {
                    sendCode(R.string.input_ip_error);
                    return false;
                }
            }
        }
        return true;
    }


    private void scanHosts() {
        // Without a network the method returns silently, showing neither a loading indicator nor a
        // message.
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }

        showLoadingRes(R.string.search_host);

        (new HostScanner(new HostScanner.ScanCallback() {
            @Override
            public void onHostsFound(final Set<String> ips, String ssid, int status) {
                Logger.info("HangHostScanner onFound ip = " + ips);

                // The found-hosts work is wrapped in runOnUiThread so views are touched on the UI
                // thread whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        // hostList is replaced by the found entries in the set's iteration order.
                        // The selector result later indexes into this same array.
                        hostList = ips.toArray(new String[ips.size()]);

                        // One entry is used directly, while several open the selector with -1 so
                        // that nothing is preselected. An empty set only hides the loading
                        // indicator.
                        if (hostList.length == 1) {
                            // 直接使用
                            String[] hostAndIp = hostList[0].split(", ");
                            hostIpTv.setText(hostAndIp[1]);
                        } else if (hostList.length > 1) {
                            // 弹框选择
                            ActivityLauncher.openSingleItemSelector(FunActivity.this, getString(R.string.choose_host), hostList, -1);
                        }
                    }
                });
            }

            @Override
            public void onNoHostsFound(String ssid, int status) {
                Logger.info("HangHostScanner onNotFound");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        sendCode(R.string.host_not_found);
                    }
                });
            }
        })).startScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String val;
        // Results are dispatched by request code; each branch reads its own extras from data.
        if (requestCode == 65) {
            // 主机IP
            if (resultCode == RESULT_OK) {
                val = data.getStringExtra("ip");
                hostIpTv.setText(val);
            }
        } else if (requestCode == 63) {
            // A successful result re-runs updateViews against the current funMode. In client mode
            // it also defers a host scan to onResume instead of scanning here.
            if (resultCode == RESULT_OK) {
                updateViews();

                if (SettingsLoader.funMode == 1) {
                    pendingHostScan = true;
                }
            }
        } else if (requestCode == 234) {
            // This value is read whatever the resultCode is. An empty value shows the not_use
            // text, and startNumber is saved later in exit().
            startNumber = data.getStringExtra("markno_start_num_value");
            if (!TextUtils.isEmpty(startNumber)) {
                startNumTv.setText(startNumber);
            } else {
                startNumTv.setText(R.string.not_use);
            }
        } else if (requestCode == 75) {
            if (resultCode == RESULT_OK) {
                String title = data.getStringExtra("title");
                // Results under code 75 are told apart by the "title" extra, compared with the
                // titles that onClick and scanHosts pass to the selector.
                if (title.equals(getString(R.string.choose_host))) {
                    // host选择
                    int position = data.getIntExtra("defaultPosition", -1);
                    // A position of -1 means nothing was chosen, so the host IP text is left as it
                    // is.
                    if (position > -1) {
                        String[] hostAndIp = hostList[position].split(", ");
                        hostIpTv.setText(hostAndIp[1]);
                    }
                } else if (title.equals(getString(R.string.weiguang_serial_port))) {
                    // defaultPosition falls back to 0 when the extra is missing, which selects the
                    // first label.
                    serialPortIndex = data.getIntExtra("defaultPosition", 0);
                    serialPortTv.setText(serialPorts[serialPortIndex]);
                } else if (title.equals(getString(R.string.scale_barcode_set))) {
                    scaleBarcodeIndex = data.getIntExtra("defaultPosition", 0);
                    scaleBarcodeTv.setText(scaleBarcodeItems[scaleBarcodeIndex]);
                } else if (title.equals(getString(R.string.nets_serial_port))) {
                    int index = data.getIntExtra("defaultPosition", 0);
                    // The returned index is mapped to a device path, which is what gets kept and
                    // shown; exit() later stores that path.
                    netsSerialPort = availableDevices[index];
                    netsSerialPortTv.setText(netsSerialPort);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the scan starts, so a later resume does not scan again.
        if (pendingHostScan) {
            pendingHostScan = false;
            scanHosts();
        }
    }

    /**
     * Provides one item per entry of ThemeColors.startColorPalette. Each bind rereads the stored
     * start colour to decide which item shows the selected icon.
     */
    public class ColorAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateViewHolder(viewGroup, i);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //view绑定数据
            bindColorItem((ColorViewHolder) holder, position);
        }

        public ColorViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
            // Because the item is inflated with a null parent, the layout_ attributes on the
            // item's root are not applied.
            View view = LayoutInflater.from(FunActivity.this).inflate(R.layout.hys_theme_colorbtn, null);
            return new ColorViewHolder(view);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void bindColorItem(final ColorViewHolder holder, final int position) {
            // The stored start colour is read on every bind and defaults to ThemeColors.startColor
            // when nothing has been stored.
            int checkedColor = PreferenceUtils.getInt(FunActivity.this, ThemeColors.startColorKey, ThemeColors.startColor);
            GradientDrawable colorItemGD = new GradientDrawable();
            // The start and end palettes are indexed by the same position, so endColorPalette must
            // be at least as long as startColorPalette, which alone sets getItemCount.
            colorItemGD.setColors(new int[]{ThemeColors.startColorPalette[position], ThemeColors.endColorPalette[position]});
            colorItemGD.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            holder.colorButtonLayout.setBackground(colorItemGD);
            // The icon is reset to GONE first because view holders are reused and may still show
            // an earlier item's selection.
            holder.selectedIcon.setVisibility(View.GONE);
            // Matching uses only the start colour, so two palette entries with the same start
            // colour would both show the icon.
            if (ThemeColors.startColorPalette[position] == checkedColor) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is shown at once and both colours are stored. notifyDataSetChanged
                    // then rebinds every item so the previous choice loses its icon, and finally
                    // the theme change is posted.
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    PreferenceUtils.putInt(FunActivity.this, ThemeColors.startColorKey, ThemeColors.startColorPalette[position]);
                    PreferenceUtils.putInt(FunActivity.this, ThemeColors.endColorKey, ThemeColors.endColorPalette[position]);
                    notifyDataSetChanged();
                    ThemeColors.postThemeChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            return ThemeColors.startColorPalette.length;
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout colorButtonLayout;
            private ImageView selectedIcon;

            /**
             * The two child views are looked up once per holder and reused on every bind.
             */
            public ColorViewHolder(View itemView) {
                super(itemView);
                colorButtonLayout = itemView.findViewById(R.id.rl_btn);
                selectedIcon = itemView.findViewById(R.id.iv_select);
            }
        }
    }

    /**
     * Starts su, writes a chmod for /dev/ttyUSB0, the path placed first in availableDevices,
     * followed by exit, and closes the input. A background thread then waits for the process so
     * the UI thread is not blocked. An IOException is only printed, and the nets box stays
     * checked.
     */
    private void grantSerialPortAccess() {
        Process su;
        OutputStream outputStream;
        try {
            su = Runtime.getRuntime().exec("/system/bin/su");
            String cmd = "chmod 777 /dev/ttyUSB0\n";
            outputStream = su.getOutputStream();
            outputStream.write(cmd.getBytes());
            outputStream.write("exit\n".getBytes());
            outputStream.flush();
            outputStream.close();
            final Process process = su;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        process.waitFor();
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored so code further up the stack can still
                        // see the interruption.
                        Thread.currentThread().interrupt();
                    } finally {
                        // The process is destroyed in finally, whether the wait finished normally
                        // or was interrupted.
                        process.destroy();
                    }
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
