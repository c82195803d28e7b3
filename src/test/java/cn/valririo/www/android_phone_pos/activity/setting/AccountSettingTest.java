/*
 * Checks signing the shop account out from the Account settings. A successful sign-out posts the
 * shift to the server, clears the stored account and empties the local product table. Unsent data
 * or a refused handover keeps all of this in place. The private helpers split the path so a test
 * can sign in once and come back to Account later: openAccount signs in and calls toAccount, and
 * signOut taps the button and confirms. Results are read from the server's tables, SettingsStore,
 * the product row count and the latest toast.
 */
package cn.valririo.www.android_phone_pos.activity.setting;


import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CashierDataDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.CloudServer;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.settings.SettingsStore;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing the shop account out of the device: the shift is handed over and the account's data wiped. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {
    @Rule
    public HostRule host = new HostRule();

    private void openAccount() {
        host.app.signIn("demo", "123456", "1001", "123456");
        toAccount();
    }

    /**
     * Can be called again after other screens, as the coupon test does after its sale.
     */
    private void toAccount() {
        SettingSteps.openSettings(host);
        host.app.tap("Account");
    }

    private void signOut() {
        host.app.waitFor(600); // a second tap within half a second is dropped
        host.app.tap("logout_btn");
        host.app.tap("OK");
    }

    /**
     * Counts every row of the local product table with no selection; zero means the account's data
     * was wiped.
     */
    private static long products() {
        return DatabaseHelper.countRows("product", null, null);
    }

    @Test
    public void signOutHandsOverAndWipesTheAccount() {
        openAccount();
        // A non-zero count is checked first, so the zero after sign-out proves a wipe rather than
        // an empty start.
        assertTrue(products() > 0);
        signOut();
        // The checks below run only once the login screen is in front, which may take up to 8
        // seconds.
        host.app.waitForScreen(AccountLoginActivity.class, 8000);

        // The first row posted to handovers is the shift this sign-out handed over.
        JsonObject shift = host.server.table("handovers").get(0).getAsJsonObject();
        assertEquals(1001001L, shift.get("cashierUid").getAsLong());
        assertNull(SettingsStore.getAccount());
        assertEquals(0, products());
    }

    /** A sale of 20 or more issues a coupon: it is sent beside the sale (the stand-in keeps it), so sign-out goes on. */
    @Test
    public void signOutAfterASaleThatIssuedACoupon() {
        // The coupon count is taken before the sale, so the row at that index afterwards is the
        // one this sale added.
        int coupons = host.server.table("customerCoupons").size();
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("Snacks");
        // Four packs at 5.5 make 22, which is over the threshold of 20. The 600 ms wait keeps each
        // tap from being dropped as a second tap.
        for (int i = 0; i < 4; i++) {
            host.app.waitFor(600);
            host.app.tap("Potato chips"); // 5.5 each
        }
        CheckoutSteps.toCheckout(host);
        CheckoutSteps.payInCashAndFinish(host);
        // Polls every 100 ms up to 100 times, about 10 seconds, until the coupon table grows.
        for (int i = 0; i < 100 && host.server.table("customerCoupons").size() == coupons; i++) {
            host.app.waitFor(100); // sent in the background every 5 s
        }
        JsonObject issued = host.server.table("customerCoupons").get(coupons).getAsJsonObject();
        assertEquals(8001L, issued.get("promotionCouponUid").getAsLong());

        toAccount();
        signOut();
        // Reaching the login screen after this sale shows the issued coupon did not block the
        // sign-out.
        host.app.waitForScreen(AccountLoginActivity.class, 8000);
    }

    @Test
    public void signOutIsRefusedWithUnsentDataOrARefusedHandover() {
        openAccount();
        // The shift was recorded while offline and is not sent yet.
        List<SdkHandover> shifts = CashierDataDao.getInstance().query(null, null);
        // The last row of the unfiltered query is taken as the shift to mark.
        long shiftId = shifts.get(shifts.size() - 1).getId();
        // Status 0 marks the shift as not uploaded, and the logout button refuses with the toast
        // below.
        CashierDataDao.getInstance().saveCashierData(shiftId, 0, RamStatic.cashierData);
        host.app.waitFor(600);
        // Tapped directly rather than through signOut, because the refusal shows as a toast and
        // there is no OK to confirm.
        host.app.tap("logout_btn");
        assertEquals("Some sales or records have not been uploaded yet. Sync them before signing out.", ShadowToast.getTextOfLatestToast());

        // Status 1 marks the shift as uploaded again, which clears the first block, so the next
        // refusal can only come from the server.
        CashierDataDao.getInstance().saveCashierData(shiftId, 1, RamStatic.cashierData);
        // Every handover call now fails with status 400 and this message, and the app shows the
        // message as its toast.
        host.server.on("auth/pad/cashier/handover", call -> {
            throw new CloudServer.ApiError(400, "The shift is already closed");
        });
        signOut();
        host.app.waitFor(1000);
        assertEquals("The shift is already closed", ShadowToast.getTextOfLatestToast());
        // Still on Account with the account and products kept: a refused handover wipes nothing.
        assertTrue(host.app.current() instanceof AccountActivity);
        assertEquals("demo", SettingsStore.getAccount().getAccount());
        assertTrue(products() > 0);
    }
}
