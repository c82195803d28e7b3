/*
 * Stand-in cloud paths of order verification (VerificationActivity's tabs): a web order looked up by
 * its order number or day sequence (pos/v1/productOrder/queryOrderByNo) and then verified as picked
 * up (pos/v1/productOrder/completeOrder), and a group-buy code redeemed
 * (pos/v1/groupPurchase/verifyCode). Coupon verification (auth/promotioncouponcode/use) and the
 * scan-buy receipt lookup (pos/v1/ticket/queryTicketDetails) are served by CustomerRoutes from its
 * customerCoupons and customerHistoryTickets tables.
 * Tables: webOrders (WebOrderRoutes' one store of web orders, the same that the app polls: orderNo,
 * daySeq, datetime, state (3 cancelled), kdsState (15 or 16 once verified), orderItems with productName,
 * productQuantity and attributes), groupPurchaseCodes (code, name, used). First data:
 * stubs/data/verification.json (older orders, already sent to the app: "notified").
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.valririo.www.host.CloudServer;

public class VerificationRoutes implements CloudServer.Routes {
    static final int BAD_REQUEST = 400;
    static final int NOT_FOUND = 404;
    /** The kitchen-display state of an order that has been verified (picked up). */
    static final int KDS_VERIFIED = 15;
    static final int STATE_CANCELLED = 3;

    @Override
    public void register(CloudServer server) {
        // The app reads this answer's "data" at the top level, beside status and messages.
        server.onFlat("pos/v1/productOrder/queryOrderByNo", VerificationRoutes::queryOrderByNo);
        server.on("pos/v1/productOrder/completeOrder", VerificationRoutes::completeOrder);
        server.on("pos/v1/groupPurchase/verifyCode", VerificationRoutes::verifyGroupPurchase);
    }

    /** {orderNo: an order number or a day sequence} → {data: the order: orderNo, daySeq, time, state, kdsState, items}. */
    static Object queryOrderByNo(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject order = findOrder(call, call.require("orderNo"));
        JsonObject data = new JsonObject();
        for (String key : new String[]{"orderNo", "daySeq", "state", "kdsState"}) {
            if (order.has(key)) {
                data.add(key, order.get(key));
            }
        }
        data.add("time", order.get("datetime"));
        JsonArray items = new JsonArray();
        for (JsonElement e : array(order, "orderItems")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("productName", line.get("productName"));
            item.add("productQuantity", line.get("productQuantity"));
            JsonArray attrs = new JsonArray();
            for (JsonElement a : array(line, "attributes")) {
                JsonObject attr = new JsonObject();
                attr.add("attributeName", a.getAsJsonObject().get("attributeName"));
                attrs.add(attr);
            }
            item.add("attrs", attrs);
            items.add(item);
        }
        data.add("items", items);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** {orderNo} → the order is verified; a cancelled or already verified order is refused. */
    static Object completeOrder(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject order = findOrder(call, call.require("orderNo"));
        if (intOf(order, "state") == STATE_CANCELLED) {
            throw new CloudServer.ApiError(BAD_REQUEST, "The order has been cancelled");
        }
        int kds = intOf(order, "kdsState");
        if (kds == 15 || kds == 16) {
            throw new CloudServer.ApiError(BAD_REQUEST, "The order has already been verified");
        }
        order.addProperty("kdsState", KDS_VERIFIED);
        order.addProperty("verifiedTime", now());
        return new JsonObject();
    }

    /** {code} → {code, name}: the group-buy code is used up; an unknown or used code is refused. */
    static Object verifyGroupPurchase(CloudServer.Call call) throws CloudServer.ApiError {
        String code = call.require("code").trim();
        for (JsonObject row : rows(call, "groupPurchaseCodes")) {
            if (code.equals(str(row, "code"))) {
                if (row.has("usedTime")) {
                    throw new CloudServer.ApiError(BAD_REQUEST, "The group-buy code " + code + " has been used");
                }
                row.addProperty("usedTime", now());
                JsonObject answer = new JsonObject();
                answer.addProperty("code", code);
                answer.add("name", row.get("name"));
                return answer;
            }
        }
        throw new CloudServer.ApiError(NOT_FOUND, "No such group-buy code: " + code);
    }

    // ---- helpers

    private static JsonObject findOrder(CloudServer.Call call, String no) throws CloudServer.ApiError {
        String code = no.trim();
        for (JsonObject row : rows(call, "webOrders")) {
            if (code.equals(str(row, "orderNo")) || code.equals(str(row, "daySeq"))) {
                return row;
            }
        }
        throw new CloudServer.ApiError(NOT_FOUND, "No such order: " + code);
    }

    /** The rows of a table that belong to the calling shop (rows without an account belong to every shop). */
    private static Iterable<JsonObject> rows(CloudServer.Call call, String table) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        String account = call.str("account");
        JsonArray all = call.server.table(table);
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            String owner = str(o, "account");
            if (owner == null || account == null || owner.equals(account)) {
                list.add(o);
            }
        }
        return list;
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static int intOf(JsonObject o, String name) {
        String v = str(o, name);
        return v == null ? 0 : Integer.parseInt(v);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
