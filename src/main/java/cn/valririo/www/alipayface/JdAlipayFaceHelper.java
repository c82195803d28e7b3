/*
 * Starts a face payment through a second backend. It loads the merchant config, gets meta info
 * from the Zoloz SDK, sends it with the operator number to the init endpoint, then runs the SDK's
 * face verification with the returned zimId. The flow stops at a verified face: a successful
 * verification hands the ftoken to callback.onFaceVerified, and no payment request is sent here.
 * Failures at every step are reported through callback.payFail. The init request is signed by
 * buildJdSign, an MD5 over the sorted key=value pairs with the secret appended.
 */
package cn.valririo.www.alipayface;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.alipayface.bean.JdAlipayFaceConfig;
import cn.valririo.www.alipayface.bean.JdAlipayFacePay;
import cn.valririo.www.alipayface.bean.JdAlipayFacePayData;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;
import com.android.volley.DefaultRetryPolicy;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Description 支付宝刷脸支付工具类
 */
public class JdAlipayFaceHelper {
    /**
     * Returns right after starting the first step; results come back through callback.
     */
    public static void startJdFacePay(final Context context, final Zoloz zoloz, final String total, final int smileMode, final FacePayCallback callback) {

        // loadJdConfig has already called payFail when it returns null, so nothing more is
        // reported here.
        JdAlipayFaceConfig config = JdAlipayFaceHelper.loadJdConfig(context, callback);
        if (config == null) {
            return;
        }

        initJdFacePay(config, zoloz, smileMode, callback);
    }

    /**
     * The meta-info request identifies the merchant by merchantId, sent under both merchantId and
     * partnerId, and the device by Build.MODEL.
     */
    public static void initJdFacePay(final JdAlipayFaceConfig config, Zoloz zoloz, final int smileMode, final FacePayCallback callback) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("merchantId", config.getMerchantId());
        params.put("deviceNum", Build.MODEL);
        params.put("partnerId", config.getMerchantId());
        zoloz.zolozGetMetaInfo(params, new ZolozCallback() {
            public void response(Map response) {
                if (response == null) {
                    Log.e("JdAlipayApiHelper", "response is null");
                    callback.payFail("抱歉未支付成功，请重新支付");
                } else {
                    Log.e("JdAlipayApiHelper", "smileToPayResponse:" + response.toString());
                    final String statusCode = (String) response.get("code");
                    String metaInfo = (String) response.get("metainfo");
                    Log.e("JdAlipayApiHelper", statusCode + " == " + metaInfo);
                    // Only code 1000 with a non-null metainfo continues; a null map or any other
                    // result fails with the generic message.
                    if ("1000".equalsIgnoreCase(statusCode) && metaInfo != null) {
                        Log.i("JdAlipayApiHelper", "metanfo is:" + metaInfo);
                        TreeMap<String, Object> params = new TreeMap<>();
                        // 初始化参数设置 SDK返回初始化参数 和 上传业务参数
                        params.put("metaInfo", metaInfo);
                        params.put("operatorNo", config.getOperatorNo());
                        params.put("signType", "MD5");
                        // signValue is computed from the three fields put before it, so it never
                        // covers itself.
                        params.put("signValue", buildJdSign(config.getKey(), params));

                        // 15 s timeout with no automatic retries.
                        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 0, 0f);
                        final HashMap<String, String> header = new HashMap<>(1);
                        header.put("Content-Type", "application/json; charset=utf-8");
                        ApiClient.post("https://api.xiaozhusk.com/aliAuthorize/faceInitialization", header, RequestQueue.getInstance(), params, null, 1121, retryPolicy, new ApiCallback() {
                            @Override
                            public void success(ApiRespondData result) {

                                Logger.debug("xyz--->success response " + result.getRaw());
                                // The reply has two levels: the outer object must have code 200,
                                // and its data field is itself JSON text parsed a second time into
                                // the zimId and client data. A null at either level fails the
                                // payment.
                                JdAlipayFacePay jdAlipayFacePay = JsonUtil.getInstance().fromJson(result.getRaw(), JdAlipayFacePay.class);
                                if (jdAlipayFacePay == null || jdAlipayFacePay.getCode() != 200) {
                                    String errorMsg = result.getRaw();
                                    if (jdAlipayFacePay != null) {
                                        errorMsg = jdAlipayFacePay.getMessage();
                                    }
                                    callback.payFail(errorMsg);
                                } else {
                                    JdAlipayFacePayData jdAlipayFacePayData = JsonUtil.getInstance().fromJson(jdAlipayFacePay.getData(), JdAlipayFacePayData.class);
                                    if (jdAlipayFacePayData == null) {
                                        callback.payFail("抱歉未支付成功，请重新支付");
                                        return;
                                    }
                                    Logger.debug("xyz--->jdAlipayFacePay getZimId = " + jdAlipayFacePayData.getZimId() + " ,getZimInitClientData = " + jdAlipayFacePayData.getZimInitClientData());
                                    verifyJdFace(zoloz, callback, jdAlipayFacePayData.getZimId(), jdAlipayFacePayData.getZimInitClientData(), smileMode);
                                }
                            }

                            @Override
                            public void error(ApiRespondData result) {
                                // Falls back from the aggregated error message to the raw body,
                                // then to an empty string, so payFail never receives null here.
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
    private static void verifyJdFace(Zoloz zoloz, final FacePayCallback callback, String zimId, String zimInitClientData, int smileMode) {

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
                    final String resultCode = (String) response.get("code");
                    final String ftoken = (String) response.get("ftoken");
                    String subCode = (String) response.get("subCode");
                    String msg = (String) response.get("msg");
                    Log.d("JdAlipayApiHelper", "ftoken is:" + ftoken + " code:" + resultCode);
                    // On code 1000 with an ftoken, the flow ends by passing the token to
                    // onFaceVerified, and an exception thrown from that callback becomes payFail.
                    // Otherwise 1003 and 1005 are reported as the user leaving, 1004 as a timeout,
                    // and anything else as the generic message with subCode in brackets when
                    // present.
                    if ("1000".equalsIgnoreCase(resultCode) && ftoken != null) {
                        // 进入下一步业务逻辑 交易完成
                        try {
                            callback.onFaceVerified(ftoken);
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
     * Reads the first stored config row with typeNumber 10064 and parses its customJson. A missing
     * row, empty JSON and failed parsing all give the same message and a null return. Individual
     * fields are not checked; null ones are simply left out of the signature by buildJdSign.
     */
    public static JdAlipayFaceConfig loadJdConfig(Context context, final FacePayCallback callback) {
        // 获取到配置信息
        List<SyncApiConfig> configs = DbHelper.getInstance().query("typeNumber=?", new String[]{"10064"});

        if (ListUtil.isNotEmpty(configs)) {
            SyncApiConfig config = configs.get(0);
            String configJson = config.getCustomJson();
            if (StringUtils.isNotEmpty(configJson)) {
                JdAlipayFaceConfig jdAlipayFaceConfig = JsonUtil.getInstance().fromJson(configJson, JdAlipayFaceConfig.class);
                if (jdAlipayFaceConfig == null) {
                    String alertMsg = context.getString(R.string.no_jf_alipay_facepay_error);
                    callback.payFail(alertMsg);
                    return null;
                }
                return jdAlipayFaceConfig;
            } else {
                String alertMsg = context.getString(R.string.no_jf_alipay_facepay_error);
                callback.payFail(alertMsg);
                return null;
            }

        } else {
            String alertMsg = context.getString(R.string.no_jf_alipay_facepay_error);
            callback.payFail(alertMsg);
            return null;
        }
    }

    /**
     * Appends name=value& for each non-null entry in ascending key order, then overwrites the last
     * & with the secret itself, with no separator. It returns the MD5 of that text, not
     * upper-cased here. For example, {metaInfo=m, operatorNo=o, signType=MD5} with secret K signs
     * metaInfo=m&operatorNo=o&signType=MD5K. Empty-string values are kept, unlike buildHzfSign.
     */
    private static String buildJdSign(String signKey, Map<String, Object> parameterMap) {

        // 1、对键名进行字母升序排列
        List<String> parameterNames = new LinkedList<String>(parameterMap.keySet());
        Collections.sort(parameterNames);
        // 2、构建签名字符串
        StringBuilder sb = new StringBuilder();
        for (String name : parameterNames) {
            Object value = parameterMap.get(name);
            if (value != null) {
                sb.append(name).append("=").append(value.toString()).append("&");
            }
        }

        // 3、在尾部加上密钥
        sb.replace(sb.length() - 1, sb.length(), signKey);
        // 4、对字符串进行MD5加密
        return Encryptor.md5(sb.toString());
    }

}
