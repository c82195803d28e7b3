package cn.valririo.www.android_phone_pos.activity.history;

import android.widget.AdapterView;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutGuideActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPayInputActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.host.HostRule;

import org.robolectric.RuntimeEnvironment;

/** Steps the sale-history tests share: a cash sale from the selling screen, then the sale list and a sale's detail. */
final class HistorySteps {
    private HistorySteps() {
    }

    /** Sign-in, then a cash sale of an orange juice and a water (6.50, paid 10). */
    static void signInAndSell(HostRule host) {
        sell(host, null);
    }

    /** Sign-in, a receipt printer (a stand-in writing to a file) set in Settings, then the same cash sale. */
    static void signInAndSellWithReceipt(HostRule host) {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.receiptPrinter(host, "127.0.0.1");
        sale(host, null);
    }

    /**
     * Sign-in, then a sale of an orange juice and a water (6.50): in cash (paid 10) when terminalAnswer is null, else
     * by bank card at the terminal stand-in giving that answer.
     */
    static void sell(HostRule host, String terminalAnswer) {
        host.app.signIn("demo", "123456", "1001", "123456");
        sale(host, terminalAnswer);
    }

    private static void sale(HostRule host, String terminalAnswer) {
        host.app.tap("Drinks");
        host.app.waitFor(600);
        CheckoutSteps.orangeJuice(host);
        slowTap(host, "Mineral water");
        host.app.waitFor(500);
        host.app.tap("checkout_tv");
        host.app.waitForScreen(CheckoutGuideActivity.class, 3000);
        host.app.tap("i_known_sb2");
        host.app.waitForScreen(CheckoutNewActivity.class, 3000);
        if (terminalAnswer == null) {
            slowTap(host, "Cash");
            host.app.waitForScreen(PopPayInputActivity.class, 2000);
            host.app.type("input_tv", "10");
            host.app.tap("ok_btn");
            host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        } else {
            slowTap(host, "Bank card");
            System.setProperty("stub.terminal.answer", terminalAnswer);
        }
        try {
            slowTap(host, "finish_btn");
            host.app.waitForScreen(MainActivity.class, 5000);
        } finally {
            System.clearProperty("stub.terminal.answer");
        }
        host.app.waitFor(1000);
    }

    /** Taps, as a person does: not faster than the app accepts taps. */
    static void slowTap(HostRule host, String view) {
        host.app.waitFor(600);
        host.app.tap(view);
    }

    /** Taps the view of the list's row. */
    static void tapInRow(HostRule host, String list, int row, String view) {
        AdapterView<?> l = (AdapterView<?>) host.app.find(list);
        l.getChildAt(row).findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(view, "id", RuntimeEnvironment.getApplication().getPackageName())).performClick();
        host.app.settle();
    }

    /** The text a printer stand-in received (GBK), "" when it printed nothing. */
    static String printed(String printer) throws Exception {
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/" + printer + ".txt");
        return f.exists() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.Charset.forName("GBK")) : "";
    }

    /** The first column of the query's first row, null without rows. */
    static String value(String sql, String... args) {
        try (android.database.Cursor c = cn.valririo.www.database.DatabaseHelper.getDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static String toast() {
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** From the selling screen: the menu, its "Sales history" entry, the sale list. */
    static void openList(HostRule host) {
        host.app.waitFor(600);
        host.app.tap("left_iv");
        host.app.waitForScreen(MenuActivity.class, 3000);
        host.app.waitFor(600);
        host.app.tap("Sales history");
        host.app.waitForScreen(HistoryOrderListActivity.class, 3000);
    }

    /** Taps the list's row (the newest sale is first). */
    static void openDetail(HostRule host, int row) {
        AdapterView<?> list = (AdapterView<?>) host.app.find("order_ls");
        list.performItemClick(list.getChildAt(row), row, row);
        host.app.waitForScreen(HistoryOrderDetailActivity.class, 3000);
    }
}
