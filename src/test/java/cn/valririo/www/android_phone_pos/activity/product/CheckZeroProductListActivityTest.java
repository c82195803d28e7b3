package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Zero-out stock: the selling screen's zero-out mode, the list of products to zero, the upload. */
@RunWith(RobolectricTestRunner.class)
public class CheckZeroProductListActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void pickedProductsAreZeroedOnTheServerAndLocally() {
        ProductSteps.signIn(host);
        // The menu answers 7 (zero-out mode), as its stock-taking entry did before that entry was given to
        // the newer stock-taking screens.
        host.app.waitFor(600);
        host.app.tap("left_iv");
        Activity menu = host.app.waitForScreen(MenuActivity.class, 3000);
        menu.setResult(Activity.RESULT_OK, new Intent().putExtra("menu", 7));
        menu.finish();
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.waitFor(1500);
        host.app.tap("right_tv");
        assertEquals(ProductSteps.text(R.string.check_zero_car_empty), ShadowToast.getTextOfLatestToast());
        ProductSteps.tapSlowly(host, "Drinks");
        ProductSteps.tapSlowly(host, "Orange juice");
        host.app.waitForScreen(PopProductCheckActivity.class, 3000);
        // The quantity offered in this mode is 0.
        host.app.tap("ok_btn");
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.tap("right_tv");
        host.app.waitForScreen(CheckZeroProductListActivity.class, 3000);
        assertTrue(host.app.texts().contains(ProductSteps.text(R.string.check_zero_num).replace("%1$s", "1")));
        host.app.tap("ok_btn");
        host.app.tap("OK");
        host.app.waitForScreen(MainActivity.class, 5000);

        JsonObject taking = host.server.table("stockTakings").get(0).getAsJsonObject().getAsJsonObject("sdkStockTaking");
        JsonObject item = taking.getAsJsonArray("sdkStockTakingItems").get(0).getAsJsonObject();
        assertEquals(10002, item.get("productUid").getAsLong());
        assertEquals(0, item.get("newStock").getAsInt());
        assertEquals(0, ProductSteps.row(host, "product", "uid", "10002").get("stock").getAsInt());
        assertEquals("0", ProductSteps.local("select stock from product where uid=10002"));
    }
}
