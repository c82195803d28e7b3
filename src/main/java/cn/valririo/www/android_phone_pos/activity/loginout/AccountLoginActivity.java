/*
 * Login screen that signs a POS user in through a chain of asynchronous HTTP steps and then hands
 * off to the next screen. Pressing login resets and re-creates the local database on a background
 * thread and asks the dispatch service for area domain configs, with retries. It then posts a
 * signed signin request. Responses come back through the bus in onHttpRespond, which routes them
 * by tag text. A successful signin starts the first data sync, in one mode only after a VIP check,
 * and progress values drive loginMainPb; at 100 the account is saved, settings and request queue
 * are reset and the next activity opens. account, password, isMaster and valririoTocken carry
 * state between these steps, and a visible loginSubPb marks a login in progress.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.AppExitHelper;
import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.FirstApiSync;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.mo.VipUserStatus;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginActivity extends BaseActivity {
    @Bind(R.id.account_name_et)
    FormEditText accountNameEt;
    @Bind(R.id.account_clear_iv)
    ImageView accountClearIv;
    @Bind(R.id.account_psw_et)
    FormEditText accountPswEt;
    @Bind(R.id.password_clear_iv)
    ImageView passwordClearIv;
    @Bind(R.id.login_main_pb)
    ProgressBar loginMainPb;
    @Bind(R.id.login_sub_pb)
    ProgressBar loginSubPb;
    @Bind(R.id.login_btn)
    RelativeLayout loginBtn;
    @Bind(R.id.regist_btn)
    TextView registBtn;
    @Bind(R.id.try_btn)
    TextView tryBtn;

    /**
     * Attempts left for the area-domain request. It is reset to 5 on each login press and
     * decremented on each failure, so one login sends at most 5 requests: the first plus 4
     * retries.
     */
    private int retryCount = 5;

    /**
     * Captured when login is pressed. Every later request in the chain is signed with password,
     * and the ValririoAccount is built from these fields.
     */
    private String account;
    private String password;
    /**
     * Both come from the signin response and are reused when the account is built after the VIP
     * check and at progress 100.
     */
    private boolean isMaster;
    private ValririoTocken valririoTocken;

    /**
     * Each tag is appended to this.tag. onHttpRespond matches them with contains, so a response
     * goes to the first branch whose text it contains, in the order login, domain, bindDevice,
     * validateVipService.
     */
    private final String loginTag = "login";
    private final String bindDeviceTag = "bindDevice";
    private final String domainTag = "domain";
    private final String messageTag = "message";
    private final String saveSnTag = "saveSN";
    private final String validateVipServiceTag = "validateVipService";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login_new);
        // Runs after setContentView, so the bound views exist in the inflated layout.
        ButterKnife.bind(this);

        // Lets the @Subscribe methods below receive HTTP responses and progress events.
        registerBus();

        // For one company setting the try button is removed from the layout entirely.
        if (SettingsLoader.company.equals("nong365")) {
            tryBtn.setVisibility(View.GONE);
        }

        accountNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has text. Login is enabled only when
                // both fields are non-empty, e.g. account "a" with an empty password keeps it
                // disabled.
                if (s.length() > 0) {
                    accountClearIv.setVisibility(View.VISIBLE);
                } else {
                    accountClearIv.setVisibility(View.INVISIBLE);
                }

                if (s.length() > 0 && accountPswEt.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        accountPswEt.addTextChangedListener(new TextWatcher() {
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

                if (s.length() > 0 && accountNameEt.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        accountPswEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only key-down events with DONE or 0 (IME_ACTION_UNSPECIFIED, as sent for a
                // hardware Enter) trigger login. A null event, as sent by the soft keyboard, counts too.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        && (actionId == EditorInfo.IME_ACTION_DONE || actionId == 0)) {
                    // performClick goes through onClick, so the same in-progress and validity
                    // checks apply as for a tap.
                    loginBtn.performClick();
                    return true;
                }
                return false;
            }
        });

        // Login starts disabled until both text watchers see input.
        loginBtn.setEnabled(false);

        // INVISIBLE, unlike the GONE above, keeps the button's space in the layout.
        if ("artTraining".equals(SettingsLoader.company)) {
            tryBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set only by the try button or loginFromIntent and not cleared when the fields are edited, so
     * isDemoAccount reflects the last such login rather than the typed text.
     */
    String testAccount = null;
    String testPassword = null;

    @OnClick({R.id.try_btn, R.id.regist_btn, R.id.account_clear_iv, R.id.login_btn, R.id.password_clear_iv, R.id.quick_login_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.try_btn:
                // When flagSn is set, the trial credentials are filled in and login runs directly;
                // otherwise the industry picker opens instead.
                if (PosConstants.flagSn) {
                    testAccount = "trialuser01";
                    testPassword = "DEMO_PASSWORD_PLACEHOLDER";

                    accountNameEt.setText(testAccount);
                    accountPswEt.setText(testPassword);
                    onClick(loginBtn);
                } else {
                    ActivityLauncher.openIndustry(this);
                }
                break;
            case R.id.regist_btn:
                // A false result from checkLoginOrPrompt stops the action here.
                if (!checkLoginOrPrompt()) {
                    return;
                }

                String registerUrl = RequestQueue.terminal.getRegisterUrl();
                // A register URL from the terminal opens in the web activity; without one, the
                // native registration screen opens.
                if (StringUtils.isNotEmpty(registerUrl)) {
                    Intent intent = new Intent(this, CommWebActivity.class);
                    intent.putExtra("args_url", registerUrl);
                    ActivityLauncher.startActivityForResult135(this, intent);
                } else {
                    ActivityLauncher.openRegist1(this);
                }
                break;
            case R.id.account_clear_iv:
                // Clearing the text fires the watcher, which hides the icon and disables login.
                accountNameEt.setText("");
                accountNameEt.requestFocus();
                break;
            case R.id.password_clear_iv:
                accountPswEt.setText("");
                accountPswEt.requestFocus();
                break;
            case R.id.login_btn:
                // A visible loginSubPb means a login chain is already running, so repeated presses
                // are ignored.
                if (loginSubPb.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (!checkLoginOrPrompt()) {
                    return;
                }
                // The non-short-circuit & runs testValidity on both fields, so both show their
                // errors even when the first one fails.
                if (!(accountNameEt.testValidity() & accountPswEt.testValidity())) {
                    return;
                }
                KeyboardUtil.hideKeyboard(accountPswEt);

                showLoginProgress();
                // Each new login gets a fresh budget of domain retries.
                retryCount = 5;

                account = accountNameEt.getText().toString();
                password = accountPswEt.getText().toString();

                // The database reset and the domain request run off the UI thread.
                // requestAreaDomain only queues the request, and its result arrives later in
                // onHttpRespond.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseHelper.resetDatabase();
                        DatabaseHelper.initDatabase();
                        requestAreaDomain(account);
                    }
                }).start();
                break;
            case R.id.quick_login_btn:
                KeyboardUtil.hideKeyboard(accountNameEt);
                // The activity finishes after opening the quick-login screen, so back does not
                // return here.
                ActivityLauncher.openAccountLoginQuick(this);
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 登录进行中时忽略返回键
            if (loginSubPb.getVisibility() != View.VISIBLE) {
                // Back is always consumed: when idle it exits the app instead of returning to a
                // previous screen.
                AppExitHelper.exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 3 fills in the returned credentials and logs in, 95 closes this screen on
        // success, 135 prefills a returned account, and 227 logs in from the returned extras.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                String account = data.getStringExtra("account");
                String password = data.getStringExtra("password");

                accountNameEt.setText(account);
                accountPswEt.setText(password);

                // 点击登录
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onActivityResult already runs on the UI thread, so runOnUiThread runs
                        // this click immediately.
                        loginBtn.performClick();
                    }
                });
            }
        } else if (requestCode == 95) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 135) {
            if (resultCode == RESULT_OK) {
                String newAccount = data.getStringExtra("account");
                if (!TextUtils.isEmpty(newAccount)) {
                    accountNameEt.setText(newAccount);
                }
            }
        } else if (requestCode == 227) {
            if (resultCode == RESULT_OK) {
                loginFromIntent(data);
            }
        }
    }

    private void loginFromIntent(Intent data) {
        // Storing the extras in testAccount means isDemoAccount treats a returned trial account
        // the same way the try button does.
        testAccount = data.getStringExtra("account");
        testPassword = data.getStringExtra("password");

        // Login runs only when both extras are non-empty; otherwise the user gets an error
        // message.
        if (!TextUtils.isEmpty(testAccount) && !TextUtils.isEmpty(testPassword)) {
            accountNameEt.setText(testAccount);
            accountPswEt.setText(testPassword);
            onClick(loginBtn);
        } else {
            sendMessage("测试账号出错，请联系我们客服解决");
        }
    }

    /**
     * 检查VIP服务
     */
    private void checkVipService(String vipTypeNumber) {
        // The request body holds only account and vipTypeNumber. password only keys Encryptor.sign
        // over the body's JSON, and the response is parsed as VipUserStatus.
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/user/queryVipUser");
        Map<String, Object> data = new HashMap<>(2);
        data.put("account", account);
        data.put("vipTypeNumber", vipTypeNumber);
        String tag = this.tag + validateVipServiceTag;

        String json = JsonUtil.getInstance().toJson(data);
        String md5 = Encryptor.sign(json, password);
        ApiRequest request = new ApiRequest(url, data, VipUserStatus.class, tag, md5);
        RequestQueue.getRequestQueue().add(request);
        // Registering the tag lets onHttpRespond accept the response.
        addHandlerTag(tag);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData result) {
        String tag = result.getTag();
        // Only responses whose tags this instance registered through addHandlerTag get past this
        // check; all others are ignored.
        if (!handlerTags.contains(tag)) {
            return;
        }
        if (tag.contains(loginTag)) {
            if (result.isSuccess()) {
                try {
                    // If parsing throws, isMaster and valririoTocken keep their earlier values and
                    // the flow still continues.
                    JSONObject rs = new JSONObject(result.getRaw());
                    // A missing isMaster flag counts as false.
                    isMaster = rs.optBoolean("isMaster", false);
                    String tokenStr = rs.getString("token");
                    valririoTocken = JsonUtil.getInstance().fromJson(tokenStr, ValririoTocken.class);
                    Logger.debug("dev", "login get accesstoken");
                    Logger.debug("dev", "login get refreshtoken");
                    Logger.info("XXXX isMaster = " + isMaster);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The account is built even if parsing failed above.
                final ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
                valririoAccount.setValririoTocken(valririoTocken);
                // With flagSn set and a non-trial account, sync waits for the VIP check on type
                // "1100". Otherwise the first sync starts right away.
                if (PosConstants.flagSn && !isDemoAccount()) {
                    checkVipService("1100");
                } else {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 开始本地化
                            FirstApiSync.sync(valririoAccount, false, RequestQueue.getInstance().getSyncMode());
                        }
                    });
                    // A daemon thread does not keep the process alive, and the sync stays off the
                    // UI thread.
                    thread.setDaemon(true);
                    thread.start();
                }

                // Runs on every successful signin, whichever branch was taken above.
                saveSnToCrm();

                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(20);
                // Called directly rather than through the bus. The sync chain reports 10 after the
                // domain step and 20 after signin.
                onProgress(progressEvent);
            } else {
                // The message depends on the response. An empty raw body or one without a message
                // gives the generic sync error, and the latter also resets the bar. Error code
                // 1032 gives the account/password string. Any other case shows the server's
                // message; e.g. {"message":"x"} with code 1032 shows the account/password string,
                // not "x".
                hideLoginProgress();
                try {
                    String raw = result.getRaw();
                    if (StringUtils.isNullOrEmpty(raw)) {
                        hideLoginProgress();
                        sendCode(R.string.http_error_sync);
                        return;
                    }
                    JSONObject errorInfo = new JSONObject(raw);
                    String msg = errorInfo.optString("message");
                    if (StringUtils.isNullOrEmpty(msg)) {
                        sendCode(R.string.http_error_sync);
                        loginMainPb.setProgress(0);
                    } else {
                        Integer errorCode = result.getErrorCode();
                        if (errorCode == null) {
                            sendMessage(errorInfo.optString("message"));
                        } else if (errorCode == 1032) {
                            sendCode(R.string.http_error_account_password);
                        } else {
                            sendMessage(errorInfo.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendCode(R.string.http_error_sync);
                }

            }
        } else if (tag.contains(domainTag)) {
            if (result.isSuccess()) {
                // The configs are kept in memory and persisted before the signin request is sent.
                final List<AreaDomainConfig> areaDomainConfigs = Arrays.asList((AreaDomainConfig[]) result.getResult());
                HttpConfig.setAreaDomainConfigs(areaDomainConfigs);
                SettingsStore.saveAreaDomainConfigs(areaDomainConfigs);

                checkLogin();

                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(10);
                onProgress(progressEvent);
            } else {
                // Example: after the first failure retryCount goes from 5 to 4 and the request is
                // resent; the fifth failure brings it to 0 and the dispatch error is shown.
                --retryCount;
                if (retryCount > 0) {
                    requestAreaDomain(account);
                } else {
                    hideLoginProgress();
                    sendCode(R.string.get_dispatch_error);
                }
            }
        } else if (tag.contains(bindDeviceTag)) {
            if (result.isSuccess()) {
                // A successful bindDevice response also leads to the signin request.
                checkLogin();
            } else {
                hideLoginProgress();
                sendMessage(result.getMessage());
            }
        } else if (tag.contains(validateVipServiceTag)) {
            if (result.isSuccess()) {
                VipUserStatus status = (VipUserStatus) result.getResult();
                String upgradeMsg = status.getUpgradeMsg();
                // An empty upgrade message lets the sync start. Otherwise the dialog blocks the
                // login until one of its buttons is pressed.
                if (TextUtils.isEmpty(upgradeMsg)) {
                    final ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
                    valririoAccount.setValririoTocken(valririoTocken);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 开始本地化
                            FirstApiSync.sync(valririoAccount, false, RequestQueue.getInstance().getSyncMode());
                        }
                    });
                    thread.setDaemon(true);
                    thread.start();
                } else {
                    showUpgradeDialog(upgradeMsg);
                }
            } else {
                sendMessage(result.getMessage());
            }
        }
    }

    private boolean isDemoAccount() {
        // Compares against the trial account the try button fills in.
        return "trialuser01".equals(testAccount);
    }

    private void showUpgradeDialog(String upgradeMsg) {
        WarningDialog warningDialog = WarningDialog.newInstance(getString(R.string.hint), upgradeMsg);
        // The dialog cannot be dismissed without a choice. Both buttons send progress -1, which
        // hides the login progress and returns the screen to idle.
        warningDialog.setCancelable(false);
        warningDialog.setCloseVisible(false);
        warningDialog.setOkText(getString(R.string.already_purchase));
        warningDialog.setCancelText(getString(R.string.return_login));
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(-1);
                onProgress(progressEvent);
            }

            @Override
            public void onResult(Intent data) {
                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(-1);
                onProgress(progressEvent);
            }

            @Override
            public void onDismissed() {
            }
        });
        warningDialog.showFromActivity(AccountLoginActivity.this);
    }

    @Subscribe
    public void onProgress(ProgressEvent event) {
        // Events that arrive while the activity is finishing are dropped, so none of the
        // completion steps run for a closing screen.
        if (isFinishing()) {
            return;
        }

        final int progress = event.getProgress();
        Logger.info("XXXXXX progress = " + progress);
        // Events may arrive on background threads, so view updates are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Values of 0 or more set the bar, 100 also completes the login, -1 resets the
                // screen, and other negatives do nothing.
                if (progress > -1) {
                    loginMainPb.setProgress(progress);
                    if (progress == 100) {
                        // The saved account is read back into RamStatic.loginAccount, and its name
                        // becomes the crash reporter's user id.
                        ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
                        valririoAccount.setValririoTocken(valririoTocken);
                        SettingsStore.saveAccount(valririoAccount);
                        RamStatic.loginAccount = SettingsStore.getAccount();
                        CrashReport.setUserId(RamStatic.loginAccount.getAccount());
                        com.e.a.b_2.gS(RamStatic.loginAccount.getAccount());

                        DatabaseHelper.setVersion(58);
                        SettingsLoader.loadSettings();
                        HttpConfig.defaultParams.put("account", RamStatic.loginAccount.getAccount());

                        // The in-memory and stored sync timestamps are both zeroed.
                        DatabaseHelper.lastSyncTime = 0L;
                        SettingsStore.saveSyncTimestamp(0L);

                        RequestQueue.restartQueue();

                        SettingsStore.setLoggedIn(true);

                        // One company setting opens the H5 login screen; every other setting opens
                        // cashier login. This screen then finishes.
                        if ("selfhelpH5".equals(SettingsLoader.company)) {
                            startActivity(new Intent(AccountLoginActivity.this, H5LoginActivity.class));
                        } else {
                            ActivityLauncher.openCashierLogin(AccountLoginActivity.this);
                        }
                        finish();
                    }
                } else if (progress == -1) {
                    hideLoginProgress();
                }


            }
        });
    }

    private void requestAreaDomain(String account) {
        // The account is trimmed and URL-encoded into the query, e.g. " a b " becomes "a%20b". The
        // body is an empty map, and the response is parsed as an AreaDomainConfig array.
        String url = HttpConfig.dispatchHost + "valririo-dispatch/dispatch/queryAreaDomainConfig.do?account=" + Uri.encode(account.trim());
        String tag = this.tag + domainTag;
        ApiRequest request = new ApiRequest(url, new HashMap(0), AreaDomainConfig[].class, tag);
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(tag);
    }

    private void checkLogin() {
        Logger.info("xxxx checkLogin");
        // The body holds account and terminalType 200. password is passed only to Encryptor.sign.
        // A null response class leaves the raw JSON for onHttpRespond to parse.
        String url = HttpConfig.buildUrl("auth/user/signin/");
        Map<String, Object> data = new HashMap<>(3);
        data.put("account", account);
        data.put("terminalType", 200);
        String tag = this.tag + loginTag;

        String json = JsonUtil.getInstance().toJson(data);
        String md5 = Encryptor.sign(json, password);
        ApiRequest request = new ApiRequest(url, data, null, tag, md5);
        RequestQueue.getRequestQueue().add(request);
        Logger.info("xxxx checkLogin end");
        addHandlerTag(tag);
    }

    private void showLoginProgress() {
        // Register and try are disabled, but login stays enabled; onClick ignores it while this
        // bar is visible.
        loginSubPb.setVisibility(View.VISIBLE);
        registBtn.setEnabled(false);
        tryBtn.setEnabled(false);
    }

    private void hideLoginProgress() {
        loginSubPb.setVisibility(View.INVISIBLE);
        // Resetting the main bar here means a later attempt starts from 0.
        loginMainPb.setProgress(0);
        registBtn.setEnabled(true);
        tryBtn.setEnabled(true);
    }

    private void saveSnToCrm() {
        // Only one company setting with a non-null terminal SN sends this request. No branch of
        // onHttpRespond matches the saveSN tag, so its response takes no action.
        if (SettingsLoader.company.equals("landiERP")) {
            // 保存sn到crm服务器
            String sn = RequestQueue.terminal.getSn();
            Logger.debug("dev", "sn == " + sn);
            if (sn != null) {
                String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/agentSpecifyApi/saveSnToCrmForLianLandicorp");
                Map<String, Object> data = new HashMap<>(2);
                data.put("account", account);
                data.put("sn", sn);
                String tag = this.tag + saveSnTag;

                String json = JsonUtil.getInstance().toJson(data);
                String md5 = Encryptor.sign(json, password);
                ApiRequest request = new ApiRequest(url, data, null, tag, md5);
                RequestQueue.getRequestQueue().add(request);
                addHandlerTag(tag);
            }
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before the pause completes; onResume shows it again.
        KeyboardUtil.hideKeyboard(accountNameEt);
        super.onPause();
    }
}
