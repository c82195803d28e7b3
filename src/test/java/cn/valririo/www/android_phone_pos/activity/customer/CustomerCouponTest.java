package cn.valririo.www.android_phone_pos.activity.customer;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A member's coupons: the usable ones, the ones not usable yet or expired, and a coupon's details. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCouponTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void usableAndUnusableCouponsAreListedApart() {
        Members.openDetail(host, "a", "Alice Wang");
        host.app.tap("coupon_ll");
        host.app.waitForScreen(CustomerCouponSelectActivity.class, 2000);
        List<String> texts = host.app.texts();
        assertTrue(texts.contains("5 off a purchase of 20"));
        assertFalse(texts.contains("Free juice"));

        host.app.tap("right_iv");
        host.app.waitForScreen(CustomerCouponInvalidActivity.class, 2000);
        texts = host.app.texts();
        // Each status text sits three entries after its coupon's title in the screen's text order.
        // This ties "Not usable" to Free juice and "Expired" to the 5-off coupon.
        assertEquals(texts.indexOf("Free juice") + 3, texts.indexOf("Not usable"));
        assertEquals(texts.indexOf("5 off a purchase of 20") + 3, texts.indexOf("Expired"));
        host.app.back();

        host.app.tap("Details");
        host.app.waitForScreen(PopCouponDetailActivity.class, 2000);
        texts = host.app.texts();
        assertTrue(texts.contains("CPN1001"));
        assertTrue(texts.contains("5 off when the purchase reaches 20"));
    }

    /** A coupon without its own expiry, of a template without an end date: listed as open-ended from its start. */
    @Test
    public void couponWithoutEndDateIsListedFromItsStart() {
        // The removal must happen before the detail opens, so the screen loads the coupon without
        // either end date.
        Members.row(host, "customerCoupons", "code", "CPN1001").remove("expiredDate");
        Members.row(host, "promotionCoupon", "uid", "8001").remove("endDate");
        Members.openDetail(host, "a", "Alice Wang");
        host.app.tap("coupon_ll");
        host.app.waitForScreen(CustomerCouponSelectActivity.class, 2000);
        List<String> texts = host.app.texts();
        assertTrue(texts.contains("5 off a purchase of 20"));
        boolean openEnded = false;
        for (String text : texts) {
            // Any text that starts with the start date and a dash, and has no "null" where the end
            // would be, counts as open-ended.
            openEnded |= text.startsWith("2024/06/01 - ") && !text.contains("null");
        }
        assertTrue(texts.toString(), openEnded);
    }
}
