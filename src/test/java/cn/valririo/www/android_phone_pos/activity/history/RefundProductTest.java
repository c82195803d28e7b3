package cn.valririo.www.android_phone_pos.activity.history;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Returning part of a sale from its detail: the items chosen, the refund ticket, the sale's refund block, the amount refunded. */
@RunWith(RobolectricTestRunner.class)
public class RefundProductTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void partOfACashSaleReturned() throws Exception {
        HistorySteps.signInAndSell(host);
        String saleUid = HistorySteps.value("SELECT uid FROM ticket");
        HistorySteps.openList(host);
        HistorySteps.openDetail(host, 0);
        host.app.tap("refund_btn");
        host.app.waitForScreen(RefundProductActivity.class, 3000);

        // Nothing chosen: refused.
        HistorySteps.tapInRow(host, "product_ls", 0, "subtract_iv");
        HistorySteps.tapInRow(host, "product_ls", 1, "subtract_iv");
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Total: $0"));
        host.app.tap("checkout_btn");
        assertEquals("Choose the items to return", HistorySteps.toast());
        assertEquals(RefundProductActivity.class, host.app.current().getClass());

        // The orange juice back (plus stops at the quantity sold).
        HistorySteps.tapInRow(host, "product_ls", 1, "add_iv");
        HistorySteps.tapInRow(host, "product_ls", 1, "add_iv");
        assertTrue(host.app.texts().toString(), host.app.texts().containsAll(java.util.Arrays.asList("Qty: 1", "Total: $4.5")));
        host.app.tap("checkout_btn");
        host.app.waitForScreen(HistoryOrderListActivity.class, 3000);
        host.app.waitFor(500);
        assertTrue(host.app.texts().toString(), host.app.texts().containsAll(java.util.Arrays.asList("Refund", "1 items, member: No customer", "$4.5")));
        assertEquals("4.5", HistorySteps.value("SELECT json_extract(ticketJson, '$.sdkTicket.totalAmount') FROM ticket WHERE refund=1 AND sellTicketUid=?", saleUid));

        // The sale shows what was returned, and can no longer be voided whole.
        HistorySteps.openDetail(host, 1);
        assertTrue(host.app.texts().toString(), host.app.texts().containsAll(java.util.Arrays.asList("Refunded: 1 items", "$4.5")));
        assertFalse(host.app.find("reverse_btn").isEnabled());
    }

    @Test
    public void saleRoundingSharedByTheRefund() {
        // The shop takes the 0.5 off 6.5: the sale is paid 6.
        for (com.google.gson.JsonElement e : host.server.table("userOption")) e.getAsJsonObject().addProperty("balanceWipeZeroJiao", 1);
        HistorySteps.signInAndSell(host);
        String saleUid = HistorySteps.value("SELECT uid FROM ticket");
        HistorySteps.openList(host);
        HistorySteps.openDetail(host, 0);
        host.app.tap("refund_btn");
        host.app.waitForScreen(RefundProductActivity.class, 3000);
        // Everything back: what was paid. The orange juice alone: 4.5 less its share of the rounding, 0.5 x 4.5 / 6.5.
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Total: $6"));
        HistorySteps.tapInRow(host, "product_ls", 0, "subtract_iv");
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Total: $4.15"));
        host.app.tap("checkout_btn");
        host.app.waitForScreen(HistoryOrderListActivity.class, 3000);
        assertEquals("4.15385", HistorySteps.value("SELECT json_extract(ticketJson, '$.sdkTicket.totalAmount') FROM ticket WHERE sellTicketUid=?", saleUid));
        assertEquals("0.34615", HistorySteps.value("SELECT json_extract(ticketJson, '$.sdkTicket.rounding') FROM ticket WHERE sellTicketUid=?", saleUid));
    }
}
