/*
 * Runs the damage/loss mode from the menu. A product picked on the selling screen opens the
 * discard pop-up, which offers a reason and takes a quantity, and the list screen collects the
 * lines. The first test commits with a remark and checks the server record, the local stock and
 * the printed receipt. The second shows that setting the only line to 0 removes it and disables
 * the commit button, so nothing is sent.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Damage/loss from the menu: the selling screen's discard mode, the quantity and reason, the list, the upload. */
@RunWith(RobolectricTestRunner.class)
public class DiscardProductListTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void damagedStockIsRecordedPrintedAndTakenOffTheLocalStock() throws Exception {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.menu_discard);
        ProductSteps.tapSlowly(host, "Drinks");
        ProductSteps.tapSlowly(host, "Orange juice");
        host.app.waitForScreen(PopProductDiscardActivity.class, 3000);
        // The shop's first synced reason is offered.
        assertTrue(host.app.texts().contains("Expired"));
        // The quantity of 2 keyed here is what the server item, the local stock and the receipt's
        // x2 all show later.
        host.app.tap("num_2");
        host.app.tap("ok_btn");
        host.app.tap("discard_list_btn");
        host.app.waitForScreen(DiscardProductListActivity.class, 3000);

        // The same button on the list screen goes on to the remark input, and the commit is then
        // confirmed by a dialog button with the discard_product_commit text.
        host.app.tap("discard_list_btn");
        host.app.waitForScreen(CommRemarkInputActivity.class, 3000);
        host.app.type("remark_et", "dropped");
        host.app.tap("commit_tv");
        host.app.tap(ProductSteps.text(R.string.discard_product_commit));
        host.app.waitForScreen(MainActivity.class, 5000);

        JsonObject record = host.server.table("discardRecords").get(0).getAsJsonObject();
        JsonObject item = record.getAsJsonArray("items").get(0).getAsJsonObject();
        // The remark typed on the input screen lands on the record, while the reason offered in
        // the pop-up lands on each item.
        assertEquals("dropped", record.get("remarks").getAsString());
        assertEquals(10002, item.get("productUid").getAsLong());
        assertEquals(2, item.get("quantity").getAsInt());
        assertEquals("Expired", item.get("reason").getAsString());
        assertEquals("98", ProductSteps.local("select stock from product where uid=10002"));
        String receipt = ProductSteps.printed("receipt");
        assertTrue(receipt.contains("Orange juice"));
        // The cost printed is quantity × buy price (2 × 2.5), as the list shows it.
        assertTrue(receipt, receipt.contains("x2  5"));
    }

    @Test
    public void listEmptiedByAZeroQuantityCannotBeCommitted() {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.menu_discard);
        ProductSteps.tapSlowly(host, "Drinks");
        ProductSteps.tapSlowly(host, "Orange juice");
        // ok_btn with no digits still adds the product, so the list has one line and its commit
        // button is enabled.
        host.app.tap("ok_btn");
        host.app.tap("discard_list_btn");
        host.app.waitForScreen(DiscardProductListActivity.class, 3000);
        assertTrue(host.app.find("discard_list_btn").isEnabled());

        // Tapping a line reopens the discard pop-up; keying 0 and confirming removes the line
        // instead of keeping it at 0.
        host.app.tap("Orange juice");
        host.app.waitForScreen(PopProductDiscardActivity.class, 3000);
        host.app.tap("num_0");
        host.app.tap("ok_btn");
        host.app.waitForScreen(DiscardProductListActivity.class, 3000);
        assertFalse(host.app.texts().contains("Orange juice"));
        assertFalse(host.app.find("discard_list_btn").isEnabled());
        // No record reaches the server because the commit button was never usable.
        assertEquals(0, host.server.table("discardRecords").size());
    }
}
