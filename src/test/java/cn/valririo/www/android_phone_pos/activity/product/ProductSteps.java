package cn.valririo.www.android_phone_pos.activity.product;

import android.database.Cursor;

import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** Steps the product-area tests share: sign-in, a menu entry, the printers, the local database. */
public final class ProductSteps {
    private ProductSteps() {
    }

    /** The demo shop's boss signs in and sets up a receipt and a label printer in Settings (stand-ins writing to files). */
    public static void signIn(HostRule host) {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.receiptPrinter(host, "127.0.0.1");
        SettingSteps.labelPrinter(host, "127.0.0.14");
    }

    public static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Opens the menu from the selling screen's title bar and taps the entry (the tap scrolls the menu to it). */
    public static void menu(HostRule host, int entry) {
        host.app.waitFor(600);
        host.app.tap("left_iv");
        host.app.waitForScreen(MenuActivity.class, 3000);
        host.app.waitFor(600);
        tapSlowly(host, text(entry));
        host.app.waitFor(300);
    }

    /** Waits out the app's guard against double taps, then taps. */
    public static void tapSlowly(HostRule host, String idOrText) {
        host.app.waitFor(600);
        host.app.tap(idOrText);
    }

    /** Taps the shown text that starts with the prefix (a row whose count depends on all the shop's data). */
    public static void tapStartingWith(HostRule host, String prefix) {
        for (String t : host.app.texts()) {
            if (t.startsWith(prefix)) {
                tapSlowly(host, t);
                return;
            }
        }
        throw new IllegalArgumentException("no text starting with " + prefix + " in " + host.app.texts());
    }

    /** The text of the shown view with the id. */
    public static String textOf(HostRule host, String id) {
        return ((android.widget.TextView) host.app.find(id)).getText().toString();
    }

    /** The text a printer stand-in received (GBK), "" when it printed nothing. */
    public static String printed(String printer) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/" + printer + ".txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), Charset.forName("GBK")) : "";
    }

    /** The first column of the local query's first row, null when there is none. */
    public static String local(String sql, String... args) {
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The stand-in server's row of the table whose field has the value, null when there is none. */
    public static JsonObject row(HostRule host, String table, String field, String value) {
        for (JsonElement e : host.server.table(table)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
