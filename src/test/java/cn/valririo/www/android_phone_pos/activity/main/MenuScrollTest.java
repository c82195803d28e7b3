/*
 * Signs in, opens the menu from the title bar, and taps "Order verification". The entry sits below
 * the part of the menu that shows at first.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import cn.valririo.www.android_phone_pos.verification.VerificationActivity;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

/** The menu's entries below the visible part are reached by scrolling, as a person does. */
@RunWith(RobolectricTestRunner.class)
public class MenuScrollTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void entryBelowTheFoldIsScrolledToAndOpened() {
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("left_iv");
        host.app.waitForScreen(MenuActivity.class, 3000);
        // The entry is checked to be absent from the shown texts first. The tap below can then
        // pass only if it scrolls the menu down to the entry.
        assertFalse(host.app.texts().contains("Order verification"));
        host.app.tap("Order verification");
        host.app.waitForScreen(VerificationActivity.class, 3000);
    }
}
