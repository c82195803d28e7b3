/*
 * Checks that the General settings take effect once Settings is left. The currency symbol, scan
 * mode and guider notice must reach the loaded values and the selling screen. The payment list's
 * order and on/off state must reach the checkout. openGeneral signs in and opens General.
 * paymentRows reads the laid-out payment rows as a name plus a + or - flag. toggle clicks a row's
 * switch, found through the parent of that row's name view.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.host.HostRule;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** General options and the payment list's order and visibility: saved on leaving, used by the checkout. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingTest {
    @Rule
    public HostRule host = new HostRule();

    private void openGeneral() {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.openSettings(host);
        host.app.tap("General");
    }

    /** The payment rows as shown: name, "+" when on, "-" when off. */
    private List<String> paymentRows() {
        // Only the rows the ListView has laid out are read, since getChildCount counts child
        // views, not adapter items.
        ListView list = (ListView) host.app.find("payment_config_ls");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The activated state of the visibility icon is the on flag, so a shown Alipay row
            // reads as Alipay+.
            rows.add(((TextView) row.findViewById(R.id.name_tv)).getText() + (row.findViewById(R.id.visibility_iv).isActivated() ? "+" : "-"));
        }
        return rows;
    }

    /** Taps the show/hide switch of a payment's row. */
    private void toggle(String payment) {
        ((View) host.app.find(payment).getParent()).findViewById(R.id.visibility_iv).performClick();
        // Settling lets the list redraw before the next toggle or read.
        host.app.settle();
    }

    @Test
    public void generalOptionsAreUsedAfterTheSettings() {
        openGeneral();
        host.app.tap("currency_symbol_ll");
        host.app.tap("€");
        host.app.tap("check_mode_ll");
        host.app.tap("Add one per scan");
        host.app.tap("guider_notice_cb");
        // The two backs leave General and then Settings; leaving Settings is what applies the
        // options.
        host.app.back();
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);
        assertEquals("€", CurrencyConfig.currencySymbol);
        assertTrue(host.app.texts().contains("€9")); // the selling screen's prices
        assertEquals(1, SettingsLoader.checkMode); // stock-taking adds one per scan
        assertTrue(SettingsLoader.isDeviceCheck); // the checkout asks for the guider
    }

    @Test
    public void paymentOrderIsKeptAndOnePaymentStaysOn() {
        openGeneral();
        host.app.tap("payment_ll");
        ((DragSortListView) host.app.find("payment_config_ls")).moveItem(0, 2); // Cash dragged below Bank card
        host.app.settle();
        // All seven are switched off, and the screen must refuse to save that.
        for (String p : new String[]{"Member balance", "Bank card", "Cash", "Alipay", "WeChat Pay", "Shopping card", "On credit"}) toggle(p);
        host.app.back();
        // Back is blocked while no payment is on: the screen stays open and shows the toast.
        assertTrue(host.app.current() instanceof PaymentConfigActivity);
        assertEquals("At least one payment method must stay on", ShadowToast.getTextOfLatestToast());
        // Switching Alipay back on makes it the first payment that is on.
        toggle("Alipay");
        toggle("Bank card"); // switched on: after the last one on
        host.app.back();
        // Reopening the screen shows what was saved rather than what was still in memory.
        host.app.tap("payment_ll");
        // The two payments that are on lead, in the order they were switched on, and the rest
        // follow switched off.
        assertEquals("[Alipay+, Bank card+, Member balance-, Cash-, WeChat Pay-, Shopping card-, On credit-]", paymentRows().toString());

        // The checkout offers the ones shown, in this order.
        host.app.back();
        // The three backs leave the payment list, General and Settings.
        host.app.back();
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.tap("Drinks");
        // One orange juice gives the checkout something to pay for.
        CheckoutSteps.orangeJuice(host);
        CheckoutSteps.toCheckout(host);
        List<String> texts = host.app.texts();
        // Alipay must appear, and before Bank card, while the hidden payments are absent; on
        // failure the message prints all the texts.
        assertTrue(texts.toString(), texts.indexOf("Alipay") >= 0 && texts.indexOf("Alipay") < texts.indexOf("Bank card")
                && !texts.contains("Cash") && !texts.contains("Member balance"));
    }
}
