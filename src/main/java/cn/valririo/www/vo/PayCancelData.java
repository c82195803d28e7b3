package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Answer of the server to the cancelling of a scan payment: whether it was paid already, and how.
 */
public class PayCancelData implements Serializable {

    private boolean payed;
    private SdkQrCodeData payResult;

    public boolean isPayed() {
        return payed;
    }

    public SdkQrCodeData getPayResult() {
        return payResult;
    }
}
