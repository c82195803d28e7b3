package cn.valririo.www.android_phone_pos.activity.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What stops a product on its way into the cart: stock, a head-office account, a missing permission. */
@RunWith(RobolectricTestRunner.class)
public class AddChainTest {
    @Rule
    public HostRule host = new HostRule();

    private void tap(String what) {
        host.app.tap(what);
        host.app.waitFor(700);
    }

    /** Sets the field on the demo shop's server rows (rows without an account are every shop's) whose key has the value. */
    private void setOnServer(String table, String key, String value, String field, JsonPrimitive to) {
        int set = 0;
        for (JsonElement e : host.server.table(table)) {
            JsonObject o = e.getAsJsonObject();
            JsonElement account = o.get("account");
            if (o.has(key) && value.equals(o.get(key).getAsString()) && (account == null || "demo".equals(account.getAsString()))) {
                o.add(field, to);
                set++;
            }
        }
        if (set == 0) throw new AssertionError("no " + table + " row " + key + "=" + value);
    }

    @Test
    public void stockLimitRefusesMoreThanTheStock() {
        // The shop sells no more than it has; one loaf is left.
        setOnServer("product", "uid", "10010", "stock", new JsonPrimitive(1));
        host.app.signIn("demo", "123456", "1001", "123456");
        MainActivity main = (MainActivity) host.app.waitForScreen(MainActivity.class, 5000);
        tap("Snacks");
        tap("Fresh bread");
        tap("Fresh bread");
        assertEquals(main.getString(R.string.stock_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals(1, RamStatic.shared.sellingData.products.size());
        assertEquals(0, BigDecimal.ONE.compareTo(RamStatic.shared.sellingData.products.get(0).getQty()));
    }

    @Test
    public void headOfficeAccountCannotSell() {
        host.app.signIn("demo_hq", "123456", "1001", "123456");
        MainActivity main = (MainActivity) host.app.waitForScreen(MainActivity.class, 5000);
        tap("Beverages");
        tap("Cola case (24)");
        assertEquals(main.getString(R.string.manager_account_can_not_sale), ShadowToast.getTextOfLatestToast());
        assertTrue(RamStatic.shared.sellingData.products.isEmpty());
    }

    @Test
    public void noCodeItemOfARestrictedCashierNeedsAnotherCashiersAuthorisation() {
        // A cashier holding the no-code authority (the boss here) sells no-code items only when a cashier
        // without it authorises; the boss can't authorise himself.
        host.app.signIn("demo", "123456", "1001", "123456");
        MainActivity main = (MainActivity) host.app.waitForScreen(MainActivity.class, 5000);
        tap("no_code_iv");
        assertEquals(MainActivity.class, host.app.current().getClass());
        host.app.type("job_number_tv", "1001");
        host.app.type("password_tv", "123456");
        tap("ok_btn");
        assertEquals(main.getString(R.string.cashier_has_no_auth), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, host.app.current().getClass());
        host.app.type("job_number_tv", "1002");
        host.app.type("password_tv", "222222");
        tap("ok_btn");
        host.app.waitForScreen(PopNoCodeProduct.class, 3000);
    }
}
