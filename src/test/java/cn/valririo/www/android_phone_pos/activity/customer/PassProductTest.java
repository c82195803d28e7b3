/*
 * Covers a member's pass products. Using a pass goes through the use screen, uploads a ticket and
 * lowers availableTimes on the server. A long tap on a pass row opens its usage log. Uses are
 * returned through the back mode and its confirm popup, and the refund is checked in
 * passProductRefunds. The second test seeds a usage for today so that the one-a-day pass has
 * nothing left. It then asks a plain pass for more uses than it has, and the request is refused.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.customer.v2.CustomerPassProductUsageActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A member's pass products: a use is sold through the selling screen, uses are returned, the usage log is read. */
@RunWith(RobolectricTestRunner.class)
public class PassProductTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void passIsUsedLoggedAndReturned() throws Exception {
        Members.openDetailWithPrinter(host, "a", "Alice Wang");
        host.app.tap("pass_product_ll");
        host.app.waitForScreen(PassProductActivity.class, 2000);

        host.app.tap("10 x Mineral water");
        host.app.waitForScreen(UsePassProductActivity.class, 2000);
        host.app.tap("OK");
        host.app.waitForScreen(PassProductActivity.class, 8000);
        // One use takes the pass from 8 uses to 7. The same use is uploaded as one ticket, like a
        // sale.
        assertTrue(host.app.texts().contains("7 uses left"));
        assertEquals(7, Members.row(host, "customerPassProducts", "uid", "62001").get("availableTimes").getAsInt());
        assertEquals(1, host.server.table("uploadedTickets").size());

        // A long tap shows the pass's usage log: the use just made and the earlier one.
        ListView passes = (ListView) host.app.find("pass_product_lv");
        // The rows have no text to tap for a long click, so the first row's view is long-clicked
        // directly.
        passes.getChildAt(0).performLongClick();
        host.app.settle();
        host.app.waitForScreen(CustomerPassProductUsageActivity.class, 3000);
        host.app.waitFor(1000);
        assertTrue(host.app.texts().contains("2024-06-02 09:00:00"));
        assertTrue(host.app.texts().contains("1"));
        host.app.back();

        // Two uses go back; the refund is the pass price for them (15 / 10 x 2).
        host.app.tap("back_tv");
        host.app.tap("10 x Mineral water");
        // The number pad's 2 sets how many uses to return.
        host.app.tap("2");
        host.app.tap("OK");
        host.app.waitForScreen(PopBackPassProductActivity.class, 2000);
        // The popup shows the refund before it is confirmed, and the server row below must agree.
        assertEquals("3", ((TextView) host.app.find("remain_balance_tv")).getText().toString());
        host.app.tap("ok_btn");
        host.app.waitFor(1500);
        // 7 uses minus the 2 returned leaves 5.
        assertEquals(5, Members.row(host, "customerPassProducts", "uid", "62001").get("availableTimes").getAsInt());
        JsonObject refund = host.server.table("passProductRefunds").get(0).getAsJsonObject();
        assertEquals(2, refund.get("refundTimes").getAsInt());
        // The amount is read as a double and compared with a 0.001 tolerance.
        assertEquals(3.0, refund.get("refundAmount").getAsDouble(), 0.001);
        host.app.back();
        assertTrue(host.app.texts().contains("5 uses left"));
    }

    @Test
    public void usesBeyondWhatIsLeftAreRefused() {
        // Today's use of the one-a-day pass was made already.
        JsonObject used = new JsonObject();
        used.addProperty("account", "demo");
        used.addProperty("customerPassProductUid", 62002);
        // costDate is the current time, so the usage counts as today's on whatever day the test
        // runs.
        used.addProperty("costDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        used.addProperty("useTime", 1);
        host.server.table("passProductUsages").add(used);

        Members.openDetail(host, "a", "Alice Wang");
        host.app.tap("pass_product_ll");
        host.app.tap("Daily orange juice (1 a day)");
        host.app.tap("OK");
        // The refusal is a toast, and the use screen stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1次，剩余0次"));
        assertTrue(host.app.current() instanceof UsePassProductActivity);
        host.app.back();

        // The plain pass has 8 uses left: 9 are refused.
        host.app.tap("10 x Mineral water");
        // C clears the quantity first, so the 9 replaces it instead of adding to it.
        host.app.tap("C");
        host.app.tap("9");
        host.app.tap("OK");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.qty_error), ShadowToast.getTextOfLatestToast());
        // The refused request changes nothing: the pass still has 8 uses.
        assertEquals(8, Members.row(host, "customerPassProducts", "uid", "62001").get("availableTimes").getAsInt());
    }
}
