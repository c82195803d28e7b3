/*
 * Stand-in cloud paths of the order area's jobs: refunds of online, card and general payments when a
 * sale is voided or partly refunded (pos/v1/payment/refund, pos/v1/UnifiedPayment/refund,
 * payment/refund), and hung orders kept on the server (pos/v1/hangOrder/saveHangOrderTemp,
 * pos/v1/hangOrder/deleteHangOrderTemp).
 * Tables: paymentRefunds (one row a refund, keyed by the order it refunds; an order refunded whole
 * takes no more refunds), hangOrderTemps (hung orders by receipt uid). First data (the restaurant
 * areas and tables that hung orders are parked on, synced as restaurantArea):
 * stubs/data/orders.json.
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import cn.valririo.www.host.CloudServer;

public class OrderRoutes implements CloudServer.Routes {
    static final int BAD_REQUEST = 400;
    /** A refund of a payment that was refunded whole before. */
    static final int REFUNDED_ALREADY = 4101;

    @Override
    public void register(CloudServer server) {
        server.on("pos/v1/payment/refund", OrderRoutes::paymentRefund);
        server.on("pos/v1/UnifiedPayment/refund", OrderRoutes::unifiedRefund);
        server.on("payment/refund", OrderRoutes::payRefund);
        server.on("pos/v1/hangOrder/saveHangOrderTemp", OrderRoutes::saveHangOrder);
        server.on("pos/v1/hangOrder/deleteHangOrderTemp", OrderRoutes::deleteHangOrder);
    }

    /**
     * {totalAmount, paymethodCode, ticketUid | webOrderNo, cashierUid?} → the refund. Sent for card and
     * online payments of a local ticket (by ticketUid) and for web orders (by webOrderNo).
     */
    static Object paymentRefund(CloudServer.Call call) throws CloudServer.ApiError {
        String webOrderNo = call.str("webOrderNo");
        String ticketUid = call.str("ticketUid");
        if (isEmpty(webOrderNo) && isEmpty(ticketUid)) {
            throw new CloudServer.ApiError(BAD_REQUEST, "ticketUid or webOrderNo is required");
        }
        String key = !isEmpty(webOrderNo) ? "webOrderNo:" + webOrderNo : "ticketUid:" + ticketUid;
        return refund(call, key, amount(call), call.str("paymethodCode"));
    }

    /** {paymentId} or {webOrderNo} → a refund of the whole payment. */
    static Object unifiedRefund(CloudServer.Call call) throws CloudServer.ApiError {
        String paymentId = call.str("paymentId");
        String webOrderNo = call.str("webOrderNo");
        String key;
        if (!isEmpty(paymentId)) {
            key = "paymentId:" + paymentId;
        } else if (!isEmpty(webOrderNo)) {
            key = "webOrderNo:" + webOrderNo;
        } else {
            throw new CloudServer.ApiError(BAD_REQUEST, "paymentId or webOrderNo is required");
        }
        return refund(call, key, null, null);
    }

    /** {totalAmount, localOrderNo | webOrderNo | paymentId with paymethodCode} → the refund. */
    static Object payRefund(CloudServer.Call call) throws CloudServer.ApiError {
        String key;
        if (!isEmpty(call.str("localOrderNo"))) {
            key = "localOrderNo:" + call.str("localOrderNo");
        } else if (!isEmpty(call.str("webOrderNo"))) {
            key = "webOrderNo:" + call.str("webOrderNo");
        } else {
            key = "paymentId:" + call.require("paymentId");
            call.require("paymethodCode");
        }
        return refund(call, key, amount(call), call.str("paymethodCode"));
    }

    /** {hangOrder: the hung receipt} → the saved temp {uid, payTime, payMethodCode}; paid ones keep their payment. */
    static Object saveHangOrder(CloudServer.Call call) throws CloudServer.ApiError {
        JsonElement order = call.body.get("hangOrder");
        if (order == null || !order.isJsonObject() || !order.getAsJsonObject().has("uid")) {
            throw new CloudServer.ApiError(BAD_REQUEST, "hangOrder is required");
        }
        JsonObject receipt = order.getAsJsonObject();
        long uid = receipt.get("uid").getAsLong();
        JsonArray temps = call.server.table("hangOrderTemps");
        JsonObject temp = null;
        for (JsonElement e : temps) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
                temp = e.getAsJsonObject();
            }
        }
        if (temp == null) {
            temp = new JsonObject();
            temp.addProperty("uid", uid);
            temps.add(temp);
        }
        temp.add("hangOrder", receipt);
        temp.addProperty("updateTime", now());
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", uid);
        if (temp.has("payTime")) {
            answer.add("payTime", temp.get("payTime"));
            answer.add("payMethodCode", temp.get("payMethodCode"));
        }
        return answer;
    }

    /**
     * {uid} → the hung order temp is gone. Checkout deletes the temps of every hung order it settles,
     * also of orders that were never saved here, so a missing temp is no error.
     */
    static Object deleteHangOrder(CloudServer.Call call) throws CloudServer.ApiError {
        long uid = Long.parseLong(call.require("uid"));
        for (Iterator<JsonElement> it = call.server.table("hangOrderTemps").iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("uid").getAsLong() == uid) {
                it.remove();
            }
        }
        return new JsonObject();
    }

    /**
     * Records a refund of the amount (null: the whole payment) against the order under the key. An
     * order whose payment was refunded whole takes no more refunds.
     */
    private static Object refund(CloudServer.Call call, String key, BigDecimal amount, String paymethodCode) throws CloudServer.ApiError {
        JsonArray refunds = call.server.table("paymentRefunds");
        for (JsonElement e : refunds) {
            JsonObject o = e.getAsJsonObject();
            if (key.equals(o.get("orderKey").getAsString()) && o.get("whole").getAsBoolean()) {
                throw new CloudServer.ApiError(REFUNDED_ALREADY, "The payment was refunded already");
            }
        }
        JsonObject refund = new JsonObject();
        refund.addProperty("refundNo", "R" + System.currentTimeMillis() + refunds.size());
        refund.addProperty("orderKey", key);
        refund.addProperty("path", call.path);
        refund.addProperty("whole", amount == null);
        if (amount != null) {
            refund.addProperty("totalAmount", amount);
        }
        if (paymethodCode != null) {
            refund.addProperty("paymethodCode", paymethodCode);
        }
        if (call.str("cashierUid") != null) {
            refund.addProperty("cashierUid", call.str("cashierUid"));
        }
        refund.addProperty("refundTime", now());
        refunds.add(refund);
        return refund;
    }

    private static BigDecimal amount(CloudServer.Call call) throws CloudServer.ApiError {
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.require("totalAmount"));
        } catch (NumberFormatException e) {
            throw new CloudServer.ApiError(BAD_REQUEST, "totalAmount is not a number");
        }
        if (amount.signum() <= 0) {
            throw new CloudServer.ApiError(BAD_REQUEST, "totalAmount must be above zero");
        }
        return amount;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
