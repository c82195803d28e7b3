/*
 * Startup screen that brings up services, refreshes stale database tables when needed, loads the
 * user and then opens the app's entry activity. shouldInit starts the system service if there is
 * no instance yet. It then either runs FirstApiSync on a worker thread for
 * DatabaseHelper.syncClasses or goes straight to the cashier check. Sync progress comes back as
 * ProgressEvent on the event bus. At 100 the in-memory data of the synced tables is reloaded and
 * login continues, and at -1 the app exits. Login requests the user info under a tag built from
 * "getUser". The user that comes back, or the one stored earlier, leads to enterApp, which opens
 * the "<package>.entry" activity.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncCustomPayMethod;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncLabelPrintingTemplate;
import cn.garravan.valririo.sync.entity.SyncPassProduct;
import cn.garravan.valririo.sync.entity.SyncPayMethodSwitch;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncPromotionCoupon;
import cn.garravan.valririo.sync.entity.SyncRestaurantArea;
import cn.garravan.valririo.sync.entity.SyncUserFixedPayMethod;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.AppExitHelper;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.CustomerPointExchangeAmountDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.HangReceiptStore;
import cn.valririo.www.database.PassProductCostDao;
import cn.valririo.www.database.ProductAttributePackageDao;
import cn.valririo.www.database.PromotionCouponDao;
import cn.valririo.www.database.SdkRestaurantAreaDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.FirstApiSync;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkUser;

import com.squareup.otto.Subscribe;

import hardware.printer.PrinterRegistry;

import java.util.HashMap;

public class H5LoginActivity extends BaseActivity {
    /**
     * Read once when the activity is constructed. enterApp later resets the stored setting, but
     * this field keeps the value it had at startup.
     */
    private boolean clearDataOnStart = SettingsStore.getClearDataOnStart();
    /**
     * Appended to the activity's tag so onHttpRespond can tell this screen's user request from
     * other traffic on the bus.
     */
    private final String requestUserTag = "getUser";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Lollipop (API 21) the screen goes full screen. From Lollipop on, the status bar is
        // tinted white instead.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewHelper.setFullScreen(this);
        } else {
            ViewHelper.setStatusBarColor(this, ViewHelper.getColor(R.color.white));
        }

        setContentView(R.layout.activity_h5_login);
        ButterKnife.bind(this);
        // The @Subscribe methods below get ApiRespondData, InitEvent and ProgressEvent only
        // through this registration.
        registerBus();

        RequestQueue.getInstance().initOnStart();
    }

    @Override
    protected boolean shouldInit() {
        // The system service is started only when no instance exists, so it is never started
        // twice.
        if (SystemService.getInstance() == null) {
            RequestQueue.getInstance().startSystemService();
        }
        RequestQueue.getInstance().initAfterPermissions();

        // A non-empty syncClasses means tables need refreshing. In that case login waits until
        // onProgress reports 100 and then calls checkCashierAndLogin itself.
        if (ListUtil.isNotEmpty(DatabaseHelper.syncClasses)) {
            startDataSync();
        } else {
            checkCashierAndLogin();
        }

        return super.shouldInit();
    }

    private void checkCashierAndLogin() {
        // Only cashiers with enable=1 count. With none, a message is shown and the screen closes
        // without requesting the user.
        if (ListUtil.isNotEmpty(CashierDao.getInstance().query("enable=?", new String[]{"1"}))) {
            requestUserInfo();
        } else {
            sendMessage("该账号没有可用的收银员，请先到云端后台设置");
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole app and marks the result canceled, and the key event still goes on
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppExitHelper.exitApp();
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startDataSync() {
        // The sync can't run offline. An active screen shows a blocking dialog, and an inactive
        // one shows a toast and exits the app at once.
        if (!NetworkUtil.isNetworkAvailable()) {
            if (isActive()) {
                showNeedNetDialog();
            } else {
                sendCode(R.string.net_error_warning);
                RequestQueue.exit();
            }
        } else {
            showLoadingRes(R.string.database_update);
            // The sync runs off the UI thread. Its outcome comes back only through ProgressEvent,
            // which onProgress handles.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FirstApiSync.sync(null, true, DatabaseHelper.syncClasses);
                }
            }).start();
        }
    }

    public WarningDialog showNeedNetDialog() {
        WarningDialog d = WarningDialog.newInstanceWithResTitle(R.string.warning, R.string.update_need_net);
        // All three outcomes exit the app. The dialog can't be cancelled and has one button, so
        // offline startup can only end by leaving.
        d.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
                RequestQueue.exit();
            }

            @Override
            public void onResult(Intent data) {
                RequestQueue.exit();
            }

            @Override
            public void onDismissed() {
                RequestQueue.exit();
            }
        });
        d.setCancelable(false);
        d.setSingleButton(true);
        d.showFromActivity(this);
        return d;
    }

    private void requestUserInfo() {
        String url = HttpConfig.buildUrl("auth/user/get/info/");
        // Copies the shared default parameters into a new map, so this request's map is separate
        // from HttpConfig.defaultParams.
        HashMap<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        ApiRequest request = new ApiRequest<SdkUser>(url, params, null, tag + requestUserTag);
        RequestQueue.getRequestQueue().add(request);
        // Registering the tag lets onHttpRespond accept the matching response. Any response whose
        // tag isn't registered is dropped there.
        addHandlerTag(tag + requestUserTag);
    }

    private void enterApp() {
        hideLoading();
        SettingsLoader.scaleDeviceId = 1;//称的id固定为1
        SettingsLoader.labelColumnCount = 3;//固定3列
        // The persisted flag is cleared once startup reaches the entry step, so it applies to a
        // single start only.
        if (clearDataOnStart) {
            SettingsStore.setClearDataOnStart(false);
        }
        // The entry screen is found by its action name, for example "<package>.entry". If no
        // activity answers to it, this screen stays open and shows a message.
        String entryActivityName = KeyboardUtil.getPackageName() + ".entry";
        if (KeyboardUtil.hasActivity(entryActivityName)) {
            Intent intent = new Intent(entryActivityName);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // CLEAR_TOP removes any activities above an existing entry instance instead of
            // stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            sendMessage("找不到activity");
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        // Responses from other screens' requests on the shared bus are ignored here.
        if (!handlerTags.contains(respondData.getTag())) {
            return;
        }

        if (respondData.getTag().equals(tag + requestUserTag)) {
            if (respondData.isSuccess()) {
                // The raw JSON is parsed into SdkUser and persisted, which gives later failed
                // requests a stored user to fall back on.
                RamStatic.sdkUser = JsonUtil.getInstance().fromJson(respondData.getRaw(), SdkUser.class);
                SettingsStore.saveSdkUser(RamStatic.sdkUser);
                enterApp();
            } else {
                // Fall back to the locally stored user when the request fails
                RamStatic.sdkUser = SettingsStore.getSdkUser();
                // With neither a server answer nor a stored user, the server's error is shown and
                // the screen closes.
                if (RamStatic.sdkUser == null) {
                    hideLoading();
                    sendMessage(respondData.getAllErrorMessage());
                    finish();
                } else {
                    enterApp();
                }
            }
        }
    }

    @Subscribe
    public void onServiceInitedOK(InitEvent initEvent) {
        Logger.debug("onServiceInitedOK");
        // The event type picks the action: 0 registers printers, and 3 with status 0 starts the
        // system service.
        int sdk = initEvent.getType();
        if (sdk == 0) {
            PrinterRegistry.registerPrinters();
        }
        if (sdk == 1) {
            initEvent.getStatus();
        }
        if (sdk == 3) {
            if (initEvent.getStatus() == 0) {
                RequestQueue.getInstance().startSystemService();
            }
        }
    }

    @Subscribe
    public void onProgress(ProgressEvent event) {
        Logger.debug("XXXXXX progress = " + event.getProgress());
        // The event may be posted from the sync thread, so all UI and reload work is moved onto
        // the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 100 marks success and -1 marks failure. Any other value is only logged above.
                if (event.getProgress() == 100) {
                    hideLoading();
                    sendCode(R.string.database_update_success);
                    // Records the database version, resets the sync timestamp to 0 and stores the
                    // current app version name before the in-memory caches are reloaded.
                    DatabaseHelper.setVersion(58);
                    SettingsStore.saveSyncTimestamp(0L);
                    SettingsStore.saveAppVersion(KeyboardUtil.getVersionName());
                    // Reload the in-memory data of every table that was synced
                    if (DatabaseHelper.syncClasses.contains(SyncProductAttributePackage.class)) {
                        RamStatic.productAttributePackages = ProductAttributePackageDao.getInstance().queryPackages(null, null);
                    }

                    // If any one of the three pay-method tables was synced, the pay methods are
                    // reloaded once.
                    if (DatabaseHelper.syncClasses.contains(SyncUserFixedPayMethod.class) || DatabaseHelper.syncClasses.contains(SyncCustomPayMethod.class) || DatabaseHelper.syncClasses.contains(SyncPayMethodSwitch.class)) {
                        RamStatic.loadPayMethods();
                    }

                    if (DatabaseHelper.syncClasses.contains(SyncUserOption.class)) {
                        SettingsLoader.loadTicketTemplates();
                        RamStatic.applyUserOptions(RamStatic.userOption);
                    }

                    if (DatabaseHelper.syncClasses.contains(SyncLabelPrintingTemplate.class)) {
                        SettingsLoader.loadLabelTemplates();
                    }

                    if (DatabaseHelper.syncClasses.contains(SyncPromotionCoupon.class)) {
                        RamStatic.promotionCoupons = PromotionCouponDao.getInstance().query(null, null);
                    }

                    if (DatabaseHelper.syncClasses.contains(SyncPassProduct.class)) {
                        RamStatic.passProducts = PassProductCostDao.getInstance().queryPassProducts();
                    }

                    if (DatabaseHelper.syncClasses.contains(SyncCustomerPointExchangeAmount.class)) {
                        RamStatic.pointExchangeAmounts = CustomerPointExchangeAmountDao.getInstance().queryExchangeAmounts(null, null);
                    }

                    if (DatabaseHelper.syncClasses.contains(SyncRestaurantArea.class)) {
                        // Keeps only areas whose areaType is null or "0". Hang receipts load only
                        // when at least one such area exists.
                        RamStatic.sdkRestaurantAreas = SdkRestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});
                        if (RamStatic.sdkRestaurantAreas.size() > 0) {
                            HangReceiptStore.getInstance().loadHangReceipts();
                        }
                    }

                    // Emptying the list means a later shouldInit skips the sync and goes straight
                    // to the cashier check.
                    DatabaseHelper.syncClasses.clear();
                    checkCashierAndLogin();
                } else if (event.getProgress() == -1) {
                    sendCode(R.string.database_update_fail);
                    // A failed sync exits the app rather than going on to log in.
                    RequestQueue.exit();
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
