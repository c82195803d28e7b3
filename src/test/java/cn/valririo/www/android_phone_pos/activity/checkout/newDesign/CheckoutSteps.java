package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.database.Cursor;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopProductTagsActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** Steps the checkout tests share: from sign-in to the checkout screen with items in the cart. */
public final class CheckoutSteps {
    private CheckoutSteps() {
    }

    /**
     * Sign-in, the receipt printer and the kitchen printer "Hot kitchen" (stand-ins writing to files) set in Settings,
     * two drinks in the cart, the checkout screen with "Print the receipt" on in its settings.
     */
    static void openCheckout(HostRule host) {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.receiptPrinter(host, "127.0.0.1");
        SettingSteps.kitchenPrinter(host, "Hot kitchen", "127.0.0.12");
        host.app.tap("Drinks");
        orangeJuice(host);
        calculated(host);
        host.app.tap("Mineral water");
        toCheckout(host);
        SettingSteps.checkoutOption(host, "Print the receipt");
    }

    /** From the selling screen, once the cart is calculated, to the checkout screen (past its guide). */
    public static void toCheckout(HostRule host) {
        calculated(host);
        host.app.tap("checkout_tv");
        host.app.waitForScreen(CheckoutGuideActivity.class, 3000);
        host.app.tap("i_known_sb2");
        host.app.waitForScreen(CheckoutNewActivity.class, 3000);
    }

    /** Orange juice onto the selling screen's cart: its ice (a required tag) is chosen on the tags screen, "Less ice". */
    public static void orangeJuice(HostRule host) {
        host.app.tap("Orange juice");
        host.app.waitForScreen(PopProductTagsActivity.class, 3000);
        host.app.tap("Less ice");
        host.app.tap("choose_btn");
        host.app.waitForScreen(MainActivity.class, 3000);
    }

    /** Waits until the cart's recalculation (in the background; taps are refused meanwhile) is over, as a person would. */
    public static void calculated(HostRule host) {
        host.app.waitFor(600);
        for (int i = 0; i < 50 && SellingManager.recalculating; i++) {
            host.app.waitFor(100);
        }
    }

    /** The text a printer stand-in received (GBK), "" when it printed nothing. */
    static String printed(String printer) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/" + printer + ".txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), Charset.forName("GBK")) : "";
    }

    /** The latest toast's text. */
    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Taps, as a person does: not faster than the app accepts taps. */
    static void slowTap(HostRule host, String view) {
        host.app.waitFor(600);
        host.app.tap(view);
    }

    /** Pays the whole amount in cash and finishes: back on the selling screen, the ticket stored. */
    public static void payInCashAndFinish(HostRule host) {
        slowTap(host, "Cash");
        host.app.waitForScreen(PopPayInputActivity.class, 2000);
        host.app.tap("ok_btn");
        slowTap(host, "finish_btn");
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.waitFor(1500);
    }

    /** The stand-in server's row of a table whose field has the value. */
    static JsonObject row(HostRule host, String table, String field, String value) {
        for (JsonElement e : host.server.table(table)) {
            if (e.getAsJsonObject().has(field) && value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + table + " row with " + field + " " + value);
    }

    /** The JSON of the sale stored last, "" when none is stored. */
    public static String lastTicket() {
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery("SELECT ticketJson FROM ticket ORDER BY id DESC LIMIT 1", null)) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    static int count(String sql, String... args) {
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
