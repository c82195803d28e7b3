/*
 * Asks the server for take-out orders every 30 seconds while the take-out polling setting is on.
 * onStartCommand starts the loop once, guarded by the polling flag, so repeated start commands do
 * not add more loops. Each poll checks the setting again and stops the service when it is off.
 * Otherwise it sends a request and schedules the next poll. Results with at least one order go out
 * as a TakeOutOrderEvent, and refusals and failures are only logged.
 */
package cn.valririo.www.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 外卖订单轮询服务。开启外卖轮询（SettingsStore.isTakeOutPolling）时，定时向服务端查询新的和有变化的线上订单，
 * 以 TakeOutOrderEvent 交给主界面或订单列表界面处理；设置关闭时服务自行停止。
 */
public class TakeOutPollingService extends Service {
    /**
     * The app's own order query path is not in the code; polling asks this path of the stand-in cloud server, which
     * answers the orders that are new or changed since its last answer.
     */
    private static final String POLL_PATH = "pos/v1_02/order/queryNewOrders";
    private static final long POLL_INTERVAL_MS = 30 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stops repeated onStartCommand calls from posting pollTask again; onDestroy resets it.
     */
    private boolean polling;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    public static void startService(Context context) {
        context.startService(new Intent(context, TakeOutPollingService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, TakeOutPollingService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!SettingsStore.isTakeOutPolling()) {
            stopSelf();
            // START_NOT_STICKY here and START_STICKY below mean the system restarts the service
            // after killing it only while polling is on.
            return START_NOT_STICKY;
        }
        if (!polling) {
            polling = true;
            handler.post(pollTask);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollTask);
        polling = false;
        ApiClient.cancelRequests(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void poll() {
        if (!SettingsStore.isTakeOutPolling()) {
            // stopSelf leads to onDestroy, which removes any pending pollTask, and returning here
            // also skips rescheduling, so the loop ends.
            stopSelf();
            return;
        }

        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        // The array class tells ApiClient what type to parse the result into, which is why
        // getResult can be cast to ProductOrderAndItems[] below.
        ApiClient.post(HttpConfig.buildUrl(HttpConfig.apiRoot, POLL_PATH), this, params, ProductOrderAndItems[].class, null, new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                if (!data.isSuccess()) {
                    Logger.log("takeout", "poll refused: " + data.getAllErrorMessage());
                    return;
                }
                ProductOrderAndItems[] orders = (ProductOrderAndItems[]) data.getResult();
                if (orders != null && orders.length > 0) {
                    TakeOutOrderEvent event = new TakeOutOrderEvent();
                    // The orders are copied into an ArrayList because Arrays.asList alone gives a
                    // fixed-size list, and subscribers may need to add or remove entries.
                    event.setProductOrderAndItemsList(new ArrayList<>(Arrays.asList(orders)));
                    BusProvider.getInstance().post(event);
                }
            }

            @Override
            public void error(ApiRespondData data) {
                Logger.log("takeout", "poll failed: " + data.getAllErrorMessage());
            }
        });
        // The next poll is scheduled right after the request is sent, not after it is answered, so
        // a slow answer does not push back the 30-second spacing and two requests can overlap.
        handler.postDelayed(pollTask, POLL_INTERVAL_MS);
    }
}
