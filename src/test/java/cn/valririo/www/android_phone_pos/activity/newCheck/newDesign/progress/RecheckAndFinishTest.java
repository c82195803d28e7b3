/*
 * Takes the creator through the summary of counts against stock, a recount of one product, and the
 * final commit, then checks the server's tables and product stock. row reads the number shown
 * after a summary label, and recountWater runs the recount flow both tests share, ending with the
 * clerk's authorisation and the commit popup. The store test finishes directly, so counted
 * quantities become stock. The group test recounts through a lack-check plan (type 4) and commits
 * with zeroing, so uncounted products of the group's category drop to 0.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingData;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckCtgRangeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckCommit;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.SubCommittedProjectActivity;
import cn.valririo.www.host.HostRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The creator's last steps: the summary of counts against stock, a recount of differences, and
 * finishing the plan, which writes the counts to the products' stock.
 */
@RunWith(RobolectricTestRunner.class)
public class RecheckAndFinishTest {
    @Rule
    public HostRule host = new HostRule();

    /** The number shown after a summary row's name. */
    private String row(String name) {
        // Fails with the full screen text if the label is missing; otherwise returns the text
        // right after the label, which is the row's count.
        List<String> texts = host.app.texts();
        assertTrue(texts.toString(), texts.contains(name));
        return texts.get(texts.indexOf(name) + 1);
    }

    /** Recounts Mineral water (counted before as 90) and commits it with the clerk's authorisation. */
    private void recountWater(String qty) {
        // recheck_btn opens counting for the recount. Scanning a product that was already counted
        // first shows its earlier 90, and ok dismisses that before the new quantity is typed.
        host.app.tap("recheck_btn");
        host.app.waitForScreen(CheckingModeActivity.class, 5000);
        host.app.keys("6901234567890");
        host.app.waitForScreen(PopProductHasChecked.class, 2000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("90"));
        host.app.tap("ok_btn");
        StockTakingData.enterQty(host.app, qty);
        // Committing the recount needs a confirmation, then the clerk's job number and password,
        // and then the commit popup.
        host.app.tap("commit_tv");
        host.app.tap("ok_btn");
        host.app.type("job_number_tv", "1002");
        host.app.type("password_tv", "222222");
        host.app.tap("ok_btn");
        host.app.waitForScreen(PopCheckCommit.class, 2000);
        host.app.tap("Commit");
    }

    @Test
    public void storePlanSummaryRecountAndFinish() {
        // A plan uid as the app makes them (19 digits).
        long uid = 1787000000000000001L;
        // 1787000000000000001 is beyond the range of int, so the plan can only be found again if
        // every step carries its uid as a long.
        JsonObject plan = StockTakingData.plan(host.server, uid, null, 1, 1, StockTakingData.BOSS);
        StockTakingData.participant(plan, 5001, StockTakingData.BOSS, 15);
        StockTakingData.participant(plan, 5002, StockTakingData.CLERK, 15);
        StockTakingData.count(host.server, uid, 5001, 10001, 90);
        StockTakingData.count(host.server, uid, 5002, 10002, 120);
        StockTakingData.count(host.server, uid, 5002, 10003, 100);
        host.app.signIn("demo", "123456", "1001", "123456");
        StockTakingData.open(host);
        host.app.waitForScreen(ProgressActivity.class, 10000);
        host.app.tap("check_next_btn");
        StockTakingData.waitForText(host.app, "Same as stock", 8000);
        // Stock 100 each: water 90, juice 120, chips 100; the shop's other products were not counted.
        assertEquals("1", row("Same as stock"));
        assertEquals("1", row("More than stock"));
        assertEquals("1", row("Less than stock"));
        // Every demo product except the three counted is listed as not counted.
        assertEquals(String.valueOf(StockTakingData.productCount(host.server) - 3), row("Not counted"));

        // After the recount water is 105, above 100, so it moves to More than stock: Same 1
        // (chips), More 2 (water, juice), Less 0.
        recountWater("105");
        host.app.waitForScreen(ProgressActivity.class, 8000);
        // The summary is loaded again with the recount.
        host.app.waitFor(3000);
        StockTakingData.waitForText(host.app, "Same as stock", 8000);
        // The recount is stored on the server as one adjust row.
        assertEquals(1, host.server.table("stockTakingAdjusts").size());
        assertEquals("1", row("Same as stock"));
        assertEquals("2", row("More than stock"));
        assertEquals("0", row("Less than stock"));

        // direct_commit_btn finishes the plan (status 20) without zeroing. Counted products take
        // their counts, and 10004, which was not counted in this plan, keeps 100.
        host.app.tap("check_next_btn");
        host.app.tap("direct_commit_btn");
        host.app.waitForScreen(PopCheckCommit.class, 2000);
        host.app.tap("Commit");
        host.app.waitForScreen(MainActivity.class, 8000);
        assertEquals(20, plan.get("status").getAsInt());
        assertEquals("105", StockTakingData.stock(host.server, 10001));
        assertEquals("120", StockTakingData.stock(host.server, 10002));
        assertEquals("100", StockTakingData.stock(host.server, 10004));
    }

    @Test
    public void groupPlanRecountsThroughALackCheckPlanAndZeroesTheUncounted() {
        // The parent group plan (type 2) has the boss at status 1. Group 700011 was created by the
        // clerk, is already finished (20), is scoped to category 101, and holds the clerk's counts
        // of 10001 at 90 and 10002 at 100.
        JsonObject parent = StockTakingData.plan(host.server, 700010, null, 2, 1, StockTakingData.BOSS);
        StockTakingData.participant(parent, 5010, StockTakingData.BOSS, 1);
        JsonObject group = StockTakingData.plan(host.server, 700011, 700010L, 3, 20, StockTakingData.CLERK, 101);
        StockTakingData.participant(group, 5011, StockTakingData.CLERK, 15);
        StockTakingData.count(host.server, 700011, 5011, 10001, 90);
        StockTakingData.count(host.server, 700011, 5011, 10002, 100);
        host.app.signIn("demo", "123456", "1001", "123456");
        StockTakingData.open(host);
        host.app.waitForScreen(ProgressActivity.class, 10000);

        // The finished group's range: only its own category, 2 of 3 products counted.
        host.app.tap("Finished (1)");
        // The Finished tab lists the one finished group, and tapping it opens that group's
        // committed view.
        host.app.tap("Plan 700011");
        host.app.waitForScreen(SubCommittedProjectActivity.class, 3000);
        host.app.tap("rang_ll");
        host.app.waitForScreen(CtgCheckCtgRangeActivity.class, 3000);
        StockTakingData.waitForText(host.app, "Drinks", 5000);
        List<String> texts = host.app.texts();
        // The range shows Drinks with 2 of its 3 products counted. The absence of "/2" shows that
        // the denominator is the category's full product count, not the number of counts.
        assertTrue(texts.toString(), texts.contains("Drinks") && texts.contains("2") && texts.contains("/3"));
        assertFalse(texts.toString(), texts.contains("/2"));
        host.app.back();
        host.app.back();

        host.app.waitForScreen(ProgressActivity.class, 3000);
        host.app.tap("check_next_btn");
        StockTakingData.waitForText(host.app, "Same as stock", 8000);
        recountWater("95");
        // The group flow asks for one more confirmation after the recount is committed.
        host.app.tap("ok_btn");
        host.app.waitForScreen(ProgressActivity.class, 8000);
        // The summary is loaded again with the recount.
        host.app.waitFor(3000);
        StockTakingData.waitForText(host.app, "Same as stock", 8000);
        // The recount created a lack-check plan of type 4, already finished (20), which lackUid
        // finds by its type.
        JsonObject lack = StockTakingData.findPlan(host.server, lackUid());
        assertEquals(4, lack.get("planType").getAsInt());
        assertEquals(20, lack.get("status").getAsInt());

        host.app.tap("check_next_btn");
        // zero_commit_btn writes the counted quantities and sets to 0 every uncounted product in
        // the group's category.
        host.app.tap("zero_commit_btn");
        host.app.waitForScreen(PopCheckCommit.class, 2000);
        host.app.tap("Commit");
        host.app.waitForScreen(MainActivity.class, 8000);
        // Water takes its recount of 95, not its first count of 90.
        assertEquals("95", StockTakingData.stock(host.server, 10001));
        assertEquals("100", StockTakingData.stock(host.server, 10002));
        // Not counted in the plan's category: zero; other categories keep their stock.
        assertEquals("0", StockTakingData.stock(host.server, 10011));
        assertEquals("100", StockTakingData.stock(host.server, 10003));
    }

    /**
     * Returns the uid of the first plan of type 4 on the server and fails the test if the recount
     * created none.
     */
    private long lackUid() {
        for (JsonElement e : host.server.table("stockTakingPlans")) {
            if (e.getAsJsonObject().get("planType").getAsInt() == 4) {
                return e.getAsJsonObject().get("uid").getAsLong();
            }
        }
        throw new AssertionError("no lack-check plan on the server");
    }
}
