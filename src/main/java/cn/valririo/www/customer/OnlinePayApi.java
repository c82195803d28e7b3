/*
 * Builds and queues payment HTTP requests for checkout. Each request method copies
 * HttpConfig.defaultParams into a new map and adds its own fields. It then wraps the map in an
 * ApiRequest with a response class, tag and retry policy, and adds that to the shared
 * RequestQueue, so results reach whoever listens on the tag. The unified QR, scan, wait and ticket
 * PayOnline calls go to HttpConfig.apiRoot, while pay, query and record cancel go to
 * HttpConfig.payBaseUrl. The payOnline overloads narrow down to payOnlineFull, whereas
 * payOnlineWithCallback posts through ApiClient and maps the answer via dispatchOnlinePayResult
 * onto a PayMethodCallback. The other helpers read shared RamStatic state (selling amount,
 * customer pay methods, ERP codes, logged-in cashier) to build ticket payments, product lines and
 * cash totals.
 */
package cn.valririo.www.customer;

import android.content.Context;
import android.text.TextUtils;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.Product;
import cn.valririo.www.service.net.LogWriter;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.PosScanClientRespone;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.RetryPolicy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Consolidated online/unified payment API: QR code payment,
 * scan-to-pay, user-paying status polling, unified payment
 * query/cancel, online payment, and cash-amount calculation.
 */
public class OnlinePayApi {

    // ---- Unified QR payment ----

    public static void waitOnlinePayStatus(String localOrderNo, String tag) {
        Logger.info("waitOnlinePayStatus localOrderNo = " + localOrderNo);
        // Waits on the QrCodePayment endpoint for the order's outcome; unlike
        // waitForUserPayingStatus, the retry policy here is always the default one rather than
        // passed in.
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/QrCodePayment/WaitForUserPaying");
        // Copying defaultParams into a new map leaves the shared defaults untouched when
        // order-specific keys are added.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("localOrderNo", localOrderNo);
        ApiRequest request = new ApiRequest<>(url, params, ExternalPayInfo.class, tag);
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Asks the server for a code the customer scans; paymethods lists the methods that code may
     * accept, and paymentId is sent as a string.
     */
    public static void getCustomerPayQrCode(long paymentId, BigDecimal totalAmount, List<String> paymethods,
                                            RetryPolicy retryPolicy, String tag) {
        Logger.info("getCustomerPayQrCode paymethods = " + paymethods);
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "/pos/v1/UnifiedPayment/clientscanpos");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("totalAmount", totalAmount);
        params.put("paymentId", String.valueOf(paymentId));
        params.put("paymethods", paymethods);
        params.put("remark", KeyboardUtil.getSerialNumber());
        // cashierNumber is added only when a cashier is logged in, so the request still goes out
        // without it when cashierData or its login cashier is null.
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            params.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
        }
        ApiRequest request = new ApiRequest<>(url, params, PayQrCodeData.class, tag);
        // A null retryPolicy falls back to ApiRequest.payRetryPolicy().
        request.setRetryPolicy(retryPolicy != null ? retryPolicy : ApiRequest.payRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
        // The full parameter map, including the serial number sent as remark, is written as JSON
        // to the log after the request is queued.
        LogWriter.getInstance().log("在线支付clientscanpos：" + JsonUtil.getInstance().toJson(params));
    }

    /**
     * Counterpart of getCustomerPayQrCode where the POS scans the customer's code: one paymethod
     * plus the scanned code are sent, and retryPolicy is applied as given with no fallback.
     */
    public static void posScanClientPay(long paymentId, BigDecimal totalAmount, String paymethod, String code,
                                        String tag, RetryPolicy retryPolicy) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "/pos/v1/UnifiedPayment/posscanclient");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("totalAmount", totalAmount);
        params.put("paymentId", String.valueOf(paymentId));
        params.put("paymethod", paymethod);
        params.put("code", code);
        params.put("remark", KeyboardUtil.getSerialNumber());
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            params.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
        }
        ApiRequest request = new ApiRequest<>(url, params, PosScanClientRespone.class, tag);
        request.setRetryPolicy(retryPolicy);
        RequestQueue.getRequestQueue().add(request);
        LogWriter.getInstance().log("在线支付posscanclient：" + JsonUtil.getInstance().toJson(params));
    }

    /**
     * Same wait call as waitOnlinePayStatus but on the UnifiedPayment path and with a
     * caller-chosen retry policy; both parse the answer as ExternalPayInfo.
     */
    public static void waitForUserPayingStatus(String localOrderNo, String tag, RetryPolicy retryPolicy) {
        Logger.info("waitForUserPayingStatus localOrderNo = " + localOrderNo);
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "/pos/v1/UnifiedPayment/WaitForUserPaying");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("localOrderNo", localOrderNo);
        ApiRequest request = new ApiRequest<>(url, params, ExternalPayInfo.class, tag);
        request.setRetryPolicy(retryPolicy);
        RequestQueue.getRequestQueue().add(request);
    }

    public static void cancelUnifiedPayment(String localOrderNo, String paymentId, String tag) {
        Logger.info("waitForUserPayingStatus localOrderNo = " + localOrderNo);
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "/pos/v1/UnifiedPayment/cancel");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        // Each identifier is put only when non-empty, so with both empty the request carries just
        // the default parameters.
        if (!StringUtils.isNullOrEmpty(localOrderNo)) {
            params.put("localOrderNo", localOrderNo);
        }
        if (!StringUtils.isNullOrEmpty(paymentId)) {
            params.put("paymentId", paymentId);
        }
        ApiRequest request = new ApiRequest<>(url, params, PayCancelData.class, tag);
        request.setRetryPolicy(ApiRequest.onlineCancelRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    public static void cancelOnlinePayment(String paymentId, String businessType, String tag) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/UnifiedPayment/cancel");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("paymentId", paymentId);
        params.put("businessType", businessType);
        // The tag gets "onlinePayCancel" appended, so listeners must match the suffixed tag, e.g.
        // tag "pay" becomes "payonlinePayCancel"; paymentId and businessType are put even when
        // null.
        ApiRequest request = new ApiRequest<>(url, params,
                SdkOnlinePayCancelResult.class, tag + "onlinePayCancel");
        request.setRetryPolicy(ApiRequest.onlineCancelRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    // ---- Online payment ----

    public static void cancelPaymentRecord(String localOrderNo, Long paymentId, Integer paymethodCode, String tag) {
        // Cancels on the pay base URL by order number, payment id and method code; like
        // cancelOnlinePayment it appends "onlinePayCancel" to the tag, but parses an
        // SdkOnlinePayResult.
        String url = HttpConfig.buildUrl(HttpConfig.payBaseUrl, "/payment/cancel");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("localOrderNo", localOrderNo);
        params.put("paymentId", paymentId);
        params.put("paymethodCode", paymethodCode);
        ApiRequest request = new ApiRequest<>(url, params,
                SdkOnlinePayResult.class, tag + "onlinePayCancel");
        request.setRetryPolicy(ApiRequest.onlineCancelRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    public static void queryOnlinePayment(String localOrderNo, String tag) {
        // Queries pay status by local order number with the default retry policy; results arrive
        // under the plain tag.
        String url = HttpConfig.buildUrl(HttpConfig.payBaseUrl, "/payment/query");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("localOrderNo", localOrderNo);
        ApiRequest request = new ApiRequest<>(url, params, SdkOnlinePayResult.class, tag);
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Create a ticket payment record for the pending checkout amount.
     */
    public static SdkTicketPayment createTicketPayment(String payMethodName) {
        SdkTicketPayment ticketPayment = new SdkTicketPayment();
        // Every branch starts from the current selling amount; names are checked in order, exact
        // matches first, then substring matches, then the configured customer pay methods.
        ticketPayment.setAmount(RamStatic.shared.sellingData.amount);

        // Exact names map to fixed method strings and codes, e.g. "alipayInStore" yields
        // clientScanAliPay with code 11, while the first name yields the same method string with
        // code 15.
        if (payMethodName.equals("支付宝")) {
            ticketPayment.setPayMethod("clientScanAliPay");
            ticketPayment.setPayMethodCode(15);
        } else if (payMethodName.equals("alipayInStore")) {
            ticketPayment.setPayMethod("clientScanAliPay");
            ticketPayment.setPayMethodCode(11);
        } else if (payMethodName.equals("wxpayInStore")) {
            ticketPayment.setPayMethod("clientScanWxPay");
            ticketPayment.setPayMethodCode(13);
        } else if (payMethodName.equals("微信")) {
            ticketPayment.setPayMethod("clientScanWxPay");
            ticketPayment.setPayMethodCode(14);
        } else if (payMethodName.equals("京东")) {
            ticketPayment.setPayMethod("clientScanJdPay");
            ticketPayment.setPayMethodCode(16);
        } else if (payMethodName.contains("储值卡")) {
            ticketPayment.setPayMethod("储值卡");
            ticketPayment.setPayMethodCode(2);
        } else if (payMethodName.contains("支付宝刷脸")) {
            ticketPayment.setPayMethod("支付宝刷脸");
            ticketPayment.setPayMethodCode(-10000);
        } else if (payMethodName.contains("厦门市民卡")) {
            ticketPayment.setPayMethod("厦门市民卡");
            ticketPayment.setPayMethodCode(-327);
        } else {
            // Results from the customer pay-method lookups already carry the name and the selling
            // amount, so they are returned as is instead of the prepared ticketPayment.
            SdkTicketPayment customPayment = findCustomPayMethod(payMethodName);
            if (customPayment != null) {
                return customPayment;
            }
            SdkTicketPayment listPayment = findPayMethodInList(payMethodName);
            if (listPayment != null) {
                return listPayment;
            }
            // With no match anywhere, the payment falls back to code 1.
            ticketPayment.setPayMethod("现金");
            ticketPayment.setPayMethodCode(1);
        }
        return ticketPayment;
    }

    /**
     * Linear search by exact name over RamStatic.customerPayMethods; the first match wins, and an
     * empty name or no match gives null.
     */
    public static SdkTicketPayment findCustomPayMethod(String payMethodName) {
        if (!TextUtils.isEmpty(payMethodName)) {
            for (SdkCustomerPayMethod c : RamStatic.customerPayMethods) {
                if (payMethodName.equals(c.getName())) {
                    SdkTicketPayment item = new SdkTicketPayment();
                    item.setName(payMethodName);
                    item.setPayMethod(c.getApiName());
                    item.setPayMethodCode(c.getCode());
                    item.setAmount(RamStatic.shared.sellingData.amount);
                    return item;
                }
            }
        }
        return null;
    }

    public static SdkTicketPayment findPayMethodInList(String payMethodName) {
        if (!TextUtils.isEmpty(payMethodName)) {
            List<SdkCustomerPayMethod> payMethods = RamStatic.customerPayMethods;
            // Same lookup as findCustomPayMethod, except the list is first checked with
            // ListUtil.isNotEmpty before iterating.
            if (ListUtil.isNotEmpty(payMethods)) {
                for (SdkCustomerPayMethod c : payMethods) {
                    if (payMethodName.equals(c.getName())) {
                        SdkTicketPayment item = new SdkTicketPayment();
                        item.setName(payMethodName);
                        item.setPayMethod(c.getApiName());
                        item.setPayMethodCode(c.getCode());
                        item.setAmount(RamStatic.shared.sellingData.amount);
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Converts cart products into the line items sent as "products"; an empty input gives null
     * rather than an empty list, and callers add the key only for a non-empty result.
     */
    public static List<AliPayProductItem> toAliPayProductItems(List<Product> products) {
        if (ListUtil.isNotEmpty(products)) {
            List<AliPayProductItem> items = new ArrayList<>(products.size());
            for (Product product : products) {
                AliPayProductItem item = new AliPayProductItem();
                SdkProduct sdkProduct = product.getSdkProduct();
                item.setBarcode(sdkProduct.getBarcode());
                item.setName(sdkProduct.getName());
                item.setQuantity(product.getQty());
                // Unit price is the line amount divided by quantity, rounded half-up to two
                // places, e.g. amount 10.00 and qty 3 give 3.33; for zero or negative quantity the
                // product's sell price is used instead of dividing.
                if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                    item.setPrice(product.getAmount().divide(product.getQty(), 2, RoundingMode.HALF_UP));
                } else {
                    item.setPrice(sdkProduct.getSellPrice());
                }
                items.add(item);
            }
            return items;
        }
        return null;
    }

    /**
     * Returns the amount of the first payment whose method code is 1 and stops there, so it does
     * not add up several such payments; zero when none match or the list is empty.
     */
    public static BigDecimal getCashPaidAmount(List<CashierTicketPayment> payments) {
        BigDecimal cash = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(payments)) {
            for (CashierTicketPayment payment : payments) {
                if (payment.getSdkCustomerPayMethod().getCode() == 1) {
                    cash = payment.getAmount();
                    break;
                }
            }
        }
        return cash;
    }

    public static boolean isUnionPayCode(String code) {
        // Accepts 16 to 24 characters starting with 25 through 30, e.g. an 18-digit code starting
        // "28" passes, while one starting "31" or only 15 digits long fails.
        return !TextUtils.isEmpty(code) && code.length() >= 16 && code.length() <= 24 && (
                code.startsWith("25") || code.startsWith("26") || code.startsWith("27")
                        || code.startsWith("28") || code.startsWith("29") || code.startsWith("30")
        );
    }

    public static boolean isLandiErpPayMethod(int payMethodCode) {
        // True only when the code is in RamStatic.erpPayMethodCodes and the configured company is
        // "landiERP"; isFuiouPayMethod is the same test for "fuiou", so at most one of them holds
        // for a given setting.
        return RamStatic.erpPayMethodCodes.contains(payMethodCode)
                && "landiERP".equals(SettingsLoader.company);
    }

    public static boolean isFuiouPayMethod(int payMethodCode) {
        return RamStatic.erpPayMethodCodes.contains(payMethodCode)
                && "fuiou".equals(SettingsLoader.company);
    }

    public static void payOnlineWithProducts(long paymentId, String code, BigDecimal totalAmount,
                                             int paymethodCode, List<Product> products, String tag) {
        // Supplies the default retry policy; payOnlineWithPolicy then passes null businessType and
        // extraData, so payOnlineFull still puts both keys with null values.
        payOnlineWithPolicy(paymentId, code, totalAmount, paymethodCode, products, tag,
                ApiRequest.defaultRetryPolicy());
    }

    public static void payOnlineWithPolicy(long paymentId, String code, BigDecimal totalAmount,
                                           int paymethodCode, List<Product> products, String tag,
                                           RetryPolicy retryPolicy) {
        payOnlineFull(paymentId, code, totalAmount, paymethodCode, products, null, null, tag, retryPolicy);
    }

    public static void payOnlineFull(long paymentId, String code, BigDecimal totalAmount,
                                     int paymethodCode, List<Product> products, String businessType,
                                     String extraData, String tag, RetryPolicy retryPolicy) {
        String url = HttpConfig.buildUrl(HttpConfig.payBaseUrl, "/payment/pay");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("paymentId", paymentId);
        params.put("code", code);
        // toPlainString keeps the amount out of scientific notation, e.g. 1E+1 goes out as "10".
        params.put("totalAmount", totalAmount.toPlainString());
        params.put("paymethodCode", paymethodCode);
        List<AliPayProductItem> items = toAliPayProductItems(products);
        if (ListUtil.isNotEmpty(items)) {
            params.put("products", items);
        }
        params.put("businessType", businessType);
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            params.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
        }
        params.put("extraData", extraData);
        Logger.info("onlinePay new ApiRequest");
        ApiRequest request = new ApiRequest<>(url, params, SdkOnlinePayResult.class, tag);
        request.setRetryPolicy(retryPolicy);
        RequestQueue.getRequestQueue().add(request);
        LogWriter.getInstance().log("<<<新>>>在线支付PayOnline：" + JsonUtil.getInstance().toJson(params));
    }

    /**
     * Sends the same /payment/pay request but through ApiClient.post with longRetryPolicy and a
     * callback instead of a tag, so the outcome goes straight to the PayMethodCallback;
     * businessType and extraData are not sent here.
     */
    public static void payOnlineWithCallback(Context context, long paymentId, String code,
                                             BigDecimal totalAmount, SdkCustomerPayMethod onlinePayMethod,
                                             List<Product> products, PayMethodCallback callback) {
        String url = HttpConfig.buildUrl(HttpConfig.payBaseUrl, "/payment/pay");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("paymentId", paymentId);
        params.put("code", code);
        params.put("totalAmount", totalAmount.toPlainString());
        params.put("paymethodCode", onlinePayMethod.getCode());
        List<AliPayProductItem> items = toAliPayProductItems(products);
        if (ListUtil.isNotEmpty(items)) {
            params.put("products", items);
        }
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            params.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
        }
        ApiClient.post(url, null, context, params, SdkOnlinePayResult.class,
                13, ApiRequest.longRetryPolicy(),
                new ApiCallback() {
                    @Override
                    public void success(ApiRespondData realRequestData) {
                        // An answer that arrives may still report a business failure; only
                        // isSuccess() results go on to the pay-status mapping, with opType 0.
                        if (realRequestData.isSuccess()) {
                            dispatchOnlinePayResult(
                                    (SdkOnlinePayResult) realRequestData.getResult(),
                                    onlinePayMethod, callback, 0);
                        } else {
                            // The server's combined error message is preferred, with a generic
                            // retry text when it is empty.
                            String err = StringUtils.isNotEmpty(realRequestData.getAllErrorMessage())
                                    ? realRequestData.getAllErrorMessage() : "支付失败，请重试";
                            callback.payFail(err);
                        }
                    }

                    @Override
                    public void error(ApiRespondData realRequestData) {
                        String err = StringUtils.isNotEmpty(realRequestData.getAllErrorMessage())
                                ? realRequestData.getAllErrorMessage() : "支付失败，请重试";
                        callback.payFail(err);
                    }
                });
        LogWriter.getInstance().log("<<<新>>>在线支付PayOnline222：" + JsonUtil.getInstance().toJson(params));
    }

    public static void dispatchOnlinePayResult(SdkOnlinePayResult result, SdkCustomerPayMethod onlinePayMethod,
                                               PayMethodCallback callback, int opType) {
        // Maps payStatus onto the callback: 3 hands the pay method back through onPayMethod, 4 to
        // 6 and any unlisted status report a failure message, and 2 depends on opType.
        switch (result.getPayStatus()) {
            case 2:
                // For status 2, opType 0 (what payOnlineWithCallback passes) becomes onPayCancel
                // and 1 a failure; any other opType leaves the callback uncalled.
                switch (opType) {
                    case 0:
                        callback.onPayCancel();
                        break;
                    case 1:
                        callback.payFail("该单据状态出错");
                        break;
                }
                break;
            case 3:
                callback.onPayMethod(onlinePayMethod);
                break;
            case 4:
                callback.payFail("该单据已经关闭");
                break;
            case 5:
                callback.payFail("该单据已经取消");
                break;
            case 6:
                callback.payFail("该单据已经退款");
                break;
            default:
                callback.payFail("支付失败，请重试");
                break;
        }
    }

    /**
     * Pays against a ticket on apiRoot keyed by ticketUid with the default retry policy; product
     * lines are attached only for paymethodCode 11, the code createTicketPayment gives
     * "alipayInStore".
     */
    public static void payOnlineByTicket(long ticketUid, String code, BigDecimal totalAmount,
                                         int paymethodCode, int payMode, List<Product> products, String tag) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/payment/PayOnline/");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("ticketUid", ticketUid);
        params.put("code", code);
        params.put("totalAmount", totalAmount.toPlainString());
        params.put("paymethodCode", paymethodCode);
        if (paymethodCode == 11) {
            List<AliPayProductItem> items = toAliPayProductItems(products);
            if (ListUtil.isNotEmpty(items)) {
                params.put("products", items);
            }
        }
        Logger.info("onlinePay new ApiRequest");
        ApiRequest request = new ApiRequest<>(url, params, SdkOnlinePayResult.class, tag);
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
        LogWriter.getInstance().log("在线支付PayOnline：" + JsonUtil.getInstance().toJson(params));
    }
}
