/*
 * Seeds a running plan created by the clerk and joined only by the clerk, so when the boss signs
 * in and opens stock-taking the app shows the join page. The first test joins, counts one product,
 * leaves the counting screen and drops the local product_check rows, and then leaves the plan. The
 * participant object the test reads is the server's own row, so each change the app sends shows up
 * in it directly. The second test joins a group inside a clerk's group plan and reaches the
 * counting screen.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingData;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupJoinOrCreateActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cashier joins another cashier's plan, leaves the counting screen dropping the local counts,
 * then leaves the plan.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectJoinTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void joinsThenExitsTheScreenAndThePlan() {
        JsonObject plan = StockTakingData.plan(host.server, 700001, null, 1, 1, StockTakingData.CLERK);
        StockTakingData.participant(plan, 5001, StockTakingData.CLERK, 1);
        host.app.signIn("demo", "123456", "1001", "123456");
        StockTakingData.open(host);
        host.app.waitForScreen(ProjectJoinActivity.class, 10000);
        host.app.tap("join_btn");
        host.app.waitForScreen(CheckingModeActivity.class, 5000);
        // Joining adds the boss as the second participant, at status 1 (counting).
        JsonObject mine = plan.getAsJsonArray("participants").get(1).getAsJsonObject();
        assertEquals(StockTakingData.BOSS, mine.get("participantUid").getAsLong());
        assertEquals(1, mine.get("status").getAsInt());

        // Leaving the screen without saving drops the local counts, after a confirmation.
        host.app.keys("6901234567890");
        // The scanned barcode followed by the quantity 4 writes exactly one row into the local
        // product_check table.
        StockTakingData.enterQty(host.app, "4");
        assertEquals(1, DatabaseHelper.countRows("product_check", null, null));
        host.app.back();
        // Going back with counts that were not saved shows an exit confirmation instead of leaving
        // straight away.
        host.app.waitForScreen(PopCheckExit.class, 3000);
        host.app.tap("direct_exit_tv");
        host.app.tap("ok_btn");
        host.app.waitForScreen(ProgressActivity.class, 3000);
        assertEquals(0, DatabaseHelper.countRows("product_check", null, null));

        // Leaving the plan, after two confirmations, ends the participation on the server.
        host.app.tap("Go on counting");
        // The plan is left through the popup's exit entry followed by two ok confirmations. After
        // that the server sets the boss's participant status to -1 and the app returns to the join
        // page.
        host.app.waitForScreen(CheckingModeActivity.class, 3000);
        host.app.tap("right_iv");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.exit_tv).performClick();
        host.app.settle();
        host.app.tap("ok_btn");
        host.app.tap("ok_btn");
        host.app.waitForScreen(ProjectJoinActivity.class, 8000);
        assertEquals(-1, mine.get("status").getAsInt());
    }

    @Test
    public void joiningAnotherCashiersGroupGoesOnToCounting() {
        StockTakingData.plan(host.server, 700001, null, 2, 1, StockTakingData.CLERK);
        JsonObject group = StockTakingData.plan(host.server, 700002, 700001L, 3, 1, StockTakingData.CLERK);
        StockTakingData.participant(group, 5001, StockTakingData.CLERK, 1);
        host.app.signIn("demo", "123456", "1001", "123456");
        StockTakingData.open(host);
        // With a running group plan (type 2) and a group in it (type 3) that the boss has not
        // joined, opening stock-taking lists the groups; tapping one leads to its join page.
        host.app.waitForScreen(GroupJoinOrCreateActivity.class, 10000);
        host.app.tap("Plan 700002");
        host.app.waitForScreen(ProjectJoinActivity.class, 5000);
        host.app.tap("join_btn");
        host.app.waitForScreen(CheckingModeActivity.class, 5000);
    }
}
