/*
 * Adds a weighed product to the server's catalogue before sign-in, turns on scale barcodes and
 * opens search from the selling screen. There, typing a keyword or a scale barcode adds to the
 * cart, and cartQty sums the cart by product name. The other tests cover how an auto-added unit is
 * taken back, and code search in the damage list, which finds products by barcode only.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.widget.EditText;

import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.mo.Product;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Finding products in the local catalogue: by keyword or scale barcode from the selling screen, by code in a list. */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchActivityTest {
    @Rule
    public HostRule host = new HostRule();

    /**
     * Sums the quantities of every cart line with exactly this name, so a product spread over
     * several lines is counted in full; a name not in the cart gives zero.
     */
    private BigDecimal cartQty(String name) {
        BigDecimal qty = BigDecimal.ZERO;
        for (Product p : RamStatic.shared.sellingData.resultPlus) {
            if (p.getSdkProduct().getName().equals(name)) {
                qty = qty.add(p.getQty());
            }
        }
        return qty;
    }

    /** Cherries sold by weight, scale barcodes on, and the search screen open. */
    private void openSearchWithWeighedCherries() {
        // The row goes into the server's product table before sign-in, so the device receives it
        // with the sign-in data.
        JsonObject weighed = new JsonObject();
        weighed.addProperty("account", "demo");
        weighed.addProperty("uid", 19001);
        weighed.addProperty("name", "Cherries");
        weighed.addProperty("barcode", "2200777");
        weighed.addProperty("sellPrice", 12.5);
        weighed.addProperty("stock", 100); // the shop sells no more than its stock
        weighed.addProperty("categoryUid", 102);
        weighed.addProperty("enable", 1);
        host.server.table("product").add(weighed);
        ProductSteps.signIn(host);
        // Scale barcodes carry the amount (FFWWWWWEEEEEC), looked up by their first seven digits: set in Settings.
        SettingSteps.scaleBarcode(host, "FFWWWWWEEEEEC", true);

        host.app.tap("search_iv");
        host.app.waitForScreen(ProductSearchActivity.class, 3000);
    }

    @Test
    public void keywordAndScaleBarcodeFillTheCartAndAnUnknownCodeOffersAProduct() {
        openSearchWithWeighedCherries();
        host.app.type("keyword_et", "chips");
        host.app.waitFor(1000);
        // A single match for chips puts one unit of Potato chips in the cart without any further
        // tap.
        assertEquals(0, BigDecimal.ONE.compareTo(cartQty("Potato chips")));

        host.app.type("keyword_et", "2200777250005");
        host.app.waitFor(1000);
        // The first seven digits, 2200777, are the Cherries barcode; the digits after them carry
        // the amount by the pattern set above, and at the 12.5 sell price the cart is expected to
        // hold 2.
        assertEquals(0, new BigDecimal("2").compareTo(cartQty("Cherries")));

        host.app.type("keyword_et", "6909990000017");
        host.app.waitFor(1000);
        // An unknown barcode offers to add a product, and the add form then opens with that
        // barcode filled in and locked.
        host.app.tap(ProductSteps.text(R.string.menu_product_add));
        host.app.waitForScreen(ProductAddNewActivity.class, 3000);
        EditText barcode = (EditText) host.app.find("barcode_et");
        assertEquals("6909990000017", barcode.getText().toString());
        assertFalse(barcode.isEnabled());
    }

    @Test
    public void typingOnPastAnAutoAddedProductTakesBackOnlyTheUnitItAdded() {
        openSearchWithWeighedCherries();
        host.app.type("keyword_et", "2200777250005");
        host.app.waitFor(1000);
        host.app.type("keyword_et", "Cherries");
        host.app.waitFor(1000);
        // The 2 from the scale barcode plus the 1 that the keyword Cherries auto-added gives 3.
        assertEquals(0, new BigDecimal("3").compareTo(cartQty("Cherries")));

        // The longer keywords find nothing: the one unit that "Cherries" added is taken back once.
        host.app.type("keyword_et", "Cherriesx");
        host.app.waitFor(1000);
        // Cherriesx finds nothing; skip dismisses the prompt that the empty search shows before
        // the next keyword is typed.
        host.app.tap(ProductSteps.text(R.string.skip));
        host.app.type("keyword_et", "Cherriesxy");
        host.app.waitFor(1000);
        // The cart is back at 2 after two empty searches: only the unit that Cherries added was
        // taken back, and only once.
        assertEquals(0, new BigDecimal("2").compareTo(cartQty("Cherries")));
    }

    @Test
    public void codeSearchInTheDamageListFindsByBarcodeOnly() {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.menu_discard);
        ProductSteps.tapSlowly(host, "Drinks");
        ProductSteps.tapSlowly(host, "Orange juice");
        host.app.tap("ok_btn");
        host.app.tap("discard_list_btn");
        host.app.waitForScreen(DiscardProductListActivity.class, 3000);

        host.app.tap("keyword_tv");
        host.app.waitForScreen(CodeSearchActivity.class, 3000);
        host.app.type("keyword_et", "6909990000017");
        host.app.waitFor(1000);
        assertEquals(ProductSteps.text(R.string.product_not_found), ShadowToast.getTextOfLatestToast());

        host.app.type("keyword_et", "6901234567890");
        host.app.waitFor(1000);
        host.app.waitForScreen(PopProductDiscardActivity.class, 3000);
        assertTrue(host.app.texts().contains("Mineral water"));
    }
}
