/*
 * Drives the table pick-up screen, starting from two hung tables: T1 with one latte for 2 guests
 * and T2 with two lattes for 3 guests. The first test moves T1's order onto the free T3, finds T3
 * by search, opens its detail, then combines T2 and T3 into one cash sale. The second test only
 * combines T1 and T2. Both combinations go through payTogether, which needs the table screen open
 * and leaves the cart list showing.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import cn.valririo.www.android_phone_pos.activity.checkout.PopQuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Picking hung orders up by table: moving an order to another table, finding a table, paying two tables together. */
@RunWith(RobolectricTestRunner.class)
public class HangTableGetTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void orderMovedFoundAndPaidWithAnotherTable() {
        HangSteps.twoTablesPickedUp(host);
        host.app.tap("exchange_btn");
        host.app.tap("T1");
        host.app.tap("T3");
        assertEquals("Table moved", HangSteps.toast());
        // Counts rather than reading the row, so the move must leave exactly one hung receipt
        // matching this pattern.
        assertEquals(1, HangSteps.count("SELECT COUNT(*) FROM hangReceipt WHERE sdkRestaurantTables LIKE '%31003%'"));

        host.app.tap("search_tv");
        host.app.waitForScreen(HangTableSearchActivity.class, 2000);
        host.app.type("keyword_et", "3");
        host.app.waitFor(800);
        List<String> found = host.app.texts();
        // The keyword "3" must list T3 and filter T2 out; the list itself is the failure message.
        assertTrue(found.toString(), found.contains("T3") && !found.contains("T2"));
        host.app.tap("T3");
        host.app.waitForScreen(HangOrderDetailActivity.class, 2000);
        host.app.waitFor(500);
        assertTrue(host.app.texts().contains("Hall--T3"));
        // Two backs are needed: the detail back to the search, then the search back to the table
        // screen.
        host.app.back();
        host.app.back();
        host.app.waitForScreen(HangTableGetActivity.class, 2000);

        payTogether("T2", "T3");
        // Cash 60 covers the combined 54: 18 for the moved one-latte order plus 36 for T2.
        HangSteps.payInCashFromCart(host, "60");
        // One sale clears both hung orders at once and writes a single ticket.
        assertEquals(0, HangSteps.count("SELECT COUNT(*) FROM hangReceipt"));
        assertEquals(1, HangSteps.count("SELECT COUNT(*) FROM ticket"));
        host.app.tap("hang_get_iv");
        host.app.waitForScreen(HangTableGetActivity.class, 2000);
        // $18 was the moved order's amount; once it is paid, no table shows it.
        assertFalse(host.app.texts().toString(), host.app.texts().contains("$18"));
    }

    /** Two tables combined straight from the table screen (no order opened before): both orders fill the cart. */
    @Test
    public void tablesCombinedAtOnceFillTheCart() {
        HangSteps.twoTablesPickedUp(host);
        payTogether("T1", "T2");
    }

    /** "Combine tables to pay", the tables picked, confirmed: the cart list holds their orders, 18 and 36. */
    private void payTogether(String table, String other) {
        // The first tap enters combine mode and the second confirms the picked tables, so the taps
        // must come in this order.
        host.app.tap("combine_btn");
        host.app.tap(table);
        host.app.tap(other);
        host.app.tap("combine_btn");
        host.app.waitForScreen(PopQuickShoppingCarListActivity.class, 3000);
        // 54 = 18 + 36 for either pair used here, since the one-latte order sits on T1 or, after
        // the move, on T3.
        assertTrue(host.app.texts().toString(), host.app.texts().contains("54"));
    }
}
