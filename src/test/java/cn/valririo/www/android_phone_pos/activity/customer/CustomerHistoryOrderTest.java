package cn.valririo.www.android_phone_pos.activity.customer;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** A member's recent orders, and one order's items and payments. */
@RunWith(RobolectricTestRunner.class)
public class CustomerHistoryOrderTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void orderListLeadsToTheOrdersItems() {
        Members.openDetail(host, "a", "Alice Wang");
        host.app.tap("history_order_ll");
        host.app.waitForScreen(CustomerHistoryOrderListActivity.class, 2000);
        host.app.waitFor(1000);
        assertTrue(host.app.texts().contains("202406020001"));
        assertTrue(host.app.texts().contains("$8.5"));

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
