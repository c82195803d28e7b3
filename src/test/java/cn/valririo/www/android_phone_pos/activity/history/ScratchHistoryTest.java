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
    public void card() throws Exception {
        for (com.google.gson.JsonElement e : host.server.table("promotionCoupon")) {
            if (!e.getAsJsonObject().has("printingRequireAmount")) e.getAsJsonObject().addProperty("printingRequireAmount", 0);
        }
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("Drinks");
        HistorySteps.slowTap(host, "Orange juice");
        HistorySteps.slowTap(host, "Mineral water");
        host.app.waitFor(500);
        host.app.tap("checkout_tv");
        host.app.waitFor(1000);
        host.app.tap("i_known_sb2");
        host.app.waitFor(1000);
        HistorySteps.slowTap(host, "Bank card");
        host.app.waitFor(1000);
        System.out.println("STEP card\n" + host.app.describe());
        try { HistorySteps.slowTap(host, "finish_btn"); } catch (RuntimeException e) { System.out.println("STEP nofinish"); }
        host.app.waitFor(2000);
        System.out.println("STEP finish\n" + host.app.describe());
        dump("SELECT id,uid,sn,reversed,refund,sellTicketUid,sentState,ticketJson FROM ticket");
        dump("SELECT * FROM thirdpartypayment");
        HistorySteps.openList(host);
        HistorySteps.openDetail(host, 0);
        host.app.tap("reverse_btn");
        host.app.waitFor(800);
        System.out.println("STEP void dialog\n" + host.app.describe());
        host.app.tap("Void");
        host.app.waitFor(2000);
        System.out.println("STEP voided\n" + host.app.describe());
        dump("SELECT id,uid,sn,reversed,refund,sellTicketUid,sentState FROM ticket");
    }

    @Test
    public void cardUnconfirmed() throws Exception {
        for (com.google.gson.JsonElement e : host.server.table("promotionCoupon")) {
            if (!e.getAsJsonObject().has("printingRequireAmount")) e.getAsJsonObject().addProperty("printingRequireAmount", 0);
        }
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("Drinks");
        HistorySteps.slowTap(host, "Orange juice");
        HistorySteps.slowTap(host, "Mineral water");
        host.app.waitFor(500);
        host.app.tap("checkout_tv");
        host.app.waitFor(1000);
        host.app.tap("i_known_sb2");
        host.app.waitFor(1000);
        System.setProperty("stub.terminal.answer", "unconfirmed");
        HistorySteps.slowTap(host, "Bank card");
        System.clearProperty("stub.terminal.answer");
        host.app.waitFor(1000);
        System.out.println("STEP card\n" + host.app.describe());
        try { HistorySteps.slowTap(host, "finish_btn"); } catch (RuntimeException e) { System.out.println("STEP nofinish"); }
        host.app.waitFor(2000);
        System.out.println("STEP finish\n" + host.app.describe());
        dump("SELECT id,uid,sn,reversed,refund,sellTicketUid,sentState,ticketJson FROM ticket");
        dump("SELECT * FROM thirdpartypayment");
        HistorySteps.openList(host);
        System.out.println("STEP list\n" + host.app.describe());
        HistorySteps.openDetail(host, 0);
        System.out.println("STEP detail\n" + host.app.describe());
        host.app.tap("query_btn");
        host.app.waitFor(1500);
        System.out.println("STEP queried\n" + host.app.describe());
        dump("SELECT id,uid,sn,reversed,refund,sellTicketUid,sentState FROM ticket");
    }
}
