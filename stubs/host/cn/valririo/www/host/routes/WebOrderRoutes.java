/*
 * Stand-in cloud paths of the web and take-out order jobs: the order channel that the app polls
 * (pos/v1_02/order/queryNewOrders; orders also come by push, host/push/send in PushRoutes),
 * the order state paths (pos/v1_02/order/{NewOrderReceived, neworderconfirm, ship, complete, cancel},
 * answered as OrderStateResult {state, isDirty}), and the courier paths
 * (pos/v1/logisticsOrder/{addByProductOrder, queryOrderDetail, queryCancelReasons, cancelLogisticsOrder,
 * queryPlatformConstants}).
 * A web or take-out platform puts orders here with host/webOrders/put (an order as the app reads it, with
 * the shop's "account"; an order number seen before is replaced, e.g. to cancel it).
 * Tables: webOrders (ProductOrderAndItems rows with "account" and "notified": sent to the app by the
 * last poll), logisticsOrders (courier orders by logisticsOrderUid with their distributionInfos),
 * logisticsCancelReasons, logisticsCargoTypes (by platForm). First data: stubs/data/orders-web.json.
 * Order states: 0 new, 1 received by the till, 8 accepted (to the kitchen / to ship), 2 shipped (to
 * check out), 4 completed, 3 cancelled.
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.valririo.www.host.CloudServer;

public class WebOrderRoutes implements CloudServer.Routes {
    static final int BAD_REQUEST = 400;
    static final int NOT_FOUND = 404;
    /** The order is not in a state that allows the step. */
    static final int WRONG_STATE = 4201;

    static final int NEW = 0;
    static final int RECEIVED = 1;
    static final int ACCEPTED = 8;
    static final int SHIPPED = 2;
    static final int CANCELLED = 3;
    static final int COMPLETED = 4;

    @Override
    public void register(CloudServer server) {
        String o = "pos/v1_02/order/";
        server.on(o + "queryNewOrders", WebOrderRoutes::poll);
        server.on(o + "NewOrderReceived", WebOrderRoutes::received);
        server.on(o + "neworderconfirm", WebOrderRoutes::accept);
        server.on(o + "ship", WebOrderRoutes::ship);
        server.on(o + "complete", WebOrderRoutes::complete);
        server.on(o + "cancel", WebOrderRoutes::cancel);
        server.on("host/webOrders/put", WebOrderRoutes::put);

        String l = "pos/v1/logisticsOrder/";
        server.on(l + "addByProductOrder", WebOrderRoutes::addLogisticsOrder);
        server.on(l + "queryOrderDetail", WebOrderRoutes::logisticsDetail);
        server.on(l + "queryCancelReasons", call -> call.server.table("logisticsCancelReasons"));
        server.on(l + "cancelLogisticsOrder", WebOrderRoutes::cancelLogisticsOrder);
        server.on(l + "queryPlatformConstants", WebOrderRoutes::platformConstants);
    }

    /** {account} → the shop's orders that are new or changed since the last poll. */
    static Object poll(CloudServer.Call call) throws CloudServer.ApiError {
        String account = call.require("account");
        JsonArray answer = new JsonArray();
        for (JsonElement e : call.server.table("webOrders")) {
            JsonObject order = e.getAsJsonObject();
            if (!account.equals(str(order, "account")) || (order.has("notified") && order.get("notified").getAsBoolean())) {
                continue;
            }
            order.addProperty("notified", true);
            JsonObject copy = order.deepCopy();
            copy.remove("account");
            copy.remove("notified");
            answer.add(copy);
        }
        return answer;
    }

    /** An order as the app reads it, with "account" and "orderNo" → stored (replacing one with the same number). */
    static Object put(CloudServer.Call call) throws CloudServer.ApiError {
        call.require("account");
        String orderNo = call.require("orderNo");
        JsonObject order = call.body.deepCopy();
        if (!order.has("state")) {
            order.addProperty("state", NEW);
        }
        if (!order.has("datetime")) {
            order.addProperty("datetime", now());
        }
        if (!order.has("customerId")) {
            // 0: the order has no member.
            order.addProperty("customerId", 0);
        }
        order.addProperty("notified", false);
        JsonArray orders = call.server.table("webOrders");
        for (int i = 0; i < orders.size(); i++) {
            if (orderNo.equals(str(orders.get(i).getAsJsonObject(), "orderNo"))) {
                orders.set(i, order);
                return result(order, 0);
            }
        }
        orders.add(order);
        return result(order, 0);
    }

    /** {orderNo}: the till has the new order; an order past that keeps its state (isDirty 1). */
    static Object received(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject order = order(call);
        if (state(order) != NEW) {
            return result(order, 1);
        }
        order.addProperty("state", RECEIVED);
        return result(order, 0);
    }

    /** {orderNo}: a new or received order is accepted by the shop. */
    static Object accept(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject order = order(call);
        int state = state(order);
        if (state == ACCEPTED) {
            return result(order, 1);
        }
        if (state != NEW && state != RECEIVED) {
            throw new CloudServer.ApiError(WRONG_STATE, "The order cannot be accepted in its state (" + state + ")");
        }
        order.addProperty("state", ACCEPTED);
        return result(order, 0);
    }

    /** {orderNo}: an accepted order is shipped and waits for its checkout. */
    static Object ship(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject order = order(call);
        int state = state(order);
        if (state == SHIPPED) {
            return result(order, 1);
        }
        if (state == NEW || state == RECEIVED) {
            throw new CloudServer.ApiError(WRONG_STATE, "Accept the order before shipping it");
        }
        if (state != ACCEPTED) {
            throw new CloudServer.ApiError(WRONG_STATE, "The order cannot be shipped in its state (" + state + ")");
        }
        order.addProperty("state", SHIPPED);
        return result(order, 0);
    }

    /**
     * {orderNo}: a shipped order (or one a courier delivered) is completed; one completed before answers
     * isDirty 1.
     */
    static Object complete(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject order = order(call);
        int state = state(order);
        if (state == COMPLETED) {
            return result(order, 1);
        }
        if (state == CANCELLED) {
            throw new CloudServer.ApiError(WRONG_STATE, "The order was cancelled");
        }
        if (state == NEW || state == RECEIVED) {
            throw new CloudServer.ApiError(WRONG_STATE, "Accept the order before checking it out");
        }
        order.addProperty("state", COMPLETED);
        order.addProperty("completeTime", now());
        return result(order, 0);
    }

    /** {orderNo}: any order not completed is cancelled. */
    static Object cancel(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject order = order(call);
        int state = state(order);
        if (state == CANCELLED) {
            return result(order, 1);
        }
        if (state == COMPLETED) {
            throw new CloudServer.ApiError(WRONG_STATE, "A completed order cannot be cancelled");
        }
        order.addProperty("state", CANCELLED);
        return result(order, 0);
    }

    /**
     * {webOrderNo, logisticsOrderUid, cargoType?, cargoNum, cargoWeight, items} → {logisticsPlatform}. An
     * order with a cargo type goes to ShunFeng, others to DADA.
     */
    static Object addLogisticsOrder(CloudServer.Call call) throws CloudServer.ApiError {
        String webOrderNo = call.require("webOrderNo");
        String uid = call.require("logisticsOrderUid");
        JsonObject order = find(call, webOrderNo);
        if (order == null) {
            throw new CloudServer.ApiError(NOT_FOUND, "No order " + webOrderNo);
        }
        int state = state(order);
        if (state == CANCELLED || state == COMPLETED) {
            throw new CloudServer.ApiError(WRONG_STATE, "The order cannot be delivered in its state (" + state + ")");
        }
        String platform = call.str("cargoType") != null ? "ShunFeng" : "DADA";
        JsonObject logistics = new JsonObject();
        logistics.addProperty("logisticsOrderUid", uid);
        logistics.addProperty("webOrderNo", webOrderNo);
        logistics.addProperty("logisticsPlatform", platform);
        logistics.addProperty("cargoType", call.str("cargoType"));
        logistics.addProperty("cargoNum", call.str("cargoNum"));
        logistics.addProperty("cargoWeight", call.str("cargoWeight"));
        JsonArray infos = new JsonArray();
        infos.add(info(1, "Waiting for a courier to take the order", null, null));
        logistics.add("distributionInfos", infos);
        call.server.table("logisticsOrders").add(logistics);

        order.addProperty("logisticsOrderUid", Long.parseLong(uid));
        order.addProperty("logisticsPlatform", platform);
        JsonObject answer = new JsonObject();
        answer.addProperty("logisticsPlatform", platform);
        return answer;
    }

    /** {logisticsOrderUid} → {status, distributionInfos (oldest first)}. */
    static Object logisticsDetail(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject logistics = logistics(call);
        JsonArray infos = logistics.getAsJsonArray("distributionInfos");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", infos.get(infos.size() - 1).getAsJsonObject().get("currentStatus").getAsInt());
        answer.add("distributionInfos", infos);
        return answer;
    }

    /** {logisticsOrderUid, cancelReasonId, cancelReason} → the courier order is cancelled (status -1). */
    static Object cancelLogisticsOrder(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject logistics = logistics(call);
        JsonArray infos = logistics.getAsJsonArray("distributionInfos");
        int status = infos.get(infos.size() - 1).getAsJsonObject().get("currentStatus").getAsInt();
        if (status == 10 || status == 100) {
            throw new CloudServer.ApiError(WRONG_STATE, "The courier has the parcel; the delivery cannot be cancelled");
        }
        if (status == -1) {
            throw new CloudServer.ApiError(WRONG_STATE, "The delivery was cancelled already");
        }
        String reason = call.str("cancelReason");
        infos.add(info(-1, "Delivery cancelled" + (reason == null ? "" : ": " + reason), null, null));
        return new JsonObject();
    }

    /** {platForm} → {cargoTypes: [{type, typeName}]}. */
    static Object platformConstants(CloudServer.Call call) throws CloudServer.ApiError {
        String platform = call.require("platForm");
        JsonArray types = new JsonArray();
        for (JsonElement e : call.server.table("logisticsCargoTypes")) {
            JsonObject t = e.getAsJsonObject();
            if (platform.equals(str(t, "platForm"))) {
                JsonObject type = new JsonObject();
                type.add("type", t.get("type"));
                type.add("typeName", t.get("typeName"));
                types.add(type);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("cargoTypes", types);
        return answer;
    }

    private static JsonObject order(CloudServer.Call call) throws CloudServer.ApiError {
        String orderNo = call.require("orderNo");
        JsonObject order = find(call, orderNo);
        if (order == null) {
            throw new CloudServer.ApiError(NOT_FOUND, "No order " + orderNo);
        }
        return order;
    }

    private static JsonObject find(CloudServer.Call call, String orderNo) {
        String account = call.str("account");
        for (JsonElement e : call.server.table("webOrders")) {
            JsonObject order = e.getAsJsonObject();
            if (orderNo.equals(str(order, "orderNo")) && (account == null || account.equals(str(order, "account")))) {
                return order;
            }
        }
        return null;
    }

    private static JsonObject logistics(CloudServer.Call call) throws CloudServer.ApiError {
        String uid = call.require("logisticsOrderUid");
        for (JsonElement e : call.server.table("logisticsOrders")) {
            JsonObject logistics = e.getAsJsonObject();
            if (uid.equals(str(logistics, "logisticsOrderUid"))) {
                return logistics;
            }
        }
        throw new CloudServer.ApiError(NOT_FOUND, "No courier order " + uid);
    }

    private static JsonObject info(int status, String content, String deliverName, String deliverTel) {
        JsonObject info = new JsonObject();
        info.addProperty("currentStatus", status);
        info.addProperty("content", content);
        info.addProperty("deliverName", deliverName);
        info.addProperty("deliverTel", deliverTel);
        info.addProperty("updateTime", now());
        return info;
    }

    private static JsonObject result(JsonObject order, int isDirty) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state(order));
        answer.addProperty("isDirty", isDirty);
        return answer;
    }

    private static int state(JsonObject order) {
        return order.has("state") ? order.get("state").getAsInt() : NEW;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
