package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A payment made on a payment terminal, kept with the ticket sn so that it can be queried, reversed,
 * refunded or reprinted later. reserve1 and reserve2 hold what the terminal needs for that.
 */
public class SdkThirdPartyPayment implements Serializable {
    private String sn;
    private String payUid;
    private int payCode;
    private String payName;
    private String reserve1;
    private String reserve2;
    private int status;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPayUid() {
        return payUid;
    }

    public void setPayUid(String payUid) {
        this.payUid = payUid;
    }

    public int getPayCode() {
        return payCode;
    }

    public void setPayCode(int payCode) {
        this.payCode = payCode;
    }

    public String getPayName() {
        return payName;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
