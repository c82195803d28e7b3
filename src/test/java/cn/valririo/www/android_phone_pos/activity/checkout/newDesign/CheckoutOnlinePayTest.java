package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.slowTap;
import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Online pay, the POS taking the customer's pay code (typed instead of scanned): the server is paid and the sale finishes. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutOnlinePayTest {
    private static final String PAY_CODE = "134567890123456789";

    @Rule
    public HostRule host = new HostRule();

    @Test
    public void customerCodeTypedPaysAndFinishes() {
        CheckoutSteps.openCheckout(host);
        // The count is taken before paying, so the last check asks for exactly one new ticket row,
        // whatever the database held before.
        int tickets = CheckoutSteps.count("SELECT COUNT(*) FROM ticket");
        slowTap(host, "Alipay + WeChat Pay");
        host.app.waitForScreen(CheckoutQrCodeActivity.class, 3000);
        assertTrue(host.app.texts().contains("6.5"));
        slowTap(host, "manual_input_tv");
        host.app.waitForScreen(CheckoutCodeInputActivity.class, 2000);
        host.app.type("code_et", "12345");
        slowTap(host, "ok_btn");
        assertEquals("Enter a valid code", toast());
        host.app.type("code_et", PAY_CODE);
        slowTap(host, "ok_btn");
        host.app.waitForScreen(MainActivity.class, 10000);

        JsonObject payment = host.server.table("onlinePayments").get(0).getAsJsonObject();
        assertEquals("paid", payment.get("state").getAsString());
        // This uses compareTo, not equals, because BigDecimal equals also compares scale, so 6.5
        // and 6.50 would not match.
        assertEquals(0, new BigDecimal("6.5").compareTo(payment.get("totalAmount").getAsBigDecimal()));
        assertTrue(host.server.log.stream().anyMatch(l -> l.startsWith("pos/v1/payment/PayOnline") && l.contains(PAY_CODE)));
        assertEquals(tickets + 1, CheckoutSteps.count("SELECT COUNT(*) FROM ticket"));
    }
}
