/*
 * Checks that the ordering page loads the shop's buyer URL on the configured server. The child
 * store first signs in through the quick-login form, and then, with the app closed, signs in again
 * the usual way before opening the page from the menu.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.webkit.WebView;

import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainRetailActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The ordering page, from the menu of a child store (the quick login asks the cloud): the shop's buyer page on the host the settings name. */
@RunWith(RobolectricTestRunner.class)
public class OrderGoodsActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void shopsBuyerPageIsOpenedOnTheSetHost() {
        host.app.launch();
        // The 20-second waits cover app start and the quick login's round trip, far longer than
        // the 3 seconds used for screens opened on the device.
        host.app.waitForScreen(AccountLoginActivity.class, 20000);
        ProductSteps.tapSlowly(host, "quick_login_btn");
        host.app.type("account_name_et", "demo_clothes");
        host.app.type("account_tv", "1001");
        host.app.type("password_tv", "123456");
        ProductSteps.tapSlowly(host, "login_btn");
        host.app.waitForScreen(MainRetailActivity.class, 20000);
        host.app.close();
        host.app.signIn("demo_clothes", "123456", "1001", "123456");
        ProductSteps.menu(host, R.string.menu_order_goods);
        host.app.waitForScreen(OrderGoodsActivity.class, 3000);
        WebView page = (WebView) host.app.find("order_goods_webview");
        // The expected URL joins the server root, app/buyer/ and the account typed at login;
        // Robolectric's WebView shadow supplies the last URL the page loaded.
        assertEquals(host.server.root() + "app/buyer/demo_clothes", shadowOf(page).getLastLoadedUrl());
    }
}
