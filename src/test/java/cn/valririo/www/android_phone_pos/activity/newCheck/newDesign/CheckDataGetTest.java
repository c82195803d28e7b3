package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingData;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.host.HostRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Opening stock-taking pages the shop's stock and the products the device lacks into the local
 * tables, then routes by the shop's unfinished plan.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckDataGetTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void loadsStockAndProductsThenRoutesByTheUnfinishedPlan() {
        // As on a device that has not read the stock yet.
        StockTakingRequest.lastSyncId = 0;
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.waitForScreen(MainActivity.class, 5000);
        // Changed on the server after the sign-in's sync: a stock, and a product the device lacks.
        for (com.google.gson.JsonElement e : host.server.table("product")) {
            if (e.getAsJsonObject().get("uid").getAsLong() == 10001) {
                e.getAsJsonObject().addProperty("stock", 77);
            }
        }
        JsonObject added = new JsonObject();
        added.addProperty("account", "demo");
        added.addProperty("uid", 10020);
        added.addProperty("name", "Green tea");
        added.addProperty("barcode", "6901234567920");
        added.addProperty("categoryUid", 101);
        added.addProperty("stock", 12);
        added.addProperty("buyPrice", 2);
        added.addProperty("sellPrice", 3);
        added.addProperty("enable", 1);
        host.server.table("product").add(added);

        // No unfinished plan: the mode choice.
        StockTakingData.open(host);
        host.app.waitForScreen(CheckModeSelectActivity.class, 10000);
        assertTrue(host.server.log.toString().contains("auth/pad/products/get/stock"));
        assertEquals("77", ProductDb.getInstance().getEnabledProductByUid(10001).getStock().stripTrailingZeros().toPlainString());
        assertNotNull(ProductDb.getInstance().getEnabledProductByUid(10020));

        // Another cashier's plan that this one has not joined: the join page.
        JsonObject plan = StockTakingData.plan(host.server, 700001, null, 1, 1, StockTakingData.CLERK);
        StockTakingData.participant(plan, 5001, StockTakingData.CLERK, 1);
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 3000);
        StockTakingData.open(host);
        host.app.waitForScreen(ProjectJoinActivity.class, 5000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Plan 700001"));
    }
}
