/*
 * Stand-in cloud paths of the stock-taking area: the stock and product pages read before counting,
 * stock-taking plans (store, group and lack-check plans with their participants and scopes), the
 * counts each participant commits, rechecks (adjustments), summaries, category statistics, and
 * finishing a plan, which writes the counted stock back to the products.
 * Tables: stockTakingPlans (a plan's participants and scopes are kept inside it; children point at
 * their parent by parentPlanUid; "id" is the server's own int id of a plan), stockTakingItems,
 * stockTakingAdjusts, product (shared with the start area), category. First data: stubs/data/stocktaking.json.
 * Plan status: 1 running, 20 finished. Participant status: 1 counting, 15 committed, -1 left.
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.valririo.www.host.CloudServer;

public class StockTakingRoutes implements CloudServer.Routes {
    /** The parent plan is no longer running (or was deleted). */
    static final int PLAN_GONE = 6012;
    /** The plan to join does not exist or is finished. */
    static final int PLAN_NOT_JOINABLE = 6013;
    /** The shop already has a running plan; the app then loads that one. */
    static final int UNCOMPLETED_PLAN_EXISTS = 6014;
    /** Counts sent to a finished plan. */
    static final int PLAN_FINISHED = 6015;
    /** Another running group of the same plan covers one of the categories. */
    static final int CATEGORY_TAKEN = 6016;
    /** Only the plan's creator may delete it. */
    static final int NOT_CREATOR = 6017;
    static final int BAD_REQUEST = 400;

    private static final String PLANS = "stockTakingPlans";
    private static final String ITEMS = "stockTakingItems";
    private static final String ADJUSTS = "stockTakingAdjusts";

    @Override
    public void register(CloudServer server) {
        server.on("auth/pad/products/get/stock", StockTakingRoutes::stockPage);
        server.on("pos/v1/product/queryByUids", StockTakingRoutes::productsByUids);
        server.onFlat("pos/v1/product/queryStockByProductUids", call -> { JsonObject o = new JsonObject(); JsonElement rows = (JsonElement) stocksByUids(call); o.add("result", rows); o.add("data", rows); return o; });
        String p = "pos/v1/stockTaking/";
        server.on(p + "queryUnCompletePlan", StockTakingRoutes::uncompletedPlans);
        server.on(p + "createPlan", StockTakingRoutes::createPlan);
        server.on(p + "cashierJoinPlan", StockTakingRoutes::joinPlan);
        server.on(p + "participantExitPlan", StockTakingRoutes::exitPlan);
        server.on(p + "delPlan", StockTakingRoutes::deletePlan);
        server.on(p + "commitStockTakingData", call -> commit(call, ITEMS));
        server.on(p + "adjustStockTakingData", call -> commit(call, ADJUSTS));
        server.on(p + "delExistsStockTakingData", StockTakingRoutes::deleteCounts);
        server.on(p + "updateParticipantToCommitStatus", StockTakingRoutes::markCommitted);
        server.on(p + "queryStockTakingData", StockTakingRoutes::participantCounts);
        server.on(p + "queryAdjustTakingDataAsTakingItems", call -> adjustItems(call, false));
        server.on(p + "querySupplementTakingDataAsTakingItems", call -> adjustItems(call, true));
        server.on(p + "summaryTakingDataAsTakingItems", StockTakingRoutes::summary);
        server.on(p + "queryStockTakingStatisticsByCategory", StockTakingRoutes::categoryStatistics);
        server.on(p + "queryProductAddAfterPlanCreate", StockTakingRoutes::productsAddedAfter);
        server.on(p + "completeStockTakingPlan", StockTakingRoutes::completePlan);
    }

    // ---------------------------------------------------------------- stock and products

    /** {account, limitStartId, limitSize} → the shop's product stocks with id above limitStartId (id: the product's place in the shop's list, from 1). */
    static Object stockPage(CloudServer.Call call) throws CloudServer.ApiError {
        long startId = parseLong(call.str("limitStartId"), 0);
        int size = (int) parseLong(call.str("limitSize"), 1000);
        JsonArray page = new JsonArray();
        int id = 0;
        for (JsonObject product : products(call)) {
            id++;
            if (id > startId && page.size() < size) {
                page.add(stockRow(id, product));
            }
        }
        return page;
    }

    /** {uidList} → the shop's products with those uids. */
    static Object productsByUids(CloudServer.Call call) throws CloudServer.ApiError {
        Set<Long> uids = longSet(call.body.get("uidList"));
        JsonArray found = new JsonArray();
        for (JsonObject product : products(call)) {
            if (uids.contains(product.get("uid").getAsLong())) {
                found.add(withoutAccount(product));
            }
        }
        return found;
    }

    /** {productUids} → {id, productUid, stock} of those products. */
    static Object stocksByUids(CloudServer.Call call) throws CloudServer.ApiError {
        Set<Long> uids = longSet(call.body.get("productUids"));
        JsonArray found = new JsonArray();
        int id = 0;
        for (JsonObject product : products(call)) {
            id++;
            if (uids.contains(product.get("uid").getAsLong())) {
                found.add(stockRow(id, product));
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- plans

    /** {account} → the shop's running top-level plans, each with its children, participants and scopes. */
    static Object uncompletedPlans(CloudServer.Call call) {
        JsonArray answer = new JsonArray();
        for (JsonObject plan : plans(call)) {
            if (!plan.has("parentPlanUid") && status(plan) == 1) {
                answer.add(planView(call, plan));
            }
        }
        return answer;
    }

    /**
     * {plan, enableMaxUnCompletePlan} → the plan stored, running, with its creator as its first
     * participant. A top-level plan is refused while the shop has another running one; a group needs
     * its parent running and categories no other running group covers.
     */
    static Object createPlan(CloudServer.Call call) throws CloudServer.ApiError {
        if (!call.body.has("plan") || !call.body.get("plan").isJsonObject()) {
            throw new CloudServer.ApiError(BAD_REQUEST, "plan is required");
        }
        JsonObject plan = call.body.getAsJsonObject("plan").deepCopy();
        String account = call.str("account");
        if (!plan.has("parentPlanUid") || plan.get("parentPlanUid").isJsonNull()) {
            plan.remove("parentPlanUid");
            for (JsonObject other : plans(call)) {
                if (!other.has("parentPlanUid") && status(other) == 1) {
                    throw new CloudServer.ApiError(UNCOMPLETED_PLAN_EXISTS, "The shop already has a stock-taking plan in progress");
                }
            }
        } else {
            JsonObject parent = findPlan(call, plan.get("parentPlanUid").getAsLong());
            if (parent == null || status(parent) != 1) {
                throw new CloudServer.ApiError(PLAN_GONE, "The stock-taking plan has ended");
            }
            if (intOf(plan, "planType") == 3) {
                Set<Long> wanted = scopeKeys(plan);
                for (JsonObject sibling : children(call, parent)) {
                    if (status(sibling) == 1 || status(sibling) == 20) {
                        for (Long key : scopeKeys(sibling)) {
                            if (wanted.contains(key)) {
                                throw new CloudServer.ApiError(CATEGORY_TAKEN, "Another group already counts one of these categories");
                            }
                        }
                    }
                }
            }
        }
        if (findPlan(call, plan.get("uid").getAsLong()) != null) {
            throw new CloudServer.ApiError(BAD_REQUEST, "The plan exists already");
        }
        String now = now();
        plan.addProperty("account", account);
        plan.addProperty("status", 1);
        // The app matches a plan it created by its own createTime, so the sent times are kept.
        if (!plan.has("createTime")) {
            plan.addProperty("createTime", now);
        }
        if (!plan.has("startTime")) {
            plan.addProperty("startTime", now);
        }
        if (!plan.has("scopes")) {
            plan.add("scopes", new JsonArray());
        }
        JsonArray participants = new JsonArray();
        participants.add(newParticipant(call, plan, plan.get("createCashierUid").getAsLong()));
        plan.add("participants", participants);
        call.server.table(PLANS).add(plan);
        return JsonNull.INSTANCE;
    }

    /** {stockTakingPlanUid, cashierUid} → the cashier's participant record (a new one, or the one they had). */
    static Object joinPlan(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject plan = findPlan(call, parseLong(call.require("stockTakingPlanUid"), 0));
        if (plan == null || status(plan) != 1) {
            throw new CloudServer.ApiError(PLAN_NOT_JOINABLE, "The stock-taking plan does not exist or has ended");
        }
        long cashierUid = parseLong(call.require("cashierUid"), 0);
        for (JsonElement e : plan.getAsJsonArray("participants")) {
            JsonObject participant = e.getAsJsonObject();
            if (participant.get("participantUid").getAsLong() == cashierUid) {
                if (intOf(participant, "status") == -1) {
                    participant.addProperty("status", 1);
                    participant.addProperty("lastUpdateTime", now());
                }
                return participant;
            }
        }
        JsonObject participant = newParticipant(call, plan, cashierUid);
        plan.getAsJsonArray("participants").add(participant);
        return participant;
    }

    /** {stockTakingPlanUid, participantUid (the participant record's uid)} → the participant leaves; their counts go. The creator cannot leave. */
    static Object exitPlan(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject plan = requirePlan(call);
        JsonObject participant = requireParticipant(plan, parseLong(call.require("participantUid"), 0));
        if (participant.get("participantUid").getAsLong() == plan.get("createCashierUid").getAsLong()) {
            throw new CloudServer.ApiError(BAD_REQUEST, "The creator of a plan cannot leave it");
        }
        participant.addProperty("status", -1);
        participant.addProperty("lastUpdateTime", now());
        removeRows(call, ITEMS, plan.get("uid").getAsLong(), participant.get("uid").getAsLong());
        return new JsonArray();
    }

    /** {planUid, currentCashierUid} → the plan, its children and all their counts deleted; only its creator may. */
    static Object deletePlan(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject plan = findPlan(call, parseLong(call.require("planUid"), 0));
        if (plan == null) {
            throw new CloudServer.ApiError(PLAN_GONE, "The stock-taking plan has ended");
        }
        if (plan.get("createCashierUid").getAsLong() != parseLong(call.require("currentCashierUid"), 0)) {
            throw new CloudServer.ApiError(NOT_CREATOR, "Only the creator of the plan can delete it");
        }
        List<Long> uids = new ArrayList<>();
        collectTree(call, plan, uids);
        for (String table : new String[]{PLANS, ITEMS, ADJUSTS}) {
            JsonArray rows = call.server.table(table);
            for (int i = rows.size() - 1; i >= 0; i--) {
                JsonObject row = rows.get(i).getAsJsonObject();
                long uid = table.equals(PLANS) ? row.get("uid").getAsLong() : row.get("stockTakingPlanUid").getAsLong();
                if (uids.contains(uid)) {
                    rows.remove(i);
                }
            }
        }
        return new JsonArray();
    }

    // ---------------------------------------------------------------- counts

    /**
     * {stockTakingPlanUid, participantUid, stockItems, multipleSubmissions} → each product's count
     * stored (a later count of the same product replaces it). The last page (multipleSubmissions 0)
     * marks the participant committed; a group whose participants have all committed is finished.
     */
    static Object commit(CloudServer.Call call, String table) throws CloudServer.ApiError {
        JsonObject plan = requirePlan(call);
        if (status(plan) != 1) {
            throw new CloudServer.ApiError(PLAN_FINISHED, "The stock-taking plan has ended");
        }
        long participantUid = parseLong(call.require("participantUid"), 0);
        JsonObject participant = requireParticipant(plan, participantUid);
        JsonArray rows = call.server.table(table);
        String now = now();
        JsonElement items = call.body.get("stockItems");
        if (items != null && items.isJsonArray()) {
            for (JsonElement e : items.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                long productUid = item.get("productUid").getAsLong();
                for (int i = rows.size() - 1; i >= 0; i--) {
                    JsonObject row = rows.get(i).getAsJsonObject();
                    if (row.get("stockTakingPlanUid").getAsLong() == plan.get("uid").getAsLong()
                            && row.get("participantUid").getAsLong() == participantUid
                            && row.get("productUid").getAsLong() == productUid) {
                        rows.remove(i);
                    }
                }
                item.addProperty("id", nextId(rows));
                item.addProperty("stockTakingPlanUid", plan.get("uid").getAsLong());
                item.addProperty("participantUid", participantUid);
                item.addProperty("submitTime", now);
                if (!item.has("baseUnitStock")) {
                    item.add("baseUnitStock", item.get("takingStock"));
                }
                rows.add(item);
            }
        }
        participant.addProperty("lastUpdateTime", now);
        if (parseLong(call.str("multipleSubmissions"), 0) == 0) {
            markCommitted(plan, participant, now);
        }
        return JsonNull.INSTANCE;
    }

    /** {stockTakingPlanUid, participantUid} → the participant's earlier counts of the plan removed. */
    static Object deleteCounts(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject plan = requirePlan(call);
        long participantUid = parseLong(call.require("participantUid"), 0);
        requireParticipant(plan, participantUid);
        removeRows(call, ITEMS, plan.get("uid").getAsLong(), participantUid);
        return new JsonArray();
    }

    /** {stockTakingPlanUid, participantUid} → the participant marked committed. */
    static Object markCommitted(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject plan = requirePlan(call);
        JsonObject participant = requireParticipant(plan, parseLong(call.require("participantUid"), 0));
        markCommitted(plan, participant, now());
        return new JsonArray();
    }

    /** {stockTakingPlanUid, participantUid, excludeMinId, pageSize} → the participant's counts with id above excludeMinId. */
    static Object participantCounts(CloudServer.Call call) throws CloudServer.ApiError {
        long planUid = parseLong(call.require("stockTakingPlanUid"), 0);
        long participantUid = parseLong(call.require("participantUid"), 0);
        long minId = parseLong(call.str("excludeMinId"), 0);
        int size = (int) parseLong(call.str("pageSize"), 500);
        JsonArray page = new JsonArray();
        for (JsonElement e : call.server.table(ITEMS)) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("stockTakingPlanUid").getAsLong() == planUid && row.get("participantUid").getAsLong() == participantUid
                    && row.get("id").getAsLong() > minId && page.size() < size) {
                page.add(row);
            }
        }
        return page;
    }

    /**
     * {stockTakingPlanUid, participantUid, startOffset, pageSize} → the recheck of the plan as
     * summary rows: each adjusted product with its stock now (oldStock), the recount (newStock) and
     * its summed count before (baseUnitStockSummary). adjustType 2 for a product the summary had, 1
     * for one it lacked. The supplement query gives only the latter.
     */
    static Object adjustItems(CloudServer.Call call, boolean supplementOnly) throws CloudServer.ApiError {
        JsonObject plan = requirePlan(call);
        Map<Long, BigDecimal> counted = countedTotals(call, plan);
        int offset = (int) parseLong(call.str("startOffset"), 0);
        int size = (int) parseLong(call.str("pageSize"), 500);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : call.server.table(ADJUSTS)) {
            JsonObject adjust = e.getAsJsonObject();
            if (adjust.get("stockTakingPlanUid").getAsLong() != plan.get("uid").getAsLong()) {
                continue;
            }
            long productUid = adjust.get("productUid").getAsLong();
            int adjustType = counted.containsKey(productUid) ? 2 : 1;
            if (supplementOnly && adjustType != 1) {
                continue;
            }
            JsonObject row = summaryRow(call, plan, productUid, decimal(adjust, "baseUnitStock"));
            row.add("takingStock", adjust.get("takingStock"));
            row.add("takingStockUnitUid", adjust.get("takingStockUnitUid"));
            row.addProperty("adjustType", adjustType);
            row.addProperty("baseUnitStockSummary", counted.containsKey(productUid) ? counted.get(productUid) : BigDecimal.ZERO);
            rows.add(row);
        }
        return page(rows, offset, size);
    }

    /**
     * {stockTakingPlanUid, startOffset, pageSize, categoryUidList} → one row a counted product of the
     * plan and all its children: the stock now (oldStock) and the summed count (newStock).
     */
    static Object summary(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject plan = requirePlan(call);
        Set<Long> categories = call.body.has("categoryUidList") ? longSet(call.body.get("categoryUidList")) : null;
        int offset = (int) parseLong(call.str("startOffset"), 0);
        int size = (int) parseLong(call.str("pageSize"), 500);
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<Long, BigDecimal> e : countedTotals(call, plan).entrySet()) {
            JsonObject product = findProduct(call, e.getKey());
            if (categories != null && !categories.isEmpty() && (product == null || !categories.contains(product.get("categoryUid").getAsLong()))) {
                continue;
            }
            rows.add(summaryRow(call, plan, e.getKey(), e.getValue()));
        }
        return page(rows, offset, size);
    }

    /**
     * {stockTakingPlanUid} → for each top category of the plan's range (a store plan: every one):
     * its products and how many of them the plan counted, also per sub-category.
     */
    static Object categoryStatistics(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject plan = requirePlan(call);
        Set<Long> counted = countedTotals(call, plan).keySet();
        Set<Long> range = rangeCategories(call, plan);
        String account = call.str("account");
        JsonArray answer = new JsonArray();
        for (JsonElement e : call.server.table("category")) {
            JsonObject category = e.getAsJsonObject();
            if (!ownedBy(category, account) || parseLong(str(category, "parentUid"), 0) != 0
                    || (range != null && !range.contains(category.get("uid").getAsLong()))) {
                continue;
            }
            long uid = category.get("uid").getAsLong();
            JsonArray childUids = new JsonArray();
            JsonArray details = new JsonArray();
            long total = 0;
            long done = 0;
            List<Long> own = new ArrayList<>();
            own.add(uid);
            for (JsonElement c : call.server.table("category")) {
                JsonObject child = c.getAsJsonObject();
                if (ownedBy(child, account) && parseLong(str(child, "parentUid"), 0) == uid) {
                    long childUid = child.get("uid").getAsLong();
                    childUids.add(childUid);
                    long[] childCounts = countCategory(call, childUid, counted);
                    JsonObject detail = new JsonObject();
                    detail.addProperty("categoryUid", childUid);
                    detail.addProperty("totalProductNumber", childCounts[0]);
                    detail.addProperty("alreadyStockTakingProductNumber", childCounts[1]);
                    details.add(detail);
                    total += childCounts[0];
                    done += childCounts[1];
                }
            }
            long[] ownCounts = countCategory(call, uid, counted);
            JsonObject row = new JsonObject();
            row.addProperty("categoryUid", uid);
            row.addProperty("totalProductNumber", total + ownCounts[0]);
            row.addProperty("alreadyStockTakingProductNumber", done + ownCounts[1]);
            row.add("childrenCategoryUids", childUids);
            row.add("statisticsDetailList", details);
            answer.add(row);
        }
        return answer;
    }

    /** {stockTakingPlanUid, startOffset, pageSize} → the shop's products created after the plan. */
    static Object productsAddedAfter(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject plan = requirePlan(call);
        String created = str(plan, "createTime");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject product : products(call)) {
            String productCreated = str(product, "createdDatetime");
            if (created != null && productCreated != null && productCreated.compareTo(created) > 0) {
                rows.add(withoutAccount(product));
            }
        }
        return page(rows, (int) parseLong(call.str("startOffset"), 0), (int) parseLong(call.str("pageSize"), 500));
    }

    /**
     * {cashierUid, stockTakingPlanUid, completeType} → the plan finished. Finishing a top-level plan
     * writes each counted product's total (a recount replaces it) to the product's stock; with
     * completeType 2 the products of the plan's range that nobody counted go to zero.
     */
    static Object completePlan(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject plan = requirePlan(call);
        if (status(plan) != 1) {
            throw new CloudServer.ApiError(PLAN_FINISHED, "The stock-taking plan has ended");
        }
        String now = now();
        if (!plan.has("parentPlanUid")) {
            Map<Long, BigDecimal> totals = countedTotals(call, plan);
            for (JsonElement e : call.server.table(ADJUSTS)) {
                JsonObject adjust = e.getAsJsonObject();
                if (adjust.get("stockTakingPlanUid").getAsLong() == plan.get("uid").getAsLong()) {
                    totals.put(adjust.get("productUid").getAsLong(), decimal(adjust, "baseUnitStock"));
                }
            }
            Set<Long> range = rangeCategories(call, plan);
            for (JsonObject product : products(call)) {
                long uid = product.get("uid").getAsLong();
                if (totals.containsKey(uid)) {
                    product.addProperty("stock", totals.get(uid));
                    product.addProperty("updatedDatetime", now);
                } else if (parseLong(call.str("completeType"), 1) == 2
                        && (range == null || range.contains(parseLong(str(product, "categoryUid"), 0)))) {
                    product.addProperty("stock", BigDecimal.ZERO);
                    product.addProperty("updatedDatetime", now);
                }
            }
            for (JsonObject child : children(call, plan)) {
                if (status(child) == 1) {
                    child.addProperty("status", 20);
                    child.addProperty("endTime", now);
                }
            }
        }
        plan.addProperty("status", 20);
        plan.addProperty("endTime", now);
        return JsonNull.INSTANCE;
    }

    // ---------------------------------------------------------------- helpers

    private static void markCommitted(JsonObject plan, JsonObject participant, String now) {
        participant.addProperty("status", 15);
        participant.addProperty("lastUpdateTime", now);
        if (intOf(plan, "planType") == 3) {
            for (JsonElement e : plan.getAsJsonArray("participants")) {
                int status = intOf(e.getAsJsonObject(), "status");
                if (status != 15 && status != -1 && status != 0) {
                    return;
                }
            }
            plan.addProperty("status", 20);
            plan.addProperty("endTime", now);
        }
    }

    /** The plan as the app reads it: without the shop name, with adjustDataCount and its children. */
    private static JsonObject planView(CloudServer.Call call, JsonObject plan) {
        JsonObject view = plan.deepCopy();
        view.remove("account");
        long adjusts = 0;
        for (JsonElement e : call.server.table(ADJUSTS)) {
            if (e.getAsJsonObject().get("stockTakingPlanUid").getAsLong() == plan.get("uid").getAsLong()) {
                adjusts++;
            }
        }
        view.addProperty("adjustDataCount", adjusts);
        JsonArray childViews = new JsonArray();
        for (JsonObject child : children(call, plan)) {
            childViews.add(planView(call, child));
        }
        view.add("childrenPlans", childViews);
        return view;
    }

    private static JsonObject newParticipant(CloudServer.Call call, JsonObject plan, long cashierUid) {
        long uid = 0;
        for (JsonObject other : plans(call)) {
            if (other.has("participants")) {
                for (JsonElement e : other.getAsJsonArray("participants")) {
                    uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsLong());
                }
            }
        }
        JsonObject participant = new JsonObject();
        participant.addProperty("uid", Math.max(uid + 1, 5001));
        participant.addProperty("stockTakingPlanUid", plan.get("uid").getAsLong());
        participant.addProperty("participantUid", cashierUid);
        participant.addProperty("participantType", 1);
        participant.addProperty("status", 1);
        participant.addProperty("joinTime", now());
        participant.addProperty("lastUpdateTime", now());
        return participant;
    }

    /** Summed counts (base unit) by product over the plan and all plans below it. */
    private static Map<Long, BigDecimal> countedTotals(CloudServer.Call call, JsonObject plan) {
        List<Long> uids = new ArrayList<>();
        collectTree(call, plan, uids);
        Map<Long, BigDecimal> totals = new LinkedHashMap<>();
        for (JsonElement e : call.server.table(ITEMS)) {
            JsonObject row = e.getAsJsonObject();
            if (uids.contains(row.get("stockTakingPlanUid").getAsLong())) {
                long productUid = row.get("productUid").getAsLong();
                BigDecimal sum = totals.containsKey(productUid) ? totals.get(productUid) : BigDecimal.ZERO;
                totals.put(productUid, sum.add(decimal(row, "baseUnitStock")));
            }
        }
        return totals;
    }

    private static JsonObject summaryRow(CloudServer.Call call, JsonObject plan, long productUid, BigDecimal newStock) {
        JsonObject product = findProduct(call, productUid);
        JsonObject row = new JsonObject();
        row.addProperty("stockTakingId", planId(call, plan));
        row.addProperty("productUid", productUid);
        row.add("oldStock", product == null ? JsonNull.INSTANCE : product.get("stock"));
        row.addProperty("newStock", newStock);
        row.addProperty("takingStock", newStock);
        if (product != null) {
            row.add("buyPrice", product.get("buyPrice"));
            row.add("sellPrice", product.get("sellPrice"));
            BigDecimal stock = decimal(product, "stock");
            BigDecimal price = decimal(product, "buyPrice");
            row.addProperty("losePrice", stock.subtract(newStock).multiply(price));
        }
        return row;
    }

    /**
     * The server's own (int) id of a plan, which summary rows carry as stockTakingId; the app's plan uids are
     * 19-digit numbers. A plan gets the next free id when first asked.
     */
    private static int planId(CloudServer.Call call, JsonObject plan) {
        if (!plan.has("id")) {
            int max = 0;
            for (JsonElement e : call.server.table(PLANS)) {
                JsonElement id = e.getAsJsonObject().get("id");
                max = Math.max(max, id == null ? 0 : id.getAsInt());
            }
            plan.addProperty("id", max + 1);
        }
        return plan.get("id").getAsInt();
    }

    /** Categories of the plan's range (a store plan: every category, given as null). */
    private static Set<Long> rangeCategories(CloudServer.Call call, JsonObject plan) {
        Set<Long> keys = new HashSet<>(scopeKeys(plan));
        for (JsonObject child : children(call, plan)) {
            keys.addAll(scopeKeys(child));
        }
        if (keys.isEmpty()) {
            return null;
        }
        for (JsonElement e : call.server.table("category")) {
            JsonObject category = e.getAsJsonObject();
            if (keys.contains(parseLong(str(category, "parentUid"), 0))) {
                keys.add(category.get("uid").getAsLong());
            }
        }
        return keys;
    }

    private static long[] countCategory(CloudServer.Call call, long categoryUid, Set<Long> counted) {
        long total = 0;
        long done = 0;
        for (JsonObject product : products(call)) {
            if (parseLong(str(product, "categoryUid"), 0) == categoryUid) {
                total++;
                if (counted.contains(product.get("uid").getAsLong())) {
                    done++;
                }
            }
        }
        return new long[]{total, done};
    }

    private static void collectTree(CloudServer.Call call, JsonObject plan, List<Long> into) {
        into.add(plan.get("uid").getAsLong());
        for (JsonObject child : children(call, plan)) {
            collectTree(call, child, into);
        }
    }

    private static List<JsonObject> children(CloudServer.Call call, JsonObject plan) {
        List<JsonObject> list = new ArrayList<>();
        long uid = plan.get("uid").getAsLong();
        for (JsonObject other : plans(call)) {
            if (other.has("parentPlanUid") && other.get("parentPlanUid").getAsLong() == uid) {
                list.add(other);
            }
        }
        return list;
    }

    private static List<JsonObject> plans(CloudServer.Call call) {
        List<JsonObject> list = new ArrayList<>();
        String account = call.str("account");
        for (JsonElement e : call.server.table(PLANS)) {
            if (ownedBy(e.getAsJsonObject(), account)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject findPlan(CloudServer.Call call, long uid) {
        for (JsonObject plan : plans(call)) {
            if (plan.get("uid").getAsLong() == uid) {
                return plan;
            }
        }
        return null;
    }

    private static JsonObject requirePlan(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject plan = findPlan(call, parseLong(call.require("stockTakingPlanUid"), 0));
        if (plan == null) {
            throw new CloudServer.ApiError(PLAN_GONE, "The stock-taking plan has ended");
        }
        return plan;
    }

    private static JsonObject requireParticipant(JsonObject plan, long participantUid) throws CloudServer.ApiError {
        for (JsonElement e : plan.getAsJsonArray("participants")) {
            if (e.getAsJsonObject().get("uid").getAsLong() == participantUid) {
                return e.getAsJsonObject();
            }
        }
        throw new CloudServer.ApiError(PLAN_NOT_JOINABLE, "Not a participant of this stock-taking plan");
    }

    private static void removeRows(CloudServer.Call call, String table, long planUid, long participantUid) {
        JsonArray rows = call.server.table(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (row.get("stockTakingPlanUid").getAsLong() == planUid && row.get("participantUid").getAsLong() == participantUid) {
                rows.remove(i);
            }
        }
    }

    private static List<JsonObject> products(CloudServer.Call call) {
        List<JsonObject> list = new ArrayList<>();
        String account = call.str("account");
        for (JsonElement e : call.server.table("product")) {
            if (ownedBy(e.getAsJsonObject(), account)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject findProduct(CloudServer.Call call, long uid) {
        for (JsonObject product : products(call)) {
            if (product.get("uid").getAsLong() == uid) {
                return product;
            }
        }
        return null;
    }

    private static JsonObject stockRow(int id, JsonObject product) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("productUid", product.get("uid").getAsLong());
        row.add("stock", product.has("stock") ? product.get("stock") : JsonNull.INSTANCE);
        return row;
    }

    private static JsonObject withoutAccount(JsonObject row) {
        JsonObject copy = row.deepCopy();
        copy.remove("account");
        return copy;
    }

    /** Rows without an account belong to every shop. */
    private static boolean ownedBy(JsonObject row, String account) {
        String owner = str(row, "account");
        return owner == null || owner.equals(account);
    }

    private static Set<Long> scopeKeys(JsonObject plan) {
        Set<Long> keys = new HashSet<>();
        if (plan.has("scopes") && plan.get("scopes").isJsonArray()) {
            for (JsonElement e : plan.getAsJsonArray("scopes")) {
                keys.add(e.getAsJsonObject().get("entityKey").getAsLong());
            }
        }
        return keys;
    }

    private static JsonArray page(List<JsonObject> rows, int offset, int size) {
        JsonArray page = new JsonArray();
        for (int i = offset; i < rows.size() && page.size() < size; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private static long nextId(JsonArray rows) {
        long max = 0;
        for (JsonElement e : rows) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }

    private static Set<Long> longSet(JsonElement array) {
        Set<Long> set = new HashSet<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                set.add(e.getAsLong());
            }
        }
        return set;
    }

    private static int status(JsonObject plan) {
        return intOf(plan, "status");
    }

    private static int intOf(JsonObject o, String name) {
        return (int) parseLong(str(o, name), 0);
    }

    private static BigDecimal decimal(JsonObject o, String name) {
        String v = str(o, name);
        return v == null || v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long parseLong(String text, long fallback) {
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        try {
            return new BigDecimal(text).longValue();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The app's date form (JsonUtil): yyyy-MM-dd HH:mm:ss. */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
