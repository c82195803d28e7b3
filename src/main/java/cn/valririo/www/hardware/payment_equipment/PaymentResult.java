/*
 * Holds what a device reports back: a result code, an error message, a trade number and
 * third-party payments. The payments list has no setter and changes only through the list that
 * getThirdPartyPayments returns.
 */
package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.mo.SdkThirdPartyPayment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付设备返回的结果，resultCode 0 为成功
 */
public class PaymentResult implements Serializable {
    private int resultCode;
    private String errorMsg;
    private String tradeSn;
    /**
     * Starts empty and is never replaced here, so the getter does not hand back null.
     */
    private List<SdkThirdPartyPayment> thirdPartyPayments = new ArrayList<>();

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String tradeSn() {
        return tradeSn;
    }

    public void setTradeSn(String tradeSn) {
        this.tradeSn = tradeSn;
    }

    public List<SdkThirdPartyPayment> getThirdPartyPayments() {
        return thirdPartyPayments;
    }
}
