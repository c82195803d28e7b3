/*
 * Stand-in for Alipay's face-pay SDK service (com.alipay.zoloz.smile2pay.service.Zoloz, not
 * served by any registry). No face-pay camera is attached: every call answers at once with a
 * failure code, so the app's face-pay flows end with their payment-failed message.
 */
package com.alipay.zoloz.smile2pay.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Zoloz {
    private static Zoloz instance;

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz();
        }
        return instance;
    }

    private static Map<String, Object> unavailable() {
        Map<String, Object> response = new HashMap<>();
        response.put("code", "1001");
        response.put("msg", "face pay device not available");
        return response;
    }

    public void zolozGetMetaInfo(Map params, ZolozCallback callback) {
        callback.response(unavailable());
    }

    public void zolozVerify(String zimId, Map params, ZolozCallback callback) {
        callback.response(unavailable());
    }
}
