/*
 * Sets ticket extras on the new checkout and checks that the finished ticket's JSON carries them.
 * The remark is switched on with remark_cb in the checkout settings before remark_ll is tapped,
 * while the guider and the ticket tag are chosen from their popups. Each test ends with a cash
 * payment and counts the tickets that match a LIKE pattern.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.slowTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Ticket extras: the remark, switched on in the checkout settings, is stored with the ticket (the default receipt
 * template has no remark field); so are the guider and the ticket tags chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutExtrasTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void remarkSwitchedOnInSettingsIsStored() {
        CheckoutSteps.openCheckout(host);
        slowTap(host, "right_iv");
        host.app.waitForScreen(CheckoutSettingActivity.class, 2000);
        host.app.tap("remark_cb");
        // Going back from the settings returns to the same checkout, now with the remark switched
        // on.
        host.app.back();
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);

        slowTap(host, "remark_ll");
        host.app.waitForScreen(PopCheckoutRemark.class, 2000);
        host.app.type("remark_tv", "No ice please");
        slowTap(host, "ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);

        CheckoutSteps.payInCashAndFinish(host);
        assertEquals(1, CheckoutSteps.count("SELECT COUNT(*) FROM ticket WHERE ticketJson LIKE '%No ice please%'"));
    }

    @Test
    public void guiderAndTicketTagChosenAreStored() {
        CheckoutSteps.openCheckout(host);
        slowTap(host, "guider_ll");
        host.app.waitForScreen(PopGuiderChooseActivity.class, 2000);
        // The guider list offers a None entry besides the named guiders.
        assertTrue(host.app.texts().contains("None"));
        slowTap(host, "Grace");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);

        slowTap(host, "label_ll");
        host.app.waitForScreen(PopCheckoutLabel.class, 2000);
        slowTap(host, "Take away");
        slowTap(host, "ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);

        CheckoutSteps.payInCashAndFinish(host);
        // Both patterns must match the same row, with the guider of uid 3001 and a tag list
        // holding only 7112. The patterns are bound as parameters, which keeps their quote
        // characters out of the SQL text.
        assertEquals(1, CheckoutSteps.count("SELECT COUNT(*) FROM ticket WHERE ticketJson LIKE ? AND ticketJson LIKE ?",
                "%\"sdkGuider\":{\"uid\":3001%", "%\"userTicketTagUids\":[7112]%"));
    }
}
