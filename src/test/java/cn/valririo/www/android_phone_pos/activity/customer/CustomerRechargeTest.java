/*
 * Exercises member recharge from the detail screen. The recharge entry opens the recharge screen,
 * its OK opens the payment popup, and that popup's OK completes the payment and returns to the
 * detail. The first test checks that an empty amount is refused, then makes a cash recharge by a
 * rule and reads the printed receipt. The second pays the rule by a pay code typed in by hand on
 * the QR screen. The third refunds a member's arrears. Results are read from the customers,
 * customerRecharges and onlinePayments tables and from the detail's texts.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutCodeInputActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutQrCodeActivity;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recharge of a member's balance by a recharge rule (in cash, or by the member's pay code), and the refund of a member's arrears. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRechargeTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void rechargeByRuleIsKeptAndPrintedAndZeroIsRefused() throws Exception {
        // The printer variant is needed only here, since this is the one test that reads the
        // receipt.
        Members.openDetailWithPrinter(host, "a", "Alice Wang");
        host.app.tap("recharge_ll");
        host.app.waitForScreen(CustomerRechargeActivity.class, 2000);

        // No amount: the payment screen opens, but its OK is refused.
        host.app.tap("OK");
        host.app.waitForScreen(PopPayInfoActivity.class, 2000);
        host.app.tap("OK");
        host.app.waitForScreen(CustomerRechargeActivity.class, 2000);
        assertEquals("Enter the recharge amount", ShadowToast.getTextOfLatestToast());
        // The refused attempt sends nothing, so get(0) further down is the rule recharge.
        assertEquals(0, host.server.table("customerRecharges").size());

        // The rule "recharge 100, get 10" by cash.
        host.app.tap("Recharge $100");
        host.app.waitFor(600);
        host.app.tap("OK");
        host.app.waitFor(600);
        host.app.tap("OK");
        host.app.waitForScreen(CustomerDetailActivityNew.class, 6000);
        assertTrue(host.app.texts().contains("$310"));
        // 310 is 110 more than the balance the member started with: the 100 paid plus the 10 the
        // rule gives.
        assertEquals(310, Members.row(host, "customers", "uid", "50001").get("money").getAsInt());
        JsonObject sent = host.server.table("customerRecharges").get(0).getAsJsonObject();
        // rechargeMoney is the amount paid, "100", not the 110 that is credited.
        assertEquals("100", sent.get("rechargeMoney").getAsString());
        assertEquals(7101, sent.get("chargeRuleUid").getAsLong());
        // rechargeType is 0 for this top-up, while the arrears test expects 1.
        assertEquals(0, sent.get("rechargeType").getAsInt());

        // The print comes after the screen returns, so the test waits before reading the file.
        // printed() gives "" when no file exists yet, which fails the contains checks.
        host.app.waitFor(1000);
        String printed = Members.printed();
        assertTrue(printed.contains("会员充值"));
        assertTrue(printed.contains("Alice Wang"));
    }

    @Test
    public void rechargePaidByTheMembersPayCode() {
        Members.openDetail(host, "a", "Alice Wang");
        host.app.tap("recharge_ll");
        host.app.waitForScreen(CustomerRechargeActivity.class, 2000);
        host.app.tap("Recharge $100");
        host.app.waitFor(600);
        host.app.tap("OK");
        host.app.waitForScreen(PopPayInfoActivity.class, 2000);
        // The pay type row shows its current choice, "Cash", so tapping that text opens the
        // chooser.
        host.app.tap("Cash"); // the pay type
        host.app.waitForScreen(PayTypeChooseActivity.class, 2000);
        host.app.tap("Alipay");
        host.app.waitForScreen(PopPayInfoActivity.class, 2000);
        host.app.waitFor(600);
        host.app.tap("OK");
        // An online pay type leads to the QR screen instead of finishing at once. Manual input
        // lets the test type the code rather than scan it.
        host.app.waitForScreen(CheckoutQrCodeActivity.class, 3000);
        host.app.waitFor(600);
        host.app.tap("manual_input_tv");
        host.app.waitForScreen(CheckoutCodeInputActivity.class, 2000);
        host.app.type("code_et", "28123456789012345678");
        host.app.tap("ok_btn");
        host.app.waitForScreen(CustomerDetailActivityNew.class, 8000);
        assertTrue(host.app.texts().contains("$310"));
        assertEquals(310, Members.row(host, "customers", "uid", "50001").get("money").getAsInt());
        JsonObject payment = host.server.table("onlinePayments").get(0).getAsJsonObject();
        assertEquals("paid", payment.get("state").getAsString());
        // The online payment is for the 100 charged, although 110 is credited.
        assertEquals(100, payment.get("totalAmount").getAsInt());
    }

    @Test
    public void arrearsOfAMemberOnCreditAreRefunded() {
        // Searching "o" opens member 50002, who owes 30. Because of that, the entry reads "Refund
        // / recharge".
        Members.openDetail(host, "o", "Bob Li");
        assertTrue(host.app.texts().contains("Refund / recharge"));
        host.app.tap("recharge_ll");
        host.app.waitForScreen(CustomerRechargeActivity.class, 2000);
        // The arrears are filled in as the amount.
        assertTrue(host.app.texts().contains("30"));
        host.app.tap("OK");
        host.app.waitFor(600);
        host.app.tap("OK");
        host.app.waitFor(2000);
        host.app.waitForScreen(CustomerDetailActivityNew.class, 6000);
        JsonObject bob = Members.row(host, "customers", "uid", "50002");
        // Paying exactly the 30 owed leaves both the balance and the arrears at 0.
        assertEquals(0, bob.get("money").getAsInt());
        assertEquals(0, bob.get("amountInArrear").getAsInt());
        assertEquals(1, host.server.table("customerRecharges").get(0).getAsJsonObject().get("rechargeType").getAsInt());
    }
}
