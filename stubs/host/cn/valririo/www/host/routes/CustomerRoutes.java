/*
 * Stand-in cloud paths of the member (customer) area's jobs: member search (by phone, card number,
 * member uid or name; member codes through pos/v1/customer/validateqrcode), member detail and its
 * attached info (shopping cards, coupons, tags, archives, pass products), adding and editing members,
 * member categories, tags, recharge and arrears refund, shopping cards, coupon checks, pass product
 * checks, usage log, purchase and return, gift package sales and the member's order history.
 * Tables: customers (SdkCustomer rows with the shop's "account" and a "qrCode" for member codes),
 * customerCategories, customerShoppingCards, customerCoupons, customerPassProducts, passProductUsages,
 * customerTagMappings, customerRecharges, giftPackageSells, customerHistoryTickets (SdkTicketAdd rows
 * with "customerUid"). The synced tables the member screens read locally (passproduct, promotionCoupon,
 * promotionrule, chargerule, shoppingcardrule, shoppingcardbasis, giftPackage, customertag,
 * customertaggroup, guider, UserCustomerAttribute, CustomerPointExchangeRule) are served by
 * pos/v1/sync/queryTable (LoginRoutes). First data: stubs/data/customer.json.
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.valririo.www.host.CloudServer;

public class CustomerRoutes implements CloudServer.Routes {
    static final int BAD_REQUEST = 400;
    static final int NOT_FOUND = 404;
    /** Another member already has this phone number; the app offers to add the member anyway. */
    static final int SAME_PHONE = 2017;
    static final int NOT_ENOUGH = 4201;

    @Override
    public void register(CloudServer server) {
        server.on("pos/v1/customer/queryCustomerPage", CustomerRoutes::search);
        server.on("pos/v1/customer/queryCustomerPageByPetName", CustomerRoutes::search);
        server.on("auth/customer/get", CustomerRoutes::search);
        server.on("pos/v1/customer/validateqrcode", CustomerRoutes::validateQrCode);
        server.on("pos/v1/customer/queryCustomerByUid", CustomerRoutes::customerByUid);
        server.on("pos/v1/customer/queryAttachedInfo", CustomerRoutes::attachedInfo);
        server.on("auth/customercategories/get", CustomerRoutes::categories);
        server.on("auth/pad/customer/add", CustomerRoutes::addCustomer);
        server.on("pos/v1/customer/updateCustomer", CustomerRoutes::updateCustomer);
        server.on("pos/v1/customer/pasteTags", CustomerRoutes::pasteTags);
        server.on("auth/pad/customer/recharge", CustomerRoutes::recharge);
        server.on("pos/v1/shoppingCard/queryCustomerShoppingCards", CustomerRoutes::shoppingCards);
        server.on("pos/v1/promotionCoupon/queryCustomerCouponCode", CustomerRoutes::customerCoupons);
        server.on("auth/promotioncoupon/validate", CustomerRoutes::validateCoupon);
        server.on("auth/promotioncouponcode/use", CustomerRoutes::useCoupon);
        server.on("pos/v1/passProduct/validateCustomerPassProduct", CustomerRoutes::validatePassProducts);
        server.on("pos/v1/passProduct/queryCardUsagePage", CustomerRoutes::passProductUsages);
        server.on("pos/v1/passProduct/buyCustomerPassProduct", CustomerRoutes::buyPassProduct);
        server.on("pos/v1/passProduct/refundCustomerPassProduct", CustomerRoutes::refundPassProduct);
        server.on("pos/v1/customer/buyGiftPackage", CustomerRoutes::buyGiftPackage);
        server.on("pos/v1/ticket/queryCustomerHistoryTickets", CustomerRoutes::historyTickets);
        server.on("pos/v1/ticket/queryTicketDetails", CustomerRoutes::ticketDetails);

        // First-data tickets give their time as days before the start, so they stay inside the
        // history screen's 15-day window.
        for (JsonElement e : server.table("customerHistoryTickets")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.has("datetime") && t.has("daysAgo")) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -t.get("daysAgo").getAsInt());
                t.addProperty("datetime", format(c.getTime()));
            }
        }
    }

    /** {number} → {sdkCustomers}: the shop's members whose phone, card number or uid is the text, or whose name holds it. */
    static Object search(CloudServer.Call call) throws CloudServer.ApiError {
        String text = call.require("number").trim();
        JsonArray found = new JsonArray();
        for (JsonObject c : rows(call, "customers")) {
            String name = str(c, "name");
            if (text.equals(str(c, "tel")) || text.equals(str(c, "number")) || text.equals(str(c, "uid"))
                    || (name != null && name.contains(text))) {
                found.add(c);
            }
        }
        JsonObject result = new JsonObject();
        result.add("sdkCustomers", found);
        return result;
    }

    /** {qrCodeData} → the uid (as text) of the member whose member code it is. */
    static Object validateQrCode(CloudServer.Call call) throws CloudServer.ApiError {
        String code = call.require("qrCodeData");
        for (JsonObject c : rows(call, "customers")) {
            if (code.equals(str(c, "qrCode"))) {
                return str(c, "uid");
            }
        }
        throw new CloudServer.ApiError(NOT_FOUND, "Member code not valid");
    }

    /** {customrUid} → the member with arrears filled in. */
    static Object customerByUid(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject c = customer(call, call.require("customrUid"));
        if (!c.has("amountInArrear")) {
            BigDecimal money = dec(c, "money");
            c.addProperty("amountInArrear", money.signum() < 0 ? money.negate() : BigDecimal.ZERO);
        }
        return c;
    }

    /** {customerUid, need...} → the member's cards, coupons, tags, archives and pass products. */
    static Object attachedInfo(CloudServer.Call call) throws CloudServer.ApiError {
        String uid = call.require("customerUid");
        JsonObject c = customer(call, uid);
        JsonObject result = new JsonObject();
        result.add("sdkShoppingCards", byCustomer(call, "customerShoppingCards", uid));
        result.add("customerCoupons", byCustomer(call, "customerCoupons", uid));
        result.add("customerTagMappings", byCustomer(call, "customerTagMappings", uid));
        result.add("customerArchives", c.has("customerArchives") ? c.get("customerArchives") : new JsonObject());
        result.add("passProducts", byCustomer(call, "customerPassProducts", uid));
        return result;
    }

    static Object categories(CloudServer.Call call) {
        return toArray(rows(call, "customerCategories"));
    }

    /** {sdkCustomer, ignoreSamePhone} → the new member; a phone already in use is refused unless ignored. */
    static Object addCustomer(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject c = object(call.body.get("sdkCustomer"));
        if (c == null || isEmpty(str(c, "name")) || isEmpty(str(c, "tel")) || isEmpty(str(c, "number"))) {
            throw new CloudServer.ApiError(BAD_REQUEST, "Card number, name and phone are required");
        }
        for (JsonObject other : rows(call, "customers")) {
            if (str(c, "number").equals(str(other, "number"))) {
                throw new CloudServer.ApiError(BAD_REQUEST, "The card number " + str(c, "number") + " is in use");
            }
            if (!"1".equals(call.str("ignoreSamePhone")) && str(c, "tel").equals(str(other, "tel"))) {
                throw new CloudServer.ApiError(SAME_PHONE, "The phone number " + str(c, "tel") + " belongs to "
                        + str(other, "name") + ". Add the member anyway?");
            }
        }
        if (isEmpty(str(c, "uid")) || "0".equals(str(c, "uid"))) {
            c.addProperty("uid", System.currentTimeMillis());
        }
        defaults(c, "money", "0");
        defaults(c, "point", "0");
        defaults(c, "enable", "1");
        defaults(c, "createdDate", now());
        if (call.str("account") != null) {
            c.addProperty("account", call.str("account"));
        }
        call.server.table("customers").add(c);
        return c;
    }

    /**
     * {customerUid, name, tel, customerCategoryUid, birthday, expiryDate, address, remarks,
     * customerArchives} → the edited member; balance, points and card number stay the server's.
     */
    static Object updateCustomer(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject c = customer(call, call.require("customerUid"));
        for (String key : new String[]{"name", "tel", "birthday", "expiryDate", "qq", "email", "address", "remarks", "customerArchives"}) {
            JsonElement v = call.body.get(key);
            if (v != null && !v.isJsonNull()) {
                c.add(key, "customerArchives".equals(key) ? object(v) : v);
            }
        }
        String categoryUid = call.str("customerCategoryUid");
        if (categoryUid != null) {
            c.addProperty("customerCategoryUid", Long.parseLong(categoryUid));
            for (JsonObject cat : rows(call, "customerCategories")) {
                if (categoryUid.equals(str(cat, "uid"))) {
                    c.add("sdkCustomerCategory", cat);
                }
            }
        }
        return c;
    }

    /** {customerUid, tagUids} → the member's tags become exactly these. */
    static Object pasteTags(CloudServer.Call call) throws CloudServer.ApiError {
        String uid = call.require("customerUid");
        customer(call, uid);
        JsonArray mappings = call.server.table("customerTagMappings");
        for (int i = mappings.size() - 1; i >= 0; i--) {
            if (uid.equals(str(mappings.get(i).getAsJsonObject(), "customerUid"))) {
                mappings.remove(i);
            }
        }
        JsonArray tags = array(call.body.get("tagUids"));
        for (JsonElement t : tags) {
            JsonObject m = new JsonObject();
            m.addProperty("customerUid", uid);
            m.add("customerTagUid", t);
            m.addProperty("userId", 1);
            mappings.add(m);
        }
        return new JsonObject();
    }

    /**
     * {customerUid, rechargeMoney, giftMoney, chargeRuleUid, rechargeType, uid, payMethod, ...}.
     * A rule of chargeType 1 sells a shopping card of its rule; otherwise the money (and a money
     * gift) goes to the balance; a rule gift of type 1 adds a shopping card. rechargeType 1 pays off
     * arrears.
     */
    static Object recharge(CloudServer.Call call) throws CloudServer.ApiError {
        String uid = call.require("customerUid");
        JsonObject c = customer(call, uid);
        BigDecimal money = decimal(call.require("rechargeMoney"));
        if (money.signum() <= 0) {
            throw new CloudServer.ApiError(BAD_REQUEST, "The amount must be above zero");
        }
        String key = call.str("uid");
        if (key != null) {
            for (JsonObject r : rows(call, "customerRecharges")) {
                if (key.equals(str(r, "uid"))) {
                    return new JsonObject();
                }
            }
        }
        BigDecimal gift = isEmpty(call.str("giftMoney")) ? BigDecimal.ZERO : decimal(call.str("giftMoney"));
        JsonObject rule = null;
        String ruleUid = call.str("chargeRuleUid");
        if (ruleUid != null && !"0".equals(ruleUid)) {
            for (JsonElement e : call.server.table("chargerule")) {
                if (ruleUid.equals(str(e.getAsJsonObject(), "uid"))) {
                    rule = e.getAsJsonObject();
                }
            }
            if (rule == null) {
                throw new CloudServer.ApiError(NOT_FOUND, "No such recharge rule");
            }
        }
        if (rule != null && "1".equals(str(rule, "chargeType"))) {
            addShoppingCard(call, uid, str(rule, "chargeShoppingCardRuleUid"), money);
        } else {
            BigDecimal balance = dec(c, "money").add(money);
            if (rule == null || "0".equals(str(rule, "giftType"))) {
                balance = balance.add(rule == null ? gift : dec(rule, "giftAmount"));
            }
            c.addProperty("money", balance);
            if (balance.signum() >= 0) {
                c.addProperty("amountInArrear", BigDecimal.ZERO);
            }
        }
        if (rule != null && "1".equals(str(rule, "giftType")) && !isEmpty(str(rule, "giftShoppingCardRuleUid"))) {
            addShoppingCard(call, uid, str(rule, "giftShoppingCardRuleUid"), dec(rule, "giftAmount"));
        }
        JsonObject record = call.body.deepCopy();
        record.addProperty("balanceAfter", dec(c, "money"));
        call.server.table("customerRecharges").add(record);
        return new JsonObject();
    }

    static Object shoppingCards(CloudServer.Call call) throws CloudServer.ApiError {
        return byCustomer(call, "customerShoppingCards", call.require("customerUid"));
    }

    static Object customerCoupons(CloudServer.Call call) throws CloudServer.ApiError {
        return byCustomer(call, "customerCoupons", call.require("customerUid"));
    }

    /** {code} → the coupon template of an unused coupon code (a member's, or a loose one in customerCoupons). */
    static Object validateCoupon(CloudServer.Call call) throws CloudServer.ApiError {
        String code = call.require("code");
        for (JsonObject cc : rows(call, "customerCoupons")) {
            if (code.equals(str(cc, "code"))) {
                if (cc.has("usedTicketUid")) {
                    throw new CloudServer.ApiError(BAD_REQUEST, "The coupon " + code + " has been used");
                }
                for (JsonElement e : call.server.table("promotionCoupon")) {
                    if (str(cc, "promotionCouponUid").equals(str(e.getAsJsonObject(), "uid"))) {
                        return e;
                    }
                }
            }
        }
        throw new CloudServer.ApiError(NOT_FOUND, "No such coupon: " + code);
    }

    /** {code, customerUid, ticketUid} → the coupon code is marked used. */
    static Object useCoupon(CloudServer.Call call) throws CloudServer.ApiError {
        String code = call.require("code");
        for (JsonObject cc : rows(call, "customerCoupons")) {
            if (code.equals(str(cc, "code"))) {
                if (cc.has("usedTicketUid")) {
                    throw new CloudServer.ApiError(BAD_REQUEST, "The coupon " + code + " has been used");
                }
                cc.addProperty("usedTicketUid", call.str("ticketUid"));
                return new JsonObject();
            }
        }
        throw new CloudServer.ApiError(NOT_FOUND, "No such coupon: " + code);
    }

    /**
     * {customerUid, customerPassProductUids} → for each pass with a usage limit: the uses since the
     * start of its day (1), week (2) or month (3) and whether one more use is allowed.
     */
    static Object validatePassProducts(CloudServer.Call call) throws CloudServer.ApiError {
        JsonArray result = new JsonArray();
        for (JsonElement uidEl : array(call.body.get("customerPassProductUids"))) {
            String uid = uidEl.getAsString();
            JsonObject owned = customerPassProduct(call, uid);
            JsonObject pass = passProduct(call, str(owned, "passProductUid"));
            int limitType = pass == null || str(pass, "usageLimitType") == null ? 0 : Integer.parseInt(str(pass, "usageLimitType"));
            int limit = pass == null || str(pass, "usageLimitTimes") == null ? 0 : Integer.parseInt(str(pass, "usageLimitTimes"));
            String start = periodStart(limitType);
            int used = 0;
            for (JsonObject u : rows(call, "passProductUsages")) {
                if (uid.equals(str(u, "customerPassProductUid")) && str(u, "costDate").compareTo(start) >= 0) {
                    used += Integer.parseInt(str(u, "useTime"));
                }
            }
            JsonObject v = new JsonObject();
            v.addProperty("customerPassproductUid", Long.parseLong(uid));
            v.addProperty("canUse", limitType == 0 || used < limit ? 1 : 0);
            v.addProperty("countStartTime", start);
            v.addProperty("useTimesFromCountStartTime", used);
            result.add(v);
        }
        return result;
    }

    /** {customerPassProductUid} → {result: the pass's uses, newest first}. */
    static Object passProductUsages(CloudServer.Call call) throws CloudServer.ApiError {
        String uid = call.require("customerPassProductUid");
        JsonArray list = new JsonArray();
        for (JsonObject u : rows(call, "passProductUsages")) {
            if (uid.equals(str(u, "customerPassProductUid"))) {
                list.add(u);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("result", newestFirst);
        return result;
    }

    /** {customerUid, passProductUid, buyPrice, payMethodCode} → all the member's passes, the new one included. */
    static Object buyPassProduct(CloudServer.Call call) throws CloudServer.ApiError {
        String customerUid = call.require("customerUid");
        customer(call, customerUid);
        JsonObject pass = passProduct(call, call.require("passProductUid"));
        if (pass == null || !"1".equals(str(pass, "enable"))) {
            throw new CloudServer.ApiError(NOT_FOUND, "This pass product is not on sale");
        }
        JsonObject owned = new JsonObject();
        owned.addProperty("uid", System.currentTimeMillis());
        owned.addProperty("customerUid", Long.parseLong(customerUid));
        owned.addProperty("passProductUid", Long.parseLong(str(pass, "uid")));
        owned.addProperty("availableTimes", Integer.parseInt(str(pass, "times")));
        owned.addProperty("buyPrice", call.str("buyPrice") == null ? str(pass, "price") : call.str("buyPrice"));
        owned.addProperty("buyDate", now());
        owned.addProperty("payMethod", "Cash");
        if (str(pass, "durationInDays") != null && Integer.parseInt(str(pass, "durationInDays")) > 0) {
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, Integer.parseInt(str(pass, "durationInDays")));
            owned.addProperty("expireDate", format(end.getTime()));
        }
        call.server.table("customerPassProducts").add(owned);
        return byCustomer(call, "customerPassProducts", customerUid);
    }

    /** {customerUid, customerPassProductUid, refundTimes, refundAmount} → the uses are taken off the pass. */
    static Object refundPassProduct(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject owned = customerPassProduct(call, call.require("customerPassProductUid"));
        if (!call.require("customerUid").equals(str(owned, "customerUid"))) {
            throw new CloudServer.ApiError(BAD_REQUEST, "The pass belongs to another member");
        }
        int times = Integer.parseInt(call.require("refundTimes"));
        int available = Integer.parseInt(str(owned, "availableTimes"));
        if (times <= 0 || times > available) {
            throw new CloudServer.ApiError(NOT_ENOUGH, "Only " + available + " uses are left");
        }
        owned.addProperty("availableTimes", available - times);
        JsonObject record = call.body.deepCopy();
        record.addProperty("datetime", now());
        call.server.table("passProductRefunds").add(record);
        return owned;
    }

    /** {giftPackageSellInfo} → the sale is kept; a sale whose uid was kept before is not kept twice. */
    static Object buyGiftPackage(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject info = object(call.body.get("giftPackageSellInfo"));
        if (info == null || array(info.get("items")).size() == 0) {
            throw new CloudServer.ApiError(BAD_REQUEST, "No gift package chosen");
        }
        customer(call, str(info, "customerUid"));
        for (JsonObject sold : rows(call, "giftPackageSells")) {
            if (str(info, "uid") != null && str(info, "uid").equals(str(sold, "uid"))) {
                return new JsonObject();
            }
        }
        call.server.table("giftPackageSells").add(info);
        return new JsonObject();
    }

    /**
     * Part of the ticket upload (CheckoutRoutes.addTickets): an item of the ticket paid by a pass
     * ({sdkcustomerPassProductCost: {uid, useTime}}) takes its uses off that pass and is logged as a use.
     * More uses than are left refuse the ticket; the changes run only when the whole upload is accepted.
     */
    static void takePassUses(CloudServer.Call call, JsonObject ticket, List<Runnable> changes) throws CloudServer.ApiError {
        for (JsonElement i : array(ticket.get("ticketItems"))) {
            final JsonObject cost = object(i.getAsJsonObject().get("sdkcustomerPassProductCost"));
            if (cost == null || str(cost, "uid") == null) {
                continue;
            }
            final JsonObject owned = customerPassProduct(call, str(cost, "uid"));
            final int times = Integer.parseInt(str(cost, "useTime"));
            int available = Integer.parseInt(str(owned, "availableTimes"));
            if (times > available) {
                throw new CloudServer.ApiError(NOT_ENOUGH, "Only " + available + " uses are left");
            }
            changes.add(() -> {
                owned.addProperty("availableTimes", Integer.parseInt(str(owned, "availableTimes")) - times);
                JsonObject use = new JsonObject();
                use.add("account", owned.get("account"));
                use.addProperty("customerPassProductUid", Long.parseLong(str(cost, "uid")));
                use.addProperty("costDate", now());
                use.addProperty("useTime", times);
                use.addProperty("cashierUid", 0);
                use.add("guiderUids", new JsonArray());
                use.add("ticketUid", ticket.get("uid"));
                call.server.table("passProductUsages").add(use);
            });
        }
    }

    /** {customerUid, startTime, endTime, postBackParameter} → a page of the member's tickets in the time window, from where the last page's pageInfo says. */
    static Object historyTickets(CloudServer.Call call) throws CloudServer.ApiError {
        String uid = call.require("customerUid");
        String start = call.str("startTime");
        String end = call.str("endTime");
        JsonArray list = new JsonArray();
        for (JsonObject t : soldTickets(call)) {
            String time = str(t, "datetime");
            if (uid.equals(str(t, "customerUid")) && (start == null || time.compareTo(start) >= 0)
                    && (end == null || time.compareTo(end) <= 0)) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"uid", "userId", "datetime", "refund", "sn", "totalAmount"}) {
                    if (t.has(key)) {
                        row.add(key, t.get(key));
                    }
                }
                list.add(row);
            }
        }
        // Ten tickets a page; a page's pageInfo says where the next starts, and the request for the
        // next page sends it back as postBackParameter.
        JsonObject back = object(call.body.get("postBackParameter"));
        int from = back != null && back.has("offset") ? back.get("offset").getAsInt() : 0;
        JsonArray rows = new JsonArray();
        for (int i = from; i < Math.min(from + 10, list.size()); i++) {
            rows.add(list.get(i));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("offset", from + rows.size());
        JsonObject page = new JsonObject();
        page.add("result", rows);
        page.addProperty("pageSize", 10);
        page.add("pageInfo", pageInfo);
        return page;
    }

    /** The order history's tickets: the first data's and the sales the app uploaded (CheckoutRoutes.addTickets). */
    private static List<JsonObject> soldTickets(CloudServer.Call call) {
        List<JsonObject> list = new java.util.ArrayList<>();
        rows(call, "customerHistoryTickets").forEach(list::add);
        rows(call, "uploadedTickets").forEach(list::add);
        return list;
    }

    /** {ticketUserId, ticketSn} → the ticket with its items and payments. */
    static Object ticketDetails(CloudServer.Call call) throws CloudServer.ApiError {
        String sn = call.require("ticketSn");
        for (JsonObject t : soldTickets(call)) {
            if (sn.equals(str(t, "sn"))) {
                return t;
            }
        }
        throw new CloudServer.ApiError(NOT_FOUND, "No such ticket: " + sn);
    }

    // ---- helpers

    private static void addShoppingCard(CloudServer.Call call, String customerUid, String ruleUid, BigDecimal balance) {
        JsonObject card = new JsonObject();
        card.addProperty("uid", System.nanoTime());
        card.addProperty("customerUid", Long.parseLong(customerUid));
        card.addProperty("shoppingCardRuleUid", Long.parseLong(ruleUid));
        card.addProperty("shoppingCardRuleUserId", 1);
        card.addProperty("balance", balance);
        card.addProperty("enable", 1);
        card.addProperty("purchaseDateTime", now());
        card.addProperty("startUseDateTime", now());
        String days = null;
        for (JsonElement e : call.server.table("shoppingcardrule")) {
            if (ruleUid.equals(str(e.getAsJsonObject(), "uid"))) {
                days = str(e.getAsJsonObject(), "durationInDays");
            }
        }
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, days == null ? 365 : Integer.parseInt(days));
        card.addProperty("expireDateTime", format(end.getTime()));
        call.server.table("customerShoppingCards").add(card);
    }

    /** The rows of a table that belong to the calling shop (rows without an account belong to every shop). */
    private static Iterable<JsonObject> rows(CloudServer.Call call, String table) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        String account = call.str("account");
        for (JsonElement e : call.server.table(table)) {
            JsonObject o = e.getAsJsonObject();
            String owner = str(o, "account");
            if (owner == null || account == null || owner.equals(account)) {
                list.add(o);
            }
        }
        return list;
    }

    private static JsonArray toArray(Iterable<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) {
            a.add(o);
        }
        return a;
    }

    /** The member's rows of the table, less the coupons a sale has used (those with usedTicketUid). */
    private static JsonArray byCustomer(CloudServer.Call call, String table, String customerUid) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows(call, table)) {
            if (customerUid.equals(str(o, "customerUid")) && !o.has("usedTicketUid")) {
                a.add(o);
            }
        }
        return a;
    }

    private static JsonObject customer(CloudServer.Call call, String uid) throws CloudServer.ApiError {
        if (uid != null) {
            for (JsonObject c : rows(call, "customers")) {
                if (uid.equals(str(c, "uid"))) {
                    return c;
                }
            }
        }
        throw new CloudServer.ApiError(NOT_FOUND, "No such member: " + uid);
    }

    private static JsonObject customerPassProduct(CloudServer.Call call, String uid) throws CloudServer.ApiError {
        for (JsonObject o : rows(call, "customerPassProducts")) {
            if (uid.equals(str(o, "uid"))) {
                return o;
            }
        }
        throw new CloudServer.ApiError(NOT_FOUND, "No such pass: " + uid);
    }

    private static JsonObject passProduct(CloudServer.Call call, String uid) {
        for (JsonObject o : rows(call, "passproduct")) {
            if (uid != null && uid.equals(str(o, "uid"))) {
                return o;
            }
        }
        return null;
    }

    /** The start of the current day, week or month for usage limit types 1, 2, 3; the epoch for 0. */
    private static String periodStart(int limitType) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        if (limitType == 2) {
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        } else if (limitType == 3) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else if (limitType == 0) {
            return "1970-01-01 00:00:00";
        }
        return format(c.getTime());
    }

    private static JsonObject object(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            e = JsonParser.parseString(e.getAsString());
        }
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray array(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            if (s.startsWith("[")) {
                return JsonParser.parseString(s).getAsJsonArray();
            }
            JsonArray a = new JsonArray();
            Set<String> seen = new HashSet<>();
            for (String part : s.split(",")) {
                if (!part.trim().isEmpty() && seen.add(part.trim())) {
                    a.add(part.trim());
                }
            }
            return a;
        }
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static void defaults(JsonObject o, String key, String value) {
        if (!o.has(key) || o.get(key).isJsonNull()) {
            o.addProperty(key, value);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static BigDecimal dec(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static BigDecimal decimal(String s) throws CloudServer.ApiError {
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new CloudServer.ApiError(BAD_REQUEST, "Not an amount: " + s);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }
}
