/*
 * Runs a quick merchant-plus-cashier login as a chain of tagged HTTP requests whose responses come
 * back through onHttpRespond on the event bus. Pressing login looks up the account's area domain,
 * then sends a quick sign-in with account, job number and password, then a signed account sign-in;
 * that success starts a background first sync and reports progress to onProgress, which at 100
 * stores the account and starts the system service. When onServiceInitedOK gets a type 0 init
 * event, it checks the cashier against the local table and requests user info and the child-store
 * flag in parallel. Once both have answered, it signs the cashier in and opens the main screen.
 * Fields such as account, password, valririoTocken, the typed cashier input and the two readiness
 * flags carry state between these asynchronous steps, so each step relies on earlier ones having
 * filled them.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.PosConstants;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.AppExitHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newHys.HysMainActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.CashierDataDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.FirstApiSync;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.manager.PriceChangeLogger;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkUser;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;
import com.tencent.bugly.crashreport.CrashReport;

import hardware.printer.PrinterRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginQuickActivity extends BaseActivity {

    /**
     * The nine view fields are filled by ButterKnife.bind in onCreate and are null before that
     * call.
     */
    @Bind(R.id.account_name_et)
    FormEditText accountNameEt;
    @Bind(R.id.account_name_clear_iv)
    ImageView accountNameClearIv;
    @Bind(R.id.account_tv)
    FormEditText accountTv;
    @Bind(R.id.account_clear_iv)
    ImageView accountClearIv;
    @Bind(R.id.password_tv)
    FormEditText passwordTv;
    @Bind(R.id.password_clear_iv)
    ImageView passwordClearIv;
    @Bind(R.id.login_main_pb)
    ProgressBar loginMainPb;
    @Bind(R.id.login_sub_pb)
    ProgressBar loginSubPb;
    @Bind(R.id.login_btn)
    RelativeLayout loginBtn;

    /**
     * Budget of area-domain lookups: each failure decrements it and another lookup is sent while
     * it stays above zero, so 5 allows five attempts in all. It is never reset, so once spent, a
     * later failure reports the error without retrying.
     */
    private int domainRetryCount = 5;
    /**
     * Parsed from the account sign-in response; onProgress combines it at 100 with account,
     * password and isMaster to build the stored account.
     */
    private ValririoTocken valririoTocken;
    private boolean isMaster;
    private String account;
    /**
     * Not typed by the user: it is the quick sign-in response's name field with every "**"
     * removed, and checkLogin and saveSnToCrm use it as the key for Encryptor.sign.
     */
    private String password;
    /**
     * Cashier job number and password as typed when login was pressed; sent in the quick and
     * cashier sign-ins and matched against the local cashier table in onServiceInitedOK.
     */
    private String inputJobNumber;
    private String inputPassword;
    /**
     * Set in onServiceInitedOK before the user-info and child-store requests go out; loginCashier
     * dereferences it when the cashier sign-in answers.
     */
    private SdkCashier sdkCashier;
    private String loginDatetime;

    /**
     * Suffixes appended to this.tag to name each request; onHttpRespond routes responses by them.
     */
    private final String quickLoginTag = "quick_login";
    private final String accountLoginTag = "account_login";
    private final String bindDeviceTag = "bindDevice";
    private final String domainTag = "domain";
    private final String messageTag = "message";
    private final String saveSnTag = "saveSN";
    private final String getUserTag = "getUser";
    private final String cashierLoginTag = "cashier_login";
    private final String isChildStoreTag = "isChildStore";

    /**
     * Join flags for the two parallel requests from onServiceInitedOK. Whichever response arrives
     * second finds the other flag set and sends the cashier sign-in, so it goes out once in either
     * order. If user info fails with no stored copy, userLoaded stays false and nothing is sent.
     */
    private boolean userLoaded = false;
    private boolean childStoreChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login_quick);
        ButterKnife.bind(this);
        registerBus();

        // Each of the three watchers shows its own clear icon only while its field has text, and
        // enables login only when all three fields are non-empty. It re-checks the other two
        // because only the edited field fires its watcher.
        accountNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    accountNameClearIv.setVisibility(View.VISIBLE);
                } else {
                    accountNameClearIv.setVisibility(View.INVISIBLE);
                }

                if (s.length() > 0 && accountTv.length() > 0 && passwordTv.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        accountTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    accountClearIv.setVisibility(View.VISIBLE);
                } else {
                    accountClearIv.setVisibility(View.INVISIBLE);
                }

                if (s.length() > 0 && accountNameEt.length() > 0 && passwordTv.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        passwordTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordClearIv.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIv.setVisibility(View.INVISIBLE);
                }

                if (s.length() > 0 && accountNameEt.length() > 0 && accountTv.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        // Submits from the password field: an IME Done action with no key event, or a key-down
        // whose action id is Done or 0 (Enter), clicks the login button. Key-up returns false, so
        // one press triggers once.
        passwordTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && (actionId == EditorInfo.IME_ACTION_DONE || actionId == 0))) {
                    loginBtn.performClick();
                    return true;
                }
                return false;
            }
        });

        // The watchers run only on edits, so the starting state is set here: disabled until all
        // three fields get text.
        loginBtn.setEnabled(false);
        // setRawInputType asks for a numeric keyboard for the job number without changing how the
        // text is shown.
        accountTv.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * The clear icons empty their field and focus it; emptying the field also runs its watcher,
     * which disables login.
     */
    @OnClick({R.id.account_name_clear_iv, R.id.account_clear_iv, R.id.password_clear_iv, R.id.login_btn, R.id.normal_login_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_name_clear_iv:
                accountNameEt.setText("");
                accountNameEt.requestFocus();
                break;

            case R.id.account_clear_iv:
                accountTv.setText("");
                accountTv.requestFocus();
                break;

            case R.id.password_clear_iv:
                passwordTv.setText("");
                passwordTv.requestFocus();
                break;

            case R.id.login_btn:
                // A running system service is stopped even when one of the checks below then
                // cancels the attempt.
                if (SystemService.getInstance() != null) {
                    SystemService.getInstance().stopSelf();
                }

                // A visible sub progress bar marks a login in progress, so further presses are
                // ignored until hideLoginProgress runs.
                if (loginSubPb.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (!checkLoginOrPrompt()) {
                    return;
                }

                // The single & evaluates all three testValidity calls, so every invalid field
                // shows its error at once rather than only the first.
                if (!(accountNameEt.testValidity() & accountTv.testValidity() & passwordTv.testValidity())) {
                    return;
                }

                KeyboardUtil.hideKeyboard(accountNameEt);
                showLoginProgress();
                // The inputs are captured now because later steps run from asynchronous responses
                // and must use the values from this press, not later edits.
                account = accountNameEt.getText().toString();
                inputJobNumber = accountTv.getText().toString();
                inputPassword = passwordTv.getText().toString();
                queryAreaDomain(account);
                break;

            case R.id.normal_login_btn:
                KeyboardUtil.hideKeyboard(accountNameEt);
                // Switches to the full account login screen and closes this one.
                ActivityLauncher.openAccountLogin(AccountLoginQuickActivity.this);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyboardUtil.showKeyboard(accountNameEt);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it exits the app only when no login is running, and does
        // nothing while one is.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loginSubPb.getVisibility() != View.VISIBLE) {
                AppExitHelper.exitApp();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Responses whose tag is not in handlerTags are ignored. The first four branches match with
     * contains and the last three with exact equality, so branch order decides which handler a tag
     * reaches.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        final String tag = apiRespondData.getTag();
        if (!handlerTags.contains(tag)) {
            return;
        }

        if (tag.contains(accountLoginTag)) {
            if (apiRespondData.isSuccess()) {
                try {
                    // isMaster defaults to false when absent, and the token is a nested JSON
                    // string parsed into ValririoTocken. On a JSONException, the flow goes on with
                    // whatever these fields already hold.
                    JSONObject jsonObject = new JSONObject(apiRespondData.getRaw());
                    isMaster = jsonObject.optBoolean("isMaster", false);
                    String accessTokenJson = jsonObject.getString("token");
                    valririoTocken = JsonUtil.getInstance().fromJson(accessTokenJson, ValririoTocken.class);

                    Logger.log("chl", "login get accesstoken");
                    Logger.log("chl", "login get refreshtoken");
                    Logger.debug("XXXX isMaster = " + isMaster);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
                valririoAccount.setValririoTocken(valririoTocken);

                // A daemon thread keeps FirstApiSync off the UI thread; the login continues here
                // without waiting for it.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FirstApiSync.sync(valririoAccount, false, RequestQueue.getInstance().getSyncMode());
                    }
                });
                thread.setDaemon(true);
                thread.start();

                saveSnToCrm();

                // Only with PosConstants.flagSn set are the typed cashier credentials also kept in
                // settings.
                if (PosConstants.flagSn) {
                    SettingsStore.saveCashierJobNumber(inputJobNumber);
                    SettingsStore.saveCashierPassword(inputPassword);
                }

                // Reports 20% by calling onProgress directly rather than posting to the bus.
                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(20);
                onProgress(progressEvent);
            } else {
                hideLoginProgress();
                try {
                    // Failure message choice: an empty body, or a body without a message, gives
                    // the generic sync error. Error code 1032 gives the account/password string,
                    // and any other case shows the server's message.
                    String body = apiRespondData.getRaw();
                    if (!StringUtils.isNullOrEmpty(body)) {
                        JSONObject jsonObject = new JSONObject(body);
                        if (StringUtils.isNullOrEmpty(jsonObject.optString("message"))) {
                            sendCode(R.string.http_error_sync);
                            loginMainPb.setProgress(0);
                        } else {
                            Integer errorCode = apiRespondData.getErrorCode();
                            if (errorCode == null) {
                                sendMessage(jsonObject.optString("message"));
                            } else if (errorCode == 1032) {
                                sendCode(R.string.http_error_account_password);
                            } else {
                                sendMessage(jsonObject.optString("message"));
                            }
                        }
                    } else {
                        hideLoginProgress();
                        sendCode(R.string.http_error_sync);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (tag.contains(domainTag)) {
            if (apiRespondData.isSuccess()) {
                // The result is cast to the array type requested in queryAreaDomain; the configs
                // are set in memory and persisted before the quick sign-in is sent.
                List<AreaDomainConfig> domainConfigs = Arrays.asList(((AreaDomainConfig[]) apiRespondData.getResult()));
                HttpConfig.setAreaDomainConfigs(domainConfigs);
                SettingsStore.saveAreaDomainConfigs(domainConfigs);
                quickLogin();
                // Progress marks: 10 after the domain step, 20 after the account sign-in.
                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(10);
                onProgress(progressEvent);
            } else {
                hideLoginProgress();
                // With the initial 5, failures one to four leave 4, 3, 2, 1 and each sends another
                // lookup. The fifth leaves 0 and shows the dispatch error. The progress bar is
                // hidden before each retry.
                domainRetryCount--;
                if (domainRetryCount > 0) {
                    queryAreaDomain(account);
                } else {
                    sendCode(R.string.get_dispatch_error);
                }
            }
        } else if (tag.contains(bindDeviceTag)) {
            if (apiRespondData.isSuccess()) {
                // Continues to the signed account sign-in, as the quick sign-in branch does.
                checkLogin();
            } else {
                hideLoginProgress();
                sendMessage(apiRespondData.getMessage());
            }
        } else if (tag.contains(quickLoginTag)) {
            if (apiRespondData.isSuccess()) {
                try {
                    JSONObject jsonObject = new JSONObject(apiRespondData.getRaw());
                    // The value read here becomes the signing key for checkLogin, which is sent
                    // next.
                    password = jsonObject.optString("name").replace("**", "");
                    Logger.debug("password received");
                    checkLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                hideLoginProgress();
                sendMessage(apiRespondData.getAllErrorMessage());
            }
        } else if (apiRespondData.getTag().equals(this.tag + cashierLoginTag)) {
            hideLoading();
            if (apiRespondData.isSuccess()) {
                loginCashier(true);
                PriceChangeLogger.write("登录成功");
            } else {
                hideLoginProgress();
                hideLoading();
                // Without a Volley error, the server rejected the cashier: its message is shown,
                // the keyboard reopens on the job number field, and the failure is logged.
                if (apiRespondData.getVolleyError() == null) {
                    sendMessage(apiRespondData.getAllErrorMessage());
                    KeyboardUtil.showKeyboard(accountTv);
                    PriceChangeLogger.write("登录失败" + apiRespondData.getAllErrorMessage());
                } else {
                    // A network error falls back to the offline login
                    sendCode(R.string.cashier_offline_login_success);
                    loginCashier(false);
                    PriceChangeLogger.write("离线登录成功");
                }
            }
        } else if (apiRespondData.getTag().equals(this.tag + getUserTag)) {
            // Fresh user info replaces RamStatic.sdkUser and is persisted. On failure, the stored
            // copy is used instead, and the login stops only when none exists.
            if (apiRespondData.isSuccess()) {
                RamStatic.sdkUser = JsonUtil.getInstance().fromJson(apiRespondData.getRaw(), SdkUser.class);
                SettingsStore.saveSdkUser(RamStatic.sdkUser);
                userLoaded = true;
                if (childStoreChecked) {
                    // Sends the cashier sign-in only if the child-store answer already arrived;
                    // otherwise that branch sends it.
                    loginDatetime = DateUtils.getDateTimeString();
                    cashierSignIn(inputJobNumber, inputPassword, loginDatetime);
                }
            } else {
                RamStatic.sdkUser = SettingsStore.getSdkUser();
                if (RamStatic.sdkUser == null) {
                    hideLoginProgress();
                    hideLoading();
                    sendMessage(apiRespondData.getAllErrorMessage());
                    KeyboardUtil.showKeyboard(accountTv);
                } else {
                    userLoaded = true;
                    if (childStoreChecked) {
                        loginDatetime = DateUtils.getDateTimeString();
                        cashierSignIn(inputJobNumber, inputPassword, loginDatetime);
                    }
                }
            }
        } else if (apiRespondData.getTag().equals(this.tag + isChildStoreTag)) {
            Logger.debug("isChildStore.raw = " + apiRespondData.getRaw());
            // Only an integer result equal to 1 counts as a child store. Null, any other value or
            // a failed request gives false, and the result is persisted either way.
            if (apiRespondData.isSuccess()) {
                Integer isChildStore = (Integer) apiRespondData.getResult();
                Logger.debug("isChildStore.result = " + isChildStore);

                SettingsLoader.isChildStore = isChildStore != null && isChildStore.equals(1);
            } else {
                SettingsLoader.isChildStore = false;
            }
            SettingsStore.saveChildStore(SettingsLoader.isChildStore);
            childStoreChecked = true;

            // The cashier sign-in waits until both the user info and the child store check are done
            if (userLoaded) {
                loginDatetime = DateUtils.getDateTimeString();
                cashierSignIn(inputJobNumber, inputPassword, loginDatetime);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onProgress(ProgressEvent progressEvent) {
        // Events that arrive after the activity starts finishing are dropped.
        if (isFinishing()) {
            return;
        }

        final int progress = progressEvent.getProgress();
        Logger.debug("XXXXXX progress = " + progress);
        // Posted to the UI thread so the views are only touched there, whatever thread delivered
        // the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress > -1) {
                    loginMainPb.setProgress(progress);
                    // At 100, the account built from account, password, isMaster and the token is
                    // saved and reloaded into RamStatic.loginAccount, whose name then tags crash
                    // reports and the default HTTP params. Sync time is reset to 0, the request
                    // queue restarted and the system service started if none is running.
                    if (progress == 100) {
                        ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
                        valririoAccount.setValririoTocken(valririoTocken);
                        SettingsStore.saveAccount(valririoAccount);
                        RamStatic.loginAccount = SettingsStore.getAccount();
                        CrashReport.setUserId(RamStatic.loginAccount.getAccount());
                        com.e.a.b_2.gS(RamStatic.loginAccount.getAccount());
                        DatabaseHelper.setVersion(58);
                        HttpConfig.defaultParams.put("account", RamStatic.loginAccount.getAccount());

                        DatabaseHelper.lastSyncTime = 0;
                        SettingsStore.saveSyncTimestamp(0);
                        RequestQueue.restartQueue();
                        SettingsStore.setLoggedIn(true);
                        if (SystemService.getInstance() == null) {
                            RequestQueue.getInstance().startSystemService();
                        }
                    }
                } else if (progress == -1) {
                    hideLoginProgress();
                }
            }
        });
    }

    private void queryAreaDomain(String account) {
        // The account is trimmed and URL-encoded into the query, and the response type
        // AreaDomainConfig[] is what lets the handler cast the result.
        String url = HttpConfig.apiRoot + "valririo-dispatch/dispatch/queryAreaDomainConfig.do?account=" + Uri.encode(account.trim());
        String tag = this.tag + domainTag;

        ApiRequest apiRequest = new ApiRequest<AreaDomainConfig[]>(url, new HashMap<String, String>(0), AreaDomainConfig[].class, tag);
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag);
    }

    private void quickLogin() {
        Logger.debug("xxxx quickLogin");
        String url = HttpConfig.buildUrl(HttpConfig.shopHost, "myshop/v1/account/SignIn/");
        Map<String, Object> params = new HashMap<>(3);
        // The account and job number are joined with a colon, and no signature string is passed
        // for this request.
        params.put("account", account + ":" + inputJobNumber);
        params.put("password", inputPassword);
        params.put("terminalType", 200);

        String tag = this.tag + quickLoginTag;

        ApiRequest apiRequest = new ApiRequest<>(url, params, null, tag, (String) null);
        RequestQueue.getRequestQueue().add(apiRequest);
        Logger.debug("xxxx quickLogin end");
        addHandlerTag(tag);
    }

    private void checkLogin() {
        Logger.debug("xxxx checkLogin");
        String url = HttpConfig.buildUrl("auth/user/signin/");
        Map<String, Object> params = new HashMap<>(3);
        params.put("account", account);
        params.put("terminalType", 200);

        String tag = this.tag + accountLoginTag;

        // Signs the JSON of the params with the password from the quick sign-in; the signature
        // goes to ApiRequest along with the params.
        String encrypt = Encryptor.sign(JsonUtil.getInstance().toJson(params), password);

        ApiRequest apiRequest = new ApiRequest<>(url, params, null, tag, encrypt);
        RequestQueue.getRequestQueue().add(apiRequest);
        Logger.debug("xxxx checkLogin end");
        addHandlerTag(tag);
    }

    private void showLoginProgress() {
        loginSubPb.setVisibility(View.VISIBLE);
    }

    private void hideLoginProgress() {
        // Resetting the main bar to 0 makes a later attempt start from empty.
        loginSubPb.setVisibility(View.INVISIBLE);
        loginMainPb.setProgress(0);
    }

    private void fetchUserInfo() {
        String url = HttpConfig.buildUrl("auth/user/get/info/");
        // defaultParams include the account name added in onProgress at 100.
        Map<String, Object> paramMap = new HashMap<String, Object>(HttpConfig.defaultParams);

        ApiRequest apiRequest = new ApiRequest<SdkUser>(url, paramMap, null, tag + getUserTag);
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag + getUserTag);
    }

    private void cashierSignIn(String cashierJobNumber, String cashierPassword, String loginDatetime) {
        String url = HttpConfig.buildUrl("auth/pad/cashier/signin/");
        // Builds on defaultParams with edition, the cashier credentials, the caller's login time
        // and device info.
        Map<String, Object> paramMap = new HashMap<String, Object>(HttpConfig.defaultParams);
        paramMap.put("edition", RamStatic.getEdition());
        paramMap.put("cashierJobNumber", cashierJobNumber);
        paramMap.put("cashierPassword", cashierPassword);
        paramMap.put("applyErrorReceive", 1);
        paramMap.put("loginDatetime", loginDatetime);
        String device = KeyboardUtil.getDeviceInfo();
        paramMap.put("terminalDeviceInfo", device);

        ApiRequest apiRequest = new ApiRequest<String>(url, paramMap, null, tag + cashierLoginTag);
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag + cashierLoginTag);
    }

    private void checkChildStore() {
        String serverUrl = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/user/isChildStore");
        HashMap<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        ApiRequest apiRequest = new ApiRequest<Integer>(serverUrl, params, Integer.class, tag + isChildStoreTag);
        // Unlike the other requests here, it uses the default retry policy and expects an Integer
        // result.
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag + isChildStoreTag);
    }

    private void gotoMainScreen() {
        // Resets the scale device, label column count, logged-in flag and stock-taking sync id
        // before launching.
        hideLoading();
        SettingsLoader.scaleDeviceId = 1;
        SettingsLoader.labelColumnCount = 3;
        SettingsStore.setLoggedIn(false);
        StockTakingRequest.lastSyncId = 0;

        String action = KeyboardUtil.getPackageName() + ".entry";

        Intent intent;

        // An activity registered for the package's .entry action takes precedence. Otherwise,
        // funMode 4 with one of the two listed company values opens HysMainActivity, and every
        // other case opens MainActivity.
        if (KeyboardUtil.hasActivity(action)) {
            intent = new Intent(action);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        } else {
            if (SettingsLoader.funMode == 4 && ("elc".equals(SettingsLoader.company) || "tyro".equals(SettingsLoader.company))) {
                intent = new Intent(RequestQueue.getInstance(), HysMainActivity.class);
            } else {
                intent = new Intent(RequestQueue.getInstance(), MainActivity.class);
            }
        }

        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of the target,
        // and finish closes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void loginCashier(boolean onlineLogin) {
        // A handover for this cashier with no end time is an open shift: its data is reused and
        // the current cashier attached to it. Otherwise, a new CashierData starts at the current
        // time and a new handover is saved.
        SdkHandover handover = CashierDataDao.getInstance().queryByCashierUid(sdkCashier.getUid());

        boolean loadCashierData = false;
        if (handover != null && StringUtils.isNullOrEmpty(handover.getEndDatetime())) {
            loadCashierData = true;
        }

        if (loadCashierData) {
            RamStatic.cashierData = handover.getCashierData();
            RamStatic.cashierData.setLoginCashier(sdkCashier);
            RamStatic.sdkHandover = handover;
        } else {
            RamStatic.cashierData = new CashierData(sdkCashier);
            String loginDatatime = DateUtils.getDateTimeString();
            RamStatic.cashierData.setLoginDatetime(loginDatatime);
            long handoverId = CashierDataDao.getInstance().saveHandover(0, loginDatatime);
            // A negative id skips loading the handover and saving the data; the saved flag is 1
            // for an online login and 0 for an offline one.
            if (handoverId > -1) {
                RamStatic.sdkHandover = CashierDataDao.getInstance().query("id=?", new String[]{handoverId + ""}).get(0);
                CashierData.saveCashierData(handoverId, onlineLogin ? 1 : 0);
            }
        }

        gotoMainScreen();
    }

    private void saveSnToCrm() {
        // Runs only for this one company setting and only when the terminal reports a serial
        // number; the request, signed as in checkLogin, sends the account and serial.
        if (SettingsLoader.company.equals("landiERP")) {
            String sn = RequestQueue.terminal.getSn();
            Logger.log("chl", "sn == " + sn);
            if (sn == null) {
                return;
            }

            String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/agentSpecifyApi/saveSnToCrmForLianLandicorp");
            Map<String, Object> params = new HashMap<>(2);
            params.put("account", account);
            params.put("sn", sn);
            String tag = this.tag + saveSnTag;
            String encrypt = Encryptor.sign(JsonUtil.getInstance().toJson(params), password);
            ApiRequest apiRequest = new ApiRequest<>(url, params, null, tag, encrypt);
            RequestQueue.getRequestQueue().add(apiRequest);
            addHandlerTag(tag);
        }
    }

    /**
     * Type 0 registers printers and checks the typed job number and password against enabled local
     * cashiers. With no match, the login stops with an error; otherwise the first match is kept
     * and the two user-info and child-store requests are sent. Type 3 with status 0 starts the
     * system service, and type 1 only reads the status.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onServiceInitedOK(InitEvent initEvent) {
        Logger.debug("onServiceInitedOK");
        int serviceType = initEvent.getType();

        if (serviceType == 0) {
            PrinterRegistry.registerPrinters();

            ArrayList<SdkCashier> sdkCashiers = CashierDao.getInstance().query(
                    "jobNumber=? AND  password=? AND enable=?", new String[]{inputJobNumber, inputPassword, "1"});
            if (sdkCashiers.size() <= 0) {
                hideLoginProgress();
                sendCode(R.string.cashier_login_error);
                return;
            }

            showLoginProgress();
            KeyboardUtil.hideKeyboard(accountTv);
            sdkCashier = sdkCashiers.get(0);

            showLoginProgress();

            // Reset here so flags left from an earlier attempt cannot let the first response of
            // this one send the cashier sign-in early.
            userLoaded = false;
            childStoreChecked = false;
            fetchUserInfo();
            checkChildStore();
        }

        if (serviceType == 1) {
            initEvent.getStatus();
        }

        if (serviceType == 3) {
            int status = initEvent.getStatus();
            if (status == 0) {
                RequestQueue.getInstance().startSystemService();
            }
        }
    }
}
