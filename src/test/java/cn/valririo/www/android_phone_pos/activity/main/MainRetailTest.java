package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.checkout.PopQuickShoppingCarListActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.util.KeyboardUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The scan retail screen (the app's declared entry screen): a typed or scanned barcode sells its product. */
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
        host.app.signIn("demo", "123456", "1001", "123456");
        // The entry screen that the quick and H5 logins start when the manifest declares one (their stand-in
        // server paths are missing, so the intent is sent here as they send it).
        String entry = KeyboardUtil.getPackageName() + ".entry";
        assertTrue(KeyboardUtil.hasActivity(entry));
        host.app.current().startActivity(new Intent(entry).addCategory(Intent.CATEGORY_DEFAULT));
        host.app.waitForScreen(MainRetailActivity.class, 5000);
        host.app.waitFor(600);

        host.app.type("keyword_et", "0000");
        tap("ok_btn");
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());

        host.app.type("keyword_et", "6901234567891");
        tap("ok_btn");
        assertTrue(host.app.texts().contains("Orange juice"));
        assertEquals(0, new BigDecimal("4.5").compareTo(RamStatic.shared.sellingData.amount));
        tap("checkout_ll");
        host.app.waitForScreen(PopQuickShoppingCarListActivity.class, 3000);
        assertTrue(host.app.texts().contains("Orange juice"));
    }
}
