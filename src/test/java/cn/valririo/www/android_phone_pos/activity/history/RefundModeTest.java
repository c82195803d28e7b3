/*
 * Covers refund mode on the selling screen, entered from the menu's "Returns" entry. The first
 * test returns one orange juice in refund mode and pays it out through the usual cash checkout
 * screens. It leaves a ticket flagged as a refund for 4.5 and the screen back in selling mode. The
 * second test signs in a wholesale clerk who must be authorised by cashier 1001 before choosing a
 * refund mode. After that, the selling screen shows refund mode and the wholesale products.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutGuideActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPayInputActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopRefundModeActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The selling screen's refund mode (menu "Returns"): items taken back without a sale, paid out in cash; a wholesale clerk's way in. */
@RunWith(RobolectricTestRunner.class)
public class RefundModeTest {
    @Rule
    public HostRule host = new HostRule();

    /**
     * Stops after the tap because what follows differs: the selling screen in refund mode for a
     * cashier, and an authorisation form for the wholesale clerk.
     */
    private void returnsFromTheMenu() {
        host.app.tap("left_iv");
        host.app.waitForScreen(MenuActivity.class, 3000);
        host.app.waitFor(600);
        host.app.tap("Returns");
    }

    @Test
    public void itemTakenBackInRefundMode() {
        host.app.signIn("demo", "123456", "1001", "123456");
        returnsFromTheMenu();
        host.app.waitForScreen(MainActivity.class, 3000);
        // The selling screen shows "Returns" while it is in refund mode.
        assertTrue(host.app.texts().contains("Returns"));
        host.app.tap("Drinks");
        host.app.waitFor(600);
        CheckoutSteps.orangeJuice(host);
        host.app.waitFor(500);
        host.app.tap("checkout_tv");
        host.app.waitForScreen(CheckoutGuideActivity.class, 3000);
        host.app.tap("i_known_sb2");
        host.app.waitForScreen(CheckoutNewActivity.class, 3000);
        HistorySteps.slowTap(host, "Cash");
        host.app.waitForScreen(PopPayInputActivity.class, 2000);
        // Confirmed without typing an amount, unlike a sale, where 10 is typed.
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        HistorySteps.slowTap(host, "finish_btn");
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.waitFor(1000);
        // The ticket is flagged as a refund, and its total of 4.5 is the one orange juice.
        assertEquals("1", HistorySteps.value("SELECT refund FROM ticket"));
        assertEquals("4.5", HistorySteps.value("SELECT json_extract(ticketJson, '$.sdkTicket.totalAmount') FROM ticket"));
        // Back to selling afterwards.
        assertTrue(host.app.texts().contains("Quick checkout"));
    }

    /** A wholesale clerk without the returns right: a cashier who has it authorises, then the refund mode is chosen. */
    @Test
    public void wholesaleClerkIsAuthorisedIntoRefundMode() {
        // Signs in as clerk 1002 of the wholesale shop, whose Returns entry asks for
        // authorisation.
        host.app.signIn("demo_wholesale", "123456", "1002", "222222");
        returnsFromTheMenu();
        // The authorising cashier's job number and password are the same ones the demo shop's
        // cashier signs in with.
        host.app.type("job_number_tv", "1001");
        host.app.type("password_tv", "123456");
        host.app.tap("ok_btn");
        host.app.waitForScreen(PopRefundModeActivity.class, 3000);
        // Picks the refund mode with no member attached.
        host.app.tap("Refund without a member");
        host.app.waitForScreen(MainActivity.class, 3000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Returns") && host.app.texts().contains("Cola case (24)"));
        // The mode is held in RamStatic.shared, so it is checked there as well as on the screen.
        assertEquals(2, RamStatic.shared.sellMode);
    }
}
