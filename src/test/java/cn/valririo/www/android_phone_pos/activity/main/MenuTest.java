package cn.valririo.www.android_phone_pos.activity.main;

import android.widget.AdapterView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.checkout.PopQuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangGetActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangOrderDetailActivity;
import cn.valririo.www.android_phone_pos.activity.hang.PopMarkNoCommitActivity;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderListActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSupplierSettingActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintMainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The selling screen's menu: its entries open their screens; the modes it starts are entered and left. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Rule
    public HostRule host = new HostRule();

    /** Taps, then waits out the app's guard against taps closer than half a second. */
    private void tap(String what) {
        host.app.tap(what);
        host.app.waitFor(600);
    }

    /** Opens the menu from the title bar and taps the entry (the tap scrolls the menu to it). */
    private void menu(String entry) {
        tap("left_iv");
        host.app.waitForScreen(MenuActivity.class, 3000);
        tap(entry);
    }

    private String title() {
        return String.valueOf(((TextView) host.app.find("title_tv")).getText());
    }

    private void backToSelling() {
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.waitFor(600);
    }

    @Test
    public void entriesOpenTheirScreens() {
        host.app.signIn("demo", "123456", "1001", "123456");
        menu("Sales history");
        host.app.waitForScreen(HistoryOrderListActivity.class, 3000);
        backToSelling();
        menu("Settings");
        host.app.waitForScreen(SettingActivity.class, 3000);
        backToSelling();
        menu("Transfer in");
        host.app.waitForScreen(FlowSupplierSettingActivity.class, 3000);
        backToSelling();
        // The menu's back button closes it and opens nothing.
        tap("left_iv");
        host.app.waitForScreen(MenuActivity.class, 3000);
        // It lists no entry whose choice nothing handles (cash drawer, stock request, messages).
        AdapterView<?> grid = (AdapterView<?>) host.app.find("menu_gv");
        for (int i = 0; i < grid.getCount(); i++) {
            try {
                assertFalse(Arrays.asList("Open cash drawer", "Stock request", "Messages").contains(grid.getItemAtPosition(i)));
            } catch (ArrayIndexOutOfBoundsException padding) {
                break;
            }
        }
        tap("back_ll");
        host.app.waitForScreen(MainActivity.class, 3000);
        menu("Label printing");
        host.app.waitForScreen(LabelPrintMainActivity.class, 3000);
    }

    @Test
    public void modesAreEnteredAndLeft() {
        host.app.signIn("demo", "123456", "1001", "123456");

        // Refund: not left while an item is in the cart; left once it is empty.
        menu("Returns");
        host.app.waitForScreen(MainActivity.class, 3000);
        assertEquals("Returns", title());
        tap("left_iv");
        assertEquals(1, RamStatic.shared.sellMode);
        assertTrue(host.app.texts().contains("Quick checkout"));
        menu("Returns");
        host.app.waitForScreen(MainActivity.class, 3000);
        assertEquals(2, RamStatic.shared.sellMode);
        tap("Drinks");
        tap("Mineral water");
        tap("left_iv");
        assertEquals("Finish or clear the current sale first", ShadowToast.getTextOfLatestToast());
        assertEquals(2, RamStatic.shared.sellMode);
        tap("car_rl");
        host.app.waitForScreen(PopQuickShoppingCarListActivity.class, 3000);
        tap("clear_tv");
        tap("ok_btn");
        // Clearing the cart ends the refund too.
        host.app.waitForScreen(MainActivity.class, 3000);
        assertEquals(1, RamStatic.shared.sellMode);
        assertTrue(host.app.texts().contains("Quick checkout"));

        // Damage / loss and transfer out are left after confirming.
        menu("Damage / loss");
        host.app.waitForScreen(MainActivity.class, 3000);
        assertEquals("Damage / loss", title());
        assertEquals(7, RamStatic.shared.sellMode);
        tap("left_iv");
        tap("ok_btn");
        assertEquals(1, RamStatic.shared.sellMode);
        assertTrue(host.app.texts().contains("Quick checkout"));

        menu("Transfer out");
        host.app.waitForScreen(MainActivity.class, 3000);
        assertEquals("Send out", title());
        assertEquals(4, RamStatic.shared.sellMode);
        // The flow mode's own categories (no sale-only "Pass products"): its product list is built from them.
        assertFalse(host.app.texts().contains("Pass products"));
        tap("left_iv");
        tap("ok_btn");
        assertEquals(1, RamStatic.shared.sellMode);

        // Hang-add: a hung order picked up to add to it, then left.
        tap("Drinks");
        tap("Mineral water");
        tap("hang_tv");
        host.app.waitForScreen(PopMarkNoCommitActivity.class, 2000);
        tap("8");
        tap("OK");
        host.app.waitForScreen(MainActivity.class, 2000);
        tap("hang_get_iv");
        host.app.waitForScreen(HangGetActivity.class, 2000);
        tap("8");
        host.app.waitForScreen(HangOrderDetailActivity.class, 2000);
        tap("add_hang_btn");
        host.app.waitForScreen(MainActivity.class, 2000);
        assertEquals("Add to order", title());
        assertEquals(6, RamStatic.shared.sellMode);
        tap("left_iv");
        assertEquals(1, RamStatic.shared.sellMode);
        assertTrue(host.app.texts().contains("Quick checkout"));
    }
}
