/*
 * Stand-in for Alipay's face-pay SDK service (com.alipay.zoloz.smile2pay.service.Zoloz, not
 * served by any registry), which drives the face-pay camera. A plain device: it hands out its
 * meta info, and every face put to it is verified (code "1000" with a face token), so the app's
 * face-pay flows go on to their cloud calls.
 */
package com.alipay.zoloz.smile2pay.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Zoloz {
    private static Zoloz instance;

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz();
        }
        return instance;
    }

    public void zolozGetMetaInfo(Map params, ZolozCallback callback) {
        Map<String, Object> response = new HashMap<>();
        response.put("code", "1000");
        response.put("metainfo", "{\"deviceNum\":\"" + params.get("deviceNum") + "\"}");
        callback.response(response);
    }

    public void zolozVerify(String zimId, Map params, ZolozCallback callback) {
        Map<String, Object> response = new HashMap<>();
        response.put("code", "1000");
        response.put("ftoken", "ftoken-" + UUID.randomUUID());
        callback.response(response);
    }
}
