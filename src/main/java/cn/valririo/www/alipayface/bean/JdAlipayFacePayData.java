package cn.valririo.www.alipayface.bean;

import java.io.Serializable;

/**
 * The data of a successful Jd face-pay init.
 */
public class JdAlipayFacePayData implements Serializable {
    private String zimId;
    private String zimInitClientData;

    public String getZimId() {
        return zimId;
    }

    public String getZimInitClientData() {
        return zimInitClientData;
    }
}
