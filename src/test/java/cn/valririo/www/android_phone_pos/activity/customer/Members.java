package cn.valririo.www.android_phone_pos.activity.customer;

import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** Steps the member tests share: from the program's start to a member's detail screen. */
final class Members {
    private Members() {
    }

    /**
     * Signs in, opens the member search from the selling screen's title bar, searches the text and taps the named
     * member in the results (a search with one result chooses that member at once instead).
     */
    static void openDetail(HostRule host, String search, String name) {
        host.app.signIn("demo", "123456", "1001", "123456");
        search(host, search, name);
    }

    /** The same, with a network receipt printer (the stand-in writing to a file) set in Settings after the sign-in. */
    static void openDetailWithPrinter(HostRule host, String search, String name) {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.receiptPrinter(host, "127.0.0.1");
        search(host, search, name);
    }

    private static void search(HostRule host, String search, String name) {
        host.app.tap("right_iv");
        host.app.type("keyword_et", search);
        host.app.keys("");
        for (int i = 0; i < 50 && !host.app.texts().contains(name); i++) {
            host.app.waitFor(100);
        }
        host.app.tap(name);
        host.app.waitForScreen(CustomerDetailActivityNew.class, 3000);
        host.app.waitFor(1500);
    }

    /** The stand-in server's row of a table whose field has the value. */
    static JsonObject row(HostRule host, String table, String field, String value) {
        for (int i = 0; i < host.server.table(table).size(); i++) {
            JsonObject o = host.server.table(table).get(i).getAsJsonObject();
            if (o.has(field) && value.equals(o.get(field).getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** How many of the stand-in server's rows of a table have the value in the field. */
    static int count(HostRule host, String table, String field, String value) {
        int n = 0;
        for (int i = 0; i < host.server.table(table).size(); i++) {
            JsonObject o = host.server.table(table).get(i).getAsJsonObject();
            if (o.has(field) && value.equals(o.get(field).getAsString())) {
                n++;
            }
        }
        return n;
    }

    /** What the receipt printer stand-in was sent, as text. */
    static String printed() throws IOException {
        File receipt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/receipt.txt");
        return receipt.exists() ? new String(Files.readAllBytes(receipt.toPath()), Charset.forName("GBK")) : "";
    }
}
