package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerHistoryOrderListActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.row;
import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.slowTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A finished cash sale is uploaded in the background: it is in the member's order history, and the cashier can sign the device out (the shift handed over). */
@RunWith(RobolectricTestRunner.class)
public class TicketUploadTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void cashSaleOfAMemberIsUploadedAndTheDeviceSignedOut() {
        CheckoutSteps.openCheckout(host);
        slowTap(host, "customer_ll");
        host.app.type("keyword_et", "13900000002");
        slowTap(host, "ok_btn");
        slowTap(host, "cancel_btn"); // the member's balance is short: the cashier turns the recharge down
        CheckoutSteps.payInCashAndFinish(host);
        for (int i = 0; i < 100 && host.server.table("uploadedTickets").size() == 0; i++) {
            host.app.waitFor(100); // the upload runs in the background every 5 s
        }
        String sn = row(host, "uploadedTickets", "customerUid", "50002").get("sn").getAsString();

        host.app.tap("right_iv");
        host.app.type("keyword_et", "13900000002");
        host.app.keys(""); // the only match is chosen for the next sale; the icon then opens the member
        host.app.waitForScreen(MainActivity.class, 3000);
        slowTap(host, "right_iv");
        host.app.waitForScreen(CustomerDetailActivityNew.class, 3000);
        slowTap(host, "history_order_ll");
        host.app.waitForScreen(CustomerHistoryOrderListActivity.class, 2000);
        host.app.waitFor(1000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains(sn));
        host.app.back();
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 3000);

        slowTap(host, "left_iv");
        host.app.waitForScreen(MenuActivity.class, 3000);
        slowTap(host, "Settings");
        slowTap(host, "Account");
        slowTap(host, "logout_btn"); // signing out hands the shift over
        host.app.tap("OK");
        host.app.waitForScreen(AccountLoginActivity.class, 8000);
        assertEquals(1, host.server.table("handovers").size());
    }
}
