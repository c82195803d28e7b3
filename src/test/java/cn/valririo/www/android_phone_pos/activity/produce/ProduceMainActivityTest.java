/*
 * Drives the Production screen end to end under Robolectric, through the HostRule's app and server
 * tables. A shared helper signs in, opens Production, picks a producer and adds one product; each
 * test then commits through the confirmation pop-up. The first test checks four things: the
 * quantity pad refuses an empty value, the server stores the record, the product row's stock
 * changes and a receipt is printed, and the list then drops the product. The second test turns the
 * network off and expects neither a record nor a receipt.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckCommit;
import cn.valririo.www.android_phone_pos.activity.product.ProductSteps;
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

/** Production from the menu: producer, products the shop may produce, quantities, the record. */
@RunWith(RobolectricTestRunner.class)
public class ProduceMainActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void producedQuantityIsRecordedForTheProducer() throws Exception {
        // Leaves the Production screen with one product line for the chosen producer, so the taps
        // below start from that list.
        addFreshBreadForBakerZhang();

        // An emptied quantity is refused, 3 is taken.
        host.app.tap("Fresh bread");
        host.app.waitForScreen(PopProduceQtyActivity.class, 3000);
        host.app.tap("num_del");
        host.app.tap("ok_btn");
        assertEquals(ProductSteps.text(R.string.input_first), ShadowToast.getTextOfLatestToast());
        host.app.tap("num_3");
        host.app.tap("ok_btn");
        host.app.waitForScreen(ProduceMainActivity.class, 3000);
        // Commits through the confirmation pop-up; print_ll is tapped before ok_btn in both tests,
        // and only this test, where the record is stored, expects the receipt.
        host.app.tap("produce_action_tv");
        host.app.waitForScreen(PopCheckCommit.class, 3000);
        host.app.tap("print_ll");
        host.app.tap("ok_btn");
        host.app.waitFor(3000);

        // The server keeps each committed production as a record with a produceItems array; the
        // first record's first item is the line for the one product added.
        JsonObject item = host.server.table("produceRecords").get(0).getAsJsonObject()
                .getAsJsonArray("produceItems").get(0).getAsJsonObject();
        assertEquals(3, item.get("quantity").getAsInt());
        assertEquals(62001, item.get("producerUid").getAsLong());
        assertEquals(13, ProductSteps.row(host, "product", "uid", "10010").get("stock").getAsInt());
        assertTrue(ProductSteps.printed("receipt").contains("Fresh bread"));
        // After a successful commit the screen's list no longer shows the product.
        assertTrue(!host.app.texts().contains("Fresh bread"));
    }

    @Test
    public void noReceiptIsPrintedWhenTheProductionIsNotRecorded() throws Exception {
        addFreshBreadForBakerZhang();
        // With the network off the upload fails, so the record table stays empty and the receipt
        // must not contain the product either.
        host.app.network(false);
        host.app.tap("produce_action_tv");
        host.app.waitForScreen(PopCheckCommit.class, 3000);
        host.app.tap("print_ll");
        host.app.tap("ok_btn");
        host.app.waitFor(3000);

        assertEquals(0, host.server.table("produceRecords").size());
        assertTrue(!ProductSteps.printed("receipt").contains("Fresh bread"));
    }

    /** Signs in, opens Production and adds Fresh bread for the producer Baker Zhang. */
    private void addFreshBreadForBakerZhang() throws Exception {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.menu_produce);
        host.app.waitForScreen(ProduceMainActivity.class, 3000);
        host.app.waitFor(500);
        host.app.tap("select_producer_ll");
        host.app.tap("Baker Zhang P01");
        host.app.tap("add_product_tv");
        host.app.tap("Snacks");
        host.app.waitForScreen(ProducerCtgProductActivity.class, 3000);
        host.app.tap("Fresh bread");
        // Two back presses are needed to get from the product screen back to Production, which the
        // wait then confirms.
        host.app.back();
        host.app.back();
        host.app.waitForScreen(ProduceMainActivity.class, 3000);
    }
}
