/*
 * Signs in with no plans on the server and creates plans through the mode choice. The tests check
 * the refusals shown as toasts and the plan rows the app writes into the server's stockTakingPlans
 * table. One test makes a whole-store plan and then tries to leave it from the counting screen's
 * popup menu. The other makes a group plan and then a group inside it that covers one chosen
 * category.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingData;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupCheckCtgSelectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupPprojectCreateConfirmActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating stock-taking plans: a named store plan, and a group plan whose groups each take their
 * own categories.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectCreateTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void storePlanNeedsANameAndItsCreatorCannotLeaveIt() {
        host.app.signIn("demo", "123456", "1001", "123456");
        StockTakingData.open(host);
        host.app.waitForScreen(CheckModeSelectActivity.class, 10000);
        host.app.tap("Whole-store check");
        // An empty name is refused with a toast before any request is sent, so the server's plan
        // table must still be empty afterwards.
        host.app.type("name_et", "");
        host.app.tap("next_btn");
        assertEquals("Please fill this in first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.server.table("stockTakingPlans").size());

        host.app.type("name_et", "Spring count");
        host.app.tap("next_btn");
        host.app.waitForScreen(ProgressActivity.class, 5000);
        // The only row is the new plan, and its first participant is the signed-in boss, who
        // becomes part of the plan when it is created.
        JsonObject plan = host.server.table("stockTakingPlans").get(0).getAsJsonObject();
        assertEquals("Spring count", plan.get("planName").getAsString());
        assertEquals(1, plan.get("planType").getAsInt());
        assertEquals(StockTakingData.BOSS, plan.getAsJsonArray("participants").get(0).getAsJsonObject().get("participantUid").getAsLong());

        host.app.tap("Go on counting");
        host.app.waitForScreen(CheckingModeActivity.class, 3000);
        // The right icon opens a popup window. Robolectric's shadow returns the latest popup so
        // that its exit entry can be clicked directly, and settle lets the work that click starts
        // run to the end.
        host.app.tap("right_iv");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.exit_tv).performClick();
        host.app.settle();
        assertEquals("The creator of a plan cannot leave it", ShadowToast.getTextOfLatestToast());
        // The refused exit leaves the boss's participant status at 1, so the boss is still
        // counting.
        assertEquals(1, plan.getAsJsonArray("participants").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void groupTakesTheCategoriesChosenForIt() {
        host.app.signIn("demo", "123456", "1001", "123456");
        StockTakingData.open(host);
        host.app.waitForScreen(CheckModeSelectActivity.class, 10000);
        // Group check with next_btn creates the parent plan and opens its progress screen;
        // bottom_btn there starts a group inside that parent.
        host.app.tap("Group check");
        host.app.tap("next_btn");
        host.app.waitForScreen(ProgressActivity.class, 5000);
        host.app.tap("bottom_btn");
        host.app.type("name_et", "Drinks team");
        host.app.tap("next_btn");
        host.app.waitForScreen(GroupCheckCtgSelectActivity.class, 3000);
        // Creating a group with no category chosen is refused with a toast.
        host.app.tap("create_btn");
        assertEquals("Please choose a category first", ShadowToast.getTextOfLatestToast());

        host.app.tap("Drinks");
        host.app.tap("create_btn");
        host.app.waitForScreen(GroupPprojectCreateConfirmActivity.class, 3000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("1 categories, 3 products"));
        host.app.tap("ok_btn");
        host.app.waitForScreen(ProgressActivity.class, 5000);
        // Two rows now exist: the parent made at the Group check step and the new group. The group
        // is type 3, and its single scope has entityKey 101, the category the test chose as
        // Drinks.
        assertEquals(2, host.server.table("stockTakingPlans").size());
        JsonObject group = host.server.table("stockTakingPlans").get(1).getAsJsonObject();
        assertEquals("Drinks team", group.get("planName").getAsString());
        assertEquals(3, group.get("planType").getAsInt());
        assertEquals(101, group.getAsJsonArray("scopes").get(0).getAsJsonObject().get("entityKey").getAsLong());
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Drinks team"));
    }
}
