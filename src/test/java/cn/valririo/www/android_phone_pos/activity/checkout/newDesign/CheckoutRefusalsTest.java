package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.slowTap;
import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What "finish" refuses: offline, a sale on credit beyond the member's limit; a balance payment whose member was unselected. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRefusalsTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void creditBeyondLimitIsRefusedOffline() throws Exception {
        // The shop's credit pay method ("On credit"), and Bob (on credit, owing 30.00) at his limit.
        CheckoutSteps.openCheckout(host);
        // Offline the limit is checked on the device.
        slowTap(host, "customer_ll");
        host.app.type("keyword_et", "13900000002");
        slowTap(host, "ok_btn");
        host.app.waitFor(1500);
        assertTrue(host.app.current() instanceof CheckoutNewActivity); // Bob's balance is below zero: none offered
        assertTrue(host.app.step("network off"));
        slowTap(host, "On credit"); // a single payment: combined pay turns credit off
        slowTap(host, "finish_btn");
        assertEquals("Credit limit 30.00 exceeded, owing 30.00", toast());
        assertTrue(host.app.current() instanceof CheckoutNewActivity);
        assertEquals(0, host.server.table("uploadedTickets").size());
    }

    @Test
    public void balancePaymentWithoutMemberAsksForOne() {
        JsonArray passes = host.server.table("customerPassProducts");
        for (int i = passes.size() - 1; i >= 0; i--) {
            if ("50001".equals(passes.get(i).getAsJsonObject().get("customerUid").getAsString())) passes.remove(i);
        }
        CheckoutSteps.openCheckout(host);
        slowTap(host, "Member balance");
        host.app.type("keyword_et", "13900000001");
        slowTap(host, "ok_btn");
        host.app.waitForScreen(PopPayInputActivity.class, 3000);
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 3000);
        // Alice is unselected on her detail screen; her balance payment stays in the list.
        slowTap(host, "customer_ll");
        host.app.waitForScreen(CustomerDetailActivityNew.class, 3000);
        slowTap(host, "choose_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 3000);
        slowTap(host, "finish_btn");
        host.app.waitForScreen(CustomerSearchNewActivity.class, 2000);
        assertEquals(0, host.server.table("uploadedTickets").size());
    }
}
