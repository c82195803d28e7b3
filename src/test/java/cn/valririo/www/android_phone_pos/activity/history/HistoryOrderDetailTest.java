/*
 * Runs three flows on a sale's detail screen, each from a fresh sale opened as the first list row.
 * A reprint adds one more copy of the sale number to the receipt output, and a void marks the
 * ticket reversed. A card sale that the terminal leaves unconfirmed keeps its actions disabled
 * until it is queried, and after that it can be voided, which refunds at the terminal. "Void and
 * sell again" reverses the sale and puts its items back on the selling screen.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A sale's detail: reprinting its receipt, querying a card payment left unconfirmed, voiding the whole sale. */
@RunWith(RobolectricTestRunner.class)
public class HistoryOrderDetailTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void reprintThenVoid() throws Exception {
        HistorySteps.signInAndSellWithReceipt(host);
        String sn = HistorySteps.value("SELECT sn FROM ticket");
        HistorySteps.openList(host);
        HistorySteps.openDetail(host, 0);
        // Split with limit -1 keeps trailing empty parts, so the count is the number of
        // occurrences plus one even when the file ends with the number: "x SN y SN" gives 3 parts
        // for 2 copies.
        int printed = HistorySteps.printed("receipt").split(sn, -1).length;

        host.app.tap("print_btn");
        host.app.waitFor(1500);
        // The reprint must add exactly one copy of the number.
        assertEquals(printed + 1, HistorySteps.printed("receipt").split(sn, -1).length);

        // The reverse button offers choices; "Void" reverses the whole sale and returns to the
        // list.
        host.app.tap("reverse_btn");
        host.app.tap("Void");
        host.app.waitForScreen(HistoryOrderListActivity.class, 3000);
        host.app.waitFor(500);
        // The voided sale is no longer shown in the list.
        assertFalse(host.app.texts().contains(sn));
        assertEquals("1", HistorySteps.value("SELECT reversed FROM ticket WHERE sn=?", sn));
        String receipt = HistorySteps.printed("receipt");
        // Looks only from 20 characters before the last shop header, so only the newest receipt is
        // checked for the marker; with fewer than 20 characters before the header, substring
        // throws.
        assertTrue(receipt, receipt.substring(receipt.lastIndexOf("Demo Store") - 20).contains("退单"));
    }

    @Test
    public void unconfirmedCardPaymentQueriedThenVoidedAtTheTerminal() {
        // The answer is read by the terminal during finish and leaves this sale's payment
        // unconfirmed.
        HistorySteps.sell(host, "unconfirmed");
        String sn = HistorySteps.value("SELECT sn FROM ticket");
        HistorySteps.openList(host);
        HistorySteps.openDetail(host, 0);
        // Unconfirmed: no reprint, void or refund until the payment is queried.
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Payment unconfirmed"));
        // The three actions stay disabled while the payment is unconfirmed.
        assertFalse(host.app.find("print_btn").isEnabled());
        assertFalse(host.app.find("reverse_btn").isEnabled());
        assertFalse(host.app.find("refund_btn").isEnabled());

        // The query asks the terminal again, and its success unlocks the actions checked below.
        host.app.tap("query_btn");
        host.app.waitFor(500);
        assertEquals("Payment successful", HistorySteps.toast());
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Received"));
        // Confirmed, the sale waits for the background upload (1), which may have sent it already (0).
        assertTrue(HistorySteps.value("SELECT sentState FROM ticket WHERE sn=?", sn).matches("[01]"));
        assertTrue(host.app.find("reverse_btn").isEnabled());
        // A card sale can be partly refunded too (the refund screen refunds at the terminal).
        assertTrue(host.app.find("refund_btn").isEnabled());

        // The void reverses the payment at the terminal, then the sale.
        host.app.tap("reverse_btn");
        host.app.tap("Void");
        host.app.waitForScreen(HistoryOrderListActivity.class, 3000);
        // The toast reports the terminal reversal, and the ticket is marked reversed after it.
        assertEquals("Refunded", HistorySteps.toast());
        assertEquals("1", HistorySteps.value("SELECT reversed FROM ticket WHERE sn=?", sn));
    }

    @Test
    public void voidAndSellAgainPutsTheItemsBackInTheCart() {
        HistorySteps.signInAndSell(host);
        HistorySteps.openList(host);
        HistorySteps.openDetail(host, 0);
        host.app.tap("reverse_btn");
        // This choice returns to the selling screen, not to the list.
        host.app.tap("Void and sell again");
        host.app.waitForScreen(cn.valririo.www.android_phone_pos.activity.main.MainActivity.class, 3000);
        host.app.waitFor(1000);
        assertEquals("1", HistorySteps.value("SELECT reversed FROM ticket"));
        // 6.5 is the sale's total, shown again because its items went back to the cart.
        assertTrue(host.app.describe(), host.app.texts().contains("6.5"));
    }
}
