package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.slowTap;
import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What "finish" refuses: offline, a sale on credit beyond the member's limit. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRefusalsTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void creditBeyondLimitIsRefusedOffline() {
        CheckoutSteps.openCheckout(host);
        slowTap(host, "combine_pay_ll");
        // Erin owes 9.50 of a 10.00 credit limit; offline the limit is checked on the device.
        slowTap(host, "customer_ll");
        host.app.type("keyword_et", "13900000009");
        slowTap(host, "ok_btn");
        host.app.waitFor(1500);
        if (host.app.current() instanceof PopPayInputActivity) {
            host.app.back();
        }
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        slowTap(host, "On credit");
        host.app.waitForScreen(PopPayInputActivity.class, 2000);
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        slowTap(host, "finish_btn");
        assertEquals("Credit limit 10.00 exceeded, owing 9.50", toast());
        assertTrue(host.app.current() instanceof CheckoutNewActivity);
        assertEquals(0, host.server.table("uploadedTickets").size());
    }
}
