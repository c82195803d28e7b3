package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A coupon that a sale created for the member, stored until it is sent (sendState 0 = not sent).
 */
public class SdkCreateCoupon implements Serializable {
    private String code;
    private long ticketUid;
    private long customerUid;
    private long promotionCouponUid;
    private int sendState;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }
}
