package cn.valririo.www.android_phone_pos.activity.hang;

import cn.valririo.www.android_phone_pos.activity.checkout.PopQuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Parking the cart on a restaurant table, picking it up from the tables and checking it out. */
@RunWith(RobolectricTestRunner.class)
public class HangTableTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void cartParkedOnTableIsPickedUpFromIt() throws Exception {
        HangSteps.signInFood(host);
        HangSteps.hangOnTable(host, 2, "T1", "2");
        assertTrue(host.app.texts().contains("0.00"));
        assertEquals(1, HangSteps.count("SELECT COUNT(*) FROM hangReceipt"));
        assertEquals(1, HangSteps.count("SELECT COUNT(*) FROM hangOrderItem"));
        host.app.waitFor(500);
        assertTrue(HangSteps.printed(), HangSteps.printed().contains("Latte"));

        host.app.tap("hang_get_iv");
        host.app.waitForScreen(HangTableGetActivity.class, 2000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("2 guests") && host.app.texts().contains("$36"));
        host.app.tap("T1");
        host.app.waitForScreen(HangOrderDetailActivity.class, 2000);
        host.app.waitFor(500);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Hall--T1") && host.app.texts().contains("x2"));

        // Checked out from the detail: its items come into the cart; the cart closed, the selling screen stays with
        // them as the sale, which is paid in cash.
        host.app.tap("checkout_btn");
        host.app.waitForScreen(PopQuickShoppingCarListActivity.class, 3000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Latte") && host.app.texts().contains("36"));
        host.app.back();
        host.app.waitFor(1500);
        assertTrue(host.app.describe(), host.app.current() instanceof MainActivity && host.app.texts().contains("36"));
        HangSteps.payInCashFromCart(host, "40");
        assertEquals(0, HangSteps.count("SELECT COUNT(*) FROM hangReceipt"));
        assertEquals(1, HangSteps.count("SELECT COUNT(*) FROM ticket"));
    }

    /** What the table states refuse: picking up from a free table, moving a free table or onto an occupied one, picking up with a sale in the cart, splitting a free table, combining an occupied one. */
    @Test
    public void tableStatesRefuse() {
        HangSteps.twoTablesPickedUp(host);
        host.app.tap("T3");
        assertEquals("No order on this table", HangSteps.toast());
        host.app.tap("exchange_btn");
        host.app.tap("T3");
        assertEquals("Only a table with one order can be moved", HangSteps.toast());
        host.app.tap("T1");
        host.app.tap("T2");
        assertEquals("Move it to a free table", HangSteps.toast());
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 2000);

        host.app.tap("Latte");
        host.app.waitFor(600);
        host.app.tap("hang_get_iv");
        assertEquals("Finish or clear the current sale first", HangSteps.toast());
        host.app.waitFor(600);
        host.app.tap("hang_tv");
        host.app.waitForScreen(HangTableActivity.class, 2000);
        host.app.tap("split_tv");
        host.app.tap("T3");
        assertEquals("Only a table with an order can be split", HangSteps.toast());
        host.app.tap("combine_tv");
        host.app.tap("T1");
        assertEquals("Only free tables can be combined", HangSteps.toast());
        host.app.tap("ok_btn");
        assertEquals("Pick the tables to combine", HangSteps.toast());
    }
}
