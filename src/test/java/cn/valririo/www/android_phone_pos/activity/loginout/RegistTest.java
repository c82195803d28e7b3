/*
 * Registers a shop account through the two in-app sign-up screens and checks the account row that
 * the server stores. inAppSignUp empties the stored register_url before each test, so the register
 * button opens Regist1Activity, and openRegistration waits for that screen. The first screen
 * refuses differing passwords before any mobile/user/add call. The second screen refuses a missing
 * industry and then a missing area, before any auth/user/update/info call. account() finds the
 * stored row by account name.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.preference.PreferenceManager;

import cn.valririo.www.host.HostRule;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Registration of a new shop account from the account login (the device has no web sign-up page set). */
@RunWith(RobolectricTestRunner.class)
public class RegistTest {
    @Rule
    public HostRule host = new HostRule();

    @Before
    public void inAppSignUp() {
        // commit writes the preference synchronously, so it is in place before the app is
        // launched.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("register_url", "").commit();
    }

    private void openRegistration() {
        host.app.launch();
        host.app.waitForScreen(AccountLoginActivity.class, 5000);
        host.app.tap("regist_btn");
        host.app.waitForScreen(Regist1Activity.class, 2000);
    }

    @Test
    public void newAccountIsRegisteredAndSignsIn() {
        openRegistration();
        host.app.type("account_et", "shop9");
        host.app.type("password_et", "654321");
        host.app.type("confirm_password_et", "654321");
        host.app.type("tel_et", "13900000009");
        host.app.tap("ok_tv");
        host.app.waitForScreen(Regist2Activity.class, 5000);
        host.app.type("store_name_et", "Corner Shop");
        host.app.type("email_et", "shop9@mail.example");
        // industry_ll opens the industry picker; tapping Catering selects that industry and
        // finish_btn confirms it.
        host.app.tap("industry_ll");
        host.app.tap("Catering");
        host.app.tap("finish_btn");
        // The area picker is confirmed without a choice, and the assertion shows its area text
        // stored ahead of the typed street in the address field.
        host.app.tap("city_ll");
        host.app.tap("finish_btn");
        host.app.type("address_et", "5 Harbour St");
        host.app.tap("ok_tv");
        // Both sign-up screens close and the account login signs the new account in.
        host.app.waitForScreen(CashierLoginActivity.class, 20000);

        // The registered values are read back from the server's shopAccounts row.
        JsonObject shop = account("shop9");
        assertNotNull(shop);
        assertEquals("Corner Shop", shop.get("company").getAsString());
        assertEquals("Catering", shop.get("industry").getAsString());
        assertEquals("北京市东城区5 Harbour St", shop.get("address").getAsString());
        assertEquals("13900000009", shop.get("tel").getAsString());
    }

    @Test
    public void mismatchedPasswordsAndMissingChoicesAreRefused() {
        openRegistration();
        host.app.type("account_et", "shop9");
        host.app.type("password_et", "654321");
        host.app.type("confirm_password_et", "654320");
        host.app.type("tel_et", "13900000009");
        host.app.tap("ok_tv");
        host.app.waitFor(300);
        assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
        assertFalse(String.join("\n", host.server.log).contains("mobile/user/add"));

        host.app.type("confirm_password_et", "654321");
        host.app.tap("ok_tv");
        host.app.waitForScreen(Regist2Activity.class, 5000);
        host.app.type("store_name_et", "Corner Shop");
        host.app.type("email_et", "shop9@mail.example");
        host.app.type("address_et", "5 Harbour St");
        host.app.tap("ok_tv");
        host.app.waitFor(300);
        assertEquals("Please choose the industry", ShadowToast.getTextOfLatestToast());
        host.app.tap("industry_ll");
        // Confirming the industry picker without tapping an entry passes the industry check; the
        // area check then refuses.
        host.app.tap("finish_btn");
        host.app.tap("ok_tv");
        host.app.waitFor(300);
        assertEquals("Please choose the area", ShadowToast.getTextOfLatestToast());
        assertTrue(host.app.current() instanceof Regist2Activity);
        assertFalse(String.join("\n", host.server.log).contains("auth/user/update/info"));
    }

    private JsonObject account(String name) {
        // A linear search by account name that returns null when no row matches, which the caller
        // asserts against.
        for (JsonElement e : host.server.table("shopAccounts")) {
            if (name.equals(e.getAsJsonObject().get("account").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }
}
