/*
 * Drives editing a member through the app's screens under Robolectric. The edit entry on the
 * member's detail asks for a cashier's job number and password. A cashier without the edit
 * permission gets a toast, and the detail screen stays open. A permitted cashier opens the edit
 * screen. The saved fields are then checked on the server's customers row and in the detail
 * screen's texts.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Editing a member needs a cashier with the edit permission; the change is sent and shown. */
@RunWith(RobolectricTestRunner.class)
public class CustomerEditTest {
    /**
     * JUnit makes a new test instance for each test method, and so a new HostRule. host.app drives
     * the screens, and host.server holds the server's tables.
     */
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void editIsAuthorizedByAPermittedCashierAndSent() {
        // Searching "a" and tapping the name opens member 50001. Members signs in as cashier 1001
        // first.
        Members.openDetail(host, "a", "Alice Wang");
        // The signed-in cashier lacks the permission: a cashier who has it must authorize.
        host.app.tap("edit_tv");
        host.app.type("job_number_tv", "1002");
        host.app.type("password_tv", "222222");
        host.app.tap("ok_btn");
        // The refusal is shown as a toast and does not move to the edit screen, so the same popup
        // takes a second job number below.
        assertEquals("This cashier has no permission for that", ShadowToast.getTextOfLatestToast());
        assertTrue(host.app.current() instanceof CustomerDetailActivityNew);

        // Cashier 1004 holds the permission here; the edit screen appearing is the sign that the
        // authorization passed.
        host.app.type("job_number_tv", "1004");
        host.app.type("password_tv", "444444");
        host.app.tap("ok_btn");
        host.app.waitForScreen(CustomerEditActivity.class, 2000);
        host.app.type("name_et", "Alice Wang-Li");
        host.app.type("addr_et", "9 Garden Road");
        host.app.type("email_et", "alice@home.example");
        host.app.type("qq_et", "12345678");
        host.app.waitFor(600);
        host.app.tap("action_tv");
        host.app.waitForScreen(CustomerDetailActivityNew.class, 4000);

        // row returns the first customers row whose uid is 50001, or null. A null would fail here
        // with a NullPointerException rather than an assertion message.
        assertEquals("Alice Wang-Li", Members.row(host, "customers", "uid", "50001").get("name").getAsString());
        assertEquals("9 Garden Road", Members.row(host, "customers", "uid", "50001").get("address").getAsString());
        assertEquals("alice@home.example", Members.row(host, "customers", "uid", "50001").get("email").getAsString());
        assertEquals("12345678", Members.row(host, "customers", "uid", "50001").get("qq").getAsString());
        // The detail screen back on top must show the saved name and address, not the ones loaded
        // before the edit.
        assertTrue(host.app.texts().contains("Alice Wang-Li"));
        assertTrue(host.app.texts().contains("9 Garden Road"));
    }
}
