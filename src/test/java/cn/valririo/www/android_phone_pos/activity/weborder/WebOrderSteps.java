package cn.valririo.www.android_phone_pos.activity.weborder;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductSteps;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Steps the web-order tests share. */
final class WebOrderSteps {
    private WebOrderSteps() {
    }

    /** Sign-in to the demo shop; on the selling screen. */
    static void signIn(HostRule host) {
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.waitFor(1500);
    }

    /** The menu's "Web orders" entry. */
    static void openWebOrders(HostRule host) {
        ProductSteps.menu(host, R.string.menu_web_order);
        host.app.waitForScreen(TakeOutActivity.class, 3000);
        host.app.waitFor(800);
    }

    /** Taps, after the app's guard against quick repeated taps, and lets the answer come. */
    static void tap(HostRule host, String idOrText) {
        host.app.waitFor(550);
        host.app.tap(idOrText);
        host.app.waitFor(500);
    }

    /** The stand-in server's web order with that number. */
    static JsonObject serverOrder(HostRule host, String orderNo) {
        for (JsonElement e : host.server.table("webOrders")) {
            if (orderNo.equals(e.getAsJsonObject().get("orderNo").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no web order " + orderNo);
    }
}
