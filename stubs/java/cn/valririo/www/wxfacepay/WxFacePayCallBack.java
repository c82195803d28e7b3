/*
 * Stand-in for the WeChat face-pay helper's callback (drives the WeChat face-pay device app).
 */
package cn.valririo.www.wxfacepay;

public interface WxFacePayCallBack {
    void payFail(String msg);

    void paySuccess(String orderNo, String ticketUid, String amount, String payOrderId);

    void brushFaceSuccess(String authCode);
}
