package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * Payment of a self-service hang order: which receipt, when it was paid and with which method code.
 */
public class SelfHangOrderTemp implements Serializable {
    private long uid;
    private String payTime;
    private int payMethodCode;

    public long getUid() {
        return uid;
    }

    public String getPayTime() {
        return payTime;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }
}
