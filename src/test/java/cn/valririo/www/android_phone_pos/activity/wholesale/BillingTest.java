package cn.valririo.www.android_phone_pos.activity.wholesale;

import cn.valririo.www.host.HostRule;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Wholesale billing from the menu: a warehouse, a customer, products by search and by the camera, a quantity, the order; and a return. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void orderIsPlacedForTheChosenCustomerFromTheWarehouse() {
        host.app.signIn("demo_wholesale", "123456", "1001", "123456");
        host.app.tap("left_iv");
        host.app.tap("billing_ll");
        host.app.waitForScreen(BillingActivity.class, 3000);

        // No products before a customer is chosen.
        host.app.tap("product_add_tv");
        assertEquals("Choose a customer", ShadowToast.getTextOfLatestToast());
        assertTrue(host.app.current() instanceof BillingActivity);

        // Another warehouse than the shop's own: the goods are picked from it.
        host.app.tap("warehouse_ll");
        host.app.waitForScreen(WareHouseSelectorActivity.class, 3000);
        host.app.tap("North warehouse");
        host.app.waitForScreen(BillingActivity.class, 2000);
        assertTrue(host.app.texts().contains("Picking"));

        host.app.tap("customer_ll");
        host.app.type("keyword_et", "W0001");
        host.app.waitFor(600);   // the app takes taps closer together as one
        host.app.keys("");
        host.app.waitForScreen(BillingActivity.class, 5000);
        assertTrue(host.app.texts().contains("Corner Shop 13900000031"));
        host.app.tap("product_add_tv");
        host.app.waitForScreen(WholeSaleActivity.class, 3000);

        // A barcode typed (or sent by a scanner) with Enter adds its one product.
        host.app.type("keyword_et", "6903000000011");
        host.app.keys("");
        host.app.waitFor(1500);

        // The camera screen reads a barcode.
        host.app.tap("scan_iv");
        host.app.waitForScreen(WholeSaleScanSeachActivity.class, 3000);
        host.app.camera("6903000000035");
        host.app.waitFor(500);
        assertTrue(host.app.texts().contains("Rice 10 kg"));

        // The cola's quantity, typed on the wholesale keypad.
        host.app.tap("qty_et");
        host.app.waitForScreen(WholeSaleInputActivity.class, 2000);
        host.app.tap("5");
        host.app.tap("OK");
        host.app.waitForScreen(WholeSaleScanSeachActivity.class, 2000);
        host.app.tap("checkout_btn");
        host.app.waitForScreen(WebOrderH5Activity.class, 5000);

        JsonArray orders = host.server.table("wholesaleOrders");
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0).getAsJsonObject();
        assertEquals(53001L, order.get("customerUid").getAsLong());
        JsonArray items = order.getAsJsonArray("items");
        assertEquals(2, items.size());
        // Each line's amount for its quantity: 5 colas at 48.
        for (com.google.gson.JsonElement e : items) {
            JsonObject i = e.getAsJsonObject();
            if (i.get("productUid").getAsLong() == 30001) assertEquals(240, i.get("amount").getAsInt());
        }
        assertEquals(0, order.get("totalQuantity").getAsBigDecimal().compareTo(new java.math.BigDecimal(6)));
        assertEquals(31, order.get("warehouseUserId").getAsInt());
        assertEquals(2, order.get("stockFlowType").getAsInt());
        // The goods left the North warehouse.
        JsonObject north = host.server.table("warehouseUsers").get(0).getAsJsonObject().getAsJsonObject("stocks");
        assertEquals(115, north.get("30001").getAsInt());
        assertEquals(59, north.get("30003").getAsInt());
    }

    @Test
    public void aReturnBringsTheGoodsBack() {
        host.app.signIn("demo_wholesale", "123456", "1001", "123456");
        host.app.tap("left_iv");
        host.app.tap("Returns");
        host.app.waitForScreen(BillingActivity.class, 3000);
        assertTrue(host.app.texts().contains("Returns"));
        host.app.tap("customer_ll");
        host.app.type("keyword_et", "W0001");
        host.app.waitFor(600);   // the app takes taps closer together as one
        host.app.keys("");
        host.app.waitForScreen(BillingActivity.class, 5000);
        host.app.tap("product_add_tv");
        host.app.waitForScreen(WholeSaleActivity.class, 3000);
        host.app.type("keyword_et", "6903000000042");
        host.app.keys("");
        host.app.waitFor(1500);
        host.app.tap("checkout_btn");
        host.app.waitFor(600);
        host.app.tap("checkout_btn");
        host.app.waitForScreen(WebOrderH5Activity.class, 5000);

        JsonObject order = host.server.table("wholesaleOrders").get(0).getAsJsonObject();
        assertTrue(order.get("isRefund").getAsBoolean());
        for (com.google.gson.JsonElement e : host.server.table("product")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("uid").getAsLong() == 30004) assertEquals(21, p.get("stock").getAsInt());
        }
    }
}
