/*
 * Walks the add-product form as the boss. It saves without a category, then with a barcode the
 * shop already has, then with a new barcode. It checks that the server gets the product while the
 * device only has it after a product sync. A second test adds a colour-and-size product for the
 * clothing shop with a single price.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.AccountActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A new product from the menu: the form's checks, the upload, and the product on sale after the next sync. */
@RunWith(RobolectricTestRunner.class)
public class ProductAddNewActivityTest {
    @Rule
    public HostRule host = new HostRule();

    /**
     * fill waits 1.5 s after the barcode, as each later barcode change does, so the form can react
     * to the barcode before the rest is typed or saved.
     */
    private void fill(String barcode) {
        host.app.type("barcode_et", barcode);
        host.app.waitFor(1500);
        host.app.type("name_et", "Green tea");
        host.app.type("sellprice_et", "3.5");
    }

    @Test
    public void newProductIsUploadedAndSoldAfterTheSync() {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.menu_product_add);
        host.app.waitForScreen(ProductAddNewActivity.class, 3000);
        fill("6909990000017");
        host.app.tap("right_tv");
        // With every other field filled but no category chosen, saving stops at this toast.
        assertEquals(ProductSteps.text(R.string.select_category_first), ShadowToast.getTextOfLatestToast());
        host.app.tap("category_ll");
        // Drinks is the category whose uid, 101, the uploaded server row must carry.
        host.app.tap("Drinks");

        // A barcode the shop already uses offers to edit that product instead.
        host.app.type("barcode_et", "6901234567891");
        host.app.waitFor(1500);
        host.app.tap("right_tv");
        assertTrue(host.app.texts().contains(ProductSteps.text(R.string.edit_product_warning)));
        host.app.back();
        // Null from row means no server product has that name, so the warned save uploaded
        // nothing.
        assertNull(ProductSteps.row(host, "product", "name", "Green tea"));

        host.app.type("barcode_et", "6909990000017");
        host.app.waitFor(1500);
        host.app.tap("right_tv");
        host.app.waitFor(500);
        // After a successful save, the form offers a way back to the menu, which leads to the main
        // screen.
        host.app.tap(ProductSteps.text(R.string.back_to_menu));
        host.app.waitForScreen(MainActivity.class, 3000);
        JsonObject added = ProductSteps.row(host, "product", "barcode", "6909990000017");
        assertEquals("Green tea", added.get("name").getAsString());
        assertEquals(101, added.get("categoryUid").getAsInt());
        // Nothing is written locally: the product comes with the next sync.
        assertNull(ProductSteps.local("select name from product where barcode='6909990000017'"));

        ProductSteps.menu(host, R.string.menu_setting);
        ProductSteps.tapSlowly(host, ProductSteps.text(R.string.menu_account));
        host.app.waitForScreen(AccountActivity.class, 3000);
        host.app.tap("data_sync_btn");
        host.app.tap("product_ll");
        host.app.tap("ok_btn");
        String done = ProductSteps.text(R.string.sync_success);
        // Polls every 100 ms for the success toast, up to 100 rounds or about ten seconds, then
        // goes on either way; the local query below is what proves the sync worked.
        for (int i = 0; i < 100 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            host.app.waitFor(100);
        }
        host.app.back();
        // Two backs leave the account and settings screens for the main screen.
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 3000);
        assertEquals("Green tea", ProductSteps.local("select name from product where barcode='6909990000017'"));
        ProductSteps.tapSlowly(host, "Drinks");
        assertTrue(host.app.texts().contains("Green tea"));
        // After the sync, the Drinks list shows the new product and no edit warning appears.
        assertFalse(host.app.texts().contains(ProductSteps.text(R.string.edit_product_warning)));
    }

    @Test
    public void colourSizeItemsGetTheTypedPrice() {
        host.app.signIn("demo_clothes", "123456", "1001", "123456");
        ProductSteps.menu(host, R.string.menu_product_add);
        host.app.waitForScreen(ProductAddNewActivity.class, 3000);
        // Switches the form to multi colour/size items, whose fields use other ids than the single
        // form's.
        host.app.tap("multi_color_tv");
        host.app.type("goodsNoEt", "ST01");
        host.app.type("nameEt", "Tee");
        host.app.tap("categoryLl");
        ProductSteps.tapSlowly(host, "Clothes");
        // Each pass opens the colour or size setting screen, adds one value and confirms, so the
        // style gets the one item Red/M.
        for (String[] pick : new String[][]{{"colorLl", "Red"}, {"sizeLl", "M"}}) {
            ProductSteps.tapSlowly(host, pick[0]);
            host.app.waitForScreen(ProductColorSizeSettingActivity.class, 3000);
            host.app.type("nameEt", pick[1]);
            host.app.tap("addBtn");
            ProductSteps.tapSlowly(host, "okBtn");
        }
        // One price for all items (the form starts that way).
        host.app.type("sellPriceEt", "79");
        host.app.tap("right_tv");
        host.app.waitFor(1000);
        JsonObject added = ProductSteps.row(host, "product", "name", "Tee");
        assertEquals(79, added.get("sellPrice").getAsDouble(), 0);
        // The typed goods number ST01 is stored as attribute5 of the server row.
        assertEquals("ST01", added.get("attribute5").getAsString());
    }
}
