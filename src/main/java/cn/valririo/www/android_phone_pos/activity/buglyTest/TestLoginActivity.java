/*
 * Logs in a fixed account and cashier at the press of one button, then opens the main screen.
 * Without a stored valid account it fetches area domains (with retries), signs in with a body
 * signed by the password, and runs the first sync on a background thread. A sync progress of 100
 * saves the account and resets sync state. A stored account skips straight ahead. The cashier is
 * then matched in the local database, user info is fetched and the cashier signs in on the server.
 * Server answers come back through onHttpRespond and are told apart by their tag suffix.
 */
package cn.valririo.www.android_phone_pos.activity.buglyTest;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newHys.HysMainActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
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
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkUser;

import com.squareup.otto.Subscribe;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestLoginActivity extends BaseActivity {
    /**
     * Used for the domain lookup, for signing the login body and for each ValririoAccount built
     * here.
     */
    private String account = "demo_account";
    private String password = "YOUR_ACCOUNT_PASSWORD";
    /**
     * Filled from the login response before the sync starts; onAccountReady reads it afterwards.
     */
    private ValririoTocken valririoTocken;
    private boolean isMaster;

    /**
     * Lowered by one on each failed domain query and never reset. The first click therefore gets 5
     * tries in total: fail → 4 → retry … → 0 → error. After that, a later click gets only one try,
     * since −1 is not above 0.
     */
    private int domainRetries = 5;
    /**
     * onHttpRespond matches these with a case-sensitive contains, so "cashierLogin" does not match
     * loginTag.
     */
    private final String loginTag = "login";
    private final String domainTag = "domain";
    private final String messageTag = "message";

    private final String handoverTag = "handover";
    private final String getUserTag = "getUser";//获取用户信息
    private final String cashierLoginTag = "cashierLogin";//收银员登入

    /**
     * Used both for the local cashier lookup and for the server cashier sign-in.
     */
    protected String jobNumber = "1001";//登入收银员的工号
    protected String cashierPassword = "YOUR_CASHIER_PASSWORD";//收银员密码
    /**
     * Set by loginLocalCashier; finishCashierLogin needs it non-null.
     */
    private SdkCashier sdkCashier;

    /**
     * Read once when the activity is created, so setResetOnLogin(true) in onAccountReady does not
     * change it. enterMainScreen clears the stored flag only when this field was true.
     */
    private boolean resetOnLogin = SettingsStore.isResetOnLogin();//登入时重置用户部分设置
    private String loginDatetime;

    @Bind(R.id.test_btn)
    Button testBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_login);
        registerBus();
        ButterKnife.bind(this);
    }

    @Override
    protected boolean shouldInit() {
        return super.shouldInit();
    }

    @OnClick(R.id.test_btn)
    public void onClick() {
        // Returns before showing the loading view, so nothing needs hiding.
        if (!checkLoginOrPrompt()) {
            return;
        }
        showLoadingDefault();
        // A stored, correct account skips the domain lookup, the server login and the sync.
        if (RamStatic.loginAccount != null && RamStatic.loginAccount.isCorrect()) {
            loginLocalCashier();//本地登录
        } else {
            queryDomainConfig(account);//请求服务器地址
        }
    }

    private void queryDomainConfig(String account) {
        // The account is trimmed and URL-encoded, so " demo " is sent as "demo".
        String url = HttpConfig.dispatchHost + "valririo-dispatch/dispatch/queryAreaDomainConfig.do?account=" + Uri.encode(account.trim());
        String tag = this.tag + domainTag;
        ApiRequest apiRequest = new ApiRequest(url, new HashMap(0), AreaDomainConfig[].class, tag);
        RequestQueue.getRequestQueue().add(apiRequest);

        // Without this registration, onHttpRespond's filter drops the response.
        addHandlerTag(tag);
    }

    private void checkLogin() {
        Logger.log("xxxx checkLogin");
        String url = HttpConfig.buildUrl("auth/user/signin/");
        Map<String, Object> bodyMap = new HashMap<>(3);
        bodyMap.put("account", account);
        bodyMap.put("terminalType", 200);
        bodyMap.put("clientDeviceUid", KeyboardUtil.getSerialNumber());
        String tag = this.tag + loginTag;
        String body = JsonUtil.getInstance().toJson(bodyMap);
        // The signature covers the JSON of bodyMap, which is not changed after signing.
        String xpospalauth = Encryptor.sign(body, password);

        // No result class is given, so the login branch parses the raw JSON itself.
        ApiRequest apiRequest = new ApiRequest(url, bodyMap, null, tag, xpospalauth);
        RequestQueue.getRequestQueue().add(apiRequest);
        Logger.log("xxxx checkLogin end");
        addHandlerTag(tag);

    }

    /**
     * Runs after the sync reports 100 percent. It saves the account and reads it back into
     * RamStatic, resets the sync markers to 0 and restarts the queue. Then it goes on to the local
     * cashier login.
     */
    private void onAccountReady() {
        ValririoAccount valririoAccount;
        //登入账户
        valririoAccount = new ValririoAccount(account, password, isMaster);
        valririoAccount.setValririoTocken(valririoTocken);
        SettingsStore.saveAccount(valririoAccount);//保存账户信息

        RamStatic.loginAccount = SettingsStore.getAccount();

        //初始化Bugly
        CrashReport.setUserId(RamStatic.loginAccount.getAccount());
        com.e.a.b_2.gS(RamStatic.loginAccount.getAccount());

        DatabaseHelper.setVersion(58);
        // Must come before loginLocalCashier, because fetchUserInfo and cashierSignIn copy
        // defaultParams into their bodies.
        HttpConfig.defaultParams.put("account", RamStatic.loginAccount.getAccount());
        DatabaseHelper.lastSyncTime = 0;
        SettingsStore.saveLastSyncId(0);

        //重新启动请求Queue
        RequestQueue.restartQueue();
        SettingsStore.setResetOnLogin(true);

        loginLocalCashier();
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo() {
        String url = HttpConfig.buildUrl("auth/user/get/info/");
        // A copy, so the keys added for a single request stay out of the shared defaults.
        Map<String, Object> bodyMap = new HashMap<>(HttpConfig.defaultParams);
        ApiRequest apiRequest = new ApiRequest(url, bodyMap, null, tag + getUserTag);
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag + getUserTag);
    }

    /**
     * 收银员登入
     */
    private void cashierSignIn(String jobNumber, String password, String loginDatetime) {
        String url = HttpConfig.buildUrl("auth/pad/cashier/signin/");
        Map<String, Object> bodyMap = new HashMap<>(HttpConfig.defaultParams);
        bodyMap.put("edition", RamStatic.getEdition());
        bodyMap.put("cashierJobNumber", jobNumber);
        bodyMap.put("cashierPassword", password);
        bodyMap.put("applyErrorReceive", 1);
        bodyMap.put("loginDatetime", loginDatetime);
        ApiRequest apiRequest = new ApiRequest(url, bodyMap, null, tag + cashierLoginTag);
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag + cashierLoginTag);
    }

    private void enterMainScreen() {
        hideLoading();

        SettingsLoader.loginMode = 1;
        // The member screens match coupons and pass products against these synced tables (loaded as H5LoginActivity does).
        RamStatic.promotionCoupons = cn.valririo.www.database.PromotionCouponDao.getInstance().query(null, null);
        RamStatic.passProducts = cn.valririo.www.database.PassProductCostDao.getInstance().queryPassProducts();
        // Loaded only when still empty or null, so data loaded earlier is reused.
        if (RamStatic.payMethods.isEmpty()) {
            RamStatic.loadPayMethods();
        }
        if (SettingsLoader.labelTemplateDefault1 == null) {
            SettingsLoader.loadLabelTemplates();
        }
        //登入主页
        if (resetOnLogin) {
            SettingsStore.setResetOnLogin(false);//重置用户部分设置
        }
        Intent serverIntent;
        // funMode 4 opens HysMainActivity; any other value opens MainActivity.
        if (SettingsLoader.funMode == 4) {
            serverIntent = new Intent(RequestQueue.getContext(), HysMainActivity.class);
        } else {
            serverIntent = new Intent(RequestQueue.getContext(), MainActivity.class);
        }
        // finish() right after start removes this login screen from the back stack.
        serverIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(serverIntent);
        finish();
    }

    private void finishCashierLogin(boolean online) {
        SdkHandover cashierPassHandover = CashierDataDao.getInstance().queryByCashierUid(sdkCashier.getUid());

        // An existing handover for this cashier with no end time is resumed together with its
        // cashier data; otherwise a new handover starts from the current time.
        if (cashierPassHandover != null && StringUtils.isNullOrEmpty(cashierPassHandover.getEndDatetime())) {//有未结班的班次
            //从这个班次中获取收银员数据，并回写
            RamStatic.cashierData = cashierPassHandover.getCashierData();
            RamStatic.cashierData.setLoginCashier(sdkCashier);
            RamStatic.sdkHandover = cashierPassHandover;
        } else {//没有未结班的班次,一切从零开始
            RamStatic.cashierData = new CashierData(sdkCashier);
            final String datetime = DateUtils.getDateTimeString();
            RamStatic.cashierData.setLoginDatetime(datetime);
            long handoverId = CashierDataDao.getInstance().saveHandover(0, datetime);
            // When saveHandover returns -1, nothing is saved and RamStatic.sdkHandover keeps its
            // earlier value. The main screen still opens.
            if (handoverId > -1) {
                // Expects the row with the returned id to be readable at once; an empty result
                // would throw on get(0).
                RamStatic.sdkHandover = CashierDataDao.getInstance()
                        .query("id=?", new String[]{handoverId + ""}).get(0);
                // Stores 1 after a server sign-in and 0 after the offline fallback.
                CashierData.saveCashierData(handoverId, online ? 1 : 0);
            }
        }
        enterMainScreen();
    }

    /**
     * 本地登入收银员
     */
    private void loginLocalCashier() {
        // Accepts either the cashier password or the account password, and only enabled cashiers;
        // the first match wins.
        ArrayList<SdkCashier> sdkCashiers = CashierDao.getInstance()
                .query("jobNumber=? AND (password=? OR password=?) AND enable=?",
                        new String[]{jobNumber, cashierPassword, password, "1"});

        if (sdkCashiers.size() > 0) {
            sdkCashier = sdkCashiers.get(0);
            fetchUserInfo();//获取账户信息
        } else {
            // With no local match, no request is sent and the flow stops here.
            hideLoading();
            sendCode(R.string.cashier_login_error);//离线收银员登录失败
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        //过滤其它地方的请求
        if (!handlerTags.contains(tag)) {
            return;
        }
        if (tag.contains(loginTag)) {
            if (respondData.isSuccess()) {//成功登入入口
                try {
                    JSONObject jsonObject = new JSONObject(respondData.getRaw());
                    // On a JSONException, login stops here and the sync below does not start.
                    isMaster = jsonObject.optBoolean("isMaster", false);
                    // getString throws when "token" is missing, which leads to the same catch.
                    String rawToken = jsonObject.getString("token");
                    valririoTocken = JsonUtil.getInstance().fromJson(rawToken, ValririoTocken.class);
                    Logger.log("auth", "login get accesstoken");
                    Logger.log("auth", "login get refreshtoken");
                    Logger.log("XXXX isMaster = " + isMaster);
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                    sendCode(R.string.http_error_sync);
                    return;
                }
                //登入账户
                final ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
                valririoAccount.setValririoTocken(valririoTocken);
                //第一次Api同步
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FirstApiSync.sync(valririoAccount, false, null);
                    }
                }).start();

            } else {//登入失败
                hideLoading();
                try {
                    String raw = respondData.getRaw();
                    if (!StringUtils.isNullOrEmpty(raw)) {
                        JSONObject jsonObject = new JSONObject(raw);
                        // Trace: no raw body or an empty message gives http_error_sync. Error code
                        // 1032 gives the account/password string. Any other code, or none, shows
                        // the server message.
                        if (StringUtils.isNullOrEmpty(jsonObject.optString("message"))) {
                            sendCode(R.string.http_error_sync);
                        } else {
                            Integer errorCode = respondData.getErrorCode();
                            if (errorCode == null) {
                                sendMessage(jsonObject.optString("message"));
                            } else if (errorCode == 1032) {
                                sendCode(R.string.http_error_account_password);
                            } else {
                                sendMessage(jsonObject.optString("message"));
                            }
                        }
                    } else {
                        sendCode(R.string.http_error_sync);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendCode(R.string.http_error_sync);
                }

            }
        } else if (tag.contains(domainTag)) {
            if (respondData.isSuccess()) {
                // The cast matches the AreaDomainConfig[] class passed in queryDomainConfig. The
                // list is cached in memory and in the store before checkLogin.
                List<AreaDomainConfig> areaDomainConfigs = Arrays.asList((AreaDomainConfig[]) respondData.getResult());
                HttpConfig.setAreaDomainConfigs(areaDomainConfigs);//缓存地址
                SettingsStore.saveAreaDomainConfigs(areaDomainConfigs);
                //检测登入
                checkLogin();
            } else {
                domainRetries--;
                if (domainRetries > 0) {
                    queryDomainConfig(account);
                } else {
                    hideLoading();
                    sendCode(R.string.get_dispatch_error);
                }

            }
        } else if (tag.contains(cashierLoginTag)) {//收银员登登入
            if (respondData.isSuccess()) {
                Logger.log("onHttpRespond sdkCashier = " + sdkCashier.getName());
                finishCashierLogin(true);
            } else {
                hideLoading();
                // No Volley error means the server refused the sign-in, so the message is shown
                // and login stops. A Volley error counts as a network failure, and the cashier is
                // logged in offline with online set to false.
                if (respondData.getVolleyError() == null) {//为业务错误
                    sendMessage(respondData.getAllErrorMessage());
                } else {//为网络错误 进行离线登录
                    sendCode(R.string.cashier_offline_login_success);
                    finishCashierLogin(false);
                }
            }

        } else if (tag.contains(getUserTag)) {//获取用户信息
            if (respondData.isSuccess()) {
                // Saved so that a later failed fetch can fall back to it.
                RamStatic.sdkUser = JsonUtil.getInstance().fromJson(respondData.getRaw(), SdkUser.class);
                SettingsStore.saveSdkUser(RamStatic.sdkUser);//保存用户信息，以便离线登录使用

                loginDatetime = DateUtils.getDateTimeString();
                cashierSignIn(jobNumber, cashierPassword, loginDatetime);
            } else {
                // On failure the stored user is used. Either way, once a user is present,
                // cashierSignIn gets a fresh login time.
                RamStatic.sdkUser = SettingsStore.getSdkUser();
                if (RamStatic.sdkUser == null) {//本地登录的缓存为空
                    hideLoading();
                    sendMessage(respondData.getAllErrorMessage());
                } else {
                    loginDatetime = DateUtils.getDateTimeString();
                    cashierSignIn(jobNumber, cashierPassword, loginDatetime);
                }
            }

        }
    }

    @Subscribe
    public void onProgress(ProgressEvent progressEvent) {
        // No tag filter here, unlike onHttpRespond: only a progress of exactly 100 moves on to
        // onAccountReady.
        int progress = progressEvent.getProgress();
        Logger.log("XXXXXX progress = " + progress);
        if (progress == 100) {//100%时，更新账户并进行初始配置
            onAccountReady();//登录本地
        }
    }
}
