/*
 * Read-only result of the Hzf init step. zimId and zimInitClientData have the same names as the
 * two fields that JdAlipayFacePayData supplies to device verification.
 */
package cn.valririo.www.alipayface.bean;

import java.io.Serializable;

/**
 * Answer of the Hzf face-pay init call; errCode 0 is success.
 */
public class HzfAlipayInit implements Serializable {
    private int errCode;
    private String errMsg;
    private String zimId;
    private String zimInitClientData;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getZimId() {
        return zimId;
    }

    public String getZimInitClientData() {
        return zimInitClientData;
    }
}
