/*
 * Account settings screen offering three actions: a rate-limited background sync, a manual data
 * sync, and logout. Logout first checks for network, pending local data, held receipts and
 * permission. It then posts a cashier handover request and waits for the reply on the event bus.
 * On success it wipes account data and stops background services, then finishes with result 1 once
 * a type 6 InitEvent arrives. Manual sync runs on a worker thread, and its outcome comes back
 * through ProgressEvent. The two flags coordinate these asynchronous steps with back navigation.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.PosConstants;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.CashierDataDao;
import cn.valririo.www.database.CreateCouponDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkCashier;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class AccountActivity extends SettingBaseActivity {

    @Bind(R.id.account_tv)
    TextView accountTv;
    @Bind(R.id.sync_btn)
    Button syncBtn;
    @Bind(R.id.data_sync_btn)
    Button data_sync_btn;
    @Bind(R.id.logout_btn)
    Button logoutBtn;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;

    /**
     * Set only once local data has been wiped, so onInitEvent reacts only to the stop that this
     * screen started.
     */
    private boolean clearingAccount = false;
    /**
     * True from the moment the handover request is sent until it fails or the screen finishes.
     * While true, back key and title-back are swallowed so the user cannot leave mid-logout.
     */
    private boolean handoverInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account);
        ButterKnife.bind(this);

        registerBus();

        titleTv.setText(R.string.menu_account);

        accountTv.setText(getString(R.string.current_login_account) + RamStatic.loginAccount.getAccount());

        // In this mode logout is not offered at all, so the logout path below is unreachable.
        if (PosConstants.flagSn) {
            logoutBtn.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.logout_btn, R.id.sync_btn, R.id.data_sync_btn})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.sync_btn:
                if (SystemService.getInstance() == null) {
                    break;
                }

                // Allows at most one sync per five minutes. For example, with the last sync at
                // 1000 s and now at 1200 s, the 200 s gap is below 300 and the user is told to
                // wait. At 1300 s the sync starts. The timestamp is stored when a sync starts, not
                // when it succeeds.
                long lastSuccessTimeStamp = DateUtils.parseEpochSeconds(SettingsStore.getLastSyncTime());
                long nowTimeStamp = System.currentTimeMillis() / 1000;
                long intervalCheckTime = 5 * 60;
                if (nowTimeStamp - lastSuccessTimeStamp >= intervalCheckTime) {
                    SystemService.getInstance().startSync();
                    SettingsStore.setLastSyncTime(DateUtils.getDateTimeString());
                    sendCode(R.string.start_sync);
                } else {
                    sendCode(R.string.query_sync_time_less);
                }
                break;
            case R.id.logout_btn: {
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                // Handover needs the server, so logout stops here when offline.
                if (!NetworkUtil.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showFromActivity(this);
                    return;
                }

                DatabaseHelper.getUnuploadedTicketCount();
                // Logout is refused while any of these remain unsent: tickets, coupons with
                // sendState 0, or cashier records with status 0. Otherwise they would be lost when
                // the account tables are cleared.
                if (DatabaseHelper.getUnuploadedTicketCount() > 0) {
                    sendMessage(getString(R.string.account_logout_error));
                    return;
                }

                if (CreateCouponDao.getInstance().query("sendState=?", new String[]{"0"}).size() > 0) {
                    sendMessage(getString(R.string.account_logout_error));
                    return;
                }

                if (CashierDataDao.getInstance().query("status=?", new String[]{"0"}).size() > 0) {
                    sendMessage(getString(R.string.account_logout_error));
                    return;
                }

                // Held receipts live only in memory and would be discarded by RamStatic.clearAll,
                // so they block logout as well.
                if (RamStatic.hangReceipts.size() > 0) {
                    sendMessage(getString(R.string.account_logout_hang_error));
                    return;
                }

                SdkCashier loginCashier = RamStatic.cashierData.getLoginCashier();
                // The current cashier needs this permission id. Without it, another cashier must
                // authorise through AuthDialog. Cancelling there simply abandons the logout.
                if (loginCashier.hasAuth(1369619075620445801L)) {
                    showLogoutConfirm();
                } else {
                    AuthDialog authDialog = AuthDialog.newInstance(1369619075620445801L);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier sdkCashier) {
                            showLogoutConfirm();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.showFromActivity(this);
                }
            }
            break;
            case R.id.data_sync_btn:
                ActivityLauncher.openManualSync(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 213 returning RESULT_OK starts a manual sync. Posting the loading dialog to
        // the button queues it on the UI thread. The database work runs on its own thread, and the
        // result arrives through onProgress.
        if (requestCode == 213 && resultCode == RESULT_OK) {
            data_sync_btn.post(new Runnable() {
                @Override
                public void run() {
                    showLoadingRes(R.string.start_sync);
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DatabaseHelper.prepareManualSync();
                    DatabaseHelper.startManualSync();
                }
            }).start();
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        if (!handoverInProgress) {
            super.onTitleLeftClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (handoverInProgress) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only a positive result from the confirm dialog proceeds. The handover covers the span from
     * the stored login time to now, together with the cashier's revolving amount.
     */
    private void showLogoutConfirm() {
        WarningDialog warningDialog = WarningDialog.newInstanceWithResTitle(R.string.warning, R.string.comfirm_account_logout);
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onDismissed() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(Intent data) {
                CashierData cashierData = RamStatic.cashierData;
                String nowTime = DateUtils.getDateTimeString();
                submitHandover(cashierData.getLoginCashier().getUid(), cashierData.getRevolvingAmount(), cashierData.getLoginDatetime(), nowTime);
            }
        });
        warningDialog.showFromActivity(this);
    }

    private void clearAccountInfo() {
        Logger.debug("清除账号信息中……");
        // Set before the services are stopped so the InitEvent they produce is not missed.
        clearingAccount = true;
        showLoadingLogged(getString(R.string.account_clearing));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stopping services runs off the UI thread. Completion is signalled by an
                // InitEvent of type 6, handled in onInitEvent.
                SettingsLoader.stopBackgroundServices();
            }
        }).start();
    }

    private void submitHandover(long cashierUid, BigDecimal revolvingAmount, String loginDatetime, String endDatetime) {
        // Set before the request is queued so the back key is blocked while the request is in
        // flight.
        handoverInProgress = true;
        showLoadingDefault();

        String url = HttpConfig.buildUrl("auth/pad/cashier/handover/");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("cashierUid", cashierUid);
        params.put("revolvingAmount", revolvingAmount);
        params.put("loginDatetime", loginDatetime);
        params.put("endDatetime", endDatetime);
        // The tag, built from the activity tag plus "handover", is registered in handlerTags.
        // onHttpRespond uses it to pick this reply from all bus traffic.
        ApiRequest request = new ApiRequest(url, params, null, tag + "handover");
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(tag + "handover");
    }

    /**
     * Runs only after the server has accepted the handover. Order matters: saved account,
     * settings, cache and account tables are cleared before the services are stopped.
     */
    private void resetLocalData() {
        SettingsStore.saveAccount(null);
        SettingsStore.clearAccountSettings();

        RamStatic.sessionCache.clear();

        DatabaseHelper.clearAccountTables();

        RamStatic.cashierData.setLoginDatetime("");

        clearAccountInfo();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Replies whose tag was not registered by this screen are ignored.
        if (!handlerTags.contains(tag)) {
            return;
        }

        hideLoading();

        if (apiRespondData.isSuccess()) {
            resetLocalData();
        } else {
            // On failure the flag is cleared so the user can leave or retry, and the server's
            // error text is shown.
            handoverInProgress = false;
            sendMessage(apiRespondData.getAllErrorMessage());
        }
    }

    @Override
    protected boolean canExit() {
        // Exit is refused while a loading dialog is showing.
        return !this.loading;
    }

    @Subscribe
    public void onInitEvent(InitEvent event) {
        // Type 6 events that arrive when no clear is in progress are ignored. The final reset of
        // settings and memory happens here, on the bus thread; only the UI updates move to the
        // main thread.
        if (clearingAccount && event.getType() == 6) {
            SettingsLoader.resetSettings();

            RamStatic.clearAll();

            Logger.debug("清除账号信息完成");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handoverInProgress = false;
                    hideLoading();
                    // Result 1 tells the caller that the account was logged out.
                    setResult(1);
                    finish();
                }
            });
        }
    }

    @Subscribe
    public void onProgress(final ProgressEvent event) {
        // Progress 100 marks success and -1 marks failure. Any other value is only logged and
        // keeps the loading dialog up. Both outcomes clear the set of tables being synced and
        // record whether the sync failed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int tmp = event.getProgress();
                Logger.debug("XXXXXX progress = " + event.getProgress());
                if (tmp == 100) {//成功
                    hideLoading();
                    sendCode(R.string.sync_success);
                    DatabaseHelper.finishManualSync();
                    DatabaseHelper.setSyncFailed(false);
                    DatabaseHelper.syncingTables.clear();
                } else if (tmp == -1) {//失败
                    hideLoading();
                    sendCode(R.string.sync_fail);
                    DatabaseHelper.setSyncFailed(true);
                    DatabaseHelper.syncingTables.clear();
                }
            }
        });
    }
}
