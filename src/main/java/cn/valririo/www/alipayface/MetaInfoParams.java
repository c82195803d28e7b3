package cn.valririo.www.alipayface;

import android.os.Build;

import cn.valririo.www.alipayface.bean.HzfAlipayFaceConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The merchant information the face-pay device asks for before it hands out its meta info.
 */
public class MetaInfoParams {

    /**
     * The merchant id is sent both as merchantId and as partnerId, and deviceNum is the device
     * model, as the JD channel does.
     */
    public static Map<String, String> build(HzfAlipayFaceConfig config) {
        Map<String, String> params = new HashMap<>();
        params.put("merchantId", config.getMerchantId());
        params.put("partnerId", config.getMerchantId());
        params.put("deviceNum", Build.MODEL);
        return params;
    }
}
