/*
 * Drives the legacy checkout screen in a Robolectric host: each test signs in, builds a cart,
 * switches to the old checkout through the settings and then taps the on-screen keys. One test
 * pays 10 in cash against 4.50 due and checks the change, the stored ticket's pay method code and
 * the printed receipt file. Another checks that a short payment, or member balance without a
 * member, stores no ticket. The last picks an outer mall member by mobile and finds the number in
 * the ticket JSON.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.database.Cursor;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CustomerSearchNewActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;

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
import static org.junit.Assert.assertTrue;

/** The legacy checkout screen, chosen in the settings: cash typed on its keyboard, change shown, the sale stored and printed; the mall member. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {
    @Rule
    public HostRule host = new HostRule();

    /** From the selling screen with a cart: the checkout, then back to the old checkout screen in its settings. */
    private void toLegacyCheckout() {
        CheckoutSteps.toCheckout(host);
        SettingSteps.oldCheckout(host);
    }

    @Test
    public void legacyScreenTakesCash() throws Exception {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.receiptPrinter(host, "127.0.0.1");
        host.app.tap("Drinks");
        CheckoutSteps.orangeJuice(host);
        toLegacyCheckout();
        host.app.tap("print_ll"); // print the receipt
        // Tapping 1 then 0 enters 10, so against the 4.50 due the change field reads 5.50.
        host.app.tap("num_1");
        host.app.tap("num_0");
        assertEquals("5.50", text("change_tv"));
        host.app.waitFor(600);
        host.app.tap("ok_btn");
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.waitFor(1500);
        // The row with the highest id is the sale just made; the JSON itself is the assertion
        // message, so a failure shows what was stored.
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery("SELECT ticketJson FROM ticket ORDER BY id DESC LIMIT 1", null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0), c.getString(0).contains("\"payMethodCode\":1"));
        }
        File receipt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/receipt.txt");
        // The receipt file is read from the app's files directory and decoded as GBK before the
        // product name is looked for.
        assertTrue(new String(Files.readAllBytes(receipt.toPath()), Charset.forName("GBK")).contains("Orange juice"));
    }

    /** The legacy screen's "OK" refuses payments short of the total, and member balance without a member. */
    @Test
    public void legacyScreenRefusesShortPaymentAndBalanceWithoutMember() {
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("Drinks");
        CheckoutSteps.orangeJuice(host);
        toLegacyCheckout();
        host.app.tap("num_1");
        // Only 1 is typed, so the change shows 1 - 4.50 = -3.50, and OK must refuse with a toast
        // and stay on this screen.
        assertEquals("-3.50", text("change_tv"));
        host.app.waitFor(600);
        host.app.tap("ok_btn");
        assertEquals("The payments are less than the amount due", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(CheckoutActivity.class, host.app.current().getClass());

        // Member balance opens the member search; left without a member, "OK" opens it again.
        host.app.waitFor(600);
        host.app.tap("Member balance");
        host.app.waitForScreen(CustomerSearchNewActivity.class, 2000);
        // Going back leaves the sale without a member, so the next OK opens the member search
        // again instead of paying.
        host.app.back();
        host.app.waitForScreen(CheckoutActivity.class, 2000);
        host.app.waitFor(600);
        host.app.tap("ok_btn");
        host.app.waitForScreen(CustomerSearchNewActivity.class, 2000);
        // A count of zero shows that none of the refused attempts stored a ticket.
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery("SELECT COUNT(*) FROM ticket", null)) {
            assertTrue(c.moveToFirst() && c.getInt(0) == 0);
        }
    }

    /** The outer mall's member (the shop's config 169), found by mobile on the legacy screen: kept in the sale's remark. */
    @Test
    public void mallMemberChosenByMobileIsKeptWithTheSale() {
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("Drinks");
        host.app.tap("Mineral water");
        toLegacyCheckout();
        host.app.tap("outer_customer_tv");
        host.app.waitForScreen(PopOuterCustomerActivity.class, 3000);
        // Each digit of the mobile number is tapped as its own key.
        for (char digit : "13700000001".toCharArray()) {
            host.app.tap(String.valueOf(digit));
        }
        host.app.tap("Search");
        host.app.waitFor(1000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Grace Lin"));
        host.app.tap("Choose");
        host.app.waitForScreen(CheckoutActivity.class, 3000);
        // An activated outer_customer_tv shows that the chosen member was carried back to the
        // checkout.
        assertTrue(host.app.find("outer_customer_tv").isActivated());
        host.app.waitFor(600);
        host.app.tap("ok_btn");
        host.app.waitForScreen(MainActivity.class, 5000);
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery("SELECT ticketJson FROM ticket ORDER BY id DESC LIMIT 1", null)) {
            assertTrue(c.moveToFirst());
            // The mobile in square brackets inside the ticket JSON is the mall member as kept with
            // the sale.
            assertTrue(c.getString(0), c.getString(0).contains("[13700000001]"));
        }
    }

    /**
     * Casts the found view to TextView, so an id of any other kind of view throws
     * ClassCastException.
     */
    private String text(String id) {
        return ((android.widget.TextView) host.app.find(id)).getText().toString();
    }
}
