/*
 * Opens the edit form for the fresh bread through the Snacks category and checks that the server's
 * stock replaces the device's, both on the form and in the local database. It then tries saving
 * with an empty name, which sends nothing, and with new values, which the server row must carry. A
 * second test removes one right from the cashier and checks that an empty sell price is not saved.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A product edited from the menu, by category: fresh stock from the server first, then the checks and the save. */
@RunWith(RobolectricTestRunner.class)
public class SingleProductEditActivityTest {
    @Rule
    public HostRule host = new HostRule();

    /** Product edit from the menu, through the Snacks category, to the fresh bread. */
    private void openFreshBread() {
        ProductSteps.menu(host, R.string.menu_product_edit);
        host.app.waitForScreen(ChooseProductCategoryActivity.class, 3000);
        ProductSteps.tapStartingWith(host, "Snacks(");
        host.app.waitForScreen(EditProductSelectActivity.class, 3000);
        host.app.tap("Fresh bread");
        host.app.waitForScreen(SingleProductEditActivity.class, 3000);
        // The extra half second lets the form finish loading the server's product before anything
        // is read or typed.
        host.app.waitFor(500);
    }

    @Test
    public void productIsEditedWithTheServersStock() {
        ProductSteps.signIn(host);
        // Another till sold bread meanwhile: the server has less than the device.
        ProductSteps.row(host, "product", "uid", "10010").addProperty("stock", 7);
        openFreshBread();
        assertEquals("7", ProductSteps.textOf(host, "stockEt"));
        // The local row is updated too, not only the form's stock field.
        assertEquals(7, Double.parseDouble(ProductSteps.local("select stock from product where uid=10010")), 0);

        // A name is required: nothing is sent without one.
        host.app.type("nameEt", "");
        host.app.tap("right_tv");
        host.app.waitFor(500);
        assertEquals("Fresh bread", ProductSteps.row(host, "product", "uid", "10010").get("name").getAsString());

        host.app.type("nameEt", "Rye bread");
        host.app.type("sellPriceEt", "4.5");
        host.app.type("stockEt", "12");
        host.app.tap("right_tv");
        host.app.waitFor(1000);
        JsonObject saved = ProductSteps.row(host, "product", "uid", "10010");
        assertEquals("Rye bread", saved.get("name").getAsString());
        assertEquals(4.5, saved.get("sellPrice").getAsDouble(), 0);
        assertEquals(12, saved.get("stock").getAsDouble(), 0);
        // The category was not changed, so the row keeps category 102.
        assertEquals(102, saved.get("categoryUid").getAsInt());
        assertNotNull(host.app.find(ProductSteps.text(R.string.edit_product_success)));
        host.app.tap(ProductSteps.text(R.string.finish));
        host.app.waitForScreen(ChooseProductCategoryActivity.class, 3000);
    }

    @Test
    public void anEmptySellPriceIsNotSavedForACashierWhoMayNotSeeBuyPrices() {
        JsonArray auths = ProductSteps.row(host, "cashier", "jobNumber", "1001").getAsJsonArray("sdkCashierAuths");
        // Walks the array from the end so that removing an element never shifts one not yet
        // checked.
        for (int i = auths.size() - 1; i >= 0; i--) {
            if (auths.get(i).getAsLong() == 1376879633495704861L) auths.remove(i); // may see buy prices
        }
        ProductSteps.signIn(host);
        double price = ProductSteps.row(host, "product", "uid", "10010").get("sellPrice").getAsDouble();
        openFreshBread();

        host.app.type("sellPriceEt", "");
        host.app.tap("right_tv");
        host.app.waitFor(1000);
        // The server's sell price after the attempt must equal the one read before editing.
        assertEquals(price, ProductSteps.row(host, "product", "uid", "10010").get("sellPrice").getAsDouble(), 0);
    }
}
