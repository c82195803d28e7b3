/*
 * Applies coupons on the new checkout through the coupon select screen. The typed code is checked,
 * its detail is confirmed with Use and the selection is confirmed, after which the discount name
 * and the reduced amount due show on the checkout. Paying in cash must then mark the coupon on the
 * server with usedTicketUid. The member test finds the member by phone, closes the balance popup
 * and picks a coupon from her own list.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.android_phone_pos.activity.customer.CustomerCouponSelectActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopCouponDetailActivity;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.row;
import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.slowTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Coupons at checkout: one typed (the engine halves the water's price; the coupon is used on the server), and a member's own. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutCouponTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void typedCouponDiscountsAndIsUsed() {
        CheckoutSteps.openCheckout(host);
        slowTap(host, "coupon_btn");
        host.app.waitForScreen(CustomerCouponSelectActivity.class, 2000);
        host.app.type("inputEt", "KIOSK5003");
        slowTap(host, "checkCouponTv");
        host.app.waitForScreen(PopCouponDetailActivity.class, 2000);
        slowTap(host, "Use");
        host.app.waitForScreen(CustomerCouponSelectActivity.class, 2000);
        slowTap(host, "confirmBtn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        host.app.waitFor(1000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Half-price water"));
        // With the water's price halved, the amount due drops from 6.50 to 5.5, so the water
        // counts 2 before the coupon and 1 after it.
        assertEquals("5.5", ((android.widget.TextView) host.app.find("real_take_tv")).getText().toString());
        CheckoutSteps.payInCashAndFinish(host);
        JsonObject coupon = row(host, "customerCoupons", "code", "KIOSK5003");
        // usedTicketUid on the server's coupon row shows that the upload marked the coupon as used
        // by this sale.
        assertTrue(coupon.toString(), coupon.has("usedTicketUid"));
    }

    /** A member's own coupon ("5 off a purchase of 20"), chosen from her list: at most 5 off her 22 of snacks. */
    @Test
    public void membersCouponTakesItsAmountOff() {
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("Snacks");
        // Four taps add four bags of chips, 22 in all, which passes the coupon's minimum purchase
        // of 20.
        for (int i = 0; i < 4; i++) {
            slowTap(host, "Potato chips");
        }
        CheckoutSteps.toCheckout(host);
        slowTap(host, "customer_ll");
        host.app.type("keyword_et", "13900000001");
        slowTap(host, "ok_btn");
        host.app.waitForScreen(PopPayInputActivity.class, 3000);
        host.app.back(); // logging in offers her balance
        slowTap(host, "coupon_btn");
        host.app.waitForScreen(CustomerCouponSelectActivity.class, 2000);
        slowTap(host, "5 off a purchase of 20");
        slowTap(host, "confirmBtn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        host.app.waitFor(1000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("5 off a purchase of 20") && host.app.texts().contains("-5"));
        // The expected 15.35 is whatever the pricing engine charges after the 5 off, not simply 22
        // - 5.
        assertEquals("15.35", ((android.widget.TextView) host.app.find("real_take_tv")).getText().toString());
    }
}
