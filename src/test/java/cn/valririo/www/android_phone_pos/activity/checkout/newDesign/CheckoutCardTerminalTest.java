/*
 * Checks a split payment on the new checkout: 5 in cash, then the remaining 1.50 by bank card,
 * which the payment terminal must approve. A system property sets what the terminal answers, and
 * the @After hook clears it so that later tests get the default answer.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.host.HostRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.slowTap;
import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cash and bank card together: the card part goes to the payment terminal; a refused card leaves the sale open. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutCardTerminalTest {
    @Rule
    public HostRule host = new HostRule();

    @After
    public void terminalAnswersAgain() {
        System.clearProperty("stub.terminal.answer");
    }

    @Test
    public void cardPartPaidAtTheTerminal() {
        CheckoutSteps.openCheckout(host);
        slowTap(host, "combine_pay_ll");
        slowTap(host, "Cash");
        host.app.type("input_tv", "5");
        host.app.tap("ok_btn");
        slowTap(host, "Bank card");
        host.app.tap("ok_btn"); // the rest, 1.50

        // With the terminal answering fail, finishing must leave the sale open on
        // CheckoutNewActivity and show the failure toast.
        System.setProperty("stub.terminal.answer", "fail");
        slowTap(host, "finish_btn");
        host.app.waitFor(500);
        assertEquals(CheckoutNewActivity.class, host.app.current().getClass());
        assertEquals("交易失败", toast());

        // Finishing again on the same screen, now with a success answer, completes the sale that
        // the failed attempt left open.
        System.setProperty("stub.terminal.answer", "success");
        slowTap(host, "finish_btn");
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.waitFor(1000);
        String ticket = CheckoutSteps.lastTicket();
        // The finished ticket must hold both payments, code 1 for the cash part and code 3 for the
        // card part.
        assertTrue(ticket, ticket.contains("\"payMethodCode\":1") && ticket.contains("\"payMethodCode\":3"));
    }
}
