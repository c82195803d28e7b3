package cn.valririo.www.alipayface;

import android.content.Context;

import com.alipay.zoloz.smile2pay.service.Zoloz;

/**
 * Alipay face pay on the Zoloz channel; the flow is the official one with its own channel name.
 */
public class ZolozPayHelper {

    public static void startZolozFacePay(Context context, Zoloz zoloz, String total, int smileMode, FacePayCallback callback) {
        OfficialPayHelper.startFacePay(context, zoloz, total, smileMode, "zoloz", callback);
    }
}
