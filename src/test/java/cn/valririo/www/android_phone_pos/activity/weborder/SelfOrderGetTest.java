/*
 * Checks self-service orders that arrive as a type 32 push message. The first order raises a
 * notice and RamStatic's message counter, is listed with its table and guest, and is then hung on
 * its table by hand, which moves it from the selfServiceOrder table into hangReceipt. Auto-hang is
 * switched on in between through the settings screen and its preferences, so the second push is
 * hung with no tap. The checks read the app's SQLite database directly through count, and the
 * counter is static state that both the push and the hang change.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import cn.valririo.www.android_phone_pos.activity.hang.HangTableGetActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Self-service orders placed at a table come by push: one hung on its table by hand, then one by auto-hang. */
@RunWith(RobolectricTestRunner.class)
public class SelfOrderGetTest {
    @Rule
    public HostRule host = new HostRule();

    /**
     * Runs a one-column aggregate query and returns the first row's value, and try-with-resources
     * closes the cursor. COUNT(*) always yields one row, so moveToFirst has a row to land on.
     */
    private static int count(String sql) {
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void settingsSavedAndOrderHungOnItsTable() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        host.app.signIn("demo_food", "123456", "1001", "123456");
        host.app.waitForScreen(MainActivity.class, 5000);
        // A guest orders at table T2 of the hall: the order comes by push.
        host.app.push("{type:32,syncSelfServiceOrders:[{orderNo:'S1001',createTime:'2024-06-01 12:30:00',comment:'Less sugar',"
                + "customerName:'Lucy',customerTel:'13900000009',peopleNum:2,restaurantAreaName:'Hall',restaurantTableName:'T2',"
                + "items:[{productUid:20001,productName:'Latte',productQuantity:2}]}]}");
        // The push alone shows the notice and raises the counter to 1, before any screen is
        // opened.
        assertTrue(host.app.find("self_order_ntf_ll").isShown());
        assertEquals(1, RamStatic.messageCounter.getmMsgSelfServiceOrderCount());

        // The pause keeps this tap clear of the app's guard against quick repeated taps.
        host.app.waitFor(600);
        host.app.tap("hang_get_iv");
        host.app.waitForScreen(HangTableGetActivity.class, 2000);
        WebOrderSteps.tap(host, "self_order_tv");
        host.app.waitForScreen(SelfOrderGetActivity.class, 2000);
        List<String> texts = host.app.texts();
        // Area, table and people count join into one line, so Hall, T2 and 2 give "Hall T2 2
        // people"; the guest's name and phone join the same way.
        assertTrue(texts.toString(), texts.contains("Hall T2 2 people") && texts.contains("Lucy 13900000009") && texts.contains("Latte"));

        WebOrderSteps.tap(host, "right_iv");
        host.app.waitForScreen(SelfOrderSettingActivity.class, 2000);
        // A single tick on cb_auto_hang_add leaves both auto_hang and auto_hang_add true, as the
        // preference check after leaving the settings shows.
        WebOrderSteps.tap(host, "cb_auto_hang_add");
        WebOrderSteps.tap(host, "left_iv");
        host.app.waitForScreen(SelfOrderGetActivity.class, 2000);
        assertTrue(prefs.getBoolean("auto_hang", false) && prefs.getBoolean("auto_hang_add", false));

        WebOrderSteps.tap(host, "btn_hang");
        host.app.waitForScreen(HangTableGetActivity.class, 3000);
        assertEquals("Hall T2 Order hung", ShadowToast.getTextOfLatestToast());
        // Hanging writes one hang receipt whose sdkRestaurantTables text contains 31002, removes
        // the order from selfServiceOrder and brings the counter back to 0.
        assertEquals(1, count("SELECT COUNT(*) FROM hangReceipt WHERE sdkRestaurantTables LIKE '%31002%'"));
        assertEquals(0, count("SELECT COUNT(*) FROM selfServiceOrder"));
        assertEquals(0, RamStatic.messageCounter.getmMsgSelfServiceOrderCount());

        // With auto-hang set, the next order lands on its table by itself.
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 2000);
        host.app.push("{type:32,syncSelfServiceOrders:[{orderNo:'S1002',peopleNum:1,restaurantAreaName:'Hall',restaurantTableName:'T3',"
                + "items:[{productUid:20001,productName:'Latte',productQuantity:1}]}]}");
        // The second push carries no guest details. The wait lets the auto-hang run before the
        // notice text and the database are read.
        host.app.waitFor(1000);
        assertTrue(host.app.texts().contains(host.app.current().getString(R.string.self_order_new_auto_hang)));
        assertEquals(1, count("SELECT COUNT(*) FROM hangReceipt WHERE sdkRestaurantTables LIKE '%31003%'"));
    }
}
