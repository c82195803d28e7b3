/*
 * Runs Alipay face payment as a chain of asynchronous callbacks. The device's meta info is posted
 * with a channel name to the facepayinitialize endpoint, the returned zim id and client data drive
 * the on-device face check, and the resulting ftoken is posted with the amount to the facepay
 * endpoint. Each step starts only inside the previous step's callback. Every failure branch ends
 * in payFail, and the single success path ends in paySuccess.
 */
package cn.valririo.www.alipayface;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.valririo.www.alipayface.bean.JdAlipayFacePayData;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay face pay through the store's own cloud: the device's meta info is initialised there, the
 * face is verified on the device, and the cloud takes the payment with the face token.
 */
public class OfficialPayHelper {

    public static void startOfficialFacePay(Context context, Zoloz zoloz, String total, int smileMode, FacePayCallback callback) {
        startFacePay(context, zoloz, total, smileMode, "official", callback);
    }

    /**
     * Shared by the official, Zoloz and face-to-face channels, which differ only in the channel
     * name the cloud receives.
     */
    static void startFacePay(final Context context, final Zoloz zoloz, final String total, final int smileMode, final String channel, final FacePayCallback callback) {
        Map<String, String> metaParams = new HashMap<>();
        metaParams.put("deviceNum", Build.MODEL);
        zoloz.zolozGetMetaInfo(metaParams, new ZolozCallback() {
            public void response(Map response) {
                String statusCode = response == null ? null : (String) response.get("code");
                String metaInfo = response == null ? null : (String) response.get("metainfo");
                // Anything other than code 1000 with a metainfo string, including a null response,
                // stops the flow before any network call.
                if (!"1000".equalsIgnoreCase(statusCode) || metaInfo == null) {
                    callback.payFail("抱歉未支付成功，请重新支付");
                    return;
                }
                // The defaults are copied into a new HashMap, so adding channel and metaInfo
                // leaves HttpConfig.defaultParams unchanged.
                Map<String, String> params = new HashMap<>(HttpConfig.defaultParams);
                params.put("channel", channel);
                params.put("metaInfo", metaInfo);
                String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/UnifiedPayment/facepayinitialize");
                // The response is parsed as JdAlipayFacePayData, whose zimId and zimInitClientData
                // feed the device verify step.
                ApiClient.post(url, context, params, JdAlipayFacePayData.class, 1121, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData result) {
                        JdAlipayFacePayData data = (JdAlipayFacePayData) result.getResult();
                        // A success that has no result object is treated as a failed payment,
                        // because verify needs the zim id.
                        if (data == null) {
                            callback.payFail("抱歉未支付成功，请重新支付");
                        } else {
                            verifyFace(context, zoloz, total, smileMode, channel, data, callback);
                        }
                    }

                    @Override
                    public void error(ApiRespondData result) {
                        callback.payFail("抱歉未支付成功，请重新支付 " + result.getAllErrorMessage());
                    }
                });
            }
        });
    }

    private static void verifyFace(final Context context, Zoloz zoloz, final String total, int smileMode, final String channel, JdAlipayFacePayData data, final FacePayCallback callback) {
        Map<String, Object> verifyParams = new HashMap<>();
        // The client data from the cloud goes to the device as zim.init.resp, together with the
        // caller's smile mode.
        verifyParams.put("zim.init.resp", data.getZimInitClientData());
        verifyParams.put("smile_mode", smileMode);
        zoloz.zolozVerify(data.getZimId(), verifyParams, new ZolozCallback() {
            public void response(Map response) {
                String resultCode = response == null ? null : (String) response.get("code");
                String ftoken = response == null ? null : (String) response.get("ftoken");
                // Only code 1000 with a non-null ftoken goes on to payment. Codes 1003 and 1005
                // report that face pay was exited, and 1004 reports a timeout.
                if ("1000".equalsIgnoreCase(resultCode) && ftoken != null) {
                    submitFacePay(context, total, channel, ftoken, callback);
                } else if ("1003".equalsIgnoreCase(resultCode) || "1005".equalsIgnoreCase(resultCode)) {
                    callback.payFail("已退出刷脸支付");
                } else if ("1004".equalsIgnoreCase(resultCode)) {
                    callback.payFail("操作超时");
                } else {
                    // Other codes show the generic failure text, with the device's subCode in
                    // parentheses when present; for example, subCode abc gives the text followed
                    // by (abc).
                    String subCode = response == null ? null : (String) response.get("subCode");
                    String alertMsg = "抱歉未支付成功，请重新支付";
                    if (!TextUtils.isEmpty(subCode)) {
                        alertMsg = alertMsg + "(" + subCode + ")";
                    }
                    callback.payFail(alertMsg);
                }
            }
        });
    }

    private static void submitFacePay(Context context, final String total, String channel, String ftoken, final FacePayCallback callback) {
        // Read from shared RamStatic state at submit time; the same string is sent as localOrderNo
        // and passed to paySuccess.
        final String localOrderNo = RamStatic.shared.externalOrderUid + "";
        Map<String, String> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("channel", channel);
        params.put("ftoken", ftoken);
        params.put("totalAmount", total);
        params.put("localOrderNo", localOrderNo);
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/UnifiedPayment/facepay");
        // No result class is given, so success depends only on the call succeeding; the body is
        // only logged.
        ApiClient.post(url, context, params, null, 1121, new ApiCallback() {
            @Override
            public void success(ApiRespondData result) {
                Logger.debug("facepay response " + result.getRaw());
                // Reports the caller's total string rather than a value from the response, with
                // the fixed method code alipay_face and its display name.
                callback.paySuccess(total, "alipay_face", "支付宝刷脸", localOrderNo);
            }

            @Override
            public void error(ApiRespondData result) {
                callback.payFail("抱歉未支付成功，请重新支付 " + result.getAllErrorMessage());
            }
        });
    }
}
