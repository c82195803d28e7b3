/*
 * Tests the cashier sign-in that follows the shop account's. host.app.signIn runs both sign-ins,
 * and the tests then read the server's log and its cashierSignIns table, the cashier held in
 * RamStatic, and the saved SDK user. A wrong password is refused on the device without a server
 * call. A throwing server handler leads to an offline sign-in. A self-service work mode sends the
 * next cashier sign-in to HysMainActivity instead of MainActivity.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.android_phone_pos.newHys.HysMainActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.settings.SettingsStore;

import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cashier's sign-in after the shop account's: local check, user info, the cashier sign-in, the selling screen. */
@RunWith(RobolectricTestRunner.class)
public class CashierLoginTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh HostRule.
     */
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void cashierSignsInAndTheShiftStarts() {
        host.app.signIn("demo", "123456", "1001", "123456");
        assertEquals(MainActivity.class, host.app.current().getClass());
        assertTrue(String.join("\n", host.server.log).contains("auth/user/get/info"));
        JsonArray signIns = host.server.table("cashierSignIns");
        assertEquals(1, signIns.size());
        // The server row for job number 1001 carries the cashier uid 1001001.
        assertEquals(1001001L, signIns.get(0).getAsJsonObject().get("cashierUid").getAsLong());
        assertEquals("1001", RamStatic.cashierData.getLoginCashier().getJobNumber());
        assertEquals("Demo Store", SettingsStore.getSdkUser().getCompany());
    }

    @Test
    public void wrongPasswordIsRefusedAndAServerFailureSignsInOffline() {
        host.app.launch();
        host.app.waitForScreen(AccountLoginActivity.class, 5000);
        host.app.type("account_name_et", "demo");
        host.app.type("account_psw_et", "123456");
        host.app.tap("login_btn");
        host.app.waitForScreen(CashierLoginActivity.class, 20000);
        host.app.type("account_tv", "1001");
        host.app.type("password_tv", "654321");
        host.app.tap("login_btn");
        host.app.waitFor(1000);
        assertTrue(host.app.current() instanceof CashierLoginActivity);
        assertEquals("Wrong job number or password", ShadowToast.getTextOfLatestToast());
        // The refusal is local: the cashier sign-in endpoint was never called.
        assertFalse(String.join("\n", host.server.log).contains("auth/pad/cashier/signin"));

        // From here the handler throws, so the server call fails; the app still opens
        // MainActivity, shows the offline toast and adds nothing to cashierSignIns.
        host.server.on("auth/pad/cashier/signin", call -> {
            throw new IllegalStateException("cashier service down");
        });
        host.app.type("password_tv", "123456");
        host.app.tap("login_btn");
        host.app.waitForScreen(MainActivity.class, 10000);
        assertTrue(ShadowToast.showedToast("Server not reachable: signed in offline"));
        assertEquals(0, host.server.table("cashierSignIns").size());
    }

    @Test
    public void selfServicePrinterModeOpensTheSelfServiceScreen() {
        // The work mode set to self-service in the settings; the app started again, the cashier's sign-in opens it.
        try {
            host.app.signIn("demo", "123456", "1001", "123456");
            SettingSteps.workMode(host, "Self-service");
            host.app.close();
            // Cashier 1002 signs in on the restarted app, using the mode that cashier 1001's
            // session saved.
            host.app.signIn("demo", "123456", "1002", "222222");
            assertEquals(HysMainActivity.class, host.app.current().getClass());
        } finally {
            // The loaded mode is static: back to the default for the tests that follow.
            SettingsStore.saveFunMode(0);
            // loadSettings reads the reset mode back into the loaded static value; saving alone
            // would leave the self-service mode in memory.
            SettingsLoader.loadSettings();
        }
    }
}
