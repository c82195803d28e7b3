package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.database.Cursor;
import android.preference.PreferenceManager;

import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** Steps the checkout tests share: from sign-in to the checkout screen with items in the cart. */
final class CheckoutSteps {
    private CheckoutSteps() {
    }

    /** A receipt and a kitchen printer (stand-ins writing to files), receipts printed, then sign-in, two drinks in the cart, the checkout screen. */
    static void openCheckout(HostRule host) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("receipt_ip", "receipt").putString("kitchen_ip0", "kitchen").putBoolean("use_scanner", true).commit();
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("Drinks");
        host.app.tap("Orange juice");
        host.app.tap("Mineral water");
        host.app.waitFor(500);
        host.app.tap("checkout_tv");
        host.app.waitForScreen(CheckoutGuideActivity.class, 3000);
        host.app.tap("i_known_sb2");
        host.app.waitForScreen(CheckoutNewActivity.class, 3000);
    }

    /** The text a printer stand-in received (GBK), "" when it printed nothing. */
    static String printed(String printer) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/" + printer + ".txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), Charset.forName("GBK")) : "";
    }

    static int count(String sql, String... args) {
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
