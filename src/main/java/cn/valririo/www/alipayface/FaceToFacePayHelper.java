package cn.valririo.www.alipayface;

import android.content.Context;

import com.alipay.zoloz.smile2pay.service.Zoloz;

/**
 * Alipay face-to-face face pay, used once the store has an Alipay face config (API config type
 * 1006); the flow is the official one with its own channel name.
 */
public class FaceToFacePayHelper {

    public static boolean isEnabled() {
        return AlipayFacePayer.isAlipayFaceConfigured();
    }

    public static void startFaceToFacePay(Context context, Zoloz zoloz, String total, int smileMode, FacePayCallback callback) {
        OfficialPayHelper.startFacePay(context, zoloz, total, smileMode, "faceToFace", callback);
    }
}
