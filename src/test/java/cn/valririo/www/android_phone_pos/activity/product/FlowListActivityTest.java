/*
 * Runs the send-out mode. A product counted on the selling screen enters the flow list, whose
 * button opens a store chooser. Committing without a store only raises a toast and sends nothing.
 * With a store chosen and the dialog acknowledged, the test checks the server stock flow's type
 * number, target store and item quantity, and the product row's stock.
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

/** Sending stock to another store: the selling screen's send-out mode, the flow list, the store chooser. */
@RunWith(RobolectricTestRunner.class)
public class FlowListActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void stockGoesOutToTheChosenStoreOnly() {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.menu_product_flow_out);
        ProductSteps.tapSlowly(host, "Drinks");
        ProductSteps.tapSlowly(host, "Orange juice");
        host.app.waitForScreen(PopProductCheckActivity.class, 3000);
        // Three units go out; the flow item records 3 as updateStock and the server stock of
        // product 10002 then reads 97.
        host.app.tap("num_3");
        host.app.tap("ok_btn");
        host.app.tap("discard_list_btn");
        host.app.waitForScreen(FlowListActivity.class, 3000);
        assertTrue(host.app.texts().contains("Orange juice"));

        host.app.tap("discard_list_btn");
        host.app.waitForScreen(StoreSelectorActivity.class, 3000);
        host.app.waitFor(500);
        // The commit is tried first with no store picked, to show that it is refused before
        // anything is sent.
        host.app.tap("tv_commit");
        assertEquals(ProductSteps.text(R.string.flow_out_store_select_please), ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.server.table("stockFlows").size());

        host.app.tap("Demo Cafe");
        host.app.tap("tv_commit");
        host.app.tap("OK");
        host.app.waitForScreen(MainActivity.class, 5000);

        // The first stored flow is the one just sent; its operatorUserCompany names the chosen
        // store, which is how the test shows the stock went to that store only.
        JsonObject flow = host.server.table("stockFlows").get(0).getAsJsonObject();
        assertEquals(13, flow.get("stockflowTypeNumber").getAsInt());
        assertEquals("Demo Cafe", flow.get("operatorUserCompany").getAsString());
        assertEquals(3, flow.getAsJsonArray("items").get(0).getAsJsonObject().get("updateStock").getAsInt());
        assertEquals(97, ProductSteps.row(host, "product", "uid", "10002").get("stock").getAsInt());
    }
}
