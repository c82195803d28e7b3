/*
 * Runs a face-payment sale in four asynchronous steps chained through callbacks: load the merchant
 * config, get device meta info from the Zoloz SDK and send it to the init endpoint, run the SDK's
 * face verification with the returned zimId, then post the resulting ftoken and the amount to the
 * pay endpoint. When the pay reply says the user is still paying, the order-query endpoint is
 * polled every 3 s until the order settles or the static query budget runs out. Every request is
 * built in a sorted TreeMap and signed by addHzfSignedParams. Each path ends in a paySuccess or
 * payFail call on the caller's FacePayCallback.
 */
package cn.valririo.www.alipayface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.alipayface.bean.HzfAlipayFaceConfig;
import cn.valririo.www.alipayface.bean.HzfAlipayFacePay;
import cn.valririo.www.alipayface.bean.HzfAlipayInit;
import cn.valririo.www.alipayface.bean.HzfOrderQuery;
import cn.valririo.www.alipayface.bean.HzfTradeInfo;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonParser;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;
import com.android.volley.DefaultRetryPolicy;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Description 支付宝刷脸支付工具类 鸿之付
 */
public class HzfAlipayFaceHelper {

    /**
     * Static, so it is one count for the whole process. submitHzfFacePay resets it to 10, and each
     * queryHzfOrderStatus call takes one from it before its request is sent.
     */
    private static int queryRetryCount = 10;
    /**
     * Entry point. total is the amount as decimal text in major units, later multiplied by 100
     * into fen. The method returns at once, and the outcome arrives later through callback.
     */
    public static void startHzfFacePay(final Context context, final Zoloz zoloz, final String total, final int smileMode, final FacePayCallback callback) {

        // loadHzfConfig has already reported the reason through callback.payFail when it returns
        // null, so the flow just stops here.
        HzfAlipayFaceConfig config = HzfAlipayFaceHelper.loadHzfConfig(context, callback);
        if(config == null){
            return;
        }

        // Step 1: the SDK's reply map carries code and metainfo. Only code 1000 with a non-null
        // metainfo goes on to the init request; a null map or any other result fails with the
        // generic message.
        zoloz.zolozGetMetaInfo(MetaInfoParams.build(config), new ZolozCallback() {
            public void response(Map response) {
                if (response == null) {
                    Log.e("HzfAlipayApiHelper", "response is null");
                    callback.payFail("抱歉未支付成功，请重新支付");
                } else {
                    Log.e("HzfAlipayApiHelper", "smileToPayResponse:" + response.toString());
                    final String statusCode = (String) response.get("code");
                    String metaInfo = (String) response.get("metainfo");
                    Log.e("HzfAlipayApiHelper", statusCode + " == " + metaInfo);
                    if ("1000".equalsIgnoreCase(statusCode) && metaInfo != null) {
                        Log.i("HzfAlipayApiHelper", "metanfo is:" + metaInfo);
                        // The TreeMap keeps keys in ascending order, which buildHzfSign relies on
                        // to produce the same signing text for the same fields.
                        TreeMap<String, Object> params = new TreeMap<>();
                        // 初始化参数设置 SDK返回初始化参数 和 上传业务参数
                        params.put("zimmetainfo", metaInfo);
                        // Must come after every business field is put, because the sign covers
                        // only what is in the map at that moment.
                        addHzfSignedParams(params, config);
                        String url = "https://pos.weifrom.com/open/Alipay/facePayInitialize";
                        // 15 s timeout and no automatic retries, so a slow init fails instead of
                        // being sent again.
                        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 0, 0f);
                        final HashMap<String, String> header = new HashMap<>(1);
                        header.put("Content-Type", "application/json; charset=utf-8");
                        // Posts the signed map with a JSON content-type header. success and error
                        // below are the only two exits of this step.
                        ApiClient.post(url, header, RequestQueue.getInstance(), params, null, 1121, retryPolicy, new ApiCallback() {
                            @Override
                            public void success(ApiRespondData result) {

                                Logger.debug("abc--->success response " + result.getRaw());
                                // A null parse or any non-zero errCode counts as failure. The
                                // server's errMsg is shown when the body parsed; otherwise the raw
                                // body is shown.
                                HzfAlipayInit hzfAlipayInit = JsonParser.parseObject(result.getRaw(), HzfAlipayInit.class);
                                if (hzfAlipayInit == null || hzfAlipayInit.getErrCode() != 0) {
                                    String errorMsg = result.getRaw();
                                    if (hzfAlipayInit != null) {
                                        errorMsg = hzfAlipayInit.getErrMsg();
                                    }
                                    callback.payFail(errorMsg);
                                } else {
                                    Logger.debug("abc--->hzfAlipayInit getZimId = " + hzfAlipayInit.getZimId() + " ,getZimInitClientData = " + hzfAlipayInit.getZimInitClientData());
                                    // Step 2 needs the server's zimId and client data so that the
                                    // SDK continues the same verification session that the meta
                                    // info started.
                                    verifyHzfFace(total, zoloz, callback, config, hzfAlipayInit.getZimId(), hzfAlipayInit.getZimInitClientData(), smileMode);
                                }
                            }

                            @Override
                            public void error(ApiRespondData result) {
                                // Error text falls back from the aggregated error message to the
                                // raw body, then to an empty string, so payFail never receives
                                // null from this path.
                                String errorString = "";
                                if (result.getAllErrorMessage() != null) {
                                    errorString = result.getAllErrorMessage();
                                } else if (result.getRaw() != null) {
                                    errorString = result.getRaw();
                                }
                                callback.payFail(errorString);
                            }
                        });
                    } else {
                        // 获取参数失败处理逻辑
                        callback.payFail("抱歉未支付成功，请重新支付");
                    }
                }
            }
        });
    }

    /**
     * 设置刷脸sdk检测参数并开始做人脸验证与活体检测
     *
     * @param zoloz
     * @param zimId
     * @param zimInitClientData
     * @param smileMode
     */
    private static void verifyHzfFace(final String total, Zoloz zoloz, final FacePayCallback callback, final HzfAlipayFaceConfig config, String zimId, String zimInitClientData, int smileMode) {

        // The SDK takes the server's init data under zim.init.resp and the capture mode under
        // smile_mode.
        Map<String, Object> verifyInitResponse = new HashMap<String, Object>();
        verifyInitResponse.put("zim.init.resp", zimInitClientData);
        verifyInitResponse.put("smile_mode", smileMode);
        zoloz.zolozVerify(zimId, verifyInitResponse, new ZolozCallback() {
            public void response(Map response) {
                if (response == null) {
                    callback.payFail("抱歉未支付成功，请重新支付smileToPayResponse== null");
                    return;
                } else {
                    String resultCode = (String) response.get("code");
                    final String ftoken = (String) response.get("ftoken");
                    String subCode = (String) response.get("subCode");
                    String msg = (String) response.get("msg");
                    Log.d("HzfAlipayApiHelper", "ftoken is:" + ftoken);
                    // Only code 1000 with an ftoken proceeds to payment. Codes 1003 and 1005 are
                    // reported as the user leaving and 1004 as a timeout. Any other code gives the
                    // generic message with subCode appended in brackets when present; for example,
                    // subCode Z1 gives the message followed by (Z1).
                    if ("1000".equalsIgnoreCase(resultCode) && ftoken != null) {
                        // 进入下一步业务逻辑 交易完成
                        try {
                            // submitHzfFacePay parses total with new BigDecimal, so a non-numeric
                            // amount throws here and the catch turns it into payFail.
                            submitHzfFacePay(callback, config, ftoken, total);
                        } catch (Exception e) {
                            callback.payFail("抱歉未支付成功，请重新支付");
                        }
                    } else {
                        // 验证失败处理逻辑
                        if ("1003".equalsIgnoreCase(resultCode)) {
                            callback.payFail("已退出刷脸支付");
                        } else if ("1004".equalsIgnoreCase(resultCode)) {
                            callback.payFail("操作超时");
                        } else if ("1005".equalsIgnoreCase(resultCode)) {
                            callback.payFail("已退出刷脸支付");
                        } else {
                            String alertMsg = "抱歉未支付成功，请重新支付";
                            if (!TextUtils.isEmpty(subCode)) {
                                alertMsg = alertMsg + "(" + subCode + ")";
                            }
                            callback.payFail(alertMsg);
                        }
                    }
                }
            }
        });
    }

    /**
     * 支付
     *
     * @param callback
     * @param config
     * @param ftoken
     * @param total
     */
    private static void submitHzfFacePay(final FacePayCallback callback, final HzfAlipayFaceConfig config, String ftoken, final String total) {
        // Resets the shared polling budget before this payment's queries can start.
        queryRetryCount = 10;
        TreeMap<String, Object> params = new TreeMap<>();
        BigDecimal totalDecimal = new BigDecimal(total);
        // Converts to fen with half-even rounding at the half-fen. For example, 12.345 becomes
        // 1234.5, then 1234; 12.355 becomes 1235.5, then 1236; 0.5 becomes 50.
        int totalFen = totalDecimal.multiply(NumberUtils.HUNDRED)
                .setScale(0, BigDecimal.ROUND_HALF_EVEN)
                .intValue();

        Logger.debug("abc---> totalFen " + totalFen);
        params.put("payAmount", totalFen + "");
        params.put("ftoken", ftoken);
        // The POS external order uid serves as the merchant order number. queryHzfOrderStatus
        // falls back to the same value when a reply carries no id.
        params.put("outTradeId", RamStatic.shared.externalOrderUid + "");
        addHzfSignedParams(params, config);

        String url = "https://pos.weifrom.com/open/Alipay/facePay";
        // 15 s timeout with up to 3 automatic retries. The backoff multiplier of 0 keeps every
        // retry at the same 15 s timeout.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 3, 0f);
        final HashMap<String, String> header = new HashMap<>(1);
        header.put("Content-Type", "application/json; charset=utf-8");
        ApiClient.post(url, header, RequestQueue.getInstance(), params, null, 1121, retryPolicy, new ApiCallback() {
            @Override
            public void success(ApiRespondData result) {
                Logger.debug("abc--->success response " + result.getRaw());
                HzfAlipayFacePay hzfAlipayFacePay = JsonParser.parseObject(result.getRaw(), HzfAlipayFacePay.class);
                if (hzfAlipayFacePay == null) {
                    callback.payFail("抱歉未支付成功，请重新支付 " + result.getAllErrorMessage());
                } else {
                    // Pay outcome: SUCCESS reports the transactionId to the caller. USERPAYING and
                    // NOTPAY mean the user may still be confirming, so the order is polled. Any
                    // other status fails with its payError text.
                    if (hzfAlipayFacePay.getErrCode() == 0) {
                        HzfTradeInfo hzfTradeInfo = hzfAlipayFacePay.getTradeInfo();
                        if ("SUCCESS".equalsIgnoreCase(hzfTradeInfo.getPayStatus())) {
                            Logger.debug("pushExternalorder....getTransactionId =" + hzfTradeInfo.getTransactionId());
                            callback.paySuccess(total, "pospalopenpay_hongzhifu.智付支付宝刷脸.facepay", "支付宝刷脸", hzfTradeInfo.getTransactionId());
                        } else if ("USERPAYING".equalsIgnoreCase(hzfTradeInfo.getPayStatus()) || "NOTPAY".equalsIgnoreCase(hzfTradeInfo.getPayStatus())) {
                            queryHzfOrderStatus(total, callback, hzfTradeInfo, config);
                        } else {
                            callback.payFail("payStatus = " + hzfTradeInfo.getPayStatus() + "," + hzfTradeInfo.getPayError());
                        }
                    } else {
                        // A non-zero errCode fails at once with both the code and the server
                        // message, without polling.
                        callback.payFail("errCode = " + hzfAlipayFacePay.getErrCode() + "," + hzfAlipayFacePay.getErrMsg());
                    }
                }
            }

            @Override
            public void error(ApiRespondData result) {
                callback.payFail("抱歉未支付成功，请重新支付 " + result.getAllErrorMessage());
            }
        });
    }

    /**
     * 查询订单信息
     *
     * @param total
     * @param callback
     * @param hzfTradeInfo
     * @param config
     */
    private static void queryHzfOrderStatus(final String total, final FacePayCallback callback, HzfTradeInfo hzfTradeInfo, final HzfAlipayFaceConfig config) {
        // The decrement happens before the request is sent, so when a pending reply finds the
        // count at 0, ten queries have gone out since submitHzfFacePay reset it.
        queryRetryCount--;
        TreeMap<String, Object> params = new TreeMap<>();
        // Id priority: tradeId from the latest trade info, then its transactionId, then the local
        // external order uid. The chosen value is sent under both tradeId and transactionId.
        String tradeId = RamStatic.shared.externalOrderUid + "";
        if(!TextUtils.isEmpty(hzfTradeInfo.getTradeId())){
            tradeId = hzfTradeInfo.getTradeId();
        } else if(!TextUtils.isEmpty(hzfTradeInfo.getTransactionId())) {
            tradeId = hzfTradeInfo.getTransactionId();
        }
        params.put("tradeId", tradeId);
        params.put("transactionId", tradeId);

        addHzfSignedParams(params, config);

        String url = "https://pos.weifrom.com/open/Pay/orderQuery";
        // 5 s timeout and no automatic retries. Further attempts come only from the 3 s re-posting
        // below.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(5000, 0, 0f);
        final HashMap<String, String> header = new HashMap<>(1);
        header.put("Content-Type", "application/json; charset=utf-8");
        ApiClient.post(url, header, RequestQueue.getInstance(), params, null, 333, retryPolicy, new ApiCallback() {
            @Override
            public void success(ApiRespondData result) {
                Logger.debug("abc--->success response " + result.getRaw());
                HzfOrderQuery hzfOrderQuery = JsonParser.parseObject(result.getRaw(), HzfOrderQuery.class);
                if (hzfOrderQuery == null) {
                    // An unparsable body ends polling at once with payFail, as does a transport
                    // error in error below.
                    callback.payFail("抱歉未支付成功，请重新支付 " + result.getAllErrorMessage());
                } else {
                    if (hzfOrderQuery.getErrCode() == 0) {
                        // Each follow-up query is built from this latest reply's trade info, so
                        // ids returned by the query endpoint replace those from the pay reply.
                        final HzfTradeInfo tradeInfoQuery = hzfOrderQuery.getTradeInfo();
                        if ("SUCCESS".equalsIgnoreCase(tradeInfoQuery.getPayStatus())) {
                            callback.paySuccess(total, "pospalopenpay_hongzhifu.智付支付宝刷脸.facepay", "支付宝刷脸", tradeInfoQuery.getTransactionId());
                        } else if ("USERPAYING".equalsIgnoreCase(tradeInfoQuery.getPayStatus()) || "NOTPAY".equalsIgnoreCase(tradeInfoQuery.getPayStatus())) {
                            // With a budget of 10 queries and 3 s between them, polling gives up
                            // after about 27 s of waiting plus request time.
                            if(queryRetryCount <= 0) {
                                callback.payFail("抱歉未支付成功，请重新支付,times = 10");
                            } else {
                                // Sends the next query 3 s later from the main looper, so the
                                // thread delivering this callback is not held up meanwhile.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        queryHzfOrderStatus(total, callback, tradeInfoQuery, config);
                                    }
                                }, 3000);
                            }
                        } else {
                            callback.payFail("payStatus = " + tradeInfoQuery.getPayStatus() + "," + tradeInfoQuery.getPayError());
                        }
                    } else {
                        callback.payFail("errCode = " + hzfOrderQuery.getErrCode() + "," + hzfOrderQuery.getErrMsg());
                    }
                }
            }

            @Override
            public void error(ApiRespondData result) {
                callback.payFail("抱歉未支付成功，请重新支付 " + result.getAllErrorMessage());
            }
        });
    }

    /**
     * 根据参数Map生成签名值
     *
     * @param paramsMap 参数Map，依据key排序
     * @return 签名值
     */
    public static String buildHzfSign(TreeMap<String, Object> paramsMap, String key) {
        // Walks entries in TreeMap key order and skips null or empty values and the sign and key
        // entries. It then appends the secret as a final key= pair and upper-cases the MD5 of the
        // whole text. For example, {a=1, b=, c=3} with secret K signs a=1&c=3&key=K. Every value
        // must be a String, or the cast below throws ClassCastException.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            String paramKey = entry.getKey();
            String paramValue = (String) entry.getValue();
            if (paramValue == null || "".equals(paramValue) || "sign".equals(paramKey) || "key".equals(paramKey)) {
                continue;
            }
            sb.append(paramKey + "=" + paramValue + "&");
        }
        // The secret is masked in this log line and only added to the buffer afterwards.
        Logger.debug("abc--->请求参数是:" + sb + "key=***");
        String params = sb.append("key=" + key).toString();
        String pwdSign = Encryptor.md5(params).toUpperCase();
        Logger.debug("abc--->签名后的字符串:" + pwdSign);
        return pwdSign;
    }

    /**
     * Reads the first stored config row with typeNumber 10061 and parses its customJson. It
     * returns null after calling payFail when no row exists or the JSON is empty (one message), or
     * when parsing fails or merchantId, developerId, shopId or key is null (another message).
     */
    public static HzfAlipayFaceConfig loadHzfConfig(Context context, final FacePayCallback callback) {
        // 获取到配置信息
        List<SyncApiConfig> configs = DbHelper.getInstance().query("typeNumber=?", new String[]{"10061"});

        if (ListUtil.isNotEmpty(configs)) {
            SyncApiConfig config = configs.get(0);
            String configJson = config.getCustomJson();
            if (StringUtils.isNotEmpty(configJson)) {
                HzfAlipayFaceConfig hzfAlipayFaceConfig = JsonUtil.getInstance().fromJson(configJson, HzfAlipayFaceConfig.class);
                if (hzfAlipayFaceConfig == null || hzfAlipayFaceConfig.getMerchantId() == null || hzfAlipayFaceConfig.getDeveloperId() == null || hzfAlipayFaceConfig.getShopId() == null || hzfAlipayFaceConfig.getKey() == null) {
                    String alertMsg = context.getString(R.string.no_hzf_alipay_facepay_error);
                    callback.payFail(alertMsg);
                    return null;
                }
                return hzfAlipayFaceConfig;
            } else {
                String alertMsg = context.getString(R.string.no_hzf_alipay_facepay);
                callback.payFail(alertMsg);
                return null;
            }

        } else {
            String alertMsg = context.getString(R.string.no_hzf_alipay_facepay);
            callback.payFail(alertMsg);
            return null;
        }
    }

    /**
     * Mutates params in place by adding the fields every request carries, then signing. timestamp
     * is Unix seconds and nonceStr is 6 random alphanumerics, so otherwise equal requests normally
     * get different signs. sign is put last so that it is computed over everything else.
     */
    public static void addHzfSignedParams(TreeMap params, HzfAlipayFaceConfig config) {
        params.put("developerId", config.getDeveloperId());
        params.put("terminalType", "1");
        params.put("shopId", config.getShopId());
        params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        String nonceStr = NumberUtils.randomAlphanumeric(6);
        params.put("nonceStr", nonceStr);
        params.put("sign", buildHzfSign(params, config.getKey()));

        for (Object key : params.keySet()) {
            Logger.debug("abc---> map info: " + key + "-" + params.get(key));
        }
    }

}
