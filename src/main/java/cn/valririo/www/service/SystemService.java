/*
 * While it runs, the service sends unsent tickets and coupons issued by sales to the API root
 * every five seconds, and it starts a full data sync when asked. onCreate stores the static
 * instance, posts InitEvent type 0 and starts the upload loop on the main thread. onDestroy clears
 * the instance, stops the loop, cancels this service's requests and posts InitEvent type 6. In
 * each round, uploadPending queries the pending rows, skips any key still held in uploading and
 * sends the rest through postToRoot. The callbacks answered and couponAnswered then remove that
 * key and, when the upload counts as sent, write the new state back.
 */
package cn.valririo.www.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.database.CreateCouponDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.helper.ProductCacheUtil;
import cn.valririo.www.http.FirstApiSync;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.vo.SdkTicketAdd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登录后运行的后台服务，运行期间可随时发起数据同步，并每 5 秒上传待上传的单据和销售发出的优惠券。
 */
public class SystemService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running.
     */
    private static SystemService instance;
    private static final long UPLOAD_INTERVAL_MS = 5000L;

    /**
     * Uses the main looper, so every upload round, including its database queries, runs on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Tickets (uid) and issued coupons (code) whose upload has not answered yet, so the next round does not send them again. */
    private final Set<Object> uploading = new HashSet<>();

    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            uploadPending();
            // The task reschedules itself after each round, so rounds start 5 seconds after the
            // previous one ends, and the removeCallbacks call in onDestroy is what ends the loop.
            handler.postDelayed(this, UPLOAD_INTERVAL_MS);
        }
    };

    public static SystemService getInstance() {
        return instance;
    }

    /**
     * 启动后发出 InitEvent（类型 0，状态 0），等待服务的界面据此登记打印机、继续登录
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        InitEvent event = new InitEvent();
        event.setType(0);
        BusProvider.getInstance().post(event);
        // The first round runs as soon as the main thread is free, without waiting 5 seconds.
        handler.post(uploadTask);
    }

    /**
     * 服务停止后发出 InitEvent（类型 6），等待停止的界面（注销账号、交班）据此继续
     */
    @Override
    public void onDestroy() {
        instance = null;
        handler.removeCallbacks(uploadTask);
        ApiClient.cancelRequests(this);
        super.onDestroy();
        InitEvent event = new InitEvent();
        event.setType(6);
        BusProvider.getInstance().post(event);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 在后台线程同步待同步的数据表
     */
    public void startSync() {
        // Each call starts a new thread. Nothing here tracks an earlier sync, so two calls in a
        // row run two syncs at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirstApiSync.sync(null, true, DatabaseHelper.syncClasses);
            }
        }).start();
    }

    /**
     * Sends each ticket waiting for upload (sentState 1 or 5) as TicketSession.submit does; an
     * accepted one is marked sent (0) and the new states go to the sales history in a TicketUploadEvent.
     * Then each coupon a sale issued (createCoupon, sendState 0) goes to the same root as {createCoupon};
     * an accepted one is marked sent (sendState 1).
     */
    private void uploadPending() {
        // Without a network the round does nothing, and every pending row is tried again in the
        // next round 5 seconds later.
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        // States 1 and 5 mark tickets waiting for upload. An upload that does not count as sent
        // leaves the row in these states, so a later round picks it up again.
        for (Ticket ticket : TicketDao.getInstance().query("sentState IN (1,5)", null)) {
            final long uid = ticket.getSdkTicket().getUid();
            // Set.add returns false when the uid is already present because an earlier upload has
            // not answered, so the ticket is skipped instead of being sent twice. Ticket uids (as
            // Long) and coupon codes share this one set.
            if (!uploading.add(uid)) {
                continue;
            }
            // All add rows of this uid are sent in one request and, once accepted, each one is
            // updated and reported.
            final List<SdkTicketAdd> tickets = TicketDao.getInstance().queryTicketAdds(uid);
            ProductCacheUtil.markTickets(tickets);
            postToRoot("tickets", tickets, new ApiCallback() {
                @Override
                public void success(ApiRespondData data) {
                    Integer errorCode = data.getErrorCode();
                    // The null check keeps the unboxing comparison from failing when no code is
                    // given. For example, errorCode 9010 with isSuccess false still calls answered
                    // with sent true and isExceedLimit true, so updateAdd gets 1 instead of 0 as
                    // its first state value.
                    boolean isExceedLimit = errorCode != null && errorCode == 9010;
                    answered(uid, tickets, isExceedLimit || data.isSuccess() || TicketSession.isIgnorableError(data.getAllErrorMessage()), isExceedLimit);
                }

                @Override
                public void error(ApiRespondData data) {
                    // A failed request still counts as sent when TicketSession.isIgnorableError
                    // accepts its message. Otherwise the uid is only freed, so the ticket is sent
                    // again next round.
                    answered(uid, tickets, TicketSession.isIgnorableError(data.getAllErrorMessage()), false);
                }
            });
        }
        // sendState 0 marks coupons not yet sent. couponAnswered sets it to 1 on success, so this
        // query stops returning them.
        for (final SdkCreateCoupon coupon : CreateCouponDao.getInstance().query("sendState=?", new String[]{"0"})) {
            if (!uploading.add(coupon.getCode())) {
                continue;
            }
            postToRoot("createCoupon", coupon, new ApiCallback() {
                @Override
                public void success(ApiRespondData data) {
                    couponAnswered(coupon, data.isSuccess() || TicketSession.isIgnorableError(data.getAllErrorMessage()));
                }

                @Override
                public void error(ApiRespondData data) {
                    couponAnswered(coupon, TicketSession.isIgnorableError(data.getAllErrorMessage()));
                }
            });
        }
    }

    /** Posts {key: value} with the default parameters to the API root, as TicketSession.submit sends tickets. */
    private void postToRoot(String key, Object value, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        // The default parameters go in after the key, so a default parameter with the same name
        // would replace the value being sent.
        params.putAll(HttpConfig.defaultParams);
        // Volley's policy here is a 15000 ms timeout, 7 retries and a backoff multiplier of 0, so
        // every retry keeps the same 15-second timeout. The key stays in uploading through all
        // retries, so rounds that run meanwhile do not send the item again.
        ApiClient.post(HttpConfig.apiRoot, null, this, params, null, null, new DefaultRetryPolicy(15000, 7, 0.0f), callback);
    }

    private void couponAnswered(SdkCreateCoupon coupon, boolean sent) {
        // The code is freed whatever the answer, so a rejected coupon is tried again in the next
        // round.
        uploading.remove(coupon.getCode());
        if (sent) {
            coupon.setSendState(1);
            CreateCouponDao.getInstance().insert(coupon);
        }
    }

    private void answered(long uid, List<SdkTicketAdd> tickets, boolean sent, boolean isExceedLimit) {
        // Removing the uid first means any answer, sent or not, frees it for later rounds.
        uploading.remove(uid);
        if (!sent) {
            return;
        }
        HashMap<Long, Integer> ticketStatusMap = new HashMap<>();
        for (SdkTicketAdd ticketAdd : tickets) {
            TicketDao.getInstance().updateAdd(ticketAdd, isExceedLimit ? 1 : 0, 0);
            ticketStatusMap.put(ticketAdd.getUid(), 0);
        }
        TicketUploadEvent event = new TicketUploadEvent();
        event.setTicketStatusMap(ticketStatusMap);
        // This may be posted from a callback thread, and the bus hands it to the main thread when
        // needed.
        BusProvider.getInstance().post(event);
    }
}
