package cn.valririo.www.android_phone_pos.activity.setting;

import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The scale picked in the device settings is read when a weighed product is sold; continue mode weighs the increase. */
@RunWith(RobolectricTestRunner.class)
public class ScaleDeviceTest {
    @Rule
    public HostRule host = new HostRule();

    @After
    public void takeTheScaleAway() {
        System.clearProperty("stub.scale.weight");
    }

    private String weighPears() {
        host.app.tap("Pears");
        host.app.waitForScreen(ProductDetailActivity.class, 3000);
        host.app.waitFor(1000);
        return ((TextView) host.app.find("qty_et")).getText().toString();
    }

    @Test
    public void scaleFromTheSettingsWeighsAndContinueModeWeighsTheIncrease() {
        JsonObject pears = new JsonObject();
        pears.addProperty("account", "demo");
        pears.addProperty("uid", 19501);
        pears.addProperty("name", "Pears");
        pears.addProperty("barcode", "2000501");
        pears.addProperty("sellPrice", 10);
        pears.addProperty("stock", 100); // the shop sells no more than its stock
        pears.addProperty("categoryUid", 101);
        pears.addProperty("enable", 1);
        host.server.table("product").add(pears);
        JsonObject weighed = new JsonObject();
        weighed.addProperty("account", "demo");
        weighed.addProperty("uid", 19502);
        weighed.addProperty("productUid", 19501);
        weighed.addProperty("categoryUid", 101);
        weighed.addProperty("isWeighing", 1);
        host.server.table("productCate").add(weighed);
        // A shop account that sells (the master account does not).
        for (JsonElement account : host.server.table("shopAccounts")) account.getAsJsonObject().addProperty("isMaster", false);
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.pickTheScale(host);
        // The scale in use shows on the scale settings, with its options.
        host.app.waitFor(500);
        host.app.tap("Scale");
        assertTrue(host.app.describe(), host.app.texts().contains("Shop scale"));
        host.app.tap("scale_continue_mode_cb");
        host.app.back();
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);

        host.app.tap("Drinks");
        System.setProperty("stub.scale.weight", "0.750");
        assertEquals("0.75", weighPears());
        host.app.tap("choose_btn");
        host.app.waitForScreen(MainActivity.class, 3000);
        // More pears on the scale: continue mode weighs the added ones only.
        System.setProperty("stub.scale.weight", "1.250");
        assertEquals("0.5", weighPears());
    }
}
