package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.slowTap;
import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Combined payment: amounts typed per pay method; empty, zero and too large amounts and a second online method are refused. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutSplitPayTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void splitAcrossPayMethods() {
        CheckoutSteps.setting("queue_enabled", false); // Alipay and WeChat Pay as two buttons
        CheckoutSteps.openCheckout(host);
        slowTap(host, "combine_pay_ll");

        slowTap(host, "Cash");
        host.app.type("input_tv", "");
        host.app.tap("ok_btn");
        assertEquals("Please enter the amount", toast());
        host.app.type("input_tv", "0");
        host.app.tap("ok_btn");
        assertEquals("Enter an amount greater than zero", toast());
        host.app.type("input_tv", "5");
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);

        slowTap(host, "Alipay");
        host.app.type("input_tv", "9");
        host.app.tap("ok_btn");
        assertEquals("At most 6.50", toast());
        host.app.type("input_tv", "1");
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);

        slowTap(host, "WeChat Pay");
        assertEquals("Two online payments can not be combined", toast());
        assertEquals(CheckoutNewActivity.class, host.app.current().getClass());
        assertTrue(host.app.texts().toString(), host.app.texts().containsAll(java.util.Arrays.asList("Cash", "-5", "Alipay", "-1", "0.5")));
    }
}
