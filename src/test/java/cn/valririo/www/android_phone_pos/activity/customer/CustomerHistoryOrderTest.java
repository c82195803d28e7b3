package cn.valririo.www.android_phone_pos.activity.customer;

import android.widget.ListView;

import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A member's recent orders, a page at a time, and one order's items and payments. */
@RunWith(RobolectricTestRunner.class)
public class CustomerHistoryOrderTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void orderListLeadsToTheOrdersItems() {
        // Ten more orders of Alice's: eleven, one more than a page of the server's.
        JsonObject order = Members.row(host, "customerHistoryTickets", "sn", "202406020001");
        for (int i = 1; i <= 10; i++) {
            JsonObject more = order.deepCopy();
            more.addProperty("uid", 63100 + i);
            more.addProperty("sn", String.valueOf(202406030000L + i));
            host.server.table("customerHistoryTickets").add(more);
        }
        Members.openDetail(host, "a", "Alice Wang");
        host.app.tap("history_order_ll");
        host.app.waitForScreen(CustomerHistoryOrderListActivity.class, 2000);
        host.app.waitFor(1000);
        assertTrue(host.app.texts().contains("202406020001"));
        assertTrue(host.app.texts().contains("$8.5"));
        // The end of the first page brings the next: the last order, once.
        host.app.find("202406030009");
        host.app.waitFor(1000);
        assertEquals(11, ((ListView) host.app.find("order_ls")).getCount());
        host.app.find("202406030010");

        host.app.tap("202406020001");
        host.app.waitForScreen(CustomerHistoryOrderDetailActivity.class, 2000);
        host.app.waitFor(1000);
        List<String> texts = host.app.texts();
        assertTrue(texts.contains("Mineral water"));
        assertTrue(texts.contains("Orange juice"));
        assertTrue(texts.contains("Alice Wang/C0001"));
        assertTrue(texts.contains("Cash"));
    }
}
