/*
 * Walks the demo-account path from the account login. openIndustries reaches the industry screen
 * and confirms its dialog, and each test then picks an industry tile. A tile that has a demo
 * account leads through the account selector to the cashier login, and the account is saved both
 * as the shop account and as the demo account. A tile without one is refused with a toast, and the
 * industry screen stays open.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import cn.valririo.www.host.HostRule;
import cn.valririo.www.settings.SettingsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Trying a demo account: industry tiles, the demo service (setting "demo_host"), the account list, sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DemoAccountTest {
    @Rule
    public HostRule host = new HostRule();

    private void openIndustries() {
        host.app.launch();
        host.app.waitForScreen(AccountLoginActivity.class, 5000);
        host.app.tap("try_btn");
        host.app.waitForScreen(IndustryActivity.class, 2000);
        // The attention dialog's own "try" button loads the demo accounts.
        host.app.tap("try_btn");
        // The one-second wait after the dialog's try button gives the demo-account query time to
        // run before a tile is tapped.
        host.app.waitFor(1000);
    }

    @Test
    public void chosenDemoAccountSignsIn() {
        openIndustries();
        assertTrue(String.join("\n", host.server.log).contains("pos-api2/posClient/queryDemoAccount"));
        host.app.tap("food_version_ll");
        host.app.waitForScreen(DemoAccountSelectorActivity.class, 2000);
        host.app.tap("demo_food");
        host.app.waitForScreen(CashierLoginActivity.class, 20000);
        assertEquals("demo_food", SettingsStore.getAccount().getAccount());
        assertEquals("demo_food", SettingsStore.getDemoAccount());
    }

    @Test
    public void industryWithoutDemoAccountIsRefused() {
        openIndustries();
        host.app.tap("pet_version_ll");
        assertEquals("No demo account for this industry", ShadowToast.getTextOfLatestToast());
        assertTrue(host.app.current() instanceof IndustryActivity);
    }
}
