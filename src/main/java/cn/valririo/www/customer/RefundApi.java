/*
 * Queues refund requests on the shared RequestQueue, choosing the endpoint from the identifiers
 * given and from settings. The routing methods check SettingsLoader.isPointRuleV2 and, when it is
 * set, each ends in refundByPaymentId on HttpConfig.payBaseUrl; otherwise they use apiRoot
 * endpoints keyed by ticket, payment id or web order number. No request names a response class, so
 * callers learn the result only through the tag.
 */
package cn.valririo.www.customer;

import android.text.TextUtils;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Consolidated refund API: order payment
 * refund, unified/online payment refund,
 * and webOrder refund routines.
 */
public class RefundApi {

    public static void refundPayment(BigDecimal totalAmount, long ticketUid,
                                     int paymethodCode, String webOrderNo, String tag) {
        // Refunds a ticket payment on apiRoot; the retry policy is left as the request's own.
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/payment/refund");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("totalAmount", totalAmount);
        params.put("ticketUid", ticketUid);
        params.put("paymethodCode", paymethodCode);
        // webOrderNo is sent only when the local order lookup finds an order whose payType is 2;
        // otherwise the refund goes out by ticket and method code alone.
        if (!TextUtils.isEmpty(webOrderNo)) {
            ProductOrderAndItems ordp = OrderDataManager.getInstance().queryByOrderNo(webOrderNo);
            if (ordp != null && ordp.getPayType() != null && ordp.getPayType() == 2) {
                params.put("webOrderNo", webOrderNo);
            }
        }
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        RequestQueue.getRequestQueue().add(request);
    }

    public static void refundUnifiedPayment(long paymentId, String tag) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "/pos/v1/UnifiedPayment/refund");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        // paymentId is sent as a string here, while refundByPaymentId sends it as a Long.
        params.put("paymentId", String.valueOf(paymentId));
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        RequestQueue.getRequestQueue().add(request);
    }

    public static void refundByPaymentId(String localOrderNo, String webOrderNo, Long paymentId,
                                         Integer paymethodCode, BigDecimal totalAmount, String tag) {
        String url = HttpConfig.buildUrl(HttpConfig.payBaseUrl, "/payment/refund");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        // Only one identifier set is sent, by priority: localOrderNo, then webOrderNo, then
        // paymentId with paymethodCode; e.g. with both order numbers given only localOrderNo is
        // used. totalAmount is always added.
        if (StringUtils.isNotEmpty(localOrderNo)) {
            params.put("localOrderNo", localOrderNo);
        } else if (StringUtils.isNotEmpty(webOrderNo)) {
            params.put("webOrderNo", webOrderNo);
        } else {
            params.put("paymentId", paymentId);
            params.put("paymethodCode", paymethodCode);
        }
        params.put("totalAmount", totalAmount);
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        request.setRetryPolicy(ApiRequest.refundRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    public static void refundOnlinePayment(String localOrderNo, String webOrderNo, Long paymentId,
                                           Integer paymethodCode, BigDecimal totalAmount, String tag) {
        if (SettingsLoader.isPointRuleV2) {
            refundByPaymentId(localOrderNo, webOrderNo, paymentId, paymethodCode, totalAmount, tag);
        } else {
            refundUnifiedPayment(paymentId, tag);
        }
    }

    public static void refundByTicketPayment(String localOrderNo, String webOrderNo, Long paymentId,
                                           SdkTicketPayment payment, BigDecimal totalAmount, String tag) {
        // Face-pay payments take the payBaseUrl route even without isPointRuleV2; on the other
        // branch the paymentId is passed as refundPayment's ticketUid.
        if (SettingsLoader.isPointRuleV2 || payment.isGeneralFacePay()) {
            refundByPaymentId(localOrderNo, webOrderNo, paymentId, payment.getPayMethodCode(), totalAmount, tag);
        } else {
            refundPayment(totalAmount, paymentId, payment.getPayMethodCode(), webOrderNo, tag);
        }
    }

    public static void refundWebOrder(String webOrderNo, String tag) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "/pos/v1/UnifiedPayment/refund");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("webOrderNo", webOrderNo);
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        RequestQueue.getRequestQueue().add(request);
    }

    public static void refundWebOrderOrPayment(String localOrderNo, String webOrderNo, Long paymentId,
                                             Integer paymethodCode, BigDecimal totalAmount, String tag) {
        if (SettingsLoader.isPointRuleV2) {
            refundByPaymentId(localOrderNo, webOrderNo, paymentId, paymethodCode, totalAmount, tag);
        } else {
            refundWebOrder(webOrderNo, tag);
        }
    }

    public static void refundByCode(String localOrderNo, String webOrderNo, Long paymentId,
                                   Integer paymethodCode, BigDecimal totalAmount, String tag) {
        // A non-empty webOrderNo takes the web-order route and drops localOrderNo; otherwise
        // webOrderNo is dropped, so refundByPaymentId receives at most one of the two order
        // numbers.
        if (StringUtils.isNotEmpty(webOrderNo)) {
            refundWebOrderOrPayment(null, webOrderNo, paymentId, paymethodCode, totalAmount, tag);
        } else {
            refundOnlinePayment(localOrderNo, null, paymentId, paymethodCode, totalAmount, tag);
        }
    }
}
