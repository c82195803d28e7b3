/*
 * Runs a category stock-take. The menu opens the category chooser, a category is picked by the
 * start of its label, one product is counted on the main screen in check mode, and the list screen
 * shows the count. Committing needs another cashier's authorisation, then a confirm pop-up uploads
 * the taking. The test checks the server's sdkStockTaking items and the product row's stock.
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

/** Stock-take by category: the category chooser's stock sync, counting in check mode, the list, the upload. */
@RunWith(RobolectricTestRunner.class)
public class CheckProductListActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void aCountedCategoryIsUploadedAndBecomesTheStock() {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.menu_product_check);
        host.app.waitForScreen(ChooseProductCategoryActivity.class, 3000);
        host.app.waitFor(1000);
        // The Drinks label carries more text after the bracket, so it is found by prefix rather
        // than by its full text.
        tapStartingWith("Drinks(");
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.tap("right_tv");
        // Opening the list with nothing counted yet only raises a toast, and the product is then
        // tapped on the same main screen.
        assertEquals(ProductSteps.text(R.string.check_car_empty), ShadowToast.getTextOfLatestToast());
        ProductSteps.tapSlowly(host, "Orange juice");
        host.app.waitForScreen(PopProductCheckActivity.class, 3000);
        // A count of 9 is entered; after the upload the server stock of product 10002 is 9, the
        // counted value, which is what the test name means by becoming the stock.
        host.app.tap("num_9");
        host.app.tap("ok_btn");
        host.app.tap("right_tv");
        host.app.waitForScreen(CheckProductListActivity.class, 3000);
        // The list shows the stock_error label with a count of 1 for the single counted product.
        assertTrue(host.app.texts().contains(ProductSteps.text(R.string.stock_error) + "(1)"));

        // The boss holds the "commit needs a manager" right, so another cashier authorises.
        host.app.tap("ok_btn");
        host.app.tap(ProductSteps.text(R.string.cashier_auth_title));
        // The authorising cashier identifies with job number 1002 rather than as the signed-in
        // user.
        host.app.type("job_number_tv", "1002");
        host.app.type("password_tv", "222222");
        host.app.tap("ok_btn");
        host.app.waitForScreen(PopCheckProductConfirmActivity.class, 3000);
        host.app.tap("ok_btn");
        host.app.waitForScreen(MainActivity.class, 5000);

        JsonObject taking = host.server.table("stockTakings").get(0).getAsJsonObject().getAsJsonObject("sdkStockTaking");
        JsonObject item = taking.getAsJsonArray("sdkStockTakingItems").get(0).getAsJsonObject();
        // Exactly one item is sent, for product 10002 counted above.
        assertEquals(1, taking.getAsJsonArray("sdkStockTakingItems").size());
        assertEquals(10002, item.get("productUid").getAsLong());
        assertEquals(9, ProductSteps.row(host, "product", "uid", "10002").get("stock").getAsInt());
    }

    /**
     * Taps the first shown text that begins with prefix and returns; if none matches, the test
     * fails with an AssertionError listing every text on screen.
     */
    private void tapStartingWith(String prefix) {
        for (String t : host.app.texts()) {
            if (t.startsWith(prefix)) {
                ProductSteps.tapSlowly(host, t);
                return;
            }
        }
        throw new AssertionError(prefix + " not shown in " + host.app.texts());
    }
}
