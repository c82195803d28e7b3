/*
 * Serializable request object for a third-party payment query, filled only through setters with
 * the order number, pay uid, package name, the list of third-party payment records and two reserve
 * strings. Each setter stores its argument as given, so a null or a caller-owned list is kept by
 * reference.
 */
package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.mo.SdkThirdPartyPayment;

import java.io.Serializable;
import java.util.List;

/**
 * 第三方查询请求
 */
public class ThirdQueryRequest implements Serializable {
    private String payUid;
    private String packageName;
    private String orderNo;
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    private String reserve1;
    private String reserve2;

    public void setPayUid(String payUid) {
        this.payUid = payUid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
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
