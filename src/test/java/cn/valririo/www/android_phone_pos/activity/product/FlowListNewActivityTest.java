/*
 * Runs stock receiving from a single supplier. The menu opens supplier settings, the
 * single-supplier path requires a supplier before moving on, and the receiving list starts with
 * its commit button disabled. Barcode scans fill the list, and the commit opens a pop-up where the
 * paid amount is keyed. The test reads the request the app sent from the server log, then checks
 * the server stock and the receipt printed in the background.
 */
package cn.valririo.www.android_phone_pos.activity.product;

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
import static org.junit.Assert.assertTrue;

/** Receiving stock from one supplier: supplier setting, supplier choice, the receiving list, the paid amount. */
@RunWith(RobolectricTestRunner.class)
public class FlowListNewActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void scannedProductsAreReceivedFromTheChosenSupplier() throws Exception {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.menu_product_flow_in);
        host.app.waitForScreen(FlowSupplierSettingActivity.class, 3000);
        host.app.tap("supplier_single_ll");
        host.app.waitForScreen(FlowSupplierSelectActivity.class, 3000);
        // next_btn is tried before any supplier is picked, which only shows the
        // select_supplier_first toast.
        host.app.tap("next_btn");
        assertEquals(ProductSteps.text(R.string.select_supplier_first), ShadowToast.getTextOfLatestToast());
        host.app.tap("Fresh Foods Co.");
        host.app.tap("next_btn");
        host.app.waitForScreen(FlowListNewActivity.class, 3000);
        assertFalse(host.app.find("discard_list_btn").isEnabled());

        // Two scans of the same barcode make one line of 2.
        host.app.keys("6901234567891");
        host.app.waitFor(500);
        host.app.keys("6901234567891");
        host.app.waitFor(500);
        assertTrue(host.app.texts().contains("2 items"));
        host.app.tap("discard_list_btn");
        host.app.waitForScreen(PopAdvanceCheckActivity.class, 3000);
        // The 5 keyed in this pop-up becomes the paid value of the sent request.
        host.app.tap("num_5");
        host.app.tap("ok_btn");
        host.app.tap("OK");
        host.app.waitForScreen(FlowSupplierSettingActivity.class, 5000);

        // Walks the whole server log and keeps the last line for the stock-in path, whose JSON
        // body follows the first space; if no such line exists, sent stays null and the first use
        // of it fails.
        JsonObject sent = null;
        for (String line : host.server.log) {
            if (line.startsWith("auth/pad/stockflows/in ")) {
                sent = com.google.gson.JsonParser.parseString(line.substring(line.indexOf(' ') + 1)).getAsJsonObject();
            }
        }
        JsonObject item = sent.getAsJsonArray("stockFlowsInItems").get(0).getAsJsonObject();
        assertEquals(5, sent.get("paid").getAsInt());
        // No remark was typed, so the request carries an empty remark string.
        assertEquals("", sent.get("remark").getAsString());
        assertEquals(50001, item.get("supplierUid").getAsLong());
        assertEquals(2, item.get("quantity").getAsInt());
        assertEquals(102, ProductSteps.row(host, "product", "uid", "10002").get("stock").getAsInt());
        // The receipt prints in the background.
        for (int i = 0; i < 30 && !ProductSteps.printed("receipt").contains("Orange juice"); i++) host.app.waitFor(100);
        assertTrue(ProductSteps.printed("receipt").contains("Orange juice"));
    }
}
