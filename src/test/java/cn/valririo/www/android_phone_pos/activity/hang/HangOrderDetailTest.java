/*
 * Works on an order hung on table T1 of a food account, through its detail screen. openT1 reaches
 * that screen from the selling screen's hang button. The printer output read before each step lets
 * since() cut out only what that step printed. The first test reprints a kitchen slip, lowers a
 * line's quantity, adds a Latte from the selling screen and deletes the order. Along the way it
 * checks the totals, the hangReceipt row count and the return slip. The second test changes a
 * quantity in memory and checks that the list redraws it.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A hung order's detail: reprint to the kitchen, change a line, add items, delete the order. */
@RunWith(RobolectricTestRunner.class)
public class HangOrderDetailTest {
    @Rule
    public HostRule host = new HostRule();

    private void openT1() {
        host.app.waitFor(600);
        host.app.tap("hang_get_iv");
        host.app.waitForScreen(HangTableGetActivity.class, 2000);
        host.app.tap("T1");
        host.app.waitForScreen(HangOrderDetailActivity.class, 2000);
        host.app.waitFor(500);
    }

    /** What the printer stand-in received after the given output. */
    private static String since(String before) throws Exception {
        // This relies on the output only growing: whatever follows the earlier length is what the
        // step printed.
        return HangSteps.printed().substring(before.length());
    }

    @Test
    public void reprintChangeLineAddItemsAndDelete() throws Exception {
        HangSteps.signInFood(host);
        HangSteps.hangOnTable(host, 2, "T1", "2");
        host.app.waitFor(500);
        // The output so far is kept, so the reprint check sees only the new slip.
        String printed = HangSteps.printed();
        openT1();
        host.app.tap("print_btn");
        host.app.tap("Kitchen slip");
        host.app.waitFor(800);
        String slip = since(printed);
        assertTrue(slip, slip.contains("Reprint") && slip.contains("Latte"));

        host.app.tap("Latte");
        host.app.waitForScreen(PopHangProductOperateActivity.class, 2000);
        host.app.tap("num_del");
        host.app.tap("3");
        // A quantity of 3 is more than the hung Latte has, and it is refused.
        host.app.tap("OK");
        assertEquals("The quantity of a hung item can only be lowered", HangSteps.toast());
        host.app.tap("num_del");
        host.app.tap("1");
        host.app.tap("OK");
        host.app.waitForScreen(HangOrderDetailActivity.class, 2000);
        host.app.waitFor(500);
        // "x1" at "$18" is the Latte line after the quantity was lowered to 1.
        assertTrue(host.app.texts().toString(), host.app.texts().contains("x1") && host.app.texts().contains("$18"));

        host.app.tap("add_hang_btn");
        host.app.waitForScreen(MainActivity.class, 2000);
        host.app.tap("Latte");
        host.app.waitFor(600);
        host.app.tap("checkout_tv");
        host.app.waitForScreen(PopTableCommitActivity.class, 2000);
        host.app.tap("ok_btn");
        host.app.waitForScreen(MainActivity.class, 2000);
        assertEquals("Items added to the order", HangSteps.toast());
        openT1();
        // Two Lattes at $18 make $36. The order now spans two hangReceipt rows, one for each
        // commit.
        assertTrue(host.app.texts().toString(), host.app.texts().contains("$36"));
        assertEquals(2, HangSteps.count("SELECT COUNT(*) FROM hangReceipt"));

        printed = HangSteps.printed();
        host.app.tap("del_btn");
        host.app.tap("OK");
        host.app.waitForScreen(HangTableGetActivity.class, 2000);
        host.app.waitFor(800);
        // Deleting the order removes every hangReceipt row of it and prints a "Returned" slip to
        // the kitchen.
        assertEquals(0, HangSteps.count("SELECT COUNT(*) FROM hangReceipt"));
        assertTrue(host.app.texts().toString(), !host.app.texts().contains("$36"));
        slip = since(printed);
        assertTrue(slip, slip.contains("Returned") && slip.contains("Latte"));
    }

    /** The hung Latte's quantity changed in the list and the list told of it: the receipt's header and its row show it. */
    @Test
    public void changedQuantityShowsInReceiptHeaderAndRow() {
        HangSteps.signInFood(host);
        HangSteps.hangOnTable(host, 2, "T1", "2");
        openT1();
        // Sets the first product of the first hung receipt in RamStatic.sameIdMap to a quantity of
        // 5 directly, bypassing the screens. The adapter refresh makes the list redraw from that
        // changed object.
        RamStatic.sameIdMap.values().iterator().next().get(0).getProducts().get(0).setQty(new BigDecimal(5));
        ((BaseExpandableListAdapter) ((ExpandableListView) host.app.find("history_order_els")).getExpandableListAdapter()).notifyDataSetChanged();
        host.app.waitFor(300);
        // The header's text ends with the summed quantity, and the row shows "x5".
        assertTrue(host.app.texts().toString(), host.app.texts().stream().anyMatch(t -> t.endsWith("ordered 5 items")));
        assertTrue(host.app.texts().toString(), host.app.texts().contains("x5"));
    }
}
