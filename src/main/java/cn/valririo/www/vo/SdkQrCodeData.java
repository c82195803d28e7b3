/*
 * Pairs a pay method name with its QR code payload. Only the pay method has a setter, so
 * qrCodeData is never assigned in this class.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A payment QR code for one pay method.
 */
public class SdkQrCodeData implements Serializable {

    private String paymethod;
    private String qrCodeData;

    public String getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }

    public String getQrCodeData() {
        return qrCodeData;
    }
}
