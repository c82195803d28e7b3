package cn.valririo.www.android_phone_pos.activity.history;

import android.preference.PreferenceManager;
import android.widget.AdapterView;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutGuideActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPayInputActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonElement;

import org.robolectric.RuntimeEnvironment;

/** Steps the sale-history tests share: a cash sale from the selling screen, then the sale list and a sale's detail. */
final class HistorySteps {
    private HistorySteps() {
    }

    /** Sign-in with a receipt printer (a stand-in writing to a file), then a cash sale of an orange juice and a water (6.50, paid 10). */
    static void signInAndSell(HostRule host) {
        // The kiosk's coupon in the stand-in data has no printingRequireAmount, which stops every sale's coupon
        // reward: it is given "no limit" (0) here.
        for (JsonElement e : host.server.table("promotionCoupon")) {
            if (!e.getAsJsonObject().has("printingRequireAmount")) e.getAsJsonObject().addProperty("printingRequireAmount", 0);
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("receipt_ip", "receipt").commit();
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("Drinks");
        host.app.tap("Orange juice");
        host.app.tap("Mineral water");
        host.app.waitFor(500);
        host.app.tap("checkout_tv");
        host.app.waitForScreen(CheckoutGuideActivity.class, 3000);
        host.app.tap("i_known_sb2");
        host.app.waitForScreen(CheckoutNewActivity.class, 3000);
        host.app.tap("Cash");
        host.app.waitForScreen(PopPayInputActivity.class, 2000);
        host.app.type("input_tv", "10");
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        host.app.waitFor(600);
        host.app.tap("finish_btn");
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.waitFor(1000);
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
