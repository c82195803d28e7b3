/*
 * Starts a face payment through one of several channel helpers, all sharing one lazily created
 * Zoloz service, and relays each helper's outcome to the caller's FacePayCallback. startFacePay
 * picks the channel from payType and the face-to-face enabled flag, then wraps the caller's
 * callback. Some wrappers also call pushExternalOrder on success, which reports the paid order to
 * the backend using the logged-in account and the shared local order id. isAlipayFaceConfigured is
 * an independent check of the locally stored API config.
 */
package cn.valririo.www.alipayface;

import android.content.Context;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.alipayface.bean.AlipayFaceConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;

import com.alipay.zoloz.smile2pay.service.Zoloz;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlipayFacePayer {

    public static int PAY_TYPE_NONE = 0;

    public static int PAY_TYPE_ALIPAY_FACE = 1;

    public static int PAY_TYPE_FACE_TO_FACE = 2;

    public static int PAY_TYPE_ZOLOZ_CHANNEL = 3;

    public static int PAY_TYPE_JD_CHANNEL = 4;

    /**
     * Created by initZoloz and reused by every later payment; startFacePay creates it on first use
     * if it is still null.
     */
    private static Zoloz zolozService;

    public static void initZoloz(Context ctx) {
        zolozService = Zoloz.getInstance(ctx);
    }

    /**
     * The caller's callback is never invoked if the Zoloz service is still null after
     * initialisation. In the Hzf, Zoloz-channel, official and face-to-face branches, pending
     * notices are dropped; only the JD branch forwards onPayPending.
     */
    public static void startFacePay(final Context ctx, int payType, String payCode, int amount, final FacePayCallback callback) {

        if (zolozService == null) {// 在第一次使用时进行初始化
            initZoloz(ctx);
        }
        if (zolozService != null) {
            if (payType == PAY_TYPE_ALIPAY_FACE) {
                Logger.log("xyz--->走鸿智付支付宝刷脸通道");
                // Hzf channel, taken whenever payType is PAY_TYPE_ALIPAY_FACE, whatever the
                // face-to-face setting.
                HzfAlipayFaceHelper.startHzfFacePay(ctx, zolozService, payCode, amount, new FacePayCallback() {
                    @Override
                    public void payFail(String errorMsg) {
                        callback.payFail(errorMsg);
                    }

                    @Override
                    public void paySuccess(String payment, String paymentCode, String payTime, String externalOrderNo) {
                        // The order is pushed before the caller hears of success, but the push is
                        // asynchronous and its result only gets logged. The helper's paymentCode
                        // becomes payMethod and payment becomes totalAmount.
                        pushExternalOrder(ctx, paymentCode, payment, externalOrderNo);

                        callback.paySuccess(payment, paymentCode, payTime, externalOrderNo);
                    }

                    @Override
                    public void onPayPending(String externalOrderNo) {

                    }
                });

            } else if (payType != PAY_TYPE_FACE_TO_FACE && !FaceToFacePayHelper.isEnabled()) {
                if (payType == PAY_TYPE_ZOLOZ_CHANNEL) {
                    ZolozPayHelper.startZolozFacePay(ctx, zolozService, payCode, amount, new FacePayCallback() {
                        @Override
                        public void payFail(String errorMsg) {
                            callback.payFail(errorMsg);
                        }

                        @Override
                        public void paySuccess(String payment, String paymentCode, String payTime, String externalOrderNo) {
                            callback.paySuccess(payment, paymentCode, payTime, externalOrderNo);
                        }

                        @Override
                        public void onPayPending(String externalOrderNo) {

                        }
                    });
                } else if (payType == PAY_TYPE_JD_CHANNEL) {
                    JdAlipayFaceHelper.startJdFacePay(ctx, zolozService, payCode, amount, new FacePayCallback() {
                        @Override
                        public void payFail(String errorMsg) {
                            callback.payFail(errorMsg);
                        }

                        @Override
                        public void paySuccess(String payment, String paymentCode, String payTime, String externalOrderNo) {
                            callback.paySuccess(payment, paymentCode, payTime, externalOrderNo);
                        }

                        @Override
                        public void onPayPending(String externalOrderNo) {
                            callback.onPayPending(externalOrderNo);
                        }
                    });
                } else {
                    Logger.log("xyz--->走官方支付刷脸通道");
                    OfficialPayHelper.startOfficialFacePay(ctx, zolozService, payCode, amount, new FacePayCallback() {
                        @Override
                        public void payFail(String errorMsg) {
                            callback.payFail(errorMsg);
                        }

                        @Override
                        public void paySuccess(String payment, String paymentCode, String payTime, String externalOrderNo) {

                            pushExternalOrder(ctx, paymentCode, payment, externalOrderNo);

                            callback.paySuccess(payment, paymentCode, payTime, externalOrderNo);
                        }

                        @Override
                        public void onPayPending(String externalOrderNo) {

                        }
                    });
                }
            } else {
                Logger.log("xyz--->当面付刷脸通道");
                FaceToFacePayHelper.startFaceToFacePay(ctx, zolozService, payCode, amount, new FacePayCallback() {
                    @Override
                    public void payFail(String errorMsg) {
                        callback.payFail(errorMsg);
                    }

                    @Override
                    public void paySuccess(String payment, String paymentCode, String payTime, String externalOrderNo) {
                        callback.paySuccess(payment, paymentCode, payTime, externalOrderNo);
                    }

                    @Override
                    public void onPayPending(String externalOrderNo) {

                    }
                });
            }
        }
    }

    /**
     * Fire-and-forget report of an externally paid order. It needs RamStatic.loginAccount to be
     * set, and it reads RamStatic.shared.externalOrderUid at call time, so that value must still
     * describe the order being paid.
     */
    public static void pushExternalOrder(Context ctx, String payMethod, String totalAmount, String externalOrderNo) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/UnifiedPayment/pushexternalorder");
        // Copies the shared defaults so the order-specific keys added below do not leak into
        // HttpConfig.defaultParams.
        Map<String, String> params = new HashMap<>(HttpConfig.defaultParams);

        params.put("account", RamStatic.loginAccount.getAccount());
        params.put("externalOrderNo", externalOrderNo);
        params.put("localOrderNo", RamStatic.shared.externalOrderUid + "");
        params.put("totalAmount", totalAmount);
        params.put("paymethod", payMethod);
        // The time stamp is taken when the push is sent, not the payTime the channel reported.
        params.put("payDatetime", DateUtils.getDateTimeString());

        Logger.log("pushExternalorder...externalOrderNo=" + externalOrderNo + ",localOrderNo=" + RamStatic.shared.externalOrderUid);
        // Success and error are handled the same way: the raw response is logged and nothing is
        // retried or returned to the payment flow.
        ApiClient.post(url, ctx, params, null, 111, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                Logger.log("pushExternalorder....response=" + apiRespondData.getRaw());
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                Logger.log("pushExternalorder....response=" + apiRespondData.getRaw());
            }
        });

    }

    /**
    * 判断是否已配置支付宝刷脸支付
    */
    public static boolean isAlipayFaceConfigured() {
        boolean isAlipayFaceConfigured = false;
        // Only the first matching config row is examined; any further rows with the same
        // typeNumber are ignored.
        List<SyncApiConfig> syncApiConfigs = DbHelper.getInstance().query("typeNumber=?", new String[]{"1006"});
        if (ListUtil.isNotEmpty(syncApiConfigs)) {
            String customJson = syncApiConfigs.get(0).getCustomJson();
            if (StringUtils.isNotEmpty(customJson)) {
                Logger.log("customJson....." + customJson);
                // This counts as configured once the JSON parses to a non-null object; none of the
                // parsed fields are checked.
                AlipayFaceConfig apaface = JsonUtil.getInstance().fromJson(customJson, AlipayFaceConfig.class);
                if (apaface != null) {
                    isAlipayFaceConfigured = true;
                }
            }
        }
        return isAlipayFaceConfigured;
    }
}
