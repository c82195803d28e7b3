package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.slowTap;
import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A whole-order discount by a clerk: the discount button and a discount below the clerk's lowest need a permitted cashier. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutDiscountTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void clerkDiscountBelowLowestIsAuthorized() {
        openCheckout(host, "1002", "222222");

        slowTap(host, "discount_btn"); // the clerk lacks the discount permission
        authorize("1003", "333333");
        assertEquals("This cashier has no permission for that", toast());
        authorize("1001", "123456");
        host.app.waitForScreen(PopCheckoutDiscount.class, 2000);

        host.app.tap("d80");
        host.app.waitFor(500); // the engine recalculates
        assertEquals("5.2", field("amount_after_discount_tv"));
        host.app.tap("ok_btn"); // 80 % is below the clerk's lowest discount, 90 %
        assertEquals("The lowest discount is 90, entered 80", toast());
        assertTrue(host.app.current() instanceof PopCheckoutDiscount);
        authorize("1001", "123456");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        assertEquals("5.2", field("real_take_tv"));
    }

    /** As CheckoutSteps.openCheckout, signed in as another cashier. */
    private static void openCheckout(HostRule host, String jobNumber, String password) {
        host.app.signIn("demo", "123456", jobNumber, password);
        host.app.tap("Drinks");
        CheckoutSteps.orangeJuice(host);
        CheckoutSteps.calculated(host);
        host.app.tap("Mineral water");
        CheckoutSteps.toCheckout(host);
    }

    private void authorize(String jobNumber, String password) {
        host.app.waitFor(600); // typing takes a person longer than the app's fast-tap guard
        host.app.type("job_number_tv", jobNumber);
        host.app.type("password_tv", password);
        host.app.tap("ok_btn");
        host.app.waitFor(300);
    }

    private String field(String id) {
        return ((android.widget.TextView) host.app.find(id)).getText().toString();
    }
}
