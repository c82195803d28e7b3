/*
 * Stand-in for the WeChat face-pay helper, which drives the WeChat face-pay device SDK. No such
 * device is attached: a face-pay request reports that face pay is not available.
 */
package cn.valririo.www.wxfacepay;

import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.math.BigDecimal;

public class WxApiHelper {

    public interface WxApiAuthInfoCallBack {
        void errorToast(String msg);
    }

    public static void goWxFacePay(BigDecimal amount, SdkCustomerPayMethod payMethod, String faceMode,
                                   WxApiAuthInfoCallBack authInfoCallBack, WxFacePayCallBack payCallBack) {
        authInfoCallBack.errorToast("微信刷脸设备不可用");
    }

    public static void updateWxpayfacePaySuccess() {
    }

    public static void updateWxpayfacePayError() {
    }
}
