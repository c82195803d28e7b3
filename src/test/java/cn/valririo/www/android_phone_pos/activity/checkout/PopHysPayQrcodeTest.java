package cn.valririo.www.android_phone_pos.activity.checkout;

import android.database.Cursor;
import android.preference.PreferenceManager;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps;
import cn.valririo.www.android_phone_pos.activity.main.ComboSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Online pay, the customer scanning the POS: with the self-service work mode chosen in the settings, the selling
 * screen's checkout shows the shop's pay codes (the online pay methods), the stand-in customer pays one and the sale
 * is stored with that pay method.
 */
@RunWith(RobolectricTestRunner.class)
public class PopHysPayQrcodeTest {
    @Rule
    public HostRule host = new HostRule();

    @After
    public void restoreSettings() {
        // SettingsLoader's fields are static: back to the counter's work mode for the tests that follow.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        SettingsLoader.loadSettings();
    }

    private void tap(String what) {
        host.app.waitFor(600);
        host.app.tap(what);
    }

    @Test
    public void customerScansThePayCodeAndTheSaleIsStored() {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.workMode(host, "Self-service");

        // Self-service shows the shop's combos: the customer takes the snack set.
        tap("Snack set");
        host.app.waitForScreen(ComboSelectActivity.class, 3000);
        // Its orange juice needs its ice, chosen on the juice's detail.
        tap("detail_iv");
        host.app.waitForScreen(ProductDetailActivity.class, 3000);
        tap("Less ice");
        tap("Modify");
        host.app.waitForScreen(ComboSelectActivity.class, 3000);
        tap("Ok");
        host.app.waitForScreen(MainActivity.class, 3000);
        CheckoutSteps.calculated(host);
        int tickets = count();
        // The tap's two checks (the screen's, then the button's) a millisecond or more apart, as a busy device has them
        // now and then: still one tap. The pay methods are counted between the two.
        List<SdkCustomerPayMethod> methods = RamStatic.payMethods;
        RamStatic.payMethods = new ArrayList<SdkCustomerPayMethod>(methods) {
            @Override
            public int size() {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.size();
            }
        };
        tap("ll_checkout_btn");
        RamStatic.payMethods = methods;
        host.app.waitForScreen(PopHysPayQrcodeActivity.class, 3000);
        host.app.waitForScreen(MainActivity.class, 10000);

        JsonObject payment = host.server.table("onlinePayments").get(0).getAsJsonObject();
        assertEquals("[\"alipayInStore\",\"wxpayInStore\"]", payment.get("paymethods").toString());
        assertEquals("paid", payment.get("state").getAsString());
        assertEquals(tickets + 1, count());
        host.app.waitFor(1000);
        assertTrue(CheckoutSteps.lastTicket().contains("\"payMethodCode\":11"));
    }

    private static int count() {
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery("SELECT COUNT(*) FROM ticket", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
