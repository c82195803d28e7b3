package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.valririo.www.host.HostRule;

import com.google.gson.JsonParser;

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
        // A credit pay method, and Bob (on credit, owing 30.00) at his limit.
        host.server.table("userFixedPayMethod").add(JsonParser.parseString("{userId: 1, uid: 9600, code: -600, name: 'On credit',"
                + " showInClient: 1, useForRecharge: 0, surcharge: 0, orderNum: 7, enable: 1, datetime: '2024-01-01 00:00:00'}"));
        CheckoutSteps.row(host, "customers", "uid", "50002").addProperty("creditLimit", 30);
        CheckoutSteps.openCheckout(host);
        slowTap(host, "combine_pay_ll");
        // Offline the limit is checked on the device.
        slowTap(host, "customer_ll");
        host.app.type("keyword_et", "13900000002");
        slowTap(host, "ok_btn");
        host.app.waitFor(1500);
        assertTrue(host.app.current() instanceof CheckoutNewActivity); // Bob's balance is below zero: none offered
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        slowTap(host, "On credit");
        host.app.waitForScreen(PopPayInputActivity.class, 2000);
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        slowTap(host, "finish_btn");
        assertEquals("Credit limit 30.00 exceeded, owing 30.00", toast());
        assertTrue(host.app.current() instanceof CheckoutNewActivity);
        assertEquals(0, host.server.table("uploadedTickets").size());
    }
}
