/*
 * Drives the selling screen's cart. Each of three openers refuses an empty cart with a toast. With
 * a product in the cart, rl_bottom opens the full list and car_rl opens the quick list, whose
 * checkout leads to CheckoutGuideActivity. The second test changes one line's quantity in the
 * quick cart and reads the totals from the screen texts and from RamStatic's selling data.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import cn.valririo.www.android_phone_pos.activity.checkout.PopQuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.PopShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutGuideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cart lists of the selling screen, the quick cart's plus and minus, and the hand-off to checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    @Rule
    public HostRule host = new HostRule();

    private void tap(String what) {
        host.app.tap(what);
        // Each tap is followed by a 700 ms wait, so the screen change from that tap is in place
        // before the next check.
        host.app.waitFor(700);
    }

    @Test
    public void cartListsAndTheHandOffToCheckout() {
        host.app.signIn("demo", "123456", "1001", "123456");
        MainActivity main = (MainActivity) host.app.waitForScreen(MainActivity.class, 5000);
        String empty = main.getString(R.string.car_empty);
        for (String opener : new String[]{"car_rl", "rl_bottom", "checkout_tv"}) {
            // The toast record is cleared for each opener, so each assertion sees the toast from
            // its own tap and not an earlier one.
            ShadowToast.reset();
            tap(opener);
            assertEquals(opener, empty, ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.class, host.app.current().getClass());
        }

        tap("Drinks");
        tap("Mineral water");
        tap("rl_bottom");
        host.app.waitForScreen(PopShoppingCarListActivity.class, 3000);
        assertTrue(host.app.texts().contains("Mineral water"));
        // Tapping empty_ll returns to the selling screen with the water still in the cart, as the
        // quick list then shows.
        tap("empty_ll");
        host.app.waitForScreen(MainActivity.class, 3000);

        tap("car_rl");
        host.app.waitForScreen(PopQuickShoppingCarListActivity.class, 3000);
        assertTrue(host.app.texts().contains("Mineral water"));
        tap("checkout_tv");
        host.app.waitForScreen(CheckoutGuideActivity.class, 3000);
    }

    @Test
    public void quickCartPlusAndMinusChangeTheirLine() {
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.waitForScreen(MainActivity.class, 5000);
        tap("Drinks");
        tap("Mineral water");
        tap("Snacks");
        tap("Potato chips");
        tap("car_rl");
        host.app.waitForScreen(PopQuickShoppingCarListActivity.class, 3000);

        // The second line: plus makes 2 potato chips (11), minus takes it back, and minus again removes it.
        tap("add_iv#2");
        // At 5.5 each, two chips make 11 and the cart 13, so the water costs 2; one minus brings
        // the line back to 5.5 and the cart to 7.5.
        assertTrue(host.app.texts().toString(), host.app.texts().containsAll(Arrays.asList("$11", "2", "13")));
        tap("subtract_iv#2");
        assertTrue(host.app.texts().toString(), host.app.texts().containsAll(Arrays.asList("$5.5", "7.5")));
        tap("subtract_iv#2");
        assertFalse(host.app.texts().toString(), host.app.texts().contains("Potato chips"));
        // Only the water line remains once the chips line is removed.
        assertEquals(1, RamStatic.shared.sellingData.products.size());
    }
}
