/*
 * Stand-in cloud paths of the self-service kiosk's online payments (HysNewPayQrcodeActivity):
 * payment QR codes for the customer to scan (pos/v1/UnifiedPayment/clientscanpos) with the wait for
 * the customer's payment (pos/v1/UnifiedPayment/WaitForUserPaying, also under
 * pos/v1/QrCodePayment/WaitForUserPaying), the customer's pay code read by the kiosk's scanner
 * (pos/v1/UnifiedPayment/posscanclient, and pos/v1/payment/PayOnline for a ticket), and cancelling
 * a payment (pos/v1/UnifiedPayment/cancel). The member screens (recharge, shopping cards, gift packages) charge
 * a pay code through pos/v1/UnifiedPayment/PosScanClient, which then does the business that its extraData
 * carries (CustomerRoutes' recharge or gift package sale). The stand-in customer pays a QR order PAY_DELAY_MS after
 * its codes were issued: the wait answers then, or with an error once the order is cancelled. With the system property
 * "stub.paycode.answer" (the start command's `set`) "unpaid" the customer pays none ("paid", the default: each one).
 * Tables: onlinePayments (one row a payment: localOrderNo, paymentId, totalAmount, paymethods, state
 * waiting / paid / cancelled). The coupons the kiosk checks (auth/promotioncoupon/validate,
 * auth/promotioncouponcode/use) are served by CustomerRoutes. First data (the kiosk's coupon codes and
 * the half-price-water coupon with its rule, the ice tags of the orange juice, the snack set combo,
 * a recommendation of chips with water; synced through pos/v1/sync/queryTable): stubs/data/kiosk.json.
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;

import cn.valririo.www.host.CloudServer;

public class KioskRoutes implements CloudServer.Routes {
    static final int BAD_REQUEST = 400;
    static final int NOT_FOUND = 404;
    /** The payment was cancelled before the customer paid. */
    static final int CANCELLED = 4301;
    /** How long the stand-in customer takes to pay a QR order. */
    static final long PAY_DELAY_MS = 3000;
    /** The longest a wait is held open before it answers "not paid yet". */
    static final long MAX_WAIT_MS = 20000;

    @Override
    public void register(CloudServer server) {
        server.on("pos/v1/UnifiedPayment/clientscanpos", KioskRoutes::clientScanPos);
        server.on("pos/v1/UnifiedPayment/WaitForUserPaying", KioskRoutes::waitForUserPaying);
        server.on("pos/v1/QrCodePayment/WaitForUserPaying", KioskRoutes::waitForUserPaying);
        server.on("pos/v1/UnifiedPayment/posscanclient", KioskRoutes::posScanClient);
        server.on("pos/v1/UnifiedPayment/PosScanClient", KioskRoutes::posScanClientForBusiness);
        server.on("pos/v1/payment/PayOnline", KioskRoutes::payOnline);
        server.on("pos/v1/UnifiedPayment/cancel", KioskRoutes::cancel);
    }

    /** {paymentId, totalAmount, paymethods} → {localOrderNo, sdkQrCodeDatas: one code a pay method}. */
    static Object clientScanPos(CloudServer.Call call) throws CloudServer.ApiError {
        String paymentId = call.require("paymentId");
        BigDecimal amount = amount(call);
        JsonArray paymethods = call.body.has("paymethods") && call.body.get("paymethods").isJsonArray()
                ? call.body.getAsJsonArray("paymethods") : new JsonArray();
        if (paymethods.size() == 0) {
            throw new CloudServer.ApiError(BAD_REQUEST, "paymethods is required");
        }
        String localOrderNo = "Q" + paymentId;
        JsonObject payment = newPayment(call, localOrderNo, paymentId, amount);
        payment.add("paymethods", paymethods);
        JsonArray codes = new JsonArray();
        for (JsonElement m : paymethods) {
            JsonObject code = new JsonObject();
            code.addProperty("paymethod", m.getAsString());
            code.addProperty("qrCodeData", "https://pay.example/qr/" + localOrderNo + "/" + codes.size());
            codes.add(code);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("localOrderNo", localOrderNo);
        answer.add("sdkQrCodeDatas", codes);
        return answer;
    }

    /**
     * {localOrderNo} → {paymethod, externalOrderNo} once the customer has paid. The answer is held
     * back (the server's lock is released while waiting) until then, or until the order is cancelled.
     */
    static Object waitForUserPaying(CloudServer.Call call) throws CloudServer.ApiError {
        String localOrderNo = call.require("localOrderNo");
        JsonObject payment = find(call, "localOrderNo", localOrderNo);
        if (payment == null) {
            throw new CloudServer.ApiError(NOT_FOUND, "No such payment: " + localOrderNo);
        }
        long deadline = System.currentTimeMillis() + MAX_WAIT_MS;
        while (true) {
            String state = str(payment, "state");
            if ("cancelled".equals(state)) {
                throw new CloudServer.ApiError(CANCELLED, "The payment was cancelled");
            }
            long now = System.currentTimeMillis();
            boolean pays = !"unpaid".equals(System.getProperty("stub.paycode.answer", "paid"));
            if ("paid".equals(state) || pays && now >= payment.get("createdAt").getAsLong() + PAY_DELAY_MS) {
                if (!"paid".equals(state)) {
                    markPaid(payment, payment.getAsJsonArray("paymethods").get(0).getAsString());
                }
                JsonObject answer = new JsonObject();
                answer.add("paymethod", payment.get("paymethod"));
                answer.add("externalOrderNo", payment.get("externalOrderNo"));
                return answer;
            }
            if (now >= deadline) {
                throw new CloudServer.ApiError(BAD_REQUEST, "The customer has not paid yet");
            }
            long until = pays ? Math.min(deadline, payment.get("createdAt").getAsLong() + PAY_DELAY_MS) : deadline;
            try {
                call.server.wait(Math.max(1, until - now));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CloudServer.ApiError(BAD_REQUEST, "The wait was interrupted");
            }
        }
    }

    /** {paymentId, totalAmount, paymethod, code} → the customer's pay code is charged at once. */
    static Object posScanClient(CloudServer.Call call) throws CloudServer.ApiError {
        String paymentId = call.require("paymentId");
        String paymethod = call.require("paymethod");
        checkPayCode(call.require("code"));
        JsonObject payment = newPayment(call, "S" + paymentId, paymentId, amount(call));
        markPaid(payment, paymethod);
        JsonObject answer = new JsonObject();
        answer.addProperty("paymentId", paymentId);
        answer.add("externalOrderNo", payment.get("externalOrderNo"));
        return answer;
    }

    /**
     * {paymentId, totalAmount, paymethod, code, businessType, extraData (the business's fields as JSON text)} →
     * the pay code is charged and the business done: "customerrecharge" a recharge (or a shopping card bought by
     * its rule), "giftpackage" a gift package sale. A business that is refused charges nothing.
     */
    static Object posScanClientForBusiness(CloudServer.Call call) throws CloudServer.ApiError {
        String paymentId = call.require("paymentId");
        String paymethod = call.require("paymethod");
        checkPayCode(call.require("code"));
        BigDecimal amount = amount(call);
        JsonObject business = JsonParser.parseString(call.require("extraData")).getAsJsonObject();
        if (!business.has("account") && call.body.has("account")) {
            business.add("account", call.body.get("account"));
        }
        String type = call.require("businessType");
        if ("customerrecharge".equals(type)) {
            CustomerRoutes.recharge(call.with(business));
        } else if ("giftpackage".equals(type)) {
            CustomerRoutes.buyGiftPackage(call.with(business));
        } else {
            throw new CloudServer.ApiError(BAD_REQUEST, "Unknown businessType: " + type);
        }
        JsonObject payment = newPayment(call, "B" + paymentId, paymentId, amount);
        payment.addProperty("businessType", type);
        markPaid(payment, paymethod);
        JsonObject answer = new JsonObject();
        answer.addProperty("paymentId", paymentId);
        answer.add("externalOrderNo", payment.get("externalOrderNo"));
        return answer;
    }

    /** {ticketUid, code, totalAmount, paymethodCode} → {payStatus: 3 (paid), localOrderNo}. */
    static Object payOnline(CloudServer.Call call) throws CloudServer.ApiError {
        String ticketUid = call.require("ticketUid");
        String paymethodCode = call.require("paymethodCode");
        checkPayCode(call.require("code"));
        JsonObject payment = newPayment(call, "T" + ticketUid, ticketUid, amount(call));
        markPaid(payment, paymethodCode);
        JsonObject answer = new JsonObject();
        answer.addProperty("payStatus", 3);
        answer.addProperty("localOrderNo", str(payment, "localOrderNo"));
        return answer;
    }

    /**
     * {localOrderNo | paymentId} → {payed, payResult}. An unpaid payment is cancelled; a paid one
     * stays paid and is reported with its pay method, so the kiosk can still finish the sale.
     */
    static Object cancel(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject payment = null;
        if (call.str("localOrderNo") != null) {
            payment = find(call, "localOrderNo", call.str("localOrderNo"));
        } else if (call.str("paymentId") != null) {
            payment = find(call, "paymentId", call.str("paymentId"));
        } else {
            throw new CloudServer.ApiError(BAD_REQUEST, "localOrderNo or paymentId is required");
        }
        JsonObject answer = new JsonObject();
        if (payment != null && "paid".equals(str(payment, "state"))) {
            answer.addProperty("payed", true);
            JsonObject result = new JsonObject();
            result.add("paymethod", payment.get("paymethod"));
            answer.add("payResult", result);
        } else {
            if (payment != null) {
                payment.addProperty("state", "cancelled");
                call.server.notifyAll();
            }
            answer.addProperty("payed", false);
        }
        return answer;
    }

    // ---- helpers

    private static JsonObject newPayment(CloudServer.Call call, String localOrderNo, String paymentId, BigDecimal amount) {
        JsonObject payment = find(call, "localOrderNo", localOrderNo);
        if (payment == null) {
            payment = new JsonObject();
            call.server.table("onlinePayments").add(payment);
        }
        payment.addProperty("localOrderNo", localOrderNo);
        payment.addProperty("paymentId", paymentId);
        payment.addProperty("totalAmount", amount);
        payment.addProperty("state", "waiting");
        payment.addProperty("createdAt", System.currentTimeMillis());
        return payment;
    }

    private static void markPaid(JsonObject payment, String paymethod) {
        payment.addProperty("state", "paid");
        payment.addProperty("paymethod", paymethod);
        payment.addProperty("externalOrderNo", "EX" + str(payment, "localOrderNo"));
    }

    /** Pay codes shown by a customer's wallet are all digits. */
    private static void checkPayCode(String code) throws CloudServer.ApiError {
        if (!code.matches("\\d{10,24}")) {
            throw new CloudServer.ApiError(BAD_REQUEST, "Not a pay code: " + code);
        }
    }

    private static BigDecimal amount(CloudServer.Call call) throws CloudServer.ApiError {
        try {
            BigDecimal amount = new BigDecimal(call.require("totalAmount"));
            if (amount.signum() < 0) {
                throw new CloudServer.ApiError(BAD_REQUEST, "totalAmount must not be negative");
            }
            return amount;
        } catch (NumberFormatException e) {
            throw new CloudServer.ApiError(BAD_REQUEST, "totalAmount is not a number");
        }
    }

    private static JsonObject find(CloudServer.Call call, String key, String value) {
        for (JsonElement e : call.server.table("onlinePayments")) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
