package cn.valririo.www.android_phone_pos.activity.main;

import cn.valririo.www.android_phone_pos.activity.checkout.PopQuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The scan retail screen (the app's declared entry screen, reached by the quick login): a typed or scanned barcode sells its product. */
@RunWith(RobolectricTestRunner.class)
public class MainRetailTest {
    @Rule
    public HostRule host = new HostRule();

    private void tap(String what) {
        host.app.tap(what);
        host.app.waitFor(600);
    }

    @Test
    public void barcodeSellsItsProduct() {
        // The quick login (shop account, job number and password on one screen) starts the entry screen that the
        // manifest declares.
        host.app.launch();
        host.app.waitForScreen(AccountLoginActivity.class, 20000);
        tap("quick_login_btn");
        host.app.type("account_name_et", "demo");
        host.app.type("account_tv", "1001");
        host.app.type("password_tv", "123456");
        tap("login_btn");
        host.app.waitForScreen(MainRetailActivity.class, 20000);
        host.app.waitFor(600);

        host.app.type("keyword_et", "0000");
        tap("ok_btn");
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());

        host.app.type("keyword_et", "6901234567891");
        tap("ok_btn");
        // Orange juice asks for its ice.
        host.app.waitForScreen(PopProductTagsActivity.class, 3000);
        tap("Less ice");
        tap("choose_btn");
        host.app.waitForScreen(MainRetailActivity.class, 3000);
        assertTrue(host.app.texts().contains("Orange juice"));
        assertEquals(0, new BigDecimal("4.5").compareTo(RamStatic.shared.sellingData.amount));
        tap("checkout_ll");
        host.app.waitForScreen(PopQuickShoppingCarListActivity.class, 3000);
        assertTrue(host.app.texts().contains("Orange juice"));
    }
}
