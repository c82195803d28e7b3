/*
 * Browses the point mall from a member's detail. The main screen lists products to exchange first.
 * The coupon tab swaps in coupons and hides the products. The title bar's search opens the search
 * screen, which refuses an empty keyword with a toast.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import cn.valririo.www.android_phone_pos.activity.customer.point_mall.PointMallMainActivity;
import cn.valririo.www.android_phone_pos.activity.customer.point_mall.PointSearchActivity;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The point mall: products and coupons to exchange for points, and its search. */
@RunWith(RobolectricTestRunner.class)
public class PointMallTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void productsAndCouponsAreBrowsedAndAnEmptySearchRefused() {
        Members.openDetail(host, "a", "Alice Wang");
        host.app.tap("point_ll");
        host.app.waitForScreen(PointMallMainActivity.class, 2000);
        assertTrue(host.app.texts().contains("Orange juice"));
        assertTrue(host.app.texts().contains("300积分"));
        // Coupons stay hidden until their tab is chosen.
        assertFalse(host.app.texts().contains("Free juice"));

        host.app.tap("coupon_tv");
        assertTrue(host.app.texts().contains("Free juice"));
        assertFalse(host.app.texts().contains("Orange juice"));

        host.app.tap("right_iv");
        host.app.waitForScreen(PointSearchActivity.class, 2000);
        // The keyword is left empty on purpose, so submitting it reaches the refusal.
        host.app.type("keyword_et", "");
        host.app.keys("");
        assertEquals("Please enter a name to search", ShadowToast.getTextOfLatestToast());
    }
}
