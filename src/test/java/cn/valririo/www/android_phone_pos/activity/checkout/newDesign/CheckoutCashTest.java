/*
 * Pays a 6.50 cart of orange juice and mineral water with 10 in cash through the amount popup,
 * then finishes the sale and checks the screen, the database and both printouts. The ticket count
 * is taken before paying, so the test needs one more row rather than an empty table.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Paying in cash with change, then finishing the sale. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutCashTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void cashWithChangeFinishesTheSale() throws Exception {
        CheckoutSteps.openCheckout(host);
        int tickets = CheckoutSteps.count("SELECT COUNT(*) FROM ticket");
        host.app.tap("Cash");
        host.app.waitForScreen(PopPayInputActivity.class, 2000);
        // Typing 10 against 6.50 due shows 3.50 change in the popup before it is confirmed.
        host.app.type("input_tv", "10");
        assertTrue(host.app.texts().contains("3.50"));
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Paid $10, change $3.5"));

        host.app.waitFor(600);
        host.app.tap("finish_btn");
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.waitFor(1500);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("0.00"));
        assertEquals(tickets + 1, CheckoutSteps.count("SELECT COUNT(*) FROM ticket"));
        // The newest ticket by id must have exactly two ticketitem rows, one for each product in
        // the cart.
        assertEquals(2, CheckoutSteps.count("SELECT COUNT(*) FROM ticketitem WHERE ticketUid=(SELECT uid FROM ticket ORDER BY id DESC LIMIT 1)"));
        String receipt = CheckoutSteps.printed("receipt");
        assertTrue(receipt, receipt.contains("Orange juice") && receipt.contains("Mineral water"));
        assertFalse(receipt, receipt.contains("null")); // no member: no member lines
        String kitchen = CheckoutSteps.printed("Hot kitchen"); // the kitchen printer set in Settings
        // The kitchen printout must carry the juice but not the water, so only the juice is sent
        // to that printer.
        assertTrue(kitchen, kitchen.contains("Orange juice") && !kitchen.contains("Mineral water"));
    }
}
