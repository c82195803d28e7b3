/*
 * Exercises combined payment, where each pay method gets its own amount typed into an input popup.
 * The first test walks the popup's refusals in turn: empty, zero, more than allowed, and then a
 * second online method. It ends by checking the 0.5 left on screen. The second test splits a sale
 * into cash, Alipay and the card remainder, finishes, and types the pay code for the Alipay part.
 * It then compares the stored ticket's payments array text exactly.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.slowTap;
import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Combined payment: amounts typed per pay method; empty, zero and too large amounts and a second online method are
 * refused; a card part and an online part are each paid their own way.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutSplitPayTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void splitAcrossPayMethods() {
        CheckoutSteps.openCheckout(host);
        SettingSteps.checkoutOption(host, "Alipay and WeChat Pay as one button"); // switched off: two buttons
        slowTap(host, "combine_pay_ll");

        slowTap(host, "Cash");
        host.app.type("input_tv", "");
        host.app.tap("ok_btn");
        assertEquals("Please fill this in first", toast());
        host.app.type("input_tv", "0");
        host.app.tap("ok_btn");
        assertEquals("Enter an amount greater than zero", toast());
        host.app.type("input_tv", "5");
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);

        slowTap(host, "Alipay");
        // The cap in the toast is 6.50 even though 5 is already in cash, so 9 is refused against
        // the whole total.
        host.app.type("input_tv", "9");
        host.app.tap("ok_btn");
        assertEquals("At most 6.50", toast());
        host.app.type("input_tv", "1");
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);

        slowTap(host, "WeChat Pay");
        assertEquals("Two online payments can not be combined", toast());
        assertEquals(CheckoutNewActivity.class, host.app.current().getClass());
        // The remainder works out as 6.5 − 5 cash − 1 Alipay = 0.5, shown beside the negative part
        // amounts. The message argument prints every screen text when the check fails.
        assertTrue(host.app.texts().toString(), host.app.texts().containsAll(java.util.Arrays.asList("Cash", "-5", "Alipay", "-1", "0.5")));
    }

    @Test
    public void cardPartAtTheTerminalThenOnlinePartByPayCode() {
        CheckoutSteps.openCheckout(host);
        SettingSteps.checkoutOption(host, "Alipay and WeChat Pay as one button");
        slowTap(host, "combine_pay_ll");
        slowTap(host, "Cash");
        host.app.type("input_tv", "3");
        host.app.tap("ok_btn");
        slowTap(host, "Alipay");
        host.app.type("input_tv", "1");
        host.app.tap("ok_btn");
        slowTap(host, "Bank card");
        host.app.tap("ok_btn"); // the rest, 2.50

        // The terminal takes the card; the Alipay part still asks for the customer's pay code.
        slowTap(host, "finish_btn");
        host.app.waitForScreen(CheckoutQrCodeActivity.class, 3000);
        slowTap(host, "manual_input_tv");
        host.app.waitForScreen(CheckoutCodeInputActivity.class, 2000);
        host.app.type("code_et", "134567890123456789");
        slowTap(host, "ok_btn");
        host.app.waitForScreen(MainActivity.class, 10000);
        assertEquals("paid", host.server.table("onlinePayments").get(0).getAsJsonObject().get("state").getAsString());
        host.app.waitFor(1000);
        // The regex keeps only the sdkTicketpayments array. Its [^]]* stops at the first closing
        // bracket, which works while the payment objects hold no nested arrays.
        String payments = CheckoutSteps.lastTicket().replaceAll(".*\"sdkTicketpayments\":(\\[[^]]*]).*", "$1");
        // The expected text fixes order and form: cash 3, alipayInStore 1 and the card's 2.5
        // remainder, since 3 + 1 + 2.5 = 6.5. Amounts are written without trailing zeros.
        assertEquals("[{\"payMethod\":\"Cash\",\"amount\":3,\"payMethodCode\":1,\"name\":\"Cash\"},"
                + "{\"payMethod\":\"alipayInStore\",\"amount\":1,\"payMethodCode\":11,\"name\":\"alipayInStore\"},"
                + "{\"payMethod\":\"Bank card\",\"amount\":2.5,\"payMethodCode\":3,\"name\":\"Bank card\"}]", payments);
    }
}
