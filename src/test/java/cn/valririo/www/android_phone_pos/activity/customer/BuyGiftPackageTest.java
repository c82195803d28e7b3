package cn.valririo.www.android_phone_pos.activity.customer;

import cn.valririo.www.android_phone_pos.activity.customer.gift_bag.BuyGiftPackageActivity;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A gift package is sold to a member; buying with none chosen is refused. */
@RunWith(RobolectricTestRunner.class)
public class BuyGiftPackageTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void giftPackageIsSoldAndPrinted() throws Exception {
        Members.openDetailWithPrinter(host, "a", "Alice Wang");
        host.app.tap("buy_gift_bag_ll");
        host.app.waitForScreen(BuyGiftPackageActivity.class, 2000);
        host.app.tap("buy_btn");
        assertEquals("Choose a gift package first", ShadowToast.getTextOfLatestToast());

        host.app.tap("add_iv");
        host.app.tap("add_iv");
        // Two adds of a package priced 25 give 2 × 25 = 50, the total shown before buying and
        // stored as totalAmount.
        assertTrue(host.app.texts().contains("$50"));
        host.app.tap("buy_btn");
        host.app.waitForScreen(PopPayInfoActivity.class, 2000);
        host.app.tap("OK");
        host.app.waitForScreen(CustomerDetailActivityNew.class, 6000);

        JsonObject sold = host.server.table("giftPackageSells").get(0).getAsJsonObject();
        assertEquals(50001, sold.get("customerUid").getAsLong());
        assertEquals(50, sold.get("totalAmount").getAsInt());
        host.app.waitFor(1000);
        // The printed text is passed as the message, so a failure shows what was actually printed.
        assertTrue(Members.printed(), Members.printed().contains("Snack box (unit price 25) x 2"));
    }

    @Test
    public void twoOfOnePackageAreSoldAsOneItemOfTwo() throws Exception {
        Members.openDetail(host, "a", "Alice Wang");
        host.app.tap("buy_gift_bag_ll");
        host.app.waitForScreen(BuyGiftPackageActivity.class, 2000);
        host.app.tap("add_iv");
        host.app.tap("add_iv");
        host.app.tap("buy_btn");
        host.app.waitForScreen(PopPayInfoActivity.class, 2000);
        host.app.tap("OK");
        host.app.waitForScreen(CustomerDetailActivityNew.class, 6000);

        JsonArray items = host.server.table("giftPackageSells").get(0).getAsJsonObject().getAsJsonArray("items");
        assertEquals(1, items.size());
        // Both adds land in one item with quantity 2, not in two items of quantity 1.
        assertEquals(2, items.get(0).getAsJsonObject().get("giftPackageSellQuantity").getAsInt());
    }
}
