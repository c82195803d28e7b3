/*
 * Drives the shop-account sign-in against the test server through HostRule's app driver, then
 * checks the requests sent, the synced tables and the saved account. login() launches the app,
 * waits for the account screen and submits both fields. The first test waits for the cashier
 * screen and compares each local table's row count with rowsOf's count of the demo account's
 * server rows. The other tests cover the disabled button, a refused password and the keyboard's
 * Done action.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;

import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.settings.SettingsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shop account's sign-in: area lookup, signed sign-in, master-data sync, then the cashier login. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own HostRule,
     * with its own app and server.
     */
    @Rule
    public HostRule host = new HostRule();

    private void login(String account, String password) {
        host.app.launch();
        // The fields are typed only once the account screen is current; the wait is capped at 5000
        // ms.
        host.app.waitForScreen(AccountLoginActivity.class, 5000);
        host.app.type("account_name_et", account);
        host.app.type("account_psw_et", password);
        host.app.tap("login_btn");
    }

    @Test
    public void signInSyncsTheShopThenAsksForTheCashier() {
        login("demo", "123456");
        host.app.waitForScreen(CashierLoginActivity.class, 20000);
        String log = String.join("\n", host.server.log);
        // The server log holds each call as its path followed by its JSON body, so these checks
        // pin both the area lookup and the sign-in request with terminalType 200.
        assertTrue(log.contains("valririo-dispatch/dispatch/queryAreaDomainConfig.do {\"account\":\"demo\"}"));
        assertTrue(log.contains("auth/user/signin {\"account\":\"demo\",\"terminalType\":200}"));
        // The shop's own master data only, not the other shops' rows.
        assertEquals(rowsOf("demo", "cashier"), DatabaseHelper.countRows("cashier", null, null));
        assertEquals(rowsOf("demo", "product"), DatabaseHelper.countRows("product", null, null));
        assertEquals("demo", SettingsStore.getAccount().getAccount());
        assertNotNull(SettingsStore.getAccount().getValririoTocken());
        assertTrue(host.app.texts().contains("demo"));
    }

    private long rowsOf(String account, String table) {
        long n = 0;
        // Counts the server table's rows whose account field equals the given account, for
        // comparison with the local table.
        for (com.google.gson.JsonElement e : host.server.table(table)) {
            if (account.equals(e.getAsJsonObject().get("account").getAsString())) n++;
        }
        // A zero count would let the caller's equality hold against an empty local table, so at
        // least one row is required.
        assertTrue(n > 0);
        return n;
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        host.app.launch();
        host.app.waitForScreen(AccountLoginActivity.class, 5000);
        // The sign-in button stays disabled until both fields have text: first with both empty,
        // then with only the account typed.
        assertFalse(host.app.find("login_btn").isEnabled());
        host.app.type("account_name_et", "demo");
        assertFalse(host.app.find("login_btn").isEnabled());
        host.app.type("account_psw_et", "654321");
        host.app.tap("login_btn");
        host.app.waitFor(2000);
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertTrue(host.app.current() instanceof AccountLoginActivity);
        // After the refusal the progress bar is hidden again, and no account is saved.
        assertEquals(View.INVISIBLE, host.app.current().findViewById(cn.valririo.www.android_phone_pos.newland.R.id.login_sub_pb).getVisibility());
        assertNull(SettingsStore.getAccount());
    }

    @Test
    public void theSoftKeyboardsDoneKeySignsIn() {
        host.app.launch();
        host.app.waitForScreen(AccountLoginActivity.class, 5000);
        host.app.type("account_name_et", "demo");
        host.app.type("account_psw_et", "123456");
        // A soft keyboard's Done comes without a key event.
        ((android.widget.TextView) host.app.find("account_psw_et")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // Reaching the cashier screen shows that the Done editor action alone submits the sign-in.
        host.app.waitForScreen(CashierLoginActivity.class, 20000);
    }
}
