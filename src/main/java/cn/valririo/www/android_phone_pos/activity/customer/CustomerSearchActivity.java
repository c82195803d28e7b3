/*
 * Customer lookup screen: a keyword arrives from an on-screen number keyboard, the system
 * keyboard, bus input events or an NFC card, and search() either queries customers directly or,
 * for input longer than 32 characters, first validates it as a QR code and then searches by the
 * returned uid. Replies come back over the Otto bus into onHttpResponse, filtered by the request
 * tags this activity registered. They fill a ListView, and the chosen match, or the sole one,
 * opens a detail screen. Bus events from other screens close this one or refresh a listed
 * customer.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.DeviceModeHelper;
import cn.valririo.www.android_phone_pos.app2.NfcCardHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ByteUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerSearchActivity extends BaseActivity {
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.customer_ls)
    ListView customerLs;
    @Bind(R.id.system_keyboard_ll)
    LinearLayout systemKeyboardLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;

    private NumberKeyboardFragment numberKeyboard;

    /**
     * Backs the list; the adapter is built on this same list object, so clearing it or replacing
     * an element shows after notifyDataSetChanged, while assigning a new list here leaves any
     * existing adapter on the old one.
     */
    private List<SdkCustomer> sdkCustomers = new ArrayList<>();

    private CustomerSearchAdapter adapter;

    //NFC读卡相关
    private PendingIntent pendingIntent;
    /**
     * 检测的卡片类型
     */
    private IntentFilter[] nfcFilters;

    private NfcAdapter nfcAdapter;

    private String[][] nfcTechLists;

    /**
     * Last card value read from a tag; kept as a field because the Runnable posted to the UI
     * thread reads it after the reading method has moved on.
     */
    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited restored flag is set, onCreate returns right after super, so none of
        // the layout, binding, bus registration or NFC setup below happens.
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_customer_search);
        ButterKnife.bind(this);
        this.registerBus();

        // The fragment is added into keyboard_fl and types into keywordEt; its action callback
        // runs search() whatever key string it passes.
        numberKeyboard = new NumberKeyboardFragment();
        numberKeyboard.setInputType(1);
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, numberKeyboard, numberKeyboard.getClass().getName()).commit();
        numberKeyboard.setInputView(keywordEt);
        numberKeyboard.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String key) {
                search();
            }
        });

        // Cashiers holding this authority get the number keyboard and the system-keyboard button;
        // others get neither, and TYPE_NULL keeps the soft keyboard from editing the field.
        if (RamStatic.cashierData.getLoginCashier().hasAuth(1369619075620577562L)) {
            keyboardFl.setVisibility(View.VISIBLE);
            systemKeyboardLl.setVisibility(View.VISIBLE);
        } else {
            keyboardFl.setVisibility(View.GONE);
            systemKeyboardLl.setVisibility(View.GONE);
            keywordEt.setInputType(InputType.TYPE_NULL);
        }

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field has text; INVISIBLE rather than GONE
                // keeps its space in the layout so the field does not shift.
                if (s.length() > 0) {
                    clearIv.setVisibility(View.VISIBLE);
                } else {
                    clearIv.setVisibility(View.INVISIBLE);
                }
            }
        });

        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches only for a key-down KeyEvent whose action id is IME search or equals
                // KeyEvent.KEYCODE_UNKNOWN (0); a null event returns false and leaves default
                // handling in place.
                if (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == KeyEvent.KEYCODE_UNKNOWN))) {
                    if (event != null
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        search();
                        return true;
                    }
                }

                return false;
            }
        });

        customerLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCustomerAt(position);
            }
        });


        //NFC读卡相关
        cardReaderEnabled = true;
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // SINGLE_TOP makes the dispatched tag intent reach this running instance through
            // onNewIntent instead of starting a new one; the tech lists match Mifare Classic or
            // NfcA tags.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

            IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            ndef.addCategory("*/*");
            nfcFilters = new IntentFilter[]{ndef};
            nfcTechLists = new String[][]{{MifareClassic.class.getName()}, {NfcA.class.getName()}};
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        KeyboardUtil.hideKeyboard(keywordEt);
        super.onTitleLeftClick(v);
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);
        DeviceModeHelper.dispatchDeviceAction(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 58 returns a string in the qrCode extra, which replaces the keyword and is
        // searched; request 28 finishes this screen, passing RESULT_OK or the returned result code
        // on to the caller.
        if (requestCode == 58) {
            if (resultCode == RESULT_OK) {
                String qrCode = data.getStringExtra("qrCode");
                keywordEt.setText(qrCode);
                search();
            }
        } else if (requestCode == 28) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(resultCode);
                finish();
            }
        }
    }

    private void openCustomerAt(int position) {
        openCustomerDetail(position, 0);
    }

    private void openCustomerDetail(int position, int target) {
        // Rapid repeat taps are ignored. A customer with enable 0, or with a non-empty expiry
        // string that sorts before DateUtils.getDateTimeString(), gets a message instead of the
        // detail screen; the adapter marks such rows disabled but the list still delivers their
        // clicks, so this check is what blocks them.
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        SdkCustomer sdkCustomer = sdkCustomers.get(position);

        if (sdkCustomer.getEnable() == 0) {
            sendCode(R.string.customer_disable);   //是否可用
            return;
        }

        String expiryDate = sdkCustomer.getExpiryDate();
        if (!StringUtils.isNullOrEmpty(expiryDate)) {
            if (expiryDate.compareTo(DateUtils.getDateTimeString()) < 0) { //当前的时间已经过期了
                sendCode(R.string.customer_expired);
                return;
            }
        }

        // target goes along as an extra: 0 when the row was picked from the list, 2 when the
        // search returned a single match.
        Intent intent = new Intent(this, CustomerDetailActivityNew.class);
        intent.putExtra("sdkCustomer", sdkCustomers.get(position));
        intent.putExtra("target", target);
        ActivityLauncher.startForResult28(this, intent);
    }

    /**
     * Time of the last accepted whole-value input event, used to drop any other arriving within
     * 500 ms.
     */
    private long lastInputTime = 0;

    @com.squareup.otto.Subscribe
    public void onInputEvent(InputEvent inputEvent) {
        // Only a resumed, non-finishing screen handles input; types 1, 5 and 0 carry a complete
        // value that replaces the field, any other type carries one key token handled by the
        // switch below.
        if (!resumed || isFinishing()) {
            return;
        }

        String barcode = inputEvent.getData();
        Logger.debug("onInputEvent data = " + barcode);
        int inputType = inputEvent.getType();

        if (inputType == 1 || inputType == 5 || inputType == 0) {
            if (cardReaderPaused) {
                return;
            }

            // Example: an event 300 ms after the previous accepted one is dropped, one 600 ms
            // after passes; lastInputTime moves on even if the value is then rejected as empty or
            // unchanged.
            if ((System.currentTimeMillis() - lastInputTime) < 500) {
                return;
            }
            lastInputTime = System.currentTimeMillis();

            if (barcode == null || barcode.equals("")) {
                return;
            }

            // A value equal to the current keyword is ignored, so the same code arriving twice
            // does not search twice.
            if (keywordEt.getText().toString().equals(barcode)) {
                return;
            }

            final String inputStr = barcode;
            // Sets the text on the UI thread and presses the keyboard fragment's OK button in
            // code, which is what starts the search here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    keywordEt.setText(inputStr);
                    numberKeyboard.clickOkButton();
                }
            });

            return;
        }

        // Key tokens: OK searches, DEL drops the last character, ALL_DEL empties the field, "." is
        // ignored, and anything else is appended with the cursor moved to the end; e.g. field "13"
        // plus token "8" gives "138".
        switch (barcode) {
            case "OK":
                search();
                break;
            case "DEL":
                if (keywordEt.length() > 0) {
                    keywordEt.setText(keywordEt.getText().subSequence(0, keywordEt.length() - 1));
                }
                break;
            case "ALL_DEL":
                keywordEt.setText("");
                break;
            default:
                if (barcode.equals(".")) {
                    return;
                }

                String inputText = keywordEt.getText().toString() + barcode;
                Logger.debug("inputText = " + inputText);
                keywordEt.setText(inputText);

                if (keywordEt.length() > 0) {
                    keywordEt.setSelection(keywordEt.length());
                }
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        // All responses share the bus, so only tags registered through addHandlerTag are handled.
        // A successful validateCustomer reply is a customer uid that starts a second request,
        // searchCustomers, whose reply fills the list.
        if (!handlerTags.contains(apiRespondData.getTag())) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            if (apiRespondData.getTag().equals(tag + "validateCustomer")) {
                String customerUid = (String) apiRespondData.getResult();
                CustomerUtils.searchCustomers(customerUid, tag + "searchCustomers");
                addHandlerTag(tag + "searchCustomers");
            }

            if (apiRespondData.getTag().equals(tag + "searchCustomers")) {
                KeyboardUtil.hideKeyboard(keywordEt);
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                if (sdkCustomerSearch == null) {
                    hideLoading();
                    sendCode(R.string.search_no_customers);
                    return;
                }

                // A null result or an empty customer list both end in the no-customers message;
                // the list is reset to a new empty one so later clear and refresh code never meets
                // null.
                sdkCustomers = sdkCustomerSearch.getSdkCustomers();
                if (sdkCustomers == null || sdkCustomers.size() == 0) {
                    sdkCustomers = new ArrayList<>();
                    hideLoading();
                    sendCode(R.string.search_no_customers);
                    return;
                }

                adapter = new CustomerSearchAdapter(sdkCustomers);
                customerLs.setAdapter(adapter);

                hideLoading();

                // A single match opens its detail screen at once with target 2, still subject to
                // the disabled and expiry checks.
                if (sdkCustomers.size() == 1) {
                    openCustomerDetail(0, 2);
                }

                return;
            }
        } else {
            // On failure, a reply without a VolleyError shows the server's error text; a network
            // error shows the warning dialog while resumed, or a short message otherwise.
            hideLoading();

            if (apiRespondData.getVolleyError() == null) {
                sendMessage(apiRespondData.getAllErrorMessage());
            } else {
                if (resumed) {
                    NetWarningDialog.newInstance().showFromActivity(this);
                } else {
                    sendCode(R.string.net_error_warning);
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onCustomerEvent(CustomerEvent customerEvent) {
        // Type 0 closes this screen with RESULT_OK. Type 7 carries an updated customer that
        // replaces the first listed entry equal to it, then the list redraws; with no listed
        // customers it is ignored.
        if (customerEvent.getType() == 0) {
            setResult(RESULT_OK);
            finish();
        } else if (customerEvent.getType() == 7) {
            Logger.debug("TYPE_REFRUSH sdkCustomers = " + sdkCustomers);
            if (!ListUtil.isNotEmpty(sdkCustomers)) {
                return;
            }

            // 更新钱
            SdkCustomer sdkCustomer = customerEvent.getSdkCustomer();
            Logger.debug("sdkCustomer.uid = " + sdkCustomer.getUid());
            for (int i = 0; i < sdkCustomers.size(); i++) {
                SdkCustomer checkCustomer = sdkCustomers.get(i);
                Logger.debug("checkCustomer.uid = " + checkCustomer.getUid());
                if (checkCustomer.equals(sdkCustomer)) {
                    Logger.debug("sdkCustomer.money = " + sdkCustomer.getMoney());
                    sdkCustomers.set(i, sdkCustomer);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    }

    @OnClick({R.id.clear_iv, R.id.system_keyboard_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_iv:
                // Clearing points the keyboard at keywordEt again, empties the field through the
                // fragment, and clears the shared result list so the adapter, if one exists,
                // redraws empty.
                numberKeyboard.setInputView(keywordEt);
                numberKeyboard.clear();
                sdkCustomers.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.system_keyboard_ll:
                // Selects all text first so typing on the system keyboard replaces the current
                // keyword.
                keywordEt.selectAll();
                KeyboardUtil.showKeyboard(keywordEt);
                break;
        }
    }

    private void search() {
        // Without a network it shows the warning dialog and sends nothing. The keyword is
        // normalised first, and an empty result asks for input. Old results are dropped and the
        // adapter detached before the request, so old rows cannot be clicked while loading.
        if (!NetworkUtil.isNetworkAvailable()) {
            NetWarningDialog.newInstance().showFromActivity(this);
            return;
        }

        String inputStr = keywordEt.getText().toString();
        inputStr = StringUtils.normalizeKeyword(inputStr);
        Logger.debug("inputStr = " + inputStr);
        if (inputStr == null || inputStr.equals("")) {
            sendCode(R.string.input_before_search);
            return;
        }

        sdkCustomers.clear();
        customerLs.setAdapter(null);

        //判断是否二维码
        if (inputStr.length() > 32) {
            //是二维码
            showLoadingDefault();
            // Input over 32 characters goes to QR validation: e.g. a 40-character string is
            // validated first, while an 11-character keyword is written back normalised and
            // searched directly.
            validateQrCode(inputStr);
        } else {
            // Writing the normalised keyword back shows what was actually searched, with the
            // cursor at its end.
            keywordEt.setText(inputStr);
            keywordEt.setSelection(keywordEt.length());
            showLoadingDefault();
            String searchTag = tag + "searchCustomers";
            CustomerUtils.searchCustomers(inputStr, searchTag);
            addHandlerTag(searchTag);
        }
    }

    private void validateQrCode(String qrCode) {
        // Posts qrCodeData plus the default parameters, copied into a new map so the shared
        // defaults stay unchanged; the String result comes back under the validateCustomer tag.
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/validateqrcode");
        Map<String, String> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("qrCodeData", qrCode);
        ApiRequest apiRequest = new ApiRequest(url, params, String.class, tag + "validateCustomer");
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag + "validateCustomer");
    }

    /**
     * Adapter over the list given at construction, which is the activity's own list object, so
     * changes made through the activity show after notifyDataSetChanged.
     */
    class CustomerSearchAdapter extends BaseAdapter {
        private List<SdkCustomer> sdkCustomers;
        private LayoutInflater inflater;

        public CustomerSearchAdapter(List<SdkCustomer> sdkCustomers) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.sdkCustomers = sdkCustomers;
        }

        @Override
        public int getCount() {
            return sdkCustomers.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkCustomers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_search_customer, parent, false);
            }

            // The holder lives in the row's tag; a recycled row reuses it and rebinds name and
            // phone only when it last showed a different customer object. The enabled state is
            // recomputed every time because it depends on the current time.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }

            SdkCustomer sdkCustomer = sdkCustomers.get(position);
            if (viewHolder.boundCustomer == null || viewHolder.boundCustomer != sdkCustomer) {
                viewHolder.bindCustomer(sdkCustomer);

            }

            //判断是否禁用
            boolean isDisable = false;

            //判断是否可用
            if (sdkCustomer.getEnable() == 0) {
                isDisable = true;
            }

            //判断是否过期
            String expiryDate = sdkCustomer.getExpiryDate();
            if (!StringUtils.isNullOrEmpty(expiryDate)) {
                if (expiryDate.compareTo(DateUtils.getDateTimeString()) < 0) { //当前的时间已经过期了
                    isDisable = true;
                }
            }

            if (isDisable) {
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
            }

            convertView.setTag(viewHolder);

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.value_tv)
            TextView telTv;
            @Bind(R.id.root_ll)
            LinearLayout rootLl;

            SdkCustomer boundCustomer;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Remembers which customer object the row shows; getView compares it by identity to
             * skip redundant setText calls.
             */
            void bindCustomer(SdkCustomer sdkCustomer) {
                nameTv.setText(sdkCustomer.getName());
                telTv.setText(sdkCustomer.getTel());
                boundCustomer = sdkCustomer;
            }
        }
    }

    /**
     * NFC is used only when the device has an adapter that is switched on and the company setting
     * is not the one excluded value.
     */
    public boolean isNfcAvailable() {
        return nfcAdapter != null && nfcAdapter.isEnabled() && !SettingsLoader.company.equals("chinaums");
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch is turned off here and on again in onResume, since Android allows it
        // only while the activity is in the foreground.
        if (isNfcAvailable()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNfcAvailable()) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, nfcFilters, nfcTechLists);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.info("onNewIntent", "NFC onNewIntent!!!");
        super.onNewIntent(intent);
        // Proceeds for a tech-discovered intent, or when the activity's own launch intent was
        // tag-discovered. Under one company setting the Mifare serial is read through
        // readMifareTag; otherwise NfcCardHelper supplies the value. A value equal to the current
        // field is ignored, so reading the same card again does not search again.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) || (NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction()))) {
            Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if ("PDA".equals(SettingsLoader.company)) {   //如果是PDA,用MIFARE的方式来读取
                readMifareTag(detectedTag,intent);
            } else {
                data = NfcCardHelper.readCardData(detectedTag);
                if (!TextUtils.isEmpty(data)) {
                    Logger.info("onNewIntent", "data=" + data);
                    String dataNow = keywordEt.getText().toString();
                    if (!dataNow.equals(data)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                keywordEt.setText(data);
                                numberKeyboard.clickOkButton();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Accepts only tags whose tech list names MifareClassic; any other tag is logged and ignored
     * without connecting.
     */
    private void readMifareTag(Tag detectedTag, Intent intent) {
        boolean bln_is_mifareclassic_card = false;
        String[] arrTech = detectedTag.getTechList();

        //识别是否M1卡
        for (String str_tech : arrTech) {
            if (str_tech.indexOf("MifareClassic") >= 0) {
                bln_is_mifareclassic_card = true;
                break;

            }
        }

        if (!bln_is_mifareclassic_card) {
            Logger.info("chl", "不支持MifareClassic");
            return;
        }

        MifareClassic mfcard = MifareClassic.get(detectedTag);
        try {
            mfcard.connect();
            // The ID bytes are parsed as hex and the cast keeps their low 32 bits.
            int usnInt = (int) Long.parseLong(ByteUtils.bytesToHex(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)), 16);

            Logger.info("chl", "before === " + usnInt);

            // Reverses the byte order: ID 0x11223344 becomes 0x44332211, and toHexString plus
            // parseLong read it as unsigned, giving "1144201745".
            int intA = usnInt >> 24 & 0xFF;
            int intB = usnInt >> 8 & 0xFF00;
            int intC = usnInt << 8 & 0xFF0000;
            int intD = usnInt << 24 & 0xFF000000;
            int intResult = (intA | intB | intC | intD);

            String usnHexBack = Integer.toHexString(intResult);
            String usnIntNew = "" + Long.parseLong(usnHexBack, 16);

            data = usnIntNew;
            // Left-pads with zeros to 10 digits, e.g. a reversed value of 0x00000001 gives
            // "0000000001".
            if (data.length() < 10) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < (10 - data.length()); i++) {
                    builder.append("0");
                }
                data = builder.toString() + data;
            }

            if (!TextUtils.isEmpty(data)) {
                Logger.info("onNewIntent", "data=" + data);
                String dataNow = keywordEt.getText().toString();
                if (!dataNow.equals(data)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            keywordEt.setText(data);
                            numberKeyboard.clickOkButton();
                        }
                    });
                }
            }

            Logger.info("chl", "data === " + data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The tag connection is closed whether the read succeeded or threw, and a failure to
            // close is only printed.
            if (null != mfcard) {
                try {
                    mfcard.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
