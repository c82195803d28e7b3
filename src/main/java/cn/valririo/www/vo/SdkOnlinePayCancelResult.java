package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Answer of the server to the cancelling of an online payment.
 */
public class SdkOnlinePayCancelResult implements Serializable {

    private boolean payed;

    public boolean isPayed() {
        return payed;
    }
}
