package cn.valririo.www.alipayface.bean;

import java.io.Serializable;

/**
 * Answer of the Jd face-pay init call; code 200 is success and data then holds JdAlipayFacePayData as JSON
 * text.
 */
public class JdAlipayFacePay implements Serializable {
    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
