package cn.valririo.www.android_phone_pos.activity.customer;

import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A member is added from the menu: the form's checks, a category, and the prompt for a phone number in use. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAddTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void memberWithAPhoneInUseIsAddedAfterTheCashierConfirms() {
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("left_iv");
        host.app.tap("Add member");
        host.app.waitForScreen(CustomerAddActivity.class, 3000);

        // Card number, name and phone are required: nothing is sent without them.
        host.app.tap("action_tv");
        host.app.waitFor(600);
        assertTrue(host.server.log.stream().noneMatch(l -> l.startsWith("auth/pad/customer/add")));

        host.app.tap("ctg_tv");
        host.app.waitForScreen(CustomerCategoryActivity.class, 2000);
        host.app.tap("Silver/95");
        host.app.type("card_num_et", "C0100");
        host.app.type("name_et", "Eve Sun");
        host.app.type("tel_et", "13900000001");
        host.app.tap("sex_sp");
        host.app.tap("Female");
        host.app.tap("action_tv");
        host.app.waitFor(1000);
        // Alice has this phone number: the cashier is asked, and adds Eve anyway.
        assertTrue(host.app.texts().contains("The phone number 13900000001 belongs to Alice Wang. Add the member anyway?"));
        assertNull(Members.row(host, "customers", "number", "C0100"));
        host.app.tap("Add anyway");
        host.app.waitFor(1500);

        JsonObject eve = Members.row(host, "customers", "number", "C0100");
        assertEquals("Eve Sun", eve.get("name").getAsString());
        assertEquals(2, eve.get("customerCategoryUid").getAsInt());
        assertEquals(0, eve.get("sex").getAsInt());
        assertTrue(host.app.texts().contains("Member added"));
    }
}
