/*
 * Seeds a running store plan in which both the boss and the clerk have committed, then signs in as
 * the boss and follows the summary's "Less than stock" row to its product list and back. It then
 * opens the boss's own counts by category and goes on to one product's batch counts. The counts
 * and batch pairs written into the server tables before sign-in are exactly the numbers the
 * screens must show later, so the setup and the assertions have to change together.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingData;
import cn.valririo.www.android_phone_pos.activity.newCheck.batch.CheckBatchProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.host.HostRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The products behind a summary row, a participant's counts by category, and a product's batches.
 */
@RunWith(RobolectricTestRunner.class)
public class CtgCheckSummaryProductTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void summaryProductsCountsByCategoryAndBatches() {
        // A store plan (type 1) that is still running (status 1), created by the boss, with no
        // parent and no scope categories; both participants are set to 15 (committed) so that the
        // progress screen's next step is available.
        JsonObject plan = StockTakingData.plan(host.server, 700001, null, 1, 1, StockTakingData.BOSS);
        StockTakingData.participant(plan, 5001, StockTakingData.BOSS, 15);
        StockTakingData.participant(plan, 5002, StockTakingData.CLERK, 15);
        StockTakingData.count(host.server, 700001, 5001, 10001, 90);
        // The boss's count of product 10004 carries two batches given as pairs, CB2401 with 55 and
        // CB2402 with 40, which add up to its total of 95; the batch screen at the end must show
        // these same pairs.
        StockTakingData.count(host.server, 700001, 5001, 10004, 95, "CB2401", 55, "CB2402", 40);
        StockTakingData.count(host.server, 700001, 5002, 10002, 120);
        host.app.signIn("demo", "123456", "1001", "123456");
        StockTakingData.open(host);
        host.app.waitForScreen(ProgressActivity.class, 10000);

        host.app.tap("check_next_btn");
        // The summary fills in after the screen opens, so the row label is polled for up to 8
        // seconds before it is tapped.
        StockTakingData.waitForText(host.app, "Less than stock", 8000);
        host.app.tap("Less than stock");
        host.app.waitForScreen(CtgCheckSummaryProductActivity.class, 3000);
        List<String> texts = host.app.texts();
        // Two products were counted below stock: Mineral water at 90 and Chocolate bar at 95.
        // Orange juice, which the clerk counted at 120, is above stock and must not be listed.
        assertTrue(texts.toString(), texts.contains("Less than stock (2)") && texts.contains("Mineral water") && texts.contains("Chocolate bar"));
        assertFalse(texts.toString(), texts.contains("Orange juice"));
        host.app.back();
        host.app.waitForScreen(ProgressActivity.class, 3000);
        host.app.back();

        // The boss's own counts, by category, then by batch.
        host.app.tap("mine_ll");
        // The category list fills in after the screen opens, so the test waits for the Snacks row
        // before reading the summary.
        host.app.waitForScreen(CheckCtgActivity.class, 5000);
        StockTakingData.waitForText(host.app, "Snacks", 5000);
        // In Snacks the boss counted only the chocolate bar, so the row reads 1 of 3 products with
        // its 95 pieces.
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Counted: 1 of 3 products, 95 pieces (stock 210)"));
        host.app.tap("Snacks");
        host.app.waitForScreen(CheckCtgProductActivity.class, 3000);
        host.app.tap("Chocolate bar (batch)");
        host.app.waitForScreen(CheckBatchProductActivity.class, 3000);
        texts = host.app.texts();
        // The batch screen shows each batch number followed by its quantity, so the text right
        // after a batch number is the count for that batch.
        assertEquals(texts.toString(), "55", texts.get(texts.indexOf("CB2401") + 1));
        assertEquals(texts.toString(), "40", texts.get(texts.indexOf("CB2402") + 1));
    }
}
