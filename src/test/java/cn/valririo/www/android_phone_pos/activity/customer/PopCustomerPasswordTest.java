/*
 * Checks the member password popup that opens when a purchase is paid from a member's shopping
 * card. The test gives member 50001 a password on the server before the app loads her. A wrong
 * password keeps the popup open with an error toast. The right one completes the payment and
 * uploads one ticket.
 */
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

/** When the shop asks for members' passwords, paying from a member's card needs the member's password. */
@RunWith(RobolectricTestRunner.class)
public class PopCustomerPasswordTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void wrongPasswordIsRefusedAndTheRightOnePays() {
        // row returns the table's own JsonObject, so adding the password here changes the member
        // row the app reads. That is why it is done before the member is opened.
        JsonObject alice = Members.row(host, "customers", "uid", "50001");
        alice.addProperty("password", "8642");

        Members.openDetail(host, "a", "Alice Wang");
        host.app.tap("shopping_card_ll");
        // Her $100 card is chosen, and one item is put on it.
        host.app.tap("$100");
        host.app.type("qty_et", "1");
        host.app.waitFor(1500);
        host.app.tap("pay_ll");
        host.app.waitForScreen(PopCustomerPasswordActivity.class, 2000);
        assertTrue(host.app.texts().contains("Alice Wang/C0001"));

        host.app.type("password_tv", "1234");
        host.app.tap("ok_btn");
        // The wrong password is refused with the customer_password_error toast, and the popup
        // stays open.
        assertEquals(host.app.current().getString(cn.valririo.www.android_phone_pos.newland.R.string.customer_password_error), ShadowToast.getTextOfLatestToast());
        assertTrue(host.app.current() instanceof PopCustomerPasswordActivity);

        host.app.type("password_tv", "8642");
        host.app.tap("ok_btn");
        host.app.waitForScreen(ShoppingCardActivity.class, 8000);
        // Only after the right password does the sale go through, as exactly one uploaded ticket.
        assertEquals(1, host.server.table("uploadedTickets").size());
    }
}
