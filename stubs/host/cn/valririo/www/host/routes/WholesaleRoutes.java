/*
 * Stand-in cloud paths of the wholesale jobs: placing a wholesale order (pos/v1_02/wholesale/placeOrder; the
 * app's own path is not in the code), the address of the wholesale order page (pos/v1_02/wholesale/openOrders),
 * the warehouses (pos/v1/user/queryWarehouseUserUsers) and the stock in them
 * (pos/v1/product/{countStockInAllWareHouseByProductUids, queryStockInAllWareHouse, queryStockInBrotherStore};
 * the app reads these four answers' "data" beside status, so they are flat answers).
 * The wholesale order page stands in for the vendor's CRM web pages, which live on a host of their own: a small
 * HTML page served by CrmPages (JDK HttpServer on 127.0.0.1, started with the first openOrders), listing the
 * shop's wholesale orders with Print, Pay (not on a return, which reads "Return") and Close links that call back
 * into the app ("localcall" links carrying the order as the app reads it).
 * Tables: wholesaleOrders (placed orders, also kept in webOrders with orderSource ZIYING_WHOLESALE so that the
 * order paths complete them), warehouseUsers (the shop's other warehouses with their stock by product uid),
 * product (the shop's own stock, which the app of a shop that is not a master account reads through
 * pos/v1/product/queryStockByProductUids of StockTakingRoutes), customers. First data:
 * stubs/data/wholesale.json (demo_wholesale, a shop of the wholesale industry and not a master account, since
 * the app lets master accounts look but not sell, with its products, customer and warehouses).
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import cn.valririo.www.host.CloudServer;

public class WholesaleRoutes implements CloudServer.Routes {
    static final int BAD_REQUEST = 400;
    /** Wholesale orders wait for their payment in this web order state (accepted). */
    static final int WAITING_PAYMENT = 8;
    static final int COMPLETED = 4;

    @Override
    public void register(CloudServer server) {
        // Flat, so that a refusal for want of stock can carry its result (the stock records) beside status "error".
        server.onFlat("pos/v1_02/wholesale/placeOrder", WholesaleRoutes::placeOrder);
        server.on("pos/v1_02/wholesale/openOrders", WholesaleRoutes::openOrders);
        server.onFlat("pos/v1/user/queryWarehouseUserUsers", WholesaleRoutes::warehouses);
        server.onFlat("pos/v1/product/countStockInAllWareHouseByProductUids", WholesaleRoutes::stockTotals);
        server.onFlat("pos/v1/product/queryStockInAllWareHouse", WholesaleRoutes::stockPerWarehouse);
        server.onFlat("pos/v1/product/queryStockInBrotherStore", WholesaleRoutes::stockPerWarehouse);
    }

    /**
     * {account, customerUid, warehouseUserId, warehouseUserName, stockFlowType, guiderUid?, cashierUid, remark,
     * internalRemark, allowOutOfStock, isRefund, items [{productUid, productName, productBarcode, quantity,
     * sellPrice, manualDiscount, amount, isGift}], totalQuantity, totalAmount} → result {orderNo}. The goods leave
     * the chosen warehouse (a return brings them back). Unless allowOutOfStock is true, an order (not a return)
     * asking more of a product than the warehouse holds is refused: status "error" with result [{id, productUid,
     * stock}], the stock of each ordered product that the warehouse holds (one it does not hold is left out).
     */
    static Object placeOrder(CloudServer.Call call) throws CloudServer.ApiError {
        String account = call.require("account");
        String customerUid = call.require("customerUid");
        JsonElement items = call.body.get("items");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            throw new CloudServer.ApiError(BAD_REQUEST, "The order has no products");
        }
        JsonObject customer = null;
        for (JsonElement e : call.server.table("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (account.equals(str(c, "account")) && customerUid.equals(str(c, "uid"))) {
                customer = c;
            }
        }
        if (customer == null) {
            throw new CloudServer.ApiError(BAD_REQUEST, "No customer " + customerUid);
        }
        boolean refund = "true".equals(call.str("isRefund"));
        String warehouse = call.str("warehouseUserId");
        if (!refund && !"true".equals(call.str("allowOutOfStock"))) {
            JsonArray stocks = shortage(call, account, warehouse, items.getAsJsonArray());
            if (stocks != null) {
                JsonObject refusal = new JsonObject();
                refusal.addProperty("status", "error");
                JsonArray messages = new JsonArray();
                messages.add("Not enough stock");
                refusal.add("messages", messages);
                refusal.add("result", stocks);
                return refusal;
            }
        }

        JsonArray orders = call.server.table("wholesaleOrders");
        String orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", 30000 + orders.size() + 1) + "001";
        JsonObject order = call.body.deepCopy();
        order.addProperty("orderNo", orderNo);
        order.addProperty("datetime", now());
        orders.add(order);

        JsonArray socketItems = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal quantity = BigDecimal.ZERO;
        long itemId = orders.size() * 100L;
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject i = e.getAsJsonObject();
            BigDecimal qty = dec(i, "quantity");
            moveStock(call, account, warehouse, str(i, "productUid"), refund ? qty : qty.negate());
            BigDecimal amount = dec(i, "amount");
            total = total.add(amount);
            quantity = quantity.add(qty);
            JsonObject s = new JsonObject();
            s.addProperty("id", ++itemId);
            s.add("productUid", i.get("productUid"));
            s.add("productName", i.get("productName"));
            s.add("productBarcode", i.get("productBarcode"));
            s.addProperty("productPrice", str(i, "sellPrice"));
            s.add("productEShopSellPrice", i.get("sellPrice"));
            s.addProperty("productQuantity", qty.toPlainString());
            s.addProperty("productDiscount", i.has("manualDiscount") ? str(i, "manualDiscount") : "100");
            s.addProperty("productTotalAmount", amount.toPlainString());
            s.addProperty("productTotalProfit", "0");
            s.addProperty("isCustomerDiscount", false);
            s.addProperty("isCustomerPoint", false);
            socketItems.add(s);
        }

        JsonObject web = new JsonObject();
        web.addProperty("account", account);
        web.addProperty("orderNo", orderNo);
        web.addProperty("webOrderNo", orderNo);
        web.addProperty("orderSource", "ZIYING_WHOLESALE");
        web.addProperty("state", WAITING_PAYMENT);
        web.addProperty("datetime", now());
        web.addProperty("deliveryType", 2);
        web.addProperty("paymentMethod", "AfterPay");
        web.addProperty("customerUid", Long.parseLong(customerUid));
        web.add("customerName", customer.get("name"));
        web.add("customerNumber", customer.get("number"));
        web.add("customerTel", customer.get("tel"));
        web.add("customerAddress", customer.get("address"));
        web.addProperty("comment", call.str("remark"));
        web.addProperty("totalAmount", total.toPlainString());
        web.addProperty("totalQuantity", quantity.toPlainString());
        web.addProperty("totalProfit", "0");
        web.addProperty("discount", "100");
        web.addProperty("stockFlowType", call.str("stockFlowType") == null ? 1 : Integer.parseInt(call.str("stockFlowType")));
        web.addProperty("warehouseUserId", warehouse == null ? 0 : Long.parseLong(warehouse));
        web.addProperty("warehouseUserName", call.str("warehouseUserName"));
        web.addProperty("guiderUid", call.str("guiderUid") == null ? 0 : Long.parseLong(call.str("guiderUid")));
        web.addProperty("isRefund", refund);
        web.add("sdkSocketOrderItems", socketItems);
        // The order was placed at this till, so the order channel does not send it back.
        web.addProperty("notified", true);
        call.server.table("webOrders").add(web);

        JsonObject answer = new JsonObject();
        answer.addProperty("orderNo", orderNo);
        JsonObject flat = new JsonObject();
        flat.add("result", answer);
        return flat;
    }

    /** The warehouse's stock records of the ordered products when one of them is short, else null. */
    private static JsonArray shortage(CloudServer.Call call, String account, String warehouse, JsonArray items) {
        java.util.Map<String, BigDecimal> wanted = new java.util.LinkedHashMap<>();
        for (JsonElement e : items) {
            JsonObject i = e.getAsJsonObject();
            wanted.merge(str(i, "productUid"), dec(i, "quantity"), BigDecimal::add);
        }
        JsonArray stocks = new JsonArray();
        boolean isShort = false;
        for (java.util.Map.Entry<String, BigDecimal> w : wanted.entrySet()) {
            BigDecimal stock = warehouseStock(call, account, warehouse, w.getKey());
            if (stock == null || stock.compareTo(w.getValue()) < 0) {
                isShort = true;
            }
            if (stock != null) {
                JsonObject row = new JsonObject();
                row.addProperty("id", stocks.size() + 1);
                row.addProperty("productUid", Long.parseLong(w.getKey()));
                row.addProperty("stock", stock);
                stocks.add(row);
            }
        }
        return isShort ? stocks : null;
    }

    /** The product's stock in the warehouse (the shop's own when the warehouse is not one of its others); null when it holds none. */
    private static BigDecimal warehouseStock(CloudServer.Call call, String account, String warehouse, String uid) {
        for (JsonElement e : call.server.table("warehouseUsers")) {
            JsonObject w = e.getAsJsonObject();
            if (account.equals(str(w, "account")) && warehouse != null && warehouse.equals(str(w, "userId"))) {
                JsonObject stocks = w.getAsJsonObject("stocks");
                return stocks.has(uid) ? stocks.get(uid).getAsBigDecimal() : null;
            }
        }
        for (JsonElement e : call.server.table("product")) {
            JsonObject p = e.getAsJsonObject();
            if (account.equals(str(p, "account")) && uid.equals(str(p, "uid"))) {
                return p.has("stock") ? p.get("stock").getAsBigDecimal() : BigDecimal.ZERO;
            }
        }
        return null;
    }

    /** {account, jobNumber, orderNo?} → {crmOrdersUrl}: the shop's wholesale order page (one order when given). */
    static Object openOrders(CloudServer.Call call) throws CloudServer.ApiError {
        String account = call.require("account");
        call.require("jobNumber");
        String url = CrmPages.start(call.server) + "crm/wholesale/orders?account=" + encode(account);
        if (call.str("orderNo") != null) {
            url += "&orderNo=" + encode(call.str("orderNo"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("crmOrdersUrl", url);
        return answer;
    }

    /** {account} → data: the shop's other warehouses [{userId, company}]. */
    static Object warehouses(CloudServer.Call call) throws CloudServer.ApiError {
        String account = call.require("account");
        JsonArray list = new JsonArray();
        for (JsonElement e : call.server.table("warehouseUsers")) {
            JsonObject w = e.getAsJsonObject();
            if (account.equals(str(w, "account"))) {
                JsonObject user = new JsonObject();
                user.add("userId", w.get("userId"));
                user.add("company", w.get("company"));
                list.add(user);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        return answer;
    }

    /** {account, productUids} → data: {totalProductStockList: [{productUid, stock}]}, summed over the shop and its warehouses. */
    static Object stockTotals(CloudServer.Call call) throws CloudServer.ApiError {
        String account = call.require("account");
        Set<String> uids = new HashSet<>();
        JsonElement given = call.body.get("productUids");
        if (given != null && given.isJsonArray()) {
            for (JsonElement e : given.getAsJsonArray()) {
                uids.add(e.getAsString());
            }
        }
        JsonArray list = new JsonArray();
        int id = 0;
        for (String uid : uids) {
            BigDecimal stock = ownStock(call, account, uid);
            for (JsonElement e : call.server.table("warehouseUsers")) {
                JsonObject w = e.getAsJsonObject();
                if (account.equals(str(w, "account")) && w.getAsJsonObject("stocks").has(uid)) {
                    stock = stock.add(w.getAsJsonObject("stocks").get(uid).getAsBigDecimal());
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", ++id);
            row.addProperty("productUid", Long.parseLong(uid));
            row.addProperty("stock", stock);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("totalProductStockList", list);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** {account, productUid} → data: [{company, stock}] for the shop and each of its warehouses. */
    static Object stockPerWarehouse(CloudServer.Call call) throws CloudServer.ApiError {
        String account = call.require("account");
        String uid = call.require("productUid");
        JsonArray list = new JsonArray();
        JsonObject own = new JsonObject();
        own.addProperty("company", company(call, account));
        own.addProperty("stock", ownStock(call, account, uid));
        list.add(own);
        for (JsonElement e : call.server.table("warehouseUsers")) {
            JsonObject w = e.getAsJsonObject();
            if (account.equals(str(w, "account"))) {
                JsonObject row = new JsonObject();
                row.add("company", w.get("company"));
                JsonObject stocks = w.getAsJsonObject("stocks");
                row.addProperty("stock", stocks.has(uid) ? stocks.get(uid).getAsBigDecimal() : BigDecimal.ZERO);
                list.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        return answer;
    }

    /** Adds qty (negative: takes it) to the product's stock in the warehouse, or in the shop itself when the warehouse is the shop's own. */
    private static void moveStock(CloudServer.Call call, String account, String warehouse, String uid, BigDecimal qty) {
        for (JsonElement e : call.server.table("warehouseUsers")) {
            JsonObject w = e.getAsJsonObject();
            if (account.equals(str(w, "account")) && warehouse != null && warehouse.equals(str(w, "userId"))) {
                JsonObject stocks = w.getAsJsonObject("stocks");
                BigDecimal stock = stocks.has(uid) ? stocks.get(uid).getAsBigDecimal() : BigDecimal.ZERO;
                stocks.addProperty(uid, stock.add(qty));
                return;
            }
        }
        for (JsonElement e : call.server.table("product")) {
            JsonObject p = e.getAsJsonObject();
            if (account.equals(str(p, "account")) && uid.equals(str(p, "uid"))) {
                BigDecimal stock = p.has("stock") ? p.get("stock").getAsBigDecimal() : BigDecimal.ZERO;
                p.addProperty("stock", stock.add(qty));
                return;
            }
        }
    }

    private static BigDecimal ownStock(CloudServer.Call call, String account, String uid) {
        for (JsonElement e : call.server.table("product")) {
            JsonObject p = e.getAsJsonObject();
            if (account.equals(str(p, "account")) && uid.equals(str(p, "uid")) && p.has("stock")) {
                return p.get("stock").getAsBigDecimal();
            }
        }
        return BigDecimal.ZERO;
    }

    private static String company(CloudServer.Call call, String account) {
        for (JsonElement e : call.server.table("shopAccounts")) {
            JsonObject a = e.getAsJsonObject();
            if (account.equals(str(a, "account"))) {
                return str(a, "company");
            }
        }
        return account;
    }

    private static BigDecimal dec(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? BigDecimal.ZERO : e.getAsBigDecimal();
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The wholesale order pages (stand-in for the CRM web host): GET crm/wholesale/orders?account=&orderNo= lists
     * the shop's wholesale orders (newest first) from the cloud server's webOrders table.
     */
    static class CrmPages {
        private static HttpServer http;
        private static CloudServer cloud;

        static synchronized String start(CloudServer server) throws CloudServer.ApiError {
            cloud = server;
            if (http == null) {
                try {
                    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                } catch (IOException e) {
                    throw new CloudServer.ApiError(500, "The order pages cannot start: " + e);
                }
                http.createContext("/crm/wholesale/orders", CrmPages::orders);
                http.start();
            }
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        }

        private static void orders(HttpExchange ex) throws IOException {
            String account = null;
            String orderNo = null;
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int i = pair.indexOf('=');
                    if (i <= 0) continue;
                    String value = URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                    if (pair.startsWith("account=")) account = value;
                    if (pair.startsWith("orderNo=")) orderNo = value;
                }
            }
            StringBuilder html = new StringBuilder();
            html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">")
                    .append("<title>Wholesale orders</title><script>function refresh(){location.reload();}</script></head><body>")
                    .append("<h2>Wholesale orders</h2>");
            int shown = 0;
            synchronized (cloud) {
                JsonArray orders = cloud.table("webOrders");
                for (int n = orders.size() - 1; n >= 0; n--) {
                    JsonObject o = orders.get(n).getAsJsonObject();
                    if (!"ZIYING_WHOLESALE".equals(str(o, "orderSource")) || account == null || !account.equals(str(o, "account"))
                            || (orderNo != null && !orderNo.equals(str(o, "orderNo")))) {
                        continue;
                    }
                    shown++;
                    boolean paid = o.has("state") && o.get("state").getAsInt() == COMPLETED;
                    boolean refund = o.has("isRefund") && o.get("isRefund").getAsBoolean();
                    html.append("<div style=\"border:1px solid #ccc;margin:8px;padding:8px\"><b>").append(escape(str(o, "orderNo"))).append("</b> ")
                            .append(escape(str(o, "datetime"))).append("<br>").append(escape(str(o, "customerName")))
                            .append(" &middot; ").append(escape(str(o, "warehouseUserName"))).append("<ul>");
                    for (JsonElement e : o.getAsJsonArray("sdkSocketOrderItems")) {
                        JsonObject i = e.getAsJsonObject();
                        html.append("<li>").append(escape(str(i, "productName"))).append(" x ").append(escape(str(i, "productQuantity")))
                                .append(" = ").append(escape(str(i, "productTotalAmount"))).append("</li>");
                    }
                    html.append("</ul>Total ").append(escape(str(o, "totalAmount"))).append(" &middot; ").append(refund ? "Return" : paid ? "Paid" : "Not paid").append("<br>")
                            .append("<a href=\"").append(localCall("print", o)).append("\">Print</a> ");
                    if (!paid && !refund) {
                        html.append("<a href=\"").append(localCall("goPay", o)).append("\">Pay</a> ");
                    }
                    html.append("</div>");
                }
            }
            if (shown == 0) {
                html.append("<p>No wholesale orders.</p>");
            }
            html.append("<p><a href=\"localcall::_0_::finishPage::_1_::\">Close</a></p></body></html>");
            byte[] out = html.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }

        /** A link the app's page handler takes: the action and {"orders": [the order]}, URL-encoded twice as the app decodes it. */
        private static String localCall(String action, JsonObject order) {
            JsonObject copy = order.deepCopy();
            copy.remove("account");
            copy.remove("notified");
            JsonArray list = new JsonArray();
            list.add(copy);
            JsonObject payload = new JsonObject();
            payload.add("orders", list);
            return "localcall::_0_::" + action + "::_1_::" + encode(encode(payload.toString()));
        }

        private static String escape(String s) {
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }
}
