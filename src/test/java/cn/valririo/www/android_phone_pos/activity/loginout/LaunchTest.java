/*
 * Tests the start from WelcomeActivity: the version check against version/get, the choice between
 * account login and cashier login, the offer of a newer version, and a stored splash.
 * offerNewerVersion adds a row to the server's appVersions table, and the welcome screen shows
 * that row as an update offer with its news text. A second AppDriver, launched after the first
 * activity is finished, shows that the saved shop account carries over to the next start. The
 * splash test swaps the static SettingsLoader.company and restores it in finally, so the change
 * does not reach later tests.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.Manifest;
import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import cn.valririo.www.android_phone_pos.base.PermissionsActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.host.AppDriver;
import cn.valririo.www.host.CloudServer;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the welcome screen checks the version, then sends a new device to the account login and a
 * device with a saved shop account to the cashier login. This build's company shows no splash page.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void newDeviceGoesToAccountLoginAndSignedInDeviceToCashierLogin() {
        host.app.launch();
        assertEquals(WelcomeActivity.class, host.app.current().getClass());
        // With no splash for this company, the default logo view is shown while the version check
        // runs.
        assertEquals(View.VISIBLE, host.app.current().findViewById(R.id.logo_default).getVisibility());
        host.app.waitForScreen(AccountLoginActivity.class, 6000);
        String log = String.join("\n", host.server.log);
        // The check sends the client version and the build's edition.
        assertTrue(log.contains("version/get {\"clientVersion\":\"1.0.0\",\"edition\":\"android_pos_phone_Newland\"}"));
        assertFalse(log.contains("splashScreen"));

        host.app.type("account_name_et", "demo");
        host.app.type("account_psw_et", "123456");
        host.app.tap("login_btn");
        host.app.waitForScreen(CashierLoginActivity.class, 20000);
        // Finishing the cashier screen and settling ends this run, so the second driver starts the
        // app anew; the stored shop account then sends it straight to the cashier login.
        host.app.current().finish();
        host.app.settle();

        AppDriver second = new AppDriver().launch();
        second.waitForScreen(CashierLoginActivity.class, 6000);
    }

    @Test
    public void newerVersionIsOfferedAndAFailedCheckDoesNotBlockTheStart() {
        offerNewerVersion();
        host.app.launch();
        host.app.waitFor(1500);
        assertTrue(host.app.texts().contains("Faster checkout"));
        host.app.tap("Later");
        host.app.waitForScreen(AccountLoginActivity.class, 5000);
        host.app.current().finish();
        host.app.settle();

        // A 500 from the version service still lets the second start reach the account login.
        host.server.on("version/get", call -> {
            throw new CloudServer.ApiError(500, "Version service down");
        });
        AppDriver second = new AppDriver().launch();
        second.waitForScreen(AccountLoginActivity.class, 6000);
    }

    @Test
    public void aStoredSplashWaitsForTheOfferedVersion() {
        offerNewerVersion();
        // A company that shows the splash, with a splash stored by an earlier start and valid now.
        String company = SettingsLoader.company;
        SettingsLoader.company = "Valririo";
        try {
            // A start time of 0 and an end time of Long.MAX_VALUE make the stored splash valid at
            // any current time.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("splash_image_url", host.server.root() + "ad/summer-drinks.png")
                    .putString("splash_start_time", "0")
                    .putString("splash_end_time", String.valueOf(Long.MAX_VALUE)).commit();
            host.app.launch();
            assertEquals(View.VISIBLE, host.app.current().findViewById(R.id.logo_iv).getVisibility());
            // After four seconds the welcome screen is still current and shows the version offer;
            // the offer has to be answered with Later before the account login opens.
            host.app.waitFor(4000);
            assertEquals(WelcomeActivity.class, host.app.current().getClass());
            assertTrue(host.app.texts().contains("Faster checkout"));
            host.app.tap("Later");
            host.app.waitForScreen(AccountLoginActivity.class, 5000);
        } finally {
            SettingsLoader.company = company;
        }
    }

    @Test
    public void aTapBesideThePermissionRequestKeepsItOpen() {
        host.app.launch();
        // With the camera denied, the permission screen opens for the welcome screen's permission
        // list; a click on its decor view, outside any button, must leave it open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PermissionsActivity.launchForResult(host.app.current(), "Allow the camera", WelcomeActivity.requiredPermissions);
        host.app.settle();
        Activity request = host.app.current();
        request.getWindow().getDecorView().performClick();
        host.app.settle();
        // Closed, it would answer as when all are allowed: the welcome screen, having asked once, would wait on.
        assertSame(request, host.app.current());
    }

    /** The server offers version 1.1.0, "Faster checkout". */
    private void offerNewerVersion() {
        JsonObject offered = new JsonObject();
        offered.addProperty("edition", "android_pos_phone_Newland");
        offered.addProperty("number", "1.1.0");
        offered.addProperty("quiet", 0);
        offered.addProperty("news", "Faster checkout");
        host.server.table("appVersions").add(offered);
    }
}
