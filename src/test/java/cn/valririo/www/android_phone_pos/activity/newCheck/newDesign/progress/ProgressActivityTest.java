/*
 * Seeds a store plan created by the boss, in which the boss is still counting (status 1) and the
 * clerk has committed (status 15) two counts. The first test checks the progress screen, the
 * clerk's counts by category, and deleting the plan. The second test checks that opening a
 * participant's counts fills the local tempParticipantStockTaking table under the plan's uid.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.database.Cursor;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingData;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckModeSelectActivity;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The creator's view of a plan: who takes part and how far they are, a participant's counts, and
 * deleting the plan.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void showsParticipantsTheirCountsAndDeletesThePlan() {
        JsonObject plan = StockTakingData.plan(host.server, 700001, null, 1, 1, StockTakingData.BOSS);
        StockTakingData.participant(plan, 5001, StockTakingData.BOSS, 1);
        StockTakingData.participant(plan, 5002, StockTakingData.CLERK, 15);
        StockTakingData.count(host.server, 700001, 5002, 10002, 120);
        StockTakingData.count(host.server, 700001, 5002, 10003, 100);
        host.app.signIn("demo", "123456", "1001", "123456");
        StockTakingData.open(host);
        host.app.waitForScreen(ProgressActivity.class, 10000);
        List<String> texts = host.app.texts();
        // The clerk's row shows the name and job number, and the commit time is taken from the
        // participant's lastUpdateTime.
        assertTrue(texts.toString(), texts.contains("Clerk (1002)") && texts.contains("Committed 03-01 10:00"));
        // The next step waits until everyone has committed.
        assertFalse(host.app.find("check_next_btn").isEnabled());

        host.app.tap("Clerk (1002)");
        host.app.waitForScreen(CheckCtgActivity.class, 5000);
        StockTakingData.waitForText(host.app, "Drinks", 5000);
        texts = host.app.texts();
        // The clerk counted 10002 at 120 in Drinks, so Drinks shows 1 of its 3 products. The other
        // count, 10003 at 100, is in Snacks.
        assertTrue(texts.toString(), texts.contains("Counts of Clerk") && texts.contains("All categories")
                && texts.contains("Counted: 1 of 3 products, 120 pieces (stock 205)"));
        // All categories: the clerk's two counts among all the shop's products.
        String all = texts.get(texts.indexOf("All categories") + 1);
        // All categories adds up both counts, 120 + 100 = 220 pieces, against every demo product
        // on the server.
        assertTrue(all, all.startsWith("Counted: 2 of " + StockTakingData.productCount(host.server) + " products, 220 pieces"));
        host.app.back();

        host.app.waitForScreen(ProgressActivity.class, 3000);
        // right_tv followed by two ok confirmations deletes the plan. The server is then left with
        // no plans and no count rows, and with no plan running the app goes back to the mode
        // choice.
        host.app.tap("right_tv");
        host.app.tap("ok_btn");
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckModeSelectActivity.class, 8000);
        assertEquals(0, host.server.table("stockTakingPlans").size());
        assertEquals(0, host.server.table("stockTakingItems").size());
    }

    @Test
    public void aParticipantsCountsAreKeptUnderThePlan() {
        JsonObject plan = StockTakingData.plan(host.server, 700001, null, 1, 1, StockTakingData.BOSS);
        StockTakingData.participant(plan, 5002, StockTakingData.CLERK, 15);
        StockTakingData.count(host.server, 700001, 5002, 10002, 120);
        host.app.signIn("demo", "123456", "1001", "123456");
        StockTakingData.open(host);
        host.app.waitForScreen(ProgressActivity.class, 10000);
        host.app.tap("Clerk (1002)");
        host.app.waitForScreen(CheckCtgActivity.class, 5000);
        StockTakingData.waitForText(host.app, "Drinks", 5000);
        // The row is read straight from the local database, and it must carry the uid of plan
        // 700001.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT stockTakingPlanUid FROM tempParticipantStockTaking", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(700001L, cursor.getLong(0));
        cursor.close();
    }
}
