/*
 * Drives the order verification screen end to end through HostRule. host.app signs in, taps views
 * by id or label, types, sends keys and waits. host.server's tables are read, and sometimes
 * edited, as JSON rows. Each test reaches verification from the main menu, picks a tab and enters
 * a code. It then judges the result by the screen reached, the latest toast, the texts on screen
 * and the server row the action should have changed. openVerification signs in first, while
 * openVerificationFromHere expects a signed-in main screen to be current.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductSteps;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.settings.SettingsStore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Order verification ("订单核销" in the menu): web orders, coupon codes, group-buy codes and scan-buy receipts. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule with
     * its own host.app and host.server.
     */
    @Rule
    public HostRule host = new HostRule();

    /** Signs in and opens verification from the menu, then picks a tab and manual input. */
    private void openVerification(String tab) {
        host.app.signIn("demo", "123456", "1001", "123456");
        openVerificationFromHere(tab);
    }

    /**
     * The menu entry is opened by its string resource and the tab by its visible label. hand_input
     * then opens the manual entry that enter() types into, so enter() only works after this.
     */
    private void openVerificationFromHere(String tab) {
        ProductSteps.menu(host, R.string.menu_order_hexiao);
        host.app.waitForScreen(VerificationActivity.class, 1000);
        host.app.tap(tab);
        host.app.tap("hand_input");
    }

    /**
     * The one-second wait lets the lookup's next screen, dialog or toast appear before the caller
     * asserts on it.
     */
    private void enter(String code) {
        host.app.type("keyword_et", code);
        host.app.tap("ok_btn");
        host.app.waitFor(1000);
    }

    /**
     * Returns the first row whose field equals value, comparing as strings. The refused-orders
     * test edits the returned row to mark an order verified before it looks that order up.
     */
    private JsonObject row(String table, String key, String value) {
        for (JsonElement e : host.server.table(table)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        // A missing row fails the test with the value and the table name instead of returning
        // null.
        throw new AssertionError(value + " not in " + table);
    }

    @Test
    public void webOrderIsVerifiedByItsNumber() {
        // Pressing ok with nothing typed only shows a toast and leaves the screen where it is.
        openVerification("Web order");
        host.app.tap("ok_btn");
        assertEquals("Please enter the code", ShadowToast.getTextOfLatestToast());
        assertEquals(VerificationActivity.class, host.app.current().getClass());

        // The full order number opens the web-order screen, which shows A001. The next test enters
        // A001 as a code for that same order.
        enter("W2024060100001");
        host.app.waitForScreen(WebOrderVerificationActivity.class, 1000);
        assertTrue(host.app.texts().contains("A001"));
        host.app.tap("confirm_tv");
        host.app.waitForScreen(VerificationActivity.class, 2000);
        assertEquals("Verified", ShadowToast.getTextOfLatestToast());
        // After confirming, the server row's kdsState is 15, the value the next test writes to
        // stand for an order already verified.
        assertEquals(15, row("webOrders", "orderNo", "W2024060100001").get("kdsState").getAsInt());
    }

    @Test
    public void verifiedCancelledAndUnknownOrdersAreRefused() {
        openVerification("Web order");
        // With the row marked before the lookup, entering A001 reaches the already-verified
        // branch, whose confirm only opens a dialog.
        row("webOrders", "orderNo", "W2024060100001").addProperty("kdsState", 15);
        enter("A001");
        assertTrue(host.app.texts().contains("Already verified"));
        host.app.tap("confirm_tv");
        assertTrue(host.app.texts().contains("This order has already been verified"));
        host.app.tap("OK");
        host.app.waitForScreen(VerificationActivity.class, 1000);

        // A cancelled order shows its state, and after its dialog is dismissed the server row
        // still has no verifiedTime.
        enter("W2024060100003");
        assertTrue(host.app.texts().contains("Cancelled order"));
        host.app.tap("confirm_tv");
        assertTrue(host.app.texts().contains("The order has been cancelled"));
        host.app.tap("OK");
        host.app.waitForScreen(VerificationActivity.class, 1000);
        assertFalse(row("webOrders", "orderNo", "W2024060100003").has("verifiedTime"));

        // An unknown code opens no screen, and the toast names the code that was entered.
        enter("W999");
        assertEquals(VerificationActivity.class, host.app.current().getClass());
        assertEquals("No such order: W999", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponCodeIsUsedOnce() {
        openVerification("Coupon");
        // The first use opens the coupon screen, and the server row's usedTicketUid then reads
        // "0".
        enter("VC1001");
        host.app.waitForScreen(CouponVerificationActivity.class, 1000);
        assertTrue(host.app.texts().contains("Coupon accepted"));
        assertEquals("0", row("customerCoupons", "code", "VC1001").get("usedTicketUid").getAsString());
        host.app.tap("back_btn");
        host.app.waitForScreen(VerificationActivity.class, 1000);

        // The same code entered again is refused as used.
        enter("VC1001");
        assertTrue(host.app.texts().contains("The coupon VC1001 has been used"));
    }

    @Test
    public void groupBuyCodeIsRedeemedOnce() {
        openVerification("Group buy");
        enter("TG100001");
        host.app.waitForScreen(TuanGouVerificationActivity.class, 1000);
        assertTrue(host.app.texts().contains("Verified"));
        assertTrue(row("groupPurchaseCodes", "code", "TG100001").has("usedTime"));
        host.app.tap("back_btn");
        host.app.waitForScreen(VerificationActivity.class, 1000);

        // This code was not redeemed in this test, so the refusal shows that the server's data
        // already holds it as used.
        enter("TG100002");
        assertTrue(host.app.texts().contains("The group-buy code TG100002 has been used"));
    }

    @Test
    public void scanBuyReceiptIsPrintedAgain() throws Exception {
        host.app.signIn("demo", "123456", "1001", "123456");
        // A network receipt printer is set up (the printer stand-in writes what it gets to a file).
        SettingSteps.receiptPrinter(host, "127.0.0.1");
        ProductSteps.menu(host, R.string.menu_order_hexiao);
        host.app.waitForScreen(VerificationActivity.class, 1000);
        // The Scan-buy tab opens a chooser, and sacn_btn leads to the scan screen, which reads
        // codes as key input instead of through the text field.
        host.app.tap("Scan-buy");
        host.app.waitForScreen(PopScanBuyTypeActivity.class, 1000);
        host.app.tap("sacn_btn");
        host.app.waitForScreen(ScanBuyActivity.class, 1000);

        // Receipt codes are digits, several joined by "_".
        host.app.keys("AB-12");
        assertEquals("Not a receipt code: AB-12", ShadowToast.getTextOfLatestToast());
        // A code of digits only is taken. The success screen appears, and the extra second gives
        // the printer time to write the file before it is read.
        host.app.keys("202406030001");
        host.app.waitForScreen(ScanBuySuccessActivity.class, 2000);
        host.app.waitFor(1000);
        File receipt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/receipt.txt");
        // The file is decoded as GBK before the code and the item line are looked for.
        String printed = new String(Files.readAllBytes(receipt.toPath()), Charset.forName("GBK"));
        assertTrue(printed.contains("202406030001"));
        assertTrue(printed.contains("Orange juice  4.5 1 4.5"));
        // Tapping the success content returns to the scan screen, not to verification.
        host.app.tap("ll_content");
        assertEquals(ScanBuyActivity.class, host.app.current().getClass());
        // Back on the verification screen, the chooser's request (175) puts it on its first tab.
        host.app.back();
        host.app.waitForScreen(VerificationActivity.class, 1000);
        assertEquals("Web order", ((TextView) host.app.find("title_tv")).getText().toString());
    }

    @Test
    public void autoVerificationVerifiesAReadyLocalOrderAtOnce() {
        // Web orders come in by polling; the first (day sequence 1) is accepted, shipped and checked out: completed.
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.receiptPrinter(host, "127.0.0.1");
        SettingSteps.takeOutPolling(host);
        // Every tap waits before and after so the polled order and each dialog in turn are up. The
        // order is opened by its address text, taken through receive and delivery, and then left
        // with left_iv.
        for (String step : new String[]{"8 Garden Street", "order_receive_tv", "order_delivery_tv", "Own delivery", "btn_confirm", "ok_btn", "cancel_btn", "left_iv"}) {
            host.app.waitFor(550);
            host.app.tap(step);
            host.app.waitFor(500);
        }
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 3000);

        openVerificationFromHere("Web order");
        // help_tv, reached after back_tv, opens the verification settings.
        host.app.tap("back_tv");
        host.app.tap("help_tv");
        host.app.waitForScreen(VerificationSettingActivity.class, 1000);
        // Both checkboxes are ticked, and the SettingsStore check after leaving shows the choices
        // were saved.
        host.app.tap("weborderAutoVerificationCb");
        host.app.tap("weborderVerificationKitchenprintCb");
        host.app.back();
        host.app.waitForScreen(VerificationActivity.class, 1000);
        assertTrue(SettingsStore.isAutoVerification() && SettingsStore.isKitchenPrint());

        // The till has both orders: the first is ready (state 4), the second (received only) is not.
        host.app.tap("hand_input");
        // With auto verification on, entering the ready order's day sequence "1" verifies it at
        // once. The screen stays on verification with no confirm tap, and the row's kdsState
        // becomes 15.
        enter("1");
        host.app.waitForScreen(VerificationActivity.class, 2000);
        assertEquals(15, row("webOrders", "orderNo", "2024060100001001").get("kdsState").getAsInt());

        // The second order has only been received, so it is refused with a message and its row
        // gets no verifiedTime.
        enter("2");
        assertTrue(host.app.texts().contains("The order is not ready yet: verify it by hand"));
        assertFalse(row("webOrders", "orderNo", "2024060100001002").has("verifiedTime"));
    }
}
