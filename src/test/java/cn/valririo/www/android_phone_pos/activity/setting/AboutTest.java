/*
 * Drives the app through Robolectric to check the two upgrade prompts: the version check on the
 * about screen and the prompt the selling screen shows after sign-in. Each test seeds rows into
 * the host server's tables before the step that reads them. It then signs in through the rule's
 * app driver and judges the result by the visible texts, a view's visibility and the latest toast.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Version checks: the about screen's and the selling screen's at start. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * JUnit builds a new instance of the class for each test method, so every test gets its own
     * host from this rule.
     */
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void aboutOffersANewerVersionOnlyWhenThereIsOne() {
        host.app.signIn("demo", "123456", "1001", "123456");
        // The selling screen's upgrade check found nothing newer: no dialog, no error.
        assertFalse(host.app.texts().contains("A new version is available"));
        // The call is made on the constant, so when no toast was shown the null latest toast
        // simply counts as no error.
        assertFalse("Could not check for a new version".equals(ShadowToast.getTextOfLatestToast()));

        SettingSteps.openSettings(host);
        host.app.tap("About");
        host.app.tap("version_ll");
        host.app.waitFor(500);
        // The appVersions table is still empty, so the manual check finds nothing newer.
        assertEquals("No new version", ShadowToast.getTextOfLatestToast());

        JsonObject offered = new JsonObject();
        // The edition is built from SettingsLoader.company, the value the app itself loaded,
        // rather than from a literal.
        offered.addProperty("edition", "android_pos_phone_" + SettingsLoader.company);
        offered.addProperty("number", "1.0.1");
        offered.addProperty("quiet", 1);
        offered.addProperty("news", "Faster checkout");
        host.server.table("appVersions").add(offered);
        // The newer row was added after the first check, so About is left and opened again for the
        // same screen to be seen in its second state.
        host.app.back();
        host.app.waitFor(500); // the settings list drops a second tap within half a second
        host.app.tap("About");
        host.app.waitFor(500);
        // The red dot shows before any tap, so reopening About has already found the newer row.
        assertEquals(View.VISIBLE, host.app.find("reddot_iv").getVisibility());
        host.app.tap("version_ll");
        host.app.waitFor(500);
        // The dialog text is the version number and the news joined by a newline.
        assertTrue(host.app.texts().contains("1.0.1\nFaster checkout"));
    }

    @Test
    public void sellingScreenOffersTheShopsUpgradeAtStart() {
        // The row is added before sign-in so the selling screen's check at start can see it. Its
        // account matches the one signed in below, and its expiry lies far ahead.
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("account", "demo");
        upgrade.addProperty("clientType", "ANDROID_PHONE_POS_NEWLAND");
        upgrade.addProperty("edition", "1.0.1");
        upgrade.addProperty("expiredDateTime", "2099-12-31 23:59:59");
        upgrade.addProperty("quiet", 0);
        upgrade.addProperty("news", "Faster checkout");
        host.server.table("userUpdateVersions").add(upgrade);
        host.app.signIn("demo", "123456", "1001", "123456");
        assertTrue(host.app.texts().contains("A new version is available"));
        assertTrue(host.app.texts().contains("Faster checkout"));
    }
}
