package cn.valririo.www.android_phone_pos.activity.product;

import android.webkit.WebView;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The ordering page, from the menu: the shop's buyer page on the host the settings name. */
@RunWith(RobolectricTestRunner.class)
public class OrderGoodsActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void shopsBuyerPageIsOpenedOnTheSetHost() {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.menu_order_goods);
        host.app.waitForScreen(OrderGoodsActivity.class, 3000);
        WebView page = (WebView) host.app.find("order_goods_webview");
        assertEquals(host.server.root() + "app/buyer/demo", shadowOf(page).getLastLoadedUrl());
    }
}
