package cn.valririo.www.android_phone_pos.activity.history;

import android.database.Cursor;

import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class ScratchHistoryTest {
    @Rule
    public HostRule host = new HostRule();

    static void dump(String sql) {
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder sb = new StringBuilder("ROW ");
                for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
                System.out.println(sb.toString().substring(0, Math.min(600, sb.length())));
            }
        }
    }

    @Test
    public void discount() throws Exception {
        for (com.google.gson.JsonElement e : host.server.table("promotionCoupon")) {
            if (!e.getAsJsonObject().has("printingRequireAmount")) e.getAsJsonObject().addProperty("printingRequireAmount", 0);
        }
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("Drinks");
        HistorySteps.slowTap(host, "Orange juice");
        HistorySteps.slowTap(host, "Orange juice");
        HistorySteps.slowTap(host, "Mineral water");
        host.app.waitFor(500);
        host.app.tap("checkout_tv");
        host.app.waitFor(1000);
        host.app.tap("i_known_sb2");
        host.app.waitFor(1000);
        HistorySteps.slowTap(host, "discount_btn");
        host.app.waitFor(1000);
        System.out.println("STEP discount\n" + host.app.describe());
        host.app.tap("d90");
        host.app.waitFor(1000);
        System.out.println("STEP d90\n" + host.app.describe());
        host.app.tap("ok_btn");
        host.app.waitFor(1000);
        System.out.println("STEP ok\n" + host.app.describe());
        HistorySteps.slowTap(host, "Cash");
        host.app.waitFor(500);
        host.app.type("input_tv", "20");
        host.app.tap("ok_btn");
        host.app.waitFor(1000);
        HistorySteps.slowTap(host, "finish_btn");
        host.app.waitFor(2000);
        System.out.println("STEP finish\n" + host.app.describe());
        HistorySteps.openList(host);
        HistorySteps.openDetail(host, 0);
        System.out.println("STEP detail\n" + host.app.describe());
        host.app.tap("refund_btn");
        host.app.waitFor(800);
        System.out.println("STEP refund\n" + host.app.describe());
        HistorySteps.tapInRow(host, "product_ls", 0, "subtract_iv");
        HistorySteps.tapInRow(host, "product_ls", 1, "subtract_iv");
        System.out.println("STEP one juice\n" + host.app.describe());
        HistorySteps.tapInRow(host, "product_ls", 1, "qty_et");
        host.app.waitFor(800);
        System.out.println("STEP edit\n" + host.app.describe());
    }
}
