package cn.valririo.www.android_phone_pos.activity.newCheck;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.valririo.www.android_phone_pos.activity.product.ProductSteps;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.AppDriver;
import cn.valririo.www.host.CloudServer;
import cn.valririo.www.host.HostRule;

/**
 * Stock-taking plans and counts of the demo shop put on the stand-in server before a test signs in,
 * and the way the menu's stock-taking plans entry opens the area.
 */
public final class StockTakingData {
    public static final long BOSS = 1001001L;
    public static final long CLERK = 1001002L;

    private StockTakingData() {
    }

    /** A running (status 1) or finished (20) plan; type 1 store, 2 group plan, 3 group. */
    public static JsonObject plan(CloudServer server, long uid, Long parentUid, int type, int status, long creator, long... scopeCategories) {
        JsonObject plan = new JsonObject();
        plan.addProperty("account", "demo");
        plan.addProperty("uid", uid);
        if (parentUid != null) {
            plan.addProperty("parentPlanUid", parentUid);
        }
        plan.addProperty("planName", "Plan " + uid);
        plan.addProperty("planType", type);
        plan.addProperty("status", status);
        plan.addProperty("createCashierUid", creator);
        for (String time : new String[]{"createTime", "startTime", "endTime"}) {
            plan.addProperty(time, "2024-03-01 09:00:00");
        }
        JsonArray scopes = new JsonArray();
        for (long category : scopeCategories) {
            JsonObject scope = new JsonObject();
            scope.addProperty("stockTakingPlanUid", uid);
            scope.addProperty("entityType", 1);
            scope.addProperty("entityKey", category);
            scopes.add(scope);
        }
        plan.add("scopes", scopes);
        plan.add("participants", new JsonArray());
        server.table("stockTakingPlans").add(plan);
        return plan;
    }

    /** A participant record (uid) of the cashier; status 1 counting, 15 committed. */
    public static void participant(JsonObject plan, long uid, long cashierUid, int status) {
        JsonObject participant = new JsonObject();
        participant.addProperty("uid", uid);
        participant.addProperty("stockTakingPlanUid", plan.get("uid").getAsLong());
        participant.addProperty("participantUid", cashierUid);
        participant.addProperty("participantType", 1);
        participant.addProperty("status", status);
        participant.addProperty("joinTime", "2024-03-01 09:00:00");
        participant.addProperty("lastUpdateTime", "2024-03-01 10:00:00");
        plan.getAsJsonArray("participants").add(participant);
    }

    /** A committed count of a participant record; batches as batch number and quantity pairs. */
    public static JsonObject count(CloudServer server, long planUid, long participantUid, long productUid, int qty, Object... batches) {
        JsonArray rows = server.table("stockTakingItems");
        JsonObject item = new JsonObject();
        item.addProperty("id", rows.size() + 1);
        item.addProperty("stockTakingPlanUid", planUid);
        item.addProperty("participantUid", participantUid);
        item.addProperty("productUid", productUid);
        item.addProperty("takingStock", qty);
        item.addProperty("baseUnitStock", qty);
        JsonArray batchItems = new JsonArray();
        for (int i = 0; i < batches.length; i += 2) {
            JsonObject batch = new JsonObject();
            batch.addProperty("productUid", productUid);
            batch.addProperty("productBatchNo", (String) batches[i]);
            batch.addProperty("takingStock", (Integer) batches[i + 1]);
            batch.addProperty("baseUnitStock", (Integer) batches[i + 1]);
            batchItems.add(batch);
        }
        item.add("batchStockTakingItems", batchItems);
        rows.add(item);
        return item;
    }

    public static JsonObject findPlan(CloudServer server, long uid) {
        for (JsonElement e : server.table("stockTakingPlans")) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The number of the demo shop's products on the server. */
    public static int productCount(CloudServer server) {
        int n = 0;
        for (JsonElement e : server.table("product")) {
            if ("demo".equals(e.getAsJsonObject().get("account").getAsString())) {
                n++;
            }
        }
        return n;
    }

    /** The server's stock of a demo product. */
    public static String stock(CloudServer server, long productUid) {
        for (JsonElement e : server.table("product")) {
            JsonObject product = e.getAsJsonObject();
            if (product.get("uid").getAsLong() == productUid && "demo".equals(product.get("account").getAsString())) {
                return product.get("stock").getAsBigDecimal().stripTrailingZeros().toPlainString();
            }
        }
        return null;
    }

    /** Opens the stock-taking plans from the selling screen's menu. */
    public static void open(HostRule host) {
        ProductSteps.menu(host, R.string.menu_stock_taking_plans);
        host.app.waitFor(1500);
    }

    /** Lets time pass until the text is shown (or the time is up). */
    public static void waitForText(AppDriver app, String text, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end && !app.texts().contains(text)) {
            app.waitFor(100);
        }
    }

    /** Types a quantity on the count keypad and confirms it. */
    public static void enterQty(AppDriver app, String qty) {
        for (char c : qty.toCharArray()) {
            app.tap("num_" + c);
        }
        app.tap("ok_btn");
    }
}
