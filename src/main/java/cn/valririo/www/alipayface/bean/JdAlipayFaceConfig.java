package cn.valririo.www.alipayface.bean;

import java.io.Serializable;

/**
 * Merchant settings of the Jd face-pay channel (API config type 10064).
 */
public class JdAlipayFaceConfig implements Serializable {
    private String merchantId;
    private String operatorNo;
    private String key;

    public String getMerchantId() {
        return merchantId;
    }

    public String getOperatorNo() {
        return operatorNo;
    }

    public String getKey() {
        return key;
    }
}
