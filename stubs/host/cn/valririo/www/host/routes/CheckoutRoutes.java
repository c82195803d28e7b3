/*
 * Stand-in cloud paths of the checkout's jobs: the upload of a sale paid (partly) from a member's
 * stored money, points or shopping cards (posted to the API root by TicketSession.submit), which
 * takes the money, points and card balance off the member, or refuses the whole upload when one of
 * them is short; a coupon a sale issued (posted to the API root too, by SystemService), kept among the members'
 * coupons; and the outer mall's member lookup (valririo-ext/mall/pos/mallCustomer/queryCustomer).
 * Tables: uploadedTickets (the tickets as sent), customerCoupons (CustomerRoutes' coupon codes), mallCustomers (the
 * mall's members as the app reads them: mobile, fullName, code), customers and customerShoppingCards (CustomerRoutes' members and their cards).
 * The online pay paths are KioskRoutes', the member search and coupon paths CustomerRoutes'.
 * First data (pay methods with "On credit", the demo shop's configs, a receipt label template, mall members, the
 * ticket tags with their group): stubs/data/checkout.json.
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.host.CloudServer;

public class CheckoutRoutes implements CloudServer.Routes {
    static final int BAD_REQUEST = 400;
    static final int NOT_FOUND = 404;
    /** The member's stored money, points or card balance does not cover the sale. */
    static final int NOT_ENOUGH = 4201;

    @Override
    public void register(CloudServer server) {
        server.on("", CheckoutRoutes::addTickets);
        server.on("valririo-ext/mall/pos/mallCustomer/queryCustomer", CheckoutRoutes::mallCustomer);
    }

    /**
     * {tickets: [{uid, customerUid, customerPoint, sdkTicketpayments: [{payMethodCode, amount}], ticketItems,
     * shoppingCardCostList: [{uid, amount}]}]} → null. Payments with code 2 come off the member's money (a member
     * with credit may go below zero), code 19 off the shopping cards the ticket names (any rest off the member's
     * cards in turn), customerPoint off the points. A ticket already
     * uploaded is refused with "订单重复", which the app takes as done.
     */
    static Object addTickets(CloudServer.Call call) throws CloudServer.ApiError {
        if (call.body.has("createCoupon")) {
            return keepCoupon(call);
        }
        JsonArray tickets = call.body.has("tickets") && call.body.get("tickets").isJsonArray()
                ? call.body.getAsJsonArray("tickets") : null;
        if (tickets == null || tickets.size() == 0) {
            throw new CloudServer.ApiError(BAD_REQUEST, "tickets is required");
        }
        for (JsonElement e : tickets) {
            String uid = str(e.getAsJsonObject(), "uid");
            for (JsonElement done : call.server.table("uploadedTickets")) {
                if (uid != null && uid.equals(str(done.getAsJsonObject(), "uid"))) {
                    throw new CloudServer.ApiError(BAD_REQUEST, "订单重复: " + uid);
                }
            }
        }
        // All checks first, so a refused upload changes nothing.
        List<Runnable> changes = new ArrayList<>();
        for (JsonElement e : tickets) {
            charge(call, e.getAsJsonObject(), changes);
            CustomerRoutes.takePassUses(call, e.getAsJsonObject(), changes);
        }
        for (Runnable r : changes) {
            r.run();
        }
        for (JsonElement e : tickets) {
            call.server.table("uploadedTickets").add(e);
        }
        return null;
    }

    private static void charge(CloudServer.Call call, JsonObject ticket, List<Runnable> changes) throws CloudServer.ApiError {
        BigDecimal money = BigDecimal.ZERO;
        BigDecimal card = BigDecimal.ZERO;
        JsonArray payments = ticket.has("sdkTicketpayments") && ticket.get("sdkTicketpayments").isJsonArray()
                ? ticket.getAsJsonArray("sdkTicketpayments") : new JsonArray();
        for (JsonElement p : payments) {
            String code = str(p.getAsJsonObject(), "payMethodCode");
            if ("2".equals(code)) {
                money = money.add(dec(p.getAsJsonObject(), "amount"));
            } else if ("19".equals(code)) {
                card = card.add(dec(p.getAsJsonObject(), "amount"));
            }
        }
        BigDecimal points = dec(ticket, "customerPoint");
        if (money.signum() == 0 && card.signum() == 0 && points.signum() == 0) {
            return;
        }
        String customerUid = str(ticket, "customerUid");
        final JsonObject customer = find(call, "customers", "uid", customerUid);
        if (customer == null) {
            throw new CloudServer.ApiError(NOT_FOUND, "No such member: " + customerUid);
        }
        final BigDecimal newMoney = dec(customer, "money").subtract(money);
        if (money.signum() > 0 && newMoney.signum() < 0 && !"1".equals(str(customer, "credit"))) {
            throw new CloudServer.ApiError(NOT_ENOUGH, "Balance not enough");
        }
        final BigDecimal newPoints = dec(customer, "point").subtract(points);
        if (newPoints.signum() < 0) {
            throw new CloudServer.ApiError(NOT_ENOUGH, "Points not enough");
        }
        // The cards the app names (shoppingCardCostList: card uid and amount) pay first; what is left of the
        // code 19 payments comes off the member's cards in turn.
        BigDecimal rest = card;
        JsonArray costs = ticket.has("shoppingCardCostList") && ticket.get("shoppingCardCostList").isJsonArray()
                ? ticket.getAsJsonArray("shoppingCardCostList") : new JsonArray();
        for (JsonElement e : costs) {
            final JsonObject sc = find(call, "customerShoppingCards", "uid", str(e.getAsJsonObject(), "uid"));
            final BigDecimal take = dec(e.getAsJsonObject(), "amount");
            if (sc == null || !customerUid.equals(str(sc, "customerUid")) || !"1".equals(str(sc, "enable"))) {
                throw new CloudServer.ApiError(NOT_FOUND, "No such shopping card of the member: " + str(e.getAsJsonObject(), "uid"));
            }
            if (dec(sc, "balance").compareTo(take) < 0) {
                throw new CloudServer.ApiError(NOT_ENOUGH, "Shopping card balance not enough");
            }
            rest = rest.subtract(take);
            changes.add(() -> sc.addProperty("balance", dec(sc, "balance").subtract(take)));
        }
        for (JsonElement c : call.server.table("customerShoppingCards")) {
            final JsonObject sc = c.getAsJsonObject();
            if (rest.signum() <= 0 || !customerUid.equals(str(sc, "customerUid")) || !"1".equals(str(sc, "enable"))) {
                continue;
            }
            final BigDecimal take = rest.min(dec(sc, "balance"));
            rest = rest.subtract(take);
            changes.add(() -> sc.addProperty("balance", dec(sc, "balance").subtract(take)));
        }
        if (rest.signum() > 0) {
            throw new CloudServer.ApiError(NOT_ENOUGH, "Shopping card balance not enough");
        }
        changes.add(() -> {
            customer.addProperty("money", newMoney);
            customer.addProperty("point", newPoints);
        });
    }

    /**
     * {createCoupon: {code, ticketUid, customerUid, promotionCouponUid}} → null: the coupon joins the shop's
     * customerCoupons (so its member's coupon list and a later sale's code check find it). A code kept already is
     * refused with "优惠券号已经存在", which the app takes as sent.
     */
    private static Object keepCoupon(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject coupon = call.body.getAsJsonObject("createCoupon");
        if (find(call, "customerCoupons", "code", str(coupon, "code")) != null) {
            throw new CloudServer.ApiError(BAD_REQUEST, "优惠券号已经存在: " + str(coupon, "code"));
        }
        coupon.addProperty("account", call.str("account"));
        call.server.table("customerCoupons").add(coupon);
        return null;
    }

    /** {tel} → the outer mall's members with that mobile (none: an empty list). */
    static Object mallCustomer(CloudServer.Call call) throws CloudServer.ApiError {
        String mobile = call.require("tel");
        JsonArray found = new JsonArray();
        for (JsonElement e : call.server.table("mallCustomers")) {
            if (mobile.equals(str(e.getAsJsonObject(), "mobile"))) {
                found.add(e);
            }
        }
        return found;
    }

    private static JsonObject find(CloudServer.Call call, String table, String key, String value) {
        for (JsonElement e : call.server.table(table)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static BigDecimal dec(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }
}
