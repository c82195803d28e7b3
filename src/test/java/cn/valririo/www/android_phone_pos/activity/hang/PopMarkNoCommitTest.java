/*
 * Hangs two sales under mark number 8 in a shop with no tables and checks that the second joins
 * the first. The first hang shows a toast. The second asks whether to add, and "Add to it" writes
 * another hang receipt row that shares the first row's sameId. The pick-up list then opens mark 8
 * as one order holding both drinks.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A shop without tables parks sales under a mark number; a number already hung takes the new items. */
@RunWith(RobolectricTestRunner.class)
public class PopMarkNoCommitTest {
    @Rule
    public HostRule host = new HostRule();

    /**
     * Returns right after the OK tap without waiting, so each caller waits for the screen or
     * dialog that follows.
     */
    private void hangUnder8(String product) {
        host.app.tap("Drinks");
        if (product.equals("Orange juice")) {
            CheckoutSteps.orangeJuice(host); // its ice is chosen
        } else {
            // Any other product is added by a single tap on its name.
            host.app.tap(product);
        }
        host.app.waitFor(600);
        host.app.tap("hang_tv");
        host.app.waitForScreen(PopMarkNoCommitActivity.class, 2000);
        host.app.tap("8");
        host.app.tap("OK");
    }

    @Test
    public void repeatedMarkNumberAddsToTheHungOrder() {
        host.app.signIn("demo", "123456", "1001", "123456");
        hangUnder8("Mineral water");
        host.app.waitForScreen(MainActivity.class, 2000);
        assertEquals("Order hung", HangSteps.toast());
        hangUnder8("Orange juice");
        host.app.waitForScreen(MainActivity.class, 2000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Mark number 8 is already hung. Add these items to it?"));
        host.app.tap("Add to it");
        host.app.waitFor(600);
        // Each hang writes its own row, so two rows carry mark 8 after the add.
        assertEquals(2, HangSteps.count("SELECT COUNT(*) FROM hangReceipt WHERE markNO='8'"));
        // All rows share one sameId, and that is what groups them into one hung order.
        assertEquals(1, HangSteps.count("SELECT COUNT(DISTINCT sameId) FROM hangReceipt"));

        host.app.tap("hang_get_iv");
        host.app.waitForScreen(HangGetActivity.class, 2000);
        host.app.waitFor(600);
        host.app.tap("8");
        host.app.waitForScreen(HangOrderDetailActivity.class, 2000);
        host.app.waitFor(500);
        // $6.5 is the joined total: the water plus the 4.5 orange juice.
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Mineral water") && host.app.texts().contains("Orange juice") && host.app.texts().contains("$6.5"));
    }
}
