/*
 * Puts the boss into a running plan as a counting participant, reaches the counting screen through
 * the progress screen, and counts products in each way that screen offers. Each counted product
 * becomes one row in the local product_check table, keyed by product uid. Batch counts are also
 * written to StockTakingPlanProductBatchStockItem. The second test uses a group scoped to category
 * 101 to show that a product outside the scope is refused and not counted.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingData;
import cn.valririo.www.android_phone_pos.activity.newCheck.batch.PopBatchEditSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.PopProductNotInScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Counting products of a plan: by scanner, by category, by search and by batch, and a group only
 * counts its own categories.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckingModeTest {
    @Rule
    public HostRule host = new HostRule();

    /**
     * The boss is added to the plan object already stored in the server table before sign-in. This
     * way the boss is found at status 1 when stock-taking opens, and the app goes to the progress
     * screen.
     */
    private void startCounting(JsonObject plan, long participantUid) {
        StockTakingData.participant(plan, participantUid, StockTakingData.BOSS, 1);
        host.app.signIn("demo", "123456", "1001", "123456");
        StockTakingData.open(host);
        host.app.waitForScreen(ProgressActivity.class, 10000);
        host.app.tap("Go on counting");
        host.app.waitForScreen(CheckingModeActivity.class, 3000);
    }

    /**
     * Returns how many local product_check rows hold the product uid: 1 if it was counted, 0 if it
     * was not.
     */
    private long counted(long productUid) {
        return DatabaseHelper.countRows("product_check", "uid=?", new String[]{productUid + ""});
    }

    @Test
    public void countsByScannerCategorySearchAndBatch() {
        startCounting(StockTakingData.plan(host.server, 700001, null, 1, 1, StockTakingData.BOSS), 5001);

        host.app.keys("6901234567890");
        host.app.waitForScreen(PopMultiCheckActivity.class, 2000);
        StockTakingData.enterQty(host.app, "5");

        // Counting by category: tapping a category lists its products, and tapping a product opens
        // the quantity keypad.
        host.app.tap("Snacks");
        host.app.tap("Potato chips");
        StockTakingData.enterQty(host.app, "7");

        host.app.tap("right_iv");
        // The search entry is in the popup opened by right_iv. Typing "juice" leads straight to
        // the quantity popup for the matching product, and back then leaves the search screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.search_tv).performClick();
        host.app.settle();
        host.app.waitForScreen(CheckProductSearchActivity.class, 2000);
        host.app.type("keyword_et", "juice");
        host.app.waitForScreen(PopMultiCheckActivity.class, 3000);
        StockTakingData.enterQty(host.app, "3");
        host.app.back();

        // A product kept by batches is counted batch by batch.
        host.app.keys("6901234567893");
        // A product kept by batches opens the batch selector instead. The edit icon takes a
        // quantity for the batch, and ok saves the batch counts.
        host.app.waitForScreen(PopBatchEditSelectorActivity.class, 2000);
        host.app.tap("edit_iv");
        StockTakingData.enterQty(host.app, "58");
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckingModeActivity.class, 2000);

        // 5 + 7 + 3 + 58 = 73 pieces over four products, one row for each of 10001 to 10004.
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Counted 4 products, 73 pieces"));
        for (long uid : new long[]{10001, 10002, 10003, 10004}) {
            assertEquals("product " + uid, 1, counted(uid));
        }
        // The batch count is stored with its batch number CB2401 and the quantity 58 that was
        // typed.
        assertEquals(1, DatabaseHelper.countRows("StockTakingPlanProductBatchStockItem",
                "productBatchNo=? AND takingStock=58", new String[]{"CB2401"}));
    }

    @Test
    public void groupCountsOnlyItsCategories() {
        StockTakingData.plan(host.server, 700010, null, 2, 1, StockTakingData.CLERK);
        startCounting(StockTakingData.plan(host.server, 700011, 700010L, 3, 1, StockTakingData.BOSS, 101), 5011);

        host.app.keys("6901234567892");
        // This barcode belongs to Potato chips, which is in Snacks and not in category 101. The
        // out-of-scope popup names the product, and no row is written for 10003.
        host.app.waitForScreen(PopProductNotInScope.class, 2000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Potato chips"));
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckingModeActivity.class, 2000);
        assertEquals(0, counted(10003));

        // A product inside the group's category is counted as usual.
        host.app.keys("6901234567890");
        host.app.waitForScreen(PopMultiCheckActivity.class, 2000);
        StockTakingData.enterQty(host.app, "9");
        assertEquals(1, counted(10001));
    }
}
