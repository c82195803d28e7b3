package cn.valririo.www.android_phone_pos.activity.customer;

import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Shopping cards: a member buys one by a card rule, and spends from one on products of its categories. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCardTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void cardIsSpentFromAndBought() {
        // Her passes would pay for the water themselves (they are matched to a member's sale by itself).
        for (int i = host.server.table("customerPassProducts").size() - 1; i >= 0; i--) {
            if ("50001".equals(host.server.table("customerPassProducts").get(i).getAsJsonObject().get("customerUid").getAsString())) {
                host.server.table("customerPassProducts").remove(i);
            }
        }
        Members.openDetail(host, "a", "Alice Wang");
        host.app.tap("shopping_card_ll");
        host.app.waitForScreen(ShoppingCardActivity.class, 2000);
        // Her $100 card (another area's data gives her a second one).
        host.app.tap("$100");
        host.app.waitForScreen(ShoppingCardPayActivity.class, 2000);

        // Paying with nothing chosen, or more than the balance ($100), is refused.
        host.app.tap("pay_ll");
        assertEquals("Choose a product first", ShadowToast.getTextOfLatestToast());
        host.app.type("qty_et", "60");
        host.app.waitFor(1500);
        host.app.tap("pay_ll");
        assertEquals("Not enough balance on the shopping card", ShadowToast.getTextOfLatestToast());

        host.app.type("qty_et", "2");
        host.app.waitFor(1500);
        host.app.tap("pay_ll");
        host.app.waitForScreen(ShoppingCardActivity.class, 8000);
        assertTrue(host.app.texts().contains("$96"));
        // Taken off the card paid from, not off her other one ($3).
        assertEquals(96, Members.row(host, "customerShoppingCards", "uid", "61001").get("balance").getAsInt());
        assertEquals(3, Members.row(host, "customerShoppingCards", "uid", "61002").get("balance").getAsInt());
        JsonObject ticket = host.server.table("uploadedTickets").get(0).getAsJsonObject();
        assertEquals(2, ticket.getAsJsonArray("ticketItems").get(0).getAsJsonObject().get("quantity").getAsInt());

        // Buying: with no card rule chosen, nothing is bought.
        int cards = Members.count(host, "customerShoppingCards", "customerUid", "50001");
        host.app.tap("ok_btn");
        host.app.waitForScreen(BuyShoppingCardActivity.class, 2000);
        host.app.tap("confirm_ll");
        assertEquals("Choose a shopping card first", ShadowToast.getTextOfLatestToast());
        host.app.tap("Recharge $100[Drinks card]");
        host.app.tap("confirm_ll");
        host.app.waitForScreen(PopPayInfoActivity.class, 2000);
        host.app.tap("OK");
        host.app.waitFor(3000);
        assertEquals(cards + 1, Members.count(host, "customerShoppingCards", "customerUid", "50001"));
        assertEquals(100, host.server.table("customerRecharges").get(0).getAsJsonObject().get("rechargeMoney").getAsDouble(), 0.001);
    }
}
