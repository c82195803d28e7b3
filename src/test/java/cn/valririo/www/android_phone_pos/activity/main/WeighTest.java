/*
 * Sells a weighed product on a shop with a scale, whose reading comes from the stub.scale.weight
 * system property. The first test picks the scale in the settings, opens the apples' detail
 * screen, and sells them by the read weight. The second stores a scale address in the preferences
 * before sign-in. It checks that every reading thread the detail screen starts has ended once the
 * screen closes. The @After hook clears the property after each test.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.preference.PreferenceManager;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Set;
import java.util.stream.Collectors;

import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.mo.Product;
import hardware.scale.ZhiqiScale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A weighed product on a shop with a scale: the product detail reads the scale, adds the weight, and stops reading it when it closes. */
@RunWith(RobolectricTestRunner.class)
public class WeighTest {
    @Rule
    public HostRule host = new HostRule();

    @After
    public void takeTheScaleAway() {
        // System properties outlive a single test in the same JVM, so the weight must not carry
        // into the next one.
        System.clearProperty("stub.scale.weight");
    }

    @Test
    public void weighedProductIsSoldByTheScaleWeight() {
        // The scale picked in the device settings; 0.75 kg lies on it.
        System.setProperty("stub.scale.weight", "0.750");
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.pickTheScale(host);
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);

        host.app.tap("Fresh");
        host.app.waitFor(700);
        host.app.tap("Apples");
        ProductDetailActivity detail = (ProductDetailActivity) host.app.waitForScreen(ProductDetailActivity.class, 3000);
        host.app.waitFor(1500);
        // The detail screen fills the quantity field from the scale: 0.750 is shown as 0.75.
        assertEquals("0.75", ((TextView) host.app.find("qty_et")).getText().toString());

        host.app.tap("add_iv");
        // A weighed quantity cannot be stepped with the plus button, and the refusal comes as a
        // toast from the detail's own resources.
        assertEquals(detail.getString(R.string.weight_product_cannot_modify_qty), ShadowToast.getTextOfLatestToast());

        host.app.tap("choose_btn");
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.waitFor(700);
        Product line = RamStatic.shared.sellingData.products.get(0);
        assertEquals("Apples", line.getSdkProduct().getName());
        assertEquals(0, new BigDecimal("0.75").compareTo(line.getQty()));
        // 0.75 kg at 12 a kg gives 9, the cart amount.
        assertEquals(0, new BigDecimal("9").compareTo(RamStatic.shared.sellingData.amount));
    }

    @Test
    public void detailReadsTheScaleUntilItCloses() {
        // The scale was picked in an earlier run, so nothing reads it until the detail connects to it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("scale_bt_address", "00:11:22:33:44:55").commit();
        System.setProperty("stub.scale.weight", "0.750");
        host.app.signIn("demo", "123456", "1001", "123456");
        // Snapshot of the reading threads alive before the detail screen opens.
        Set<Thread> readers = scaleReaders();

        host.app.tap("Fresh");
        host.app.waitFor(700);
        host.app.tap("Apples");
        host.app.waitForScreen(ProductDetailActivity.class, 3000);
        host.app.waitFor(1500);
        assertEquals("0.75", ((TextView) host.app.find("qty_et")).getText().toString());
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.waitFor(700);
        // Each reader still alive after the screen closes must already have been in the snapshot,
        // so the detail screen left none of its own running.
        assertTrue(readers.containsAll(scaleReaders()));
    }

    /** The scale's reading threads still running. */
    private static Set<Thread> scaleReaders() {
        // A reader is any live thread whose class is nested in ZhiqiScale; getAllStackTraces gives
        // every live thread at that moment.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getEnclosingClass() == ZhiqiScale.class).collect(Collectors.toSet());
    }
}
