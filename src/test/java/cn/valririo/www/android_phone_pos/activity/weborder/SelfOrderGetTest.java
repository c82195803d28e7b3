package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import cn.valririo.www.android_phone_pos.activity.hang.HangTableGetActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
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

/** A self-service order placed at a table: its settings, then the order hung on its table. */
@RunWith(RobolectricTestRunner.class)
public class SelfOrderGetTest {
    @Rule
    public HostRule host = new HostRule();

    private static int count(String sql) {
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void settingsSavedAndOrderHungOnItsTable() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        host.app.signIn("demo_food", "123456", "1001", "123456");
        host.app.waitForScreen(MainActivity.class, 5000);
        // The order as the push channel (not in the code) stores it: two lattes for table T2 of the hall.
        DatabaseHelper.getDatabase().execSQL("INSERT INTO selfServiceOrder (orderNo, createTime, comment, customerName, customerTel, peopleNum, restaurantAreaName, restaurantTableName) "
                + " VALUES ('S1001', '2024-06-01 12:30:00', 'Less sugar', 'Lucy', '13900000009', 2, 'Hall', 'T2')");
        DatabaseHelper.getDatabase().execSQL("INSERT INTO selfServiceOrderItem (orderNo, productUid, productName, productQuantity) "
                + " VALUES ('S1001', 20001, 'Latte', 2)");

        host.app.waitFor(600);
        host.app.tap("hang_get_iv");
        host.app.waitForScreen(HangTableGetActivity.class, 2000);
        // As the table screen's self-order entry does (shown only when self-ordering is on).
        ActivityLauncher.openSelfOrderGet(host.app.current());
        host.app.waitForScreen(SelfOrderGetActivity.class, 2000);
        List<String> texts = host.app.texts();
        assertTrue(texts.toString(), texts.contains("Hall T2 2 people") && texts.contains("Lucy 13900000009") && texts.contains("Latte"));

        WebOrderSteps.tap(host, "right_iv");
        host.app.waitForScreen(SelfOrderSettingActivity.class, 2000);
        WebOrderSteps.tap(host, "cb_auto_hang_add");
        WebOrderSteps.tap(host, "left_iv");
        host.app.waitForScreen(SelfOrderGetActivity.class, 2000);
        assertTrue(prefs.getBoolean("auto_hang", false) && prefs.getBoolean("auto_hang_add", false));

        WebOrderSteps.tap(host, "btn_hang");
        host.app.waitForScreen(HangTableGetActivity.class, 3000);
        assertEquals("Hall T2 Order hung", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT COUNT(*) FROM hangReceipt WHERE sdkRestaurantTables LIKE '%31002%'"));
        assertEquals(0, count("SELECT COUNT(*) FROM selfServiceOrder"));
    }
}
