/*
 * Runs the check-zero stock-taking mode from the menu, where the selling screen opens in that mode
 * and an empty list only raises a toast. One product is counted as 5 and another is confirmed at
 * the 0 the pop-up offers. The list screen then shows 2 products, and committing and acknowledging
 * uploads them. The test checks the server's sdkStockTaking items and both the server and local
 * product stock.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Menu → Stock taking: the selling screen's check-zero mode, the list of counted products, the upload. */
@RunWith(RobolectricTestRunner.class)
public class CheckZeroProductListActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void countedAndZeroedProductsAreStoredAndSent() {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.menu_product_check_zero);
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.waitFor(1500);
        host.app.tap("right_tv");
        assertEquals(ProductSteps.text(R.string.check_zero_car_empty), ShadowToast.getTextOfLatestToast());
        // Opens the Drinks category so that its products can be tapped.
        ProductSteps.tapSlowly(host, "Drinks");
        // A count of 5, then a product left at the 0 this mode offers.
        ProductSteps.tapSlowly(host, "Orange juice");
        host.app.waitForScreen(PopProductCheckActivity.class, 3000);
        host.app.tap("num_5");
        host.app.tap("ok_btn");
        host.app.waitForScreen(MainActivity.class, 3000);
        ProductSteps.tapSlowly(host, "Mineral water");
        host.app.waitForScreen(PopProductCheckActivity.class, 3000);
        // No digit is keyed, so ok_btn accepts the 0 preset in this mode; this product ends with
        // stock 0 under uid 10001.
        host.app.tap("ok_btn");
        host.app.waitForScreen(MainActivity.class, 3000);
        ProductSteps.tapSlowly(host, "right_tv");
        host.app.waitForScreen(CheckZeroProductListActivity.class, 3000);
        // The check_zero_num text is read raw, so its %1$s placeholder is replaced by hand with 2,
        // one for each product handled above.
        assertTrue(host.app.texts().contains(ProductSteps.text(R.string.check_zero_num).replace("%1$s", "2")));
        host.app.tap("ok_btn");
        host.app.tap("OK");
        host.app.waitForScreen(MainActivity.class, 5000);

        JsonObject taking = host.server.table("stockTakings").get(0).getAsJsonObject().getAsJsonObject("sdkStockTaking");
        // Both lines are sent, including the one left at 0.
        assertEquals(2, taking.getAsJsonArray("sdkStockTakingItems").size());
        assertEquals(5, ProductSteps.row(host, "product", "uid", "10002").get("stock").getAsInt());
        assertEquals(0, ProductSteps.row(host, "product", "uid", "10001").get("stock").getAsInt());
        // Local SQL results come back as strings, so the same stocks are compared as "5" and "0".
        assertEquals("5", ProductSteps.local("select stock from product where uid=10002"));
        assertEquals("0", ProductSteps.local("select stock from product where uid=10001"));
    }
}
