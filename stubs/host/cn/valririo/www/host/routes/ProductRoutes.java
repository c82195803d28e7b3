/*
 * Stand-in cloud paths of the product area: adding and editing products (with their images, guesses and
 * colour/size names), stock flows (receiving, transfers to another store, the incoming-document answers),
 * damage/loss records, stock-take uploads, production, cash income/expense records, buy prices and case
 * unpacking; and the shop's ordering (buyer) page app/buyer/<account> that the ordering screen shows.
 * Tables: product (shared with the start and stock-taking areas; a shop's rows carry its "account"),
 * productImage, productGuess, productColorSizeBase, storeGroupUsers (the stores a shop may transfer to,
 * keyed by the sender in "groupOf"), stockFlows (one row a document, in the shape SdkStockFlowDetail reads),
 * stockFlowSyncs (incoming documents by syncUid, with the lines of those pushed: PushRoutes), discardRecords,
 * stockTakings, semiFinishedProduct, produceRecords, incomeExpenseRecords, caseProductItem (shared with the
 * start area's sync), shopAccounts and supplier (read by the ordering page).
 * First data: stubs/data/product.json (also the clothing shop demo_clothes: its account, cashier, category and styles).
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.valririo.www.host.CloudServer;

public class ProductRoutes implements CloudServer.Routes {
    static final int BAD_REQUEST = 400;
    static final int NOT_FOUND = 404;
    /** Another product of the shop already has the barcode. */
    static final int BARCODE_TAKEN = 5001;
    /** The amount of an income or expense record must be above zero. */
    static final int AMOUNT_NOT_POSITIVE = 5002;
    /** A case product cannot cover the stock asked for. */
    static final int CASE_STOCK_SHORT = 5003;

    private static long nextUid = 7_000_000_000L;

    @Override
    public void register(CloudServer server) {
        server.on("auth/pad/products/insertorupdate", ProductRoutes::upsertProducts);
        server.on("auth/pad/productguess/get", ProductRoutes::guess);
        server.on("pos/v1/image/sendproductimage", ProductRoutes::uploadImage);
        server.on("pos/v1/image/updateProductImage", ProductRoutes::setCover);
        server.on("pos/v1/product/delImage", ProductRoutes::deleteImages);
        server.on("pos/v1/product/queryProductColorSizeBaseByName", call -> colorSizeBase(call, false));
        server.on("pos/v1/product/addProductColorSizeBaseByName", call -> colorSizeBase(call, true));
        server.on("pos/v1/product/queryBuyPrice", ProductRoutes::buyPrices);
        server.on("auth/pad/usergroups/users/get", ProductRoutes::stores);
        server.on("auth/pad/stockflows/in", ProductRoutes::stockFlow);
        server.on("pos/v1/stockFlow/queryStockFlowPages", ProductRoutes::stockFlowPages);
        server.on("pos/v1/stockFlow/queryStockFlowBySyncUid", ProductRoutes::stockFlowBySync);
        server.on("auth/pad/sync/update/confirmed", ProductRoutes::confirmSync);
        server.on("pos/v1/discardInventory/add", ProductRoutes::discard);
        server.on("auth/pad/stocktaking/add", ProductRoutes::stockTaking);
        server.on("pos/v1/product/queryProduceConfig", call -> owned(call, "semiFinishedProduct"));
        server.on("pos/v1/product/produce", ProductRoutes::produce);
        server.on("pos/v1/incomeExpenses/addRecord", ProductRoutes::incomeExpense);
        server.on("pos/v1/product/unPackByNeedStock", ProductRoutes::unpack);
        server.onPage("app/buyer", ProductRoutes::buyerPage);
    }

    /** app/buyer/<account> → a plain page: the shop, its products with stock and buy price, and its suppliers. */
    static String buyerPage(String account, CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject shop = null;
        for (JsonElement e : call.server.table("shopAccounts")) {
            if (account.equals(str(e.getAsJsonObject(), "account"))) {
                shop = e.getAsJsonObject();
            }
        }
        if (shop == null) {
            throw new CloudServer.ApiError(NOT_FOUND, "No such shop: " + account);
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Order goods</title></head><body>");
        html.append("<h1>Order goods: ").append(html(str(shop, "company"))).append("</h1><table><tr><th>Product</th><th>Barcode</th><th>Stock</th><th>Buy price</th></tr>");
        CloudServer.Call asShop = call.with(new JsonObject());
        asShop.body.addProperty("account", account);
        for (JsonObject p : rows(asShop, "product")) {
            html.append("<tr><td>").append(html(str(p, "name"))).append("</td><td>").append(html(str(p, "barcode")))
                    .append("</td><td>").append(html(str(p, "stock"))).append("</td><td>").append(html(str(p, "buyPrice"))).append("</td></tr>");
        }
        html.append("</table><h2>Suppliers</h2><ul>");
        for (JsonObject supplier : rows(asShop, "supplier")) {
            html.append("<li>").append(html(str(supplier, "name"))).append(", ").append(html(str(supplier, "tel"))).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** {sdkProducts} → each product added, or replaced by uid; a barcode another product holds is refused. */
    static Object upsertProducts(CloudServer.Call call) throws CloudServer.ApiError {
        JsonElement list = call.body.get("sdkProducts");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw new CloudServer.ApiError(BAD_REQUEST, "sdkProducts is required");
        }
        String account = call.str("account");
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject sent = e.getAsJsonObject();
            long uid = sent.get("uid").getAsLong();
            String barcode = str(sent, "barcode");
            if (barcode == null || barcode.isEmpty() || str(sent, "name") == null) {
                throw new CloudServer.ApiError(BAD_REQUEST, "barcode and name are required");
            }
            for (JsonObject other : rows(call, "product")) {
                if (other.get("uid").getAsLong() != uid && barcode.equalsIgnoreCase(str(other, "barcode"))
                        && !"-1".equals(str(other, "enable"))) {
                    throw new CloudServer.ApiError(BARCODE_TAKEN, "barcode " + barcode + " is already used by " + str(other, "name"));
                }
            }
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject row = productRow(e.getAsJsonObject(), account);
            JsonObject old = find(call, "product", "uid", row.get("uid").getAsLong());
            if (old == null) {
                call.server.table("product").add(row);
            } else {
                for (String key : row.keySet()) {
                    old.add(key, row.get(key));
                }
            }
        }
        return null;
    }

    /** The product row kept for the sync: the plain fields as sent, the category by its uid. */
    private static JsonObject productRow(JsonObject sent, String account) {
        JsonObject row = new JsonObject();
        for (String key : sent.keySet()) {
            JsonElement v = sent.get(key);
            if (v.isJsonPrimitive()) {
                row.add(key, v);
            }
        }
        JsonElement category = sent.get("sdkCategory");
        if (category != null && category.isJsonObject() && category.getAsJsonObject().has("uid")) {
            row.addProperty("categoryUid", category.getAsJsonObject().get("uid").getAsLong());
        }
        JsonElement supplier = sent.get("sdkSupplier");
        if (supplier != null && supplier.isJsonObject() && supplier.getAsJsonObject().has("uid")) {
            row.addProperty("supplierUid", supplier.getAsJsonObject().get("uid").getAsLong());
        }
        if (!row.has("enable")) {
            row.addProperty("enable", 1);
        }
        if (!row.has("stock")) {
            row.addProperty("stock", 0);
        }
        String now = now();
        if (!row.has("createdDatetime")) {
            row.addProperty("createdDatetime", now);
        }
        row.addProperty("updatedDatetime", now);
        if (account != null) {
            row.addProperty("account", account);
        }
        return row;
    }

    /** {barcode} → {barcode, productName, sellPrice} from the guess table; an unknown barcode is an error. */
    static Object guess(CloudServer.Call call) throws CloudServer.ApiError {
        String barcode = call.require("barcode");
        for (JsonElement e : call.server.table("productGuess")) {
            if (barcode.equals(str(e.getAsJsonObject(), "barcode"))) {
                return e;
            }
        }
        throw new CloudServer.ApiError(NOT_FOUND, "no product is known for barcode " + barcode);
    }

    /** ?barcode=&account= (the file goes as a multipart part) → {uid, imagePath} of the stored image. */
    static Object uploadImage(CloudServer.Call call) throws CloudServer.ApiError {
        String barcode = call.require("barcode");
        JsonObject image = new JsonObject();
        long uid = newUid();
        image.addProperty("uid", uid);
        image.addProperty("barcode", barcode);
        image.addProperty("imagePath", "product/" + barcode + "/" + uid + ".jpg");
        image.addProperty("isCover", 0);
        String account = call.str("account");
        if (account != null) {
            image.addProperty("account", account);
        }
        call.server.table("productImage").add(image);
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", uid);
        answer.addProperty("imagePath", str(image, "imagePath"));
        return answer;
    }

    /** {productImageUid, isCover} → the image made the cover of its product (the others are no longer covers). */
    static Object setCover(CloudServer.Call call) throws CloudServer.ApiError {
        long uid = Long.parseLong(call.require("productImageUid"));
        JsonObject image = find(call, "productImage", "uid", uid);
        if (image == null) {
            throw new CloudServer.ApiError(NOT_FOUND, "no image " + uid);
        }
        boolean cover = Boolean.parseBoolean(call.str("isCover"));
        if (cover) {
            for (JsonObject other : rows(call, "productImage")) {
                if (str(other, "barcode") != null && str(other, "barcode").equals(str(image, "barcode"))) {
                    other.addProperty("isCover", 0);
                }
            }
        }
        image.addProperty("isCover", cover ? 1 : 0);
        return null;
    }

    /** {imageUids} → those images removed. */
    static Object deleteImages(CloudServer.Call call) throws CloudServer.ApiError {
        Set<Long> uids = longSet(call.body.get("imageUids"));
        JsonArray images = call.server.table("productImage");
        for (int i = images.size() - 1; i >= 0; i--) {
            if (uids.contains(images.get(i).getAsJsonObject().get("uid").getAsLong())) {
                images.remove(i);
            }
        }
        return null;
    }

    /** {name, type} (1 colour, 2 size) → the shop's colour or size of that name; adding creates it when missing. */
    static Object colorSizeBase(CloudServer.Call call, boolean add) throws CloudServer.ApiError {
        String name = call.require("name");
        int type = Integer.parseInt(call.require("type"));
        for (JsonObject row : rows(call, "productColorSizeBase")) {
            if (name.equals(str(row, "name")) && type == row.get("type").getAsInt()) {
                return withoutAccount(row);
            }
        }
        if (!add) {
            throw new CloudServer.ApiError(NOT_FOUND, "no colour or size named " + name);
        }
        JsonObject row = new JsonObject();
        row.addProperty("uid", newUid());
        row.addProperty("name", name);
        row.addProperty("type", type);
        row.addProperty("number", String.valueOf(rows(call, "productColorSizeBase").size() + 1));
        String account = call.str("account");
        if (account != null) {
            row.addProperty("account", account);
        }
        call.server.table("productColorSizeBase").add(row);
        return withoutAccount(row);
    }

    /** {productUids} → {productUid, buyPrice} of each of the shop's products asked for. */
    static Object buyPrices(CloudServer.Call call) throws CloudServer.ApiError {
        Set<Long> uids = longSet(call.body.get("productUids"));
        JsonArray answer = new JsonArray();
        for (JsonObject product : rows(call, "product")) {
            if (uids.contains(product.get("uid").getAsLong())) {
                JsonObject price = new JsonObject();
                price.addProperty("productUid", product.get("uid").getAsLong());
                price.add("buyPrice", product.has("buyPrice") ? product.get("buyPrice") : null);
                answer.add(price);
            }
        }
        return answer;
    }

    /** {} → the stores of the shop's group it may send stock to: {account, company} (rows keyed by groupOf, the sender). */
    static Object stores(CloudServer.Call call) {
        String account = call.str("account");
        JsonArray answer = new JsonArray();
        for (JsonElement e : call.server.table("storeGroupUsers")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            if (account == null || account.equals(str(row, "groupOf"))) {
                row.remove("groupOf");
                answer.add(row);
            }
        }
        return answer;
    }

    /**
     * {stockFlowsInItems, remark, cashierUid, uid, [paid], [toSdkUser]} → the document recorded. Without
     * toSdkUser it books stock in (receiving) and each product's stock rises; with it the stock goes out to
     * that store and each product's stock falls.
     */
    static Object stockFlow(CloudServer.Call call) throws CloudServer.ApiError {
        JsonElement items = call.body.get("stockFlowsInItems");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            throw new CloudServer.ApiError(BAD_REQUEST, "stockFlowsInItems is required");
        }
        JsonElement to = call.body.get("toSdkUser");
        boolean out = to != null && to.isJsonObject();
        JsonArray detailItems = new JsonArray();
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            long productUid = item.get("productUid").getAsLong();
            BigDecimal qty = item.get("quantity").getAsBigDecimal();
            JsonObject product = find(call, "product", "uid", productUid);
            if (product != null) {
                BigDecimal stock = product.has("stock") ? product.get("stock").getAsBigDecimal() : BigDecimal.ZERO;
                product.addProperty("stock", out ? stock.subtract(qty) : stock.add(qty));
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("productUid", productUid);
            detail.add("productName", item.get("productName"));
            detail.add("barcode", item.get("productBarcode"));
            detail.add("categoryUid", item.get("categoryUid"));
            detail.add("buyPrice", item.get("buyPrice"));
            detail.add("sellPrice", item.get("sellPrice"));
            detail.addProperty("updateStock", qty);
            detailItems.add(detail);
        }
        JsonObject flow = new JsonObject();
        flow.addProperty("uid", call.str("uid") == null ? newUid() : Long.parseLong(call.str("uid")));
        flow.addProperty("createdDateTime", now());
        flow.addProperty("stockflowTypeNumber", out ? 13 : 12);
        flow.addProperty("operatorUserCompany", out ? str(to.getAsJsonObject(), "company") : companyOf(call));
        flow.addProperty("remarks", call.str("remark"));
        flow.add("items", detailItems);
        String account = call.str("account");
        if (account != null) {
            flow.addProperty("account", account);
        }
        call.server.table("stockFlows").add(flow);
        return null;
    }

    /** {startOfSet, defaultPageSize, startTime, excludeEndTime} → the shop's stock-flow documents made in that time, newest first. */
    static Object stockFlowPages(CloudServer.Call call) throws CloudServer.ApiError {
        String start = call.str("startTime");
        String end = call.str("excludeEndTime");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject flow : rows(call, "stockFlows")) {
            String at = str(flow, "createdDateTime");
            if ((start == null || at.compareTo(start) >= 0) && (end == null || at.compareTo(end) < 0)) {
                found.add(0, flow);
            }
        }
        int from = (int) parseLong(call.str("startOfSet"), 0);
        int size = (int) parseLong(call.str("defaultPageSize"), 20);
        JsonArray page = new JsonArray();
        for (int i = from; i < found.size() && page.size() < size; i++) {
            page.add(withoutAccount(found.get(i)));
        }
        return page;
    }

    /** {syncUid} → the incoming document's state: {syncUid, confirmed} (0 waiting, 1 confirmed, 2 refused). */
    static Object stockFlowBySync(CloudServer.Call call) throws CloudServer.ApiError {
        return syncRow(call, Long.parseLong(call.require("syncUid")));
    }

    private static JsonObject syncRow(CloudServer.Call call, long syncUid) {
        JsonObject row = find(call, "stockFlowSyncs", "syncUid", syncUid);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("syncUid", syncUid);
            row.addProperty("confirmed", 0);
            call.server.table("stockFlowSyncs").add(row);
        }
        return row;
    }

    /**
     * {sdkSync, [sdkStockFlowVariances]} → the incoming document confirmed (1) or refused (2). A confirmed
     * stock-in (type 12) raises the stock of each of its lines (kept from its push) by the line's quantity,
     * or by the actual quantity a variance gives for that product.
     */
    static Object confirmSync(CloudServer.Call call) throws CloudServer.ApiError {
        JsonElement sync = call.body.get("sdkSync");
        if (sync == null || !sync.isJsonObject()) {
            throw new CloudServer.ApiError(BAD_REQUEST, "sdkSync is required");
        }
        long syncUid = sync.getAsJsonObject().get("uid").getAsLong();
        JsonObject row = syncRow(call, syncUid);
        if (row.get("confirmed").getAsInt() != 0) {
            throw new CloudServer.ApiError(BAD_REQUEST, "the document was handled already");
        }
        row.add("confirmed", sync.getAsJsonObject().get("confirmed"));
        JsonElement variances = call.body.get("sdkStockFlowVariances");
        row.add("sdkStockFlowVariances", variances);
        JsonElement lines = row.get("sdkProductCKs");
        if (row.get("confirmed").getAsInt() == 1 && sync.getAsJsonObject().get("syncTypeNumber").getAsInt() == 12
                && lines != null && lines.isJsonArray()) {
            for (JsonElement e : lines.getAsJsonArray()) {
                long productUid = e.getAsJsonObject().getAsJsonObject("sdkProduct").get("uid").getAsLong();
                BigDecimal qty = e.getAsJsonObject().get("updateStock").getAsBigDecimal();
                for (JsonElement v : variances != null && variances.isJsonArray() ? variances.getAsJsonArray() : new JsonArray()) {
                    if (v.getAsJsonObject().has("actualQuantity") && v.getAsJsonObject().get("productUid").getAsLong() == productUid) {
                        qty = v.getAsJsonObject().get("actualQuantity").getAsBigDecimal();
                    }
                }
                JsonObject product = find(call, "product", "uid", productUid);
                if (product != null) {
                    BigDecimal stock = product.has("stock") ? product.get("stock").getAsBigDecimal() : BigDecimal.ZERO;
                    product.addProperty("stock", stock.add(qty));
                }
            }
        }
        return null;
    }

    /** {cashierUid, remarks, createdDateTime, items} → the damage/loss recorded; each product's stock falls by its quantity. */
    static Object discard(CloudServer.Call call) throws CloudServer.ApiError {
        JsonElement items = call.body.get("items");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            throw new CloudServer.ApiError(BAD_REQUEST, "items is required");
        }
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject product = find(call, "product", "uid", item.get("productUid").getAsLong());
            if (product != null && item.has("quantity")) {
                BigDecimal stock = product.has("stock") ? product.get("stock").getAsBigDecimal() : BigDecimal.ZERO;
                product.addProperty("stock", stock.subtract(item.get("quantity").getAsBigDecimal()));
            }
        }
        record(call, "discardRecords");
        return null;
    }

    /** {sdkStockTaking: {cashierUid, remark, operateType, sdkStockTakingItems}} → recorded; each counted product's stock becomes its new stock. */
    static Object stockTaking(CloudServer.Call call) throws CloudServer.ApiError {
        JsonElement taking = call.body.get("sdkStockTaking");
        if (taking == null || !taking.isJsonObject()) {
            throw new CloudServer.ApiError(BAD_REQUEST, "sdkStockTaking is required");
        }
        JsonElement items = taking.getAsJsonObject().get("sdkStockTakingItems");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            throw new CloudServer.ApiError(BAD_REQUEST, "sdkStockTakingItems is required");
        }
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject product = find(call, "product", "uid", item.get("productUid").getAsLong());
            JsonElement stock = item.has("newStock") ? item.get("newStock") : item.get("takingStock");
            if (product != null && stock != null && !stock.isJsonNull()) {
                product.add("stock", stock);
            }
        }
        record(call, "stockTakings");
        return null;
    }

    /** {produceItems} → the production recorded; each produced product's stock rises by its quantity. */
    static Object produce(CloudServer.Call call) throws CloudServer.ApiError {
        JsonElement items = call.body.get("produceItems");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            throw new CloudServer.ApiError(BAD_REQUEST, "produceItems is required");
        }
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            BigDecimal qty = item.get("quantity").getAsBigDecimal();
            if (qty.signum() <= 0) {
                throw new CloudServer.ApiError(BAD_REQUEST, "quantity must be above zero");
            }
            JsonObject config = find(call, "semiFinishedProduct", "uid", item.get("semiFinishedProductUid").getAsLong());
            if (config == null) {
                throw new CloudServer.ApiError(NOT_FOUND, "the product is not set up for production");
            }
            JsonObject product = find(call, "product", "uid", config.get("semiFinishedProductUid").getAsLong());
            if (product != null) {
                BigDecimal stock = product.has("stock") ? product.get("stock").getAsBigDecimal() : BigDecimal.ZERO;
                product.addProperty("stock", stock.add(qty));
            }
        }
        record(call, "produceRecords");
        return null;
    }

    /** {cashierUid, amount, datetime, remark, payMethodCode, typeUid} → the record kept. */
    static Object incomeExpense(CloudServer.Call call) throws CloudServer.ApiError {
        BigDecimal amount = new BigDecimal(call.require("amount"));
        if (amount.signum() == 0) {
            throw new CloudServer.ApiError(AMOUNT_NOT_POSITIVE, "the amount must not be zero");
        }
        call.require("typeUid");
        record(call, "incomeExpenseRecords");
        return null;
    }

    /**
     * {unPackUid, caseItemProductUid, atLeastNeedCaseItemProductStock, [createTime], [caseProductItemRuleUId]} →
     * enough whole cases unpacked that the item product has the stock asked for; the new stocks of the case
     * and the item product: [{productUid, stock}]. Without a rule uid (or with 0), the item product's one case rule is used.
     */
    static Object unpack(CloudServer.Call call) throws CloudServer.ApiError {
        long itemUid = Long.parseLong(call.require("caseItemProductUid"));
        String ruleText = call.str("caseProductItemRuleUId");
        JsonObject rule = ruleText == null || "0".equals(ruleText) ? find(call, "caseProductItem", "caseItemProductUid", itemUid)
                : find(call, "caseProductItem", "uid", Long.parseLong(ruleText));
        if (rule == null) {
            throw new CloudServer.ApiError(NOT_FOUND, "no case rule for product " + itemUid);
        }
        JsonObject item = find(call, "product", "uid", itemUid);
        JsonObject caseProduct = find(call, "product", "uid", rule.get("caseProductUid").getAsLong());
        if (item == null || caseProduct == null) {
            throw new CloudServer.ApiError(NOT_FOUND, "the case or its item product is unknown");
        }
        BigDecimal perCase = rule.get("caseItemProductQuantity").getAsBigDecimal();
        BigDecimal need = new BigDecimal(call.require("atLeastNeedCaseItemProductStock"));
        BigDecimal itemStock = item.has("stock") ? item.get("stock").getAsBigDecimal() : BigDecimal.ZERO;
        BigDecimal caseStock = caseProduct.has("stock") ? caseProduct.get("stock").getAsBigDecimal() : BigDecimal.ZERO;
        BigDecimal missing = need.subtract(itemStock);
        if (missing.signum() > 0) {
            BigDecimal cases = missing.divide(perCase, 0, BigDecimal.ROUND_UP);
            if (cases.compareTo(caseStock) > 0) {
                throw new CloudServer.ApiError(CASE_STOCK_SHORT, "not enough cases in stock");
            }
            caseStock = caseStock.subtract(cases);
            itemStock = itemStock.add(cases.multiply(perCase));
            caseProduct.addProperty("stock", caseStock);
            item.addProperty("stock", itemStock);
        }
        JsonArray answer = new JsonArray();
        answer.add(json("productUid", caseProduct.get("uid").getAsLong(), "stock", caseStock));
        answer.add(json("productUid", item.get("uid").getAsLong(), "stock", itemStock));
        return answer;
    }

    // ---- helpers

    private static Object owned(CloudServer.Call call, String table) {
        JsonArray answer = new JsonArray();
        for (JsonObject row : rows(call, table)) {
            answer.add(withoutAccount(row));
        }
        return answer;
    }

    /** Keeps the request's fields as one row of the table. */
    private static void record(CloudServer.Call call, String table) {
        JsonObject row = call.body.deepCopy();
        row.addProperty("uid", newUid());
        row.addProperty("receivedAt", now());
        call.server.table(table).add(row);
    }

    /** The table's rows that belong to the caller's shop; rows without an account belong to every shop. */
    private static List<JsonObject> rows(CloudServer.Call call, String table) {
        String account = call.str("account");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : call.server.table(table)) {
            JsonObject row = e.getAsJsonObject();
            String owner = str(row, "account");
            if (owner == null || account == null || owner.equals(account)) {
                list.add(row);
            }
        }
        return list;
    }

    private static JsonObject find(CloudServer.Call call, String table, String key, long value) {
        for (JsonObject row : rows(call, table)) {
            JsonElement v = row.get(key);
            if (v != null && !v.isJsonNull() && v.getAsLong() == value) {
                return row;
            }
        }
        return null;
    }

    private static String companyOf(CloudServer.Call call) {
        String account = call.str("account");
        for (JsonElement e : call.server.table("shopAccounts")) {
            if (account != null && account.equals(str(e.getAsJsonObject(), "account"))) {
                return str(e.getAsJsonObject(), "company");
            }
        }
        return account;
    }

    private static JsonObject withoutAccount(JsonObject row) {
        JsonObject copy = row.deepCopy();
        copy.remove("account");
        return copy;
    }

    private static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else {
                o.addProperty((String) pairs[i], v == null ? null : String.valueOf(v));
            }
        }
        return o;
    }

    private static Set<Long> longSet(JsonElement e) {
        Set<Long> set = new HashSet<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                set.add(x.getAsLong());
            }
        }
        return set;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long parseLong(String text, long fallback) {
        try {
            return text == null || text.isEmpty() ? fallback : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static synchronized long newUid() {
        return nextUid++;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
