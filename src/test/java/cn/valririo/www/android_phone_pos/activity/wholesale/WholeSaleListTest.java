package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;
import android.widget.ListView;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wholesale order list: +/- on a line, a line's gift, and an order short of stock, refused, then placed anyway. */
@RunWith(RobolectricTestRunner.class)
public class WholeSaleListTest {
    @Rule
    public HostRule host = new HostRule();

    private void tapInRow(int row, int id) {
        host.app.waitFor(600);   // taps closer together are taken as one
        ((ListView) host.app.find("data_ls")).getChildAt(row).findViewById(id).performClick();
        host.app.settle();
    }

    /** Signed in as the cashier, Billing for customer W0001, on to the products. */
    private void billingForCornerShop(String jobNumber, String password) {
        host.app.signIn("demo_wholesale", "123456", jobNumber, password);
        host.app.tap("left_iv");
        host.app.tap("billing_ll");
        host.app.waitForScreen(BillingActivity.class, 3000);
        host.app.tap("customer_ll");
        host.app.type("keyword_et", "W0001");
        host.app.waitFor(600);   // the app takes taps closer together as one
        host.app.keys("");
        host.app.waitForScreen(BillingActivity.class, 5000);
        host.app.tap("product_add_tv");
        host.app.waitForScreen(WholeSaleActivity.class, 3000);
    }

    @Test
    public void shortOrderIsRefusedWithTheStockShownThenForced() {
        billingForCornerShop("1001", "123456");
        for (String barcode : new String[]{"6903000000011", "6903000000028"}) {
            host.app.type("keyword_et", barcode);
            host.app.keys("");
            host.app.waitFor(1500);
        }
        host.app.tap("checkout_btn");
        assertTrue(host.app.texts().contains("Place order"));

        // + on the cola, - on the tea (quantity 1: the line goes).
        tapInRow(0, R.id.add_iv);
        tapInRow(1, R.id.subtract_iv);
        assertEquals(1, RamStatic.shared.sellingData.products.size());
        assertEquals(2, RamStatic.shared.sellingData.products.get(0).getQty().intValue());

        // 60 colas; the shop holds 50.
        host.app.tap("qty_et");
        host.app.waitForScreen(WholeSaleInputActivity.class, 2000);
        host.app.tap("6");
        host.app.tap("0");
        host.app.tap("OK");
        host.app.waitForScreen(WholeSaleActivity.class, 2000);
        host.app.waitFor(600);
        host.app.tap("checkout_btn");
        host.app.waitFor(1500);
        assertTrue(host.app.texts().contains("Some products are short in the warehouse. Order anyway?"));
        assertTrue(host.app.texts().contains("Stock50"));
        assertEquals(0, host.server.table("wholesaleOrders").size());

        host.app.tap("ok_btn");
        host.app.waitForScreen(WebOrderH5Activity.class, 5000);
        assertEquals(1, host.server.table("wholesaleOrders").size());
        for (JsonElement e : host.server.table("product")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("uid").getAsLong() == 30001) assertEquals(-10, p.get("stock").getAsInt());
        }
    }

    /** A clerk gives 2 colas free on the cola line (its product detail's Gift): the line shows the gift. */
    @Test
    public void giftShowsOnItsLine() {
        billingForCornerShop("1002", "222222");
        host.app.type("keyword_et", "6903000000011");
        host.app.keys("");
        host.app.waitFor(1500);
        host.app.tap("Cola case (24)");
        host.app.waitForScreen(cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity.class, 3000);
        host.app.tap("wholesale_gift_tv");
        host.app.tap("num_2");
        host.app.tap("ok_btn");
        host.app.waitFor(600);
        host.app.tap("Modify");
        host.app.waitForScreen(WholeSaleActivity.class, 3000);
        host.app.waitFor(1000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Gift qty:2"));
    }
}
