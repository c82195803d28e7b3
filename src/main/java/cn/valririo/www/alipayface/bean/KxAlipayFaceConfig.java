/*
 * Serializable holder for two strings, apikey and signkey, each read and written only through a
 * plain getter and setter with no checks or defaults.
 */
package cn.valririo.www.alipayface.bean;

import java.io.Serializable;

public class KxAlipayFaceConfig implements Serializable {
    private String apikey;
    private String signkey;

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public String getApikey() {
        return apikey;
    }

    public String getSignkey() {
        return signkey;
    }

    public void setSignkey(String signkey) {
        this.signkey = signkey;
    }
}
