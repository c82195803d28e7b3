/*
 * Runs the launch screen. It closes at once when the app is only being brought back, shows a
 * stored splash image or a default logo, and asks for the required permissions. Once they are
 * granted it loads local data and starts a chain of requests. Replies arrive on the event bus in
 * onHttpRespond and are routed by tag: area domain leads to login or the version check, login
 * leads to the version check, and the version reply may show an update dialog before
 * waitThenEnter. waitThenEnter holds the screen for at least 3 seconds, then checkUsbPrinters asks
 * for USB printer permissions. The app is entered when readyToEnter is set and the splash timer
 * has cleared hasSplashLogo, whichever happens last.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.PermissionsActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.UpdateProgressDialog;
import cn.valririo.www.app.PermissionUtil;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.download.AppDownloader;
import cn.valririo.www.download.DownloadCompleteEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.service.push.PushService;
import cn.valririo.www.config.PathConfig;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.ClientSplashScreen;
import cn.valririo.www.vo.SdkVersion;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;
import com.e.a.b_2;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    /**
     * Checked on every resume. While any one is missing, the permission screen is opened once and
     * startup waits until all are granted.
     */
    static final String[] requiredPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
    /**
     * True for a fresh task or a relogin. When false, onCreate finishes at once and onResume
     * returns early.
     */
    private boolean launchedAsRoot;
    @Bind(R.id.logo_iv)
    NetworkImageView logoIv;
    @Bind(R.id.logo_default)
    ImageView logo_default;

    private String splashUrl;

    private long startTime;
    /**
     * How long a stored splash image stays up before hideSplashTask runs, in milliseconds.
     */
    private int splashDurationMs = 3000;
    /**
     * Set when the permission screen is launched so later resumes don't launch it again. Once the
     * permissions are found granted, it also triggers the post-grant setup and the cache directory
     * check.
     */
    private boolean permissionRequested = false;
    /**
     * When false, onResume skips the permission check and all of startup.
     */
    private boolean permissionCheckEnabled = true;
    private boolean updateChecked = false;
    /**
     * True while a stored splash image is on screen. enterApp is held back until hideSplashTask
     * clears it.
     */
    private boolean hasSplashLogo = false;
    /**
     * Set when the USB printer checks finish. hideSplashTask enters the app only if this is
     * already true.
     */
    private boolean readyToEnter = false;
    /**
     * Makes initAppData and the first requests run once per instance, although onResume runs on
     * every return to this screen.
     */
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 判断程序是否是从关闭状态开启的
        if (isTaskRoot()) {
            launchedAsRoot = true;
        } else {
            launchedAsRoot = false;
        }

        Intent relogin = getIntent();
        // A relogin extra forces a full start even when this activity is not the task root.
        if (relogin != null && relogin.getBooleanExtra("relogin", false)) {
            launchedAsRoot = true;
        }

        // 如果是从后台返回
        if (!launchedAsRoot) {
            // Not a fresh start, so this screen closes and the existing task shows again.
            finish();
            return;
        }

        RequestQueue.getInstance().initOnStart();

        setContentView(R.layout.activity_welcome_new);
        // Must follow setContentView so the bound views exist. setupSplashLogo uses them on the
        // next step.
        ButterKnife.bind(this);

        setupSplashLogo();

        // Needed before any request is sent so onHttpRespond and onApkDownloadCompleteEvent
        // receive their events.
        registerBus();
       // 注册 SDK 服务
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        // 注册 IntentService
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiPushService.class);

        // Status and navigation bar colours can only be set on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ViewHelper.getColor(R.color.colorPrimaryDark));
            getWindow().setNavigationBarColor(ViewHelper.getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Decides between the stored splash and the default logo from settings that showSplash saved
     * on an earlier launch. A splash fetched during this start is therefore only shown on the next
     * one.
     */
    private void setupSplashLogo() {
        // 只有在指定的几个公司的时候才显示闪屏功能
        if (!isSupportedCompany()) {
            logo_default.setVisibility(View.VISIBLE);
            return;
        }

        Date now = new Date();
        // The stored times are epoch milliseconds kept as strings. Long.parseLong throws if a
        // stored value is not a number.
        long startAt = Long.parseLong(SettingsStore.getSplashStartTime());
        long endAt = Long.parseLong(SettingsStore.getSplashEndTime());

        // 闪屏不存在或不在有效期内时显示默认 LOGO
        if (TextUtils.isEmpty(SettingsStore.getSplashImageUrl()) || now.getTime() < startAt || now.getTime() > endAt) {
            hasSplashLogo = false;
            logo_default.setVisibility(View.VISIBLE);
            logoIv.setVisibility(View.INVISIBLE);
        } else {
            hasSplashLogo = true;
            splashUrl = SettingsStore.getSplashUrl();
            logoIv.setVisibility(View.VISIBLE);
            logo_default.setVisibility(View.INVISIBLE);
            // The bundled logo shows while the image loads and if loading fails.
            logoIv.setDefaultImageResId(R.drawable.welcome_logo);
            logoIv.setErrorImageResId(R.drawable.welcome_logo);
            logoIv.setImageUrl(SettingsStore.getSplashImageUrl(), RequestQueue.getImageLoader());
            // After 3000 ms hideSplashTask lets the app be entered. onClick removes this task if
            // the image is tapped first.
            logoIv.postDelayed(hideSplashTask, splashDurationMs);
        }
    }

    /**
     * True for three fixed company settings, the last of which is matched by substring. Only these
     * fetch and display splash screens.
     */
    private boolean isSupportedCompany() {
        return SettingsLoader.company.equals("Valririo") || SettingsLoader.company.equals("landi") || SettingsLoader.company.contains("sunmi");
    }

    private void requestSplashScreen() {
        // The list is parsed as an array, and the reply comes back tagged with tag plus splash.
        ApiRequest apiRequest = new ApiRequest<>(HttpConfig.splashScreenUrl, HttpConfig.defaultParams, ClientSplashScreen[].class, tag + "splash", (String) null);
        RequestQueue.getRequestQueue().add(apiRequest);
        // onHttpRespond ignores any reply whose tag was not registered through addHandlerTag.
        addHandlerTag(tag + "splash");
    }


    @Override
    protected boolean shouldInit() {
        if (!SettingsLoader.company.equals("ump")) {
            //设置ImageView布局，目标是将中线放在0.328 * screenH 上面
            int bitmapHeight = logo_default.getHeight();
            int screenH = KeyboardUtil.getScreenSize(this).y;
            int marginTop = (int) (0.328f * screenH - bitmapHeight / 2);
            Logger.debug("bitmapHeight = " + bitmapHeight);
            Logger.debug("screenHeight = " + screenH);
            Logger.debug("marginTop = " + marginTop);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logo_default.getLayoutParams();
            layoutParams.topMargin = marginTop;
            logo_default.setLayoutParams(layoutParams);
        }

        return super.shouldInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!launchedAsRoot) {
            return;
        }

        applyImmersiveMode();

        if (!permissionCheckEnabled)
            return;

        Logger.debug("WelcomeActivity enterFullScreenMode");

        // 如果没有权限就去申请下权限
        if (PermissionUtil.lacksPermissions(requiredPermissions)) {
            Logger.debug("lacksPermissions");
            // The default logo stays visible while the user answers the permission screen.
            logo_default.setVisibility(View.VISIBLE);
            // 防止重复请求权限
            if (!permissionRequested) {
                permissionRequested = true;
                PermissionsActivity.launchForResult(this, getString(R.string.request_permission_msg), requiredPermissions);
            }
        } else  {
            Logger.debug("hasPermissions");
            // The permissions were requested by this instance and are now granted, so the
            // post-grant setup runs before the first data load.
            if ( permissionRequested) {
                RequestQueue.getInstance().onPermissionsGranted();
                permissionRequested = false;

                File imageCacheDir = new File(PathConfig.imageCacheDir);
                imageCacheDir.deleteOnExit();
                if (!imageCacheDir.exists()) {
                    imageCacheDir.mkdirs();
                }
                // The image cache directory still can't be written to. An RTC alarm 100 ms ahead
                // reopens WelcomeActivity after System.exit ends this process.
                if (!PathConfig.isWritable(PathConfig.imageCacheDir)) {
                    // 目录仍不可用时，安排稍后重启应用并退出当前进程
                    PendingIntent restartInt = PendingIntent.getActivity(this, 123456, new Intent(this, WelcomeActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK);
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    am.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartInt);
                    System.exit(0);
                } else if (!initialized) {
                    // Local data is loaded before any request is sent. Setting initialized stops
                    // later resumes from repeating this.
                    initAppData();
                    RequestQueue.getInstance().initAfterPermissions();
                    initialized = true;
                    startDataRequests();
                }
            } else if (!initialized) {
                initAppData();
                RequestQueue.getInstance().initAfterPermissions();
                initialized = true;
                startDataRequests();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 closes this screen and exits the app. Any other result falls through
        // to onResume, which checks the permissions again.
        if (resultCode == 1) {
            finish();
            RequestQueue.exit();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only if checkUsbPrinters registered it, so unregistering happens
        // only then.
        if (usbReceiver != null) {
            unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Asks the server for the latest version of this build's edition. It sets startTime, from
     * which waitThenEnter measures the minimum 3000 ms.
     */
    private void requestVersionCheck() {
        Map<String, String> requestParams = new HashMap<>(4);
        char[] editionChars = "newland".toCharArray();
        // 首字母转为大写
        editionChars[0] -= 32;
        String edition = "android_pos_phone_" + String.valueOf(editionChars);
        Logger.debug("xxxx-->edition=====" + edition);
        requestParams.put("edition", edition);
        requestParams.put("clientVersion", KeyboardUtil.getVersionName());

        ApiRequest apiRequest = new ApiRequest<>(HttpConfig.buildUrl("version/get/"), requestParams, SdkVersion.class, tag + "update");
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(apiRequest);
        startTime = System.currentTimeMillis();
        addHandlerTag(tag + "update");
    }

    private void requestAreaDomain(String account) {
        // The account is trimmed and URL-encoded before it goes into the query string.
        String url = HttpConfig.dispatchHost + "valririo-dispatch/dispatch/queryAreaDomainConfig.do?account=" + Uri.encode(account.trim());
        ApiRequest apiRequest = new ApiRequest<>(url, new HashMap<String, String>(0), AreaDomainConfig[].class, tag + "domain", (String) null);
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag + "domain");
    }

    /**
     * Signs in with the stored account. The parameters are turned into JSON and signed with the
     * stored password, and the signature is passed as the request's last argument. With a null
     * result class, the reply handler reads the raw body.
     */
    private void requestLogin() {
        String url = HttpConfig.buildUrl("auth/user/signin/");

        Map<String, Object> requestParams = new HashMap<>(3);
        requestParams.put("account", RamStatic.loginAccount.getAccount());
        // terminalType is sent as a number, which is why this map holds Object values.
        requestParams.put("terminalType", 200);
        requestParams.put("clientDeviceUid", KeyboardUtil.getSerialNumber());
        String loginHandlerTag = tag + "login";
        String posId = Encryptor.sign(JsonUtil.getInstance().toJson(requestParams), RamStatic.loginAccount.getPassword());
        ApiRequest apiRequest = new ApiRequest<>(url, requestParams, null, loginHandlerTag, posId);
        RequestQueue.getRequestQueue().add(apiRequest);
        Logger.debug("xxxx checkLogin end");
        addHandlerTag(loginHandlerTag);
    }

    /**
     * A valid stored account goes through area domain, and login if no token is held, before the
     * version check. Otherwise the version check runs at once.
     */
    private void startDataRequests() {
        if (isSupportedCompany()) {
            requestSplashScreen();
        } else {
            logo_default.setVisibility(View.VISIBLE);
        }
        if (RamStatic.loginAccount != null && RamStatic.loginAccount.isCorrect()) {
            requestAreaDomain(RamStatic.loginAccount.getAccount());
        } else {
            requestVersionCheck();
        }
    }

    /**
     * Errors while loading the data files are printed and startup carries on.
     */
    private void initAppData() {
        try {
            PathConfig.initDataFiles(RequestQueue.getInstance(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters no sooner than 3000 ms after requestVersionCheck set startTime. Example: a reply
     * after 1200 ms sleeps 1800 ms on a new thread, then runs checkUsbPrinters on that thread. A
     * reply after 3500 ms runs it at once.
     */
    private void waitThenEnter() {
        final long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < 3000) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000 - elapsed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    checkUsbPrinters();
                }
            }).start();
        } else {
            checkUsbPrinters();
        }
    }

    /**
     * Created when the user accepts an update. onApkDownloadCompleteEvent installs from it.
     */
    private AppDownloader apkUpdater;
    private UsbPermissionReceiver usbReceiver;
    /**
     * The configured printer whose permission request is open. The receiver compares the answered
     * device against it.
     */
    private SdkUsbInfo pendingUsbInfo;

    @Subscribe
    public void onHttpRespond(ApiRespondData responseData) {
        // 过滤一下无关 tag，避免出现当前 Activity 被 finish 但仍被废弃的请求影响到正常逻辑执行的情况
        if (!handlerTags.contains(responseData.getTag())) {
            return;
        }

        // Version reply: a newer server version shows the update dialog. An equal or older
        // version, or a failed request, goes straight to waitThenEnter.
        if (responseData.getTag().equals(tag + "update")) {
            if (responseData.isSuccess()) {
                final SdkVersion version = (SdkVersion) responseData.getResult();
                if (StringUtils.compareVersion(version.getNumber(), KeyboardUtil.getVersionName()) > 0) {
                    final UpdateDialog dialog = UpdateDialog.newInstance(version);
                    dialog.showFromActivity(WelcomeActivity.this);
                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onDismissed() {
                        }

                        @Override
                        public void onCancelled() {
                            // Cancelling an update marked quiet 1 exits the app, so that update
                            // cannot be skipped. Any other version carries on with startup.
                            if (version.getQuiet() == 1) {
                                RequestQueue.exit();
                            } else {
                                waitThenEnter();
                            }
                        }

                        @Override
                        public void onResult(Intent result) {
                            // Accepting only starts the download, and startup does not continue
                            // from here. The download-complete event installs the package.
                            startUpdateDownload(version);
                        }
                    });
                } else {
                    waitThenEnter();
                }
            } else {
                waitThenEnter();
            }
        }

        // Domain reply: on success the configs are applied to HttpConfig and saved. Whether or not
        // it succeeds, login follows when no token is held, otherwise the version check.
        if (responseData.getTag().equals(tag + "domain")) {
            // 请求是否成功，成功才解析返回数据
            if (responseData.isSuccess()) {
                AreaDomainConfig[] configs = (AreaDomainConfig[]) responseData.getResult();
                List<AreaDomainConfig> areaDomainConfigList = Arrays.asList(configs);
                HttpConfig.setAreaDomainConfigs(areaDomainConfigList);
                SettingsStore.saveAreaDomainConfigs(areaDomainConfigList);
            }

            // loginAccount is not null here, because the domain request is sent only for a valid
            // stored account.
            if (RamStatic.loginAccount.getValririoTocken() == null) {
                requestLogin();
            } else {
                requestVersionCheck();
            }
            return;
        }

        if (responseData.getTag().equals(tag + "login")) {
            if (responseData.isSuccess()) {
                try {
                    // The token field is read as a string and then parsed a second time into
                    // ValririoTocken.
                    JSONObject jsonObject = new JSONObject(responseData.getRaw());
                    String tockenString = jsonObject.getString("token");
                    ValririoTocken valririoTocken = JsonUtil.getInstance().fromJson(tockenString, ValririoTocken.class);
                    Logger.debug("chl", "login get accesstoken");
                    Logger.debug("chl", "login get refreshtoken");
                    SettingsStore.saveToken(valririoTocken);
                    RamStatic.loginAccount.setValririoTocken(valririoTocken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestVersionCheck();
            } else {
                String allErrorMessage = responseData.getAllErrorMessage();
                String temp = ViewHelper.getString(R.string.update_token_fail);
                // Falls back to the token failure text when the reply has no message.
                if (allErrorMessage == null) {
                    allErrorMessage = temp;
                }
                // The retry dialog is shown only while resumed. Otherwise the message goes out
                // through sendMessage.
                if (resumed) {
                    WarningDialog dialog = WarningDialog.newInstance(ViewHelper.getString(R.string.warning), allErrorMessage);
                    dialog.setCancelText(getString(R.string.exit_app));
                    dialog.setOkText(getString(R.string.retry));
                    dialog.setCloseVisible(false);
                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onDismissed() {
                        }

                        @Override
                        public void onCancelled() {
                            showLoadingRes(R.string.exit_app);
                            RequestQueue.exit();
                        }

                        @Override
                        public void onResult(Intent result) {
                            // Retry sends the login again, and its reply comes back through this
                            // same branch.
                            requestLogin();
                        }
                    });
                    dialog.showFromActivity(this);
                } else {
                    sendMessage(allErrorMessage);
                }
            }
        }

        // Takes the first entry whose edition contains phone and whose window includes now. It is
        // saved for a later launch, not shown during this one.
        if (responseData.getTag().equals(tag + "splash")) {
            if (responseData.isSuccess()) {
                ClientSplashScreen[] responseResult = (ClientSplashScreen[]) responseData.getResult();

                if (responseResult != null) {
                    //获取机型获取是否符合要求
                    List<ClientSplashScreen> screenList = Arrays.asList(responseResult);
                    // 找到符合条件的闪屏后保存并预加载，立即退出循环
                    for (ClientSplashScreen screen : screenList) {
                        if (screen.getEdition().contains("phone")) {
                            Date current = new Date();
                            // Both ends are inclusive. Example: start 100, end 200: now 200
                            // matches, now 201 does not.
                            if (current.getTime() >= screen.getStartDateTime().getTime() && current.getTime() <= screen.getEndDateTime().getTime()) {
                                splashUrl = screen.getUrl();
                                showSplash(screen);
                                break;
                            }
                        }
                    }
                }
            } else {
                Logger.debug("xxx ----->splash status error");
            }
        }
    }

    /**
     * Starts the package download and shows a progress dialog on activeInstance. The listener
     * turns cur of total into a percentage, for example cur 512, total 2048 gives 51200 / 2048 =
     * 25.
     */
    private void startUpdateDownload(final SdkVersion version) {
        apkUpdater = new AppDownloader("cn.valririo.www.android_phone_pos.newland");
        apkUpdater.download(version.getUrl(), version.getNumber(), KeyboardUtil.getAppName() + (version.getNews() == null ? "" : version.getNews()), KeyboardUtil.getAppName());
        final UpdateProgressDialog progressDialog = UpdateProgressDialog.newInstance();
        progressDialog.showFromActivity(activeInstance);
        apkUpdater.setProgressListener(new AppDownloader.ProgressListener() {
            @Override
            public void update(int cur, int total) {
                // 100L makes the product a long so cur * 100 cannot overflow int. The dialog
                // closes only when the value is exactly 100.
                long progress = cur * 100L / total;
                Logger.debug("下载进度>>>>>" + progress + "%");
                progressDialog.setProgress((int) progress);
                if (progress == 100) {
                    progressDialog.dismissAllowingStateLoss();
                }
            }
        });
    }

    @Subscribe
    public void onApkDownloadCompleteEvent(DownloadCompleteEvent event) {
        // Installs through the downloader created in startUpdateDownload.
        apkUpdater.installApk();
    }

    /**
     * Saves the chosen splash so setupSplashLogo can show it on a later launch. The image is
     * fetched now so the image loader may already hold it by then.
     */
    private void showSplash(final ClientSplashScreen screen) {
        // 保存闪屏信息并预加载图片
        SettingsStore.saveSplashUrl(screen.getUrl());
        SettingsStore.saveSplashImageUrl(screen.getImageUrl());
        SettingsStore.saveSplashStartTime(screen.getStartDateTime().getTime());
        SettingsStore.saveSplashEndTime(screen.getEndDateTime().getTime());
        RequestQueue.getImageLoader().get(screen.getImageUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Logger.debug("xxx splash success--->");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("xxx splash error--->" + error.getMessage());
            }
        });
    }

    Runnable hideSplashTask = new Runnable() {
        @Override
        public void run() {
            // The splash's time is up: the app is entered now if the permission, update and USB
            // checks are done, else at their end.
            hasSplashLogo = false;
            if (readyToEnter) {
                enterApp();
            }
        }
    };

    /**
     * A tap on the splash opens its web page, cancels hideSplashTask and closes this screen. With
     * no stored URL the tap does nothing.
     */
    @OnClick({R.id.logo_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logo_iv:
                if (!TextUtils.isEmpty(splashUrl)) {
                    ActivityLauncher.openSplashWeb(this, splashUrl);
                    logoIv.removeCallbacks(hideSplashTask);
                    finish();
                }
        }
    }

    /**
     * A valid stored account leads to cashier login, or to the H5 login for one company setting.
     * Otherwise the user goes to account login. This screen finishes in every case.
     */
    private void enterApp() {
        // 账号信息有效时进入收银员登录，否则进入账号登录
        if (RamStatic.loginAccount != null && RamStatic.loginAccount.isCorrect()) {
            // Tags crash reports with the account.
            CrashReport.setUserId(RamStatic.loginAccount.getAccount());
            b_2.gS(RamStatic.loginAccount.getAccount());

            if ("selfhelpH5".equals(SettingsLoader.company)) {
                startActivity(new Intent(this, H5LoginActivity.class));
            } else {
                ActivityLauncher.openCashierLogin(this);
            }
        } else {
            ActivityLauncher.openAccountLogin(this);
        }
        finish();
    }

    /**
     * Copies the configured printers, then requests permission for the first one that is attached
     * but lacks it. UsbPermissionReceiver gets the answer and calls this method again to move on.
     * When no printer is configured or none is left, it sets readyToEnter and enters unless the
     * splash is still up.
     */
    private void checkUsbPrinters() {
        List<SdkUsbInfo> usbList = new ArrayList<>();
        if (RamStatic.sdkUsbInfos != null)
            usbList.addAll(RamStatic.sdkUsbInfos);

        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Set<String> deviceNames = deviceList.keySet();
        for (String deviceName : deviceNames) {
            UsbDevice usbDevice = deviceList.get(deviceName);
            // Only logs the attached devices' ids. The same map is matched again below.
            Log.i("usbDevice......", usbDevice.getProductId() + "..." + "VendorId...." + usbDevice.getVendorId() + "..");
        }

        //没有设置USB打印机
        if (usbList.size() == 0) {
            readyToEnter = true;
            if (!hasSplashLogo) {
                enterApp();
            }
            return;
        }

        for (SdkUsbInfo usbInfo : usbList) {
            for (String deviceName : deviceNames) {
                UsbDevice usbDevice = deviceList.get(deviceName);
                //USB设备找到了，但是没有权限
                if (usbInfo.getVendorId() == usbDevice.getVendorId() && usbInfo.getProductId() == usbDevice.getProductId() && !usbManager.hasPermission(usbDevice)) {
                    pendingUsbInfo = usbInfo;
                    //注册广播接收后续权限会立即处理
                    if (usbReceiver == null) {
                        usbReceiver = new UsbPermissionReceiver();
                        IntentFilter filter = new IntentFilter(UsbPermissionReceiver.ACTION_USB_PERMISSION);
                        registerReceiver(usbReceiver, filter);
                    }
                    usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(this, 0, new Intent(UsbPermissionReceiver.ACTION_USB_PERMISSION), 0));
                    // Only one request is open at a time. The receiver resumes the scan.
                    return;
                }
            }
        }
        readyToEnter = true;
        if (!hasSplashLogo) {
            enterApp();
        }
    }

    /**
     * Handles the broadcast that answers a USB permission request.
     */
    class UsbPermissionReceiver extends BroadcastReceiver {
        final static String ACTION_USB_PERMISSION = "cn.valririo.www.action.USB_PERMISSION";

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    //前面查询触发过一次，才有后续动作
                    if (pendingUsbInfo != null) {
                        //这个设备就是用户选择的如果允许，否则不允许
                        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);


                        Log.i("btnBar......", usbDevice.getProductId() + "..." + "VendorId...." + usbDevice.getVendorId() + "..");

                        // Granted for the pending printer: report success and rescan for the next
                        // one. Granted for a different device: report not found and enter.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (usbDevice != null) {

                                if (usbDevice.getVendorId() == pendingUsbInfo.getVendorId() && usbDevice.getProductId() == pendingUsbInfo.getProductId()) {

                                    sendCode(R.string.printer_permise_success);

                                    //递归调用一次，看看是不是还有其它待处理的权限
                                    checkUsbPrinters();
                                } else {

                                    sendCode(R.string.printer_not_found);
                                    readyToEnter = true;
                                    if (!hasSplashLogo) {
                                        enterApp();
                                    }
                                }
                            }
                        } else if (!usbManager.hasPermission(usbDevice)) {

                            sendCode(R.string.printer_permise_fail);
                            readyToEnter = true;
                            if (!hasSplashLogo) {
                                enterApp();
                            }
                        }
                    }
                    else {
                        // An answer with no pending printer just lets startup finish.
                        readyToEnter = true;
                        if (!hasSplashLogo) {
                            enterApp();
                        }
                    }
                }
            }
        }
    }
}
