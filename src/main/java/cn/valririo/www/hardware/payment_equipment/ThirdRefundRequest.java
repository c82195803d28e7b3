/*
 * Serializable request object for a third-party refund, filled only through setters with the order
 * number, refund amount, pay uid, package name, third-party payment records and two reserve
 * strings.
 */
package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.mo.SdkThirdPartyPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 第三方退款请求
 */
public class ThirdRefundRequest implements Serializable {
    private String orderNo;
    private BigDecimal amount;
    private String payUid;
    private String packageName;
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    private String reserve1;
    private String reserve2;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * The amount is kept exactly as passed, null included. No scale, sign or bound check happens
     * here, so callers must supply the refund value they mean.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setPayUid(String payUid) {
        this.payUid = payUid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }
}
