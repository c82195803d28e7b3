/*
 * Holds the Hzf channel's merchant id, developer id, shop id and key as strings that can only be
 * read through getters; each is null if absent.
 */
package cn.valririo.www.alipayface.bean;

import java.io.Serializable;

/**
 * Merchant settings of the Hzf face-pay channel (API config type 10061).
 */
public class HzfAlipayFaceConfig implements Serializable {
    private String merchantId;
    private String developerId;
    private String shopId;
    private String key;

    public String getMerchantId() {
        return merchantId;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public String getShopId() {
        return shopId;
    }

    public String getKey() {
        return key;
    }
}
