package cn.valririo.www.android_phone_pos.newHys;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.settings.SettingsStore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The self-service kiosk, reached from the cashier sign-in when the work mode is self-service (the fourth
 * work mode, as the work-mode list saves it).
 */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    @Rule
    public HostRule host = new HostRule();

    /**
     * Self-service set in Settings → Work mode, with the given boxes of it ticked there; the app started again, the
     * cashier's sign-in opens the kiosk.
     */
    private void openKiosk(String... boxes) {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.workMode(host, "Self-service", boxes);
        host.app.close();
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.waitForScreen(HysMainActivity.class, 5000);
    }

    /** The kiosk's coupon button: its box on the work-mode screen shows only with options this build never sets. */
    private static void couponButtonOn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("hys_discount_enabled", true).commit();
    }

    @After
    public void restoreSettings() {
        // SettingsLoader's fields are static: back to the defaults for the tests that follow.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        SettingsLoader.loadSettings();
        System.clearProperty("stub.terminal.answer");
    }

    /** A finger on a product tile: the tiles act on the touch, not on a click. */
    private void touch(String text) {
        View v = host.app.find(text);
        while (!(v.getParent() instanceof android.widget.AdapterView) && !(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        host.app.settle();
    }

    private static BigDecimal amount() {
        return RamStatic.shared.sellingData.amount;
    }

    private static boolean same(String expected, BigDecimal actual) {
        return new BigDecimal(expected).compareTo(actual) == 0;
    }

    /** The sale's amount once the cart's recalculation (in the background) has given it, or after 3 s. */
    private BigDecimal amountOnceIs(String expected) {
        for (int i = 0; i < 30 && !same(expected, amount()); i++) host.app.waitFor(100);
        return amount();
    }

    private JsonObject coupon(String code) {
        for (JsonElement e : host.server.table("customerCoupons")) {
            if (code.equals(e.getAsJsonObject().get("code").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void customerPicksProductsTagsCombosAndScans() {
        openKiosk();
        host.app.tap("Drinks");
        assertTrue(host.app.texts().contains("Orange juice"));
        touch("Mineral water");
        assertTrue(same("2", amountOnceIs("2")));

        // Orange juice must have its ice chosen: the tag screen refuses to add it without.
        touch("Orange juice");
        host.app.waitForScreen(HysPopProductTagsActivity.class, 1000);
        host.app.tap("Add to order");
        assertEquals("Please choose Ice", ShadowToast.getTextOfLatestToast());
        host.app.tap("Less ice(free)");
        host.app.tap("Add to order");
        host.app.waitForScreen(HysMainActivity.class, 1000);
        assertTrue(same("6.5", amountOnceIs("6.5")));
        host.app.waitFor(600);
        Product juice = RamStatic.shared.sellingData.products.get(1);
        assertEquals("Orange juice", juice.getSdkProduct().getName());
        assertEquals("Less ice", juice.getTags().get(0).getAttributeName());

        // A barcode from the scanner adds its product (the chips, which with the juice make the snack set at 9);
        // an unknown one is named in a message.
        host.app.keys("6901234567892");
        assertTrue(same("11", amountOnceIs("11")));
        assertEquals("Snack set", RamStatic.shared.groupProducts.get(1).getGroupName());
        host.app.waitFor(600);
        host.app.keys("6909999999999");
        assertEquals("搜索不到该条码商品：6909999999999", ShadowToast.getTextOfLatestToast());

        // The snack set: chips and a juice whose ice must be chosen, for 9 instead of 10.
        pickSnackSetJuiceWithoutIce();
        host.app.tap("Add to order");
        host.app.waitForScreen(HysMainActivity.class, 1000);
        assertTrue(same("20", amountOnceIs("20")));
        GroupProduct set = RamStatic.shared.groupProducts.get(RamStatic.shared.groupProducts.size() - 1);
        assertEquals("Snack set", set.getGroupName());
        assertEquals(2, set.getGroupProducts().size());
    }

    /** From the menu: the snack set, its orange juice with no ice, back on the set's screen. */
    private void pickSnackSetJuiceWithoutIce() {
        host.app.tap(RuntimeEnvironment.getApplication().getString(R.string.combo_ctg));
        host.app.waitFor(600);
        touch("Snack set");
        host.app.waitForScreen(HysComboSelectActivity.class, 1000);
        host.app.waitFor(600);
        touch("Orange juice");
        host.app.waitForScreen(HysPopProductTagsActivity.class, 1000);
        host.app.tap("No ice(free)");
        host.app.tap("Add to order");
        host.app.waitForScreen(HysComboSelectActivity.class, 1000);
    }

    @Test
    public void comboItemKeepsItsChosenIceWhenItsCountGoesDown() {
        // The snack set's juice as an option package of two drinks, so its count can go up and down.
        JsonObject drinks = new JsonObject();
        drinks.addProperty("account", "demo");
        drinks.addProperty("uid", 22301);
        drinks.addProperty("userId", 1);
        drinks.addProperty("packageName", "Two drinks");
        drinks.addProperty("optionQuantity", 2);
        host.server.table("promotionoptionpackage").add(drinks);
        for (JsonElement e : host.server.table("promotioncombo")) {
            if (e.getAsJsonObject().get("productUid").getAsLong() == 10002) {
                e.getAsJsonObject().addProperty("promotionOptionPackageUid", 22301);
                e.getAsJsonObject().add("syncPromotionOptionPackage", drinks);
            }
        }
        openKiosk();
        pickSnackSetJuiceWithoutIce();
        // Up to two, down to one and up again: the ice chosen stays with the juice.
        host.app.tap("add_iv");
        host.app.tap("sub_iv");
        host.app.tap("add_iv");
        host.app.tap("Add to order");
        host.app.waitForScreen(HysMainActivity.class, 1000);
        assertTrue(same("9", amountOnceIs("9")));
        GroupProduct set = RamStatic.shared.groupProducts.get(RamStatic.shared.groupProducts.size() - 1);
        assertEquals("Snack set", set.getGroupName());
        Product juice = null;
        for (Product p : set.getGroupProducts()) {
            if ("Orange juice".equals(p.getSdkProduct().getName())) juice = p;
        }
        assertTrue(same("2", juice.getQty()));
        assertEquals("No ice", juice.getTags().get(0).getAttributeName());
    }

    @Test
    public void scannedCouponDiscountsTheOrderAndIsUsedOnPayment() {
        couponButtonOn();
        openKiosk();
        host.app.tap("Drinks");
        touch("Mineral water");
        host.app.tap("ll_discount_btn");
        host.app.type("input_et", "KIOSK5003");
        host.app.tap("ok_btn");
        host.app.waitFor(1000);
        assertTrue(host.app.texts().contains("Coupon accepted"));
        host.app.tap("ok_btn");
        assertTrue(same("1", amountOnceIs("1")));

        host.app.waitFor(600);
        host.app.tap("ll_checkout_btn_discount");
        host.app.waitForScreen(HysRecommendActivity.class, 2000);
        host.app.tap("choose_tv");
        host.app.waitForScreen(HysPaySuccessActivity.class, 2000);
        host.app.tap("Back to start");
        for (int i = 0; i < 30 && !coupon("KIOSK5003").has("usedTicketUid"); i++) host.app.waitFor(100);
        assertTrue(coupon("KIOSK5003").has("usedTicketUid"));
        assertTrue(RamStatic.shared.sellingData.products.isEmpty());
    }

    @Test
    public void couponsTheServerOrTheOrderRefuseAreDropped() {
        couponButtonOn();
        openKiosk();
        host.app.tap("Drinks");
        touch("Mineral water");
        host.app.tap("ll_discount_btn");
        host.app.type("input_et", "NOPE42");
        host.app.tap("ok_btn");
        host.app.waitFor(1000);
        assertTrue(host.app.texts().contains("No such coupon: NOPE42"));
        host.app.tap("ok_btn");
        assertNull(RamStatic.shared.sellingData.promotionCoupons);

        // A member's coupon for orders of 20 or more: the server knows it, the order can't use it.
        host.app.tap("ll_discount_btn");
        host.app.type("input_et", "KIOSK5001");
        host.app.tap("ok_btn");
        // The coupon comes back from the server, then the recalculated order drops it (both in the background).
        String refused = "Coupon KIOSK5001 cannot be used for this order";
        for (int i = 0; i < 30 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) host.app.waitFor(100);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertNull(RamStatic.shared.sellingData.promotionCoupons);
        assertTrue(same("2", amount()));
    }

    @Test
    public void orderIsConfirmedWithAMarkNumberAndARecommendedAddOn() {
        openKiosk("hys_no_input_cb");
        host.app.tap("ll_checkout_btn");
        assertEquals("The cart is empty", ShadowToast.getTextOfLatestToast());

        host.app.tap("Drinks");
        touch("Mineral water");
        host.app.waitFor(1100);
        host.app.tap("ll_checkout_btn");
        host.app.waitForScreen(HysTableNoInputActivity.class, 1000);
        host.app.waitFor(600);
        host.app.tap("key_pay");
        assertEquals("Please enter your table or mark number", ShadowToast.getTextOfLatestToast());
        assertEquals(HysTableNoInputActivity.class, host.app.current().getClass());
        host.app.tap("key_one");
        host.app.tap("key_two");
        host.app.tap("key_pay");

        // Water brings the chips recommendation on the confirm screen.
        host.app.waitForScreen(HysRecommendActivity.class, 2000);
        assertEquals("12", RamStatic.shared.sellingData.modeFlag);
        host.app.tap("Potato chips");
        assertTrue(same("7.5", amountOnceIs("7.5")));
        host.app.waitFor(300);
        assertTrue(host.app.texts().contains("$7.5"));
    }

    @Test
    public void terminalPaymentIsStoredAndEndsOnTheSuccessScreen() {
        openKiosk();
        host.app.tap("Snacks");
        touch("Potato chips");
        host.app.waitFor(1100);

        // The card terminal declines: the sale stays.
        System.setProperty("stub.terminal.answer", "fail");
        host.app.tap("ll_checkout_btn");
        host.app.waitFor(300);
        assertEquals(HysMainActivity.class, host.app.current().getClass());
        assertEquals("交易失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RamStatic.shared.sellingData.products.size());

        System.setProperty("stub.terminal.answer", "success");
        host.app.waitFor(1100);
        host.app.tap("ll_checkout_btn");
        host.app.waitForScreen(HysPaySuccessActivity.class, 2000);
        assertTrue(host.app.texts().contains("Payment done. Please take your receipt."));
        // The sale is stored with the terminal's pay method, as the kiosk's pay-code screen stores its sales.
        String ticket = CheckoutSteps.lastTicket();
        assertTrue(ticket, ticket.contains("\"sdkTicketpayments\":[{\"payMethod\":\"Bank card\",\"amount\":5.5000,\"payMethodCode\":3}]"));
        host.app.tap("Back to start");
        host.app.waitForScreen(HysMainActivity.class, 1000);
        assertTrue(RamStatic.shared.sellingData.products.isEmpty());
    }

    @Test
    public void idleKioskShowsTheAdScreenUntilTouched() {
        openKiosk();
        // The shortest idle time of the kiosk settings is 30 s.
        host.app.waitFor(31000);
        host.app.waitForScreen(HysNewADActivity.class, 2000);
        long t = SystemClock.uptimeMillis();
        host.app.current().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        host.app.settle();
        assertEquals(HysMainActivity.class, host.app.current().getClass());
    }

    @Test
    public void bootStartsNothingForThisBuildsCompany() {
        SettingsStore.setBootAutoLogin(true);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<android.content.pm.ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(BootBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);

        RuntimeEnvironment.getApplication().sendBroadcast(boot);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The welcome screen opens after boot only for the companies elc, selfRetail and tyro.
        assertEquals("ExampleCo", SettingsLoader.company);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
