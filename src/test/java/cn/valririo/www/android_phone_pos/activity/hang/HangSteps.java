package cn.valririo.www.android_phone_pos.activity.hang;

import android.database.Cursor;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutGuideActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPayInputActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** Steps the hang tests share. */
final class HangSteps {
    private HangSteps() {
    }

    /** Sign-in to the restaurant shop (its tables), then its kitchen printer (stand-in writing to a file) set in Settings. */
    static void signInFood(HostRule host) {
        host.app.signIn("demo_food", "123456", "1001", "123456");
        host.app.waitForScreen(MainActivity.class, 5000);
        SettingSteps.kitchenPrinter(host, "Hot kitchen", "127.0.0.12");
    }

    /** Lattes in the cart, parked on the table for that many guests; back on the selling screen. */
    static void hangOnTable(HostRule host, int lattes, String table, String guests) {
        for (int i = 0; i < lattes; i++) {
            host.app.tap("Latte");
            host.app.waitFor(600);
        }
        host.app.tap("hang_tv");
        host.app.waitForScreen(HangTableActivity.class, 2000);
        host.app.tap(table);
        host.app.waitForScreen(PopTableCommitActivity.class, 2000);
        host.app.tap(guests);
        host.app.tap("ok_btn");
        host.app.waitForScreen(MainActivity.class, 2000);
        host.app.waitFor(500);
    }

    /** A latte hung on T1 (2 guests), two on T2 (3 guests); then "Pick up order" (the table screen). */
    static void twoTablesPickedUp(HostRule host) {
        signInFood(host);
        hangOnTable(host, 1, "T1", "2");
        hangOnTable(host, 2, "T2", "3");
        host.app.tap("hang_get_iv");
        host.app.waitForScreen(HangTableGetActivity.class, 2000);
    }

    /** From the cart list or the selling screen: checkout, the amount paid in cash, the sale finished; back on the selling screen. */
    static void payInCashFromCart(HostRule host, String cash) {
        host.app.tap("checkout_tv");
        host.app.waitForScreen(CheckoutGuideActivity.class, 3000);
        host.app.tap("i_known_sb2");
        host.app.waitForScreen(CheckoutNewActivity.class, 3000);
        host.app.waitFor(600);
        host.app.tap("Cash");
        host.app.waitForScreen(PopPayInputActivity.class, 2000);
        host.app.type("input_tv", cash);
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        host.app.waitFor(600);
        host.app.tap("finish_btn");
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.waitFor(1000);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static int count(String sql) {
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** All that the printer stand-ins received (GBK). */
    static String printed() throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer").listFiles();
        if (files != null) {
            for (File f : files) sb.append(new String(Files.readAllBytes(f.toPath()), Charset.forName("GBK")));
        }
        return sb.toString();
    }
}
