package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Payment QR codes created by the server for one local order.
 */
public class PayQrCodeData implements Serializable {

    private String localOrderNo;
    private List<SdkQrCodeData> sdkQrCodeDatas;

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public List<SdkQrCodeData> getSdkQrCodeDatas() {
        return sdkQrCodeDatas;
    }
}
