package cn.valririo.www.android_phone_pos.activity.customer;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A member's detail: balance, points, usable coupons, passes and cards; choosing the member for the sale and letting go. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void detailShowsTheMemberWhoIsChosenAndLetGo() {
        Members.openDetail(host, "a", "Alice Wang");
        List<String> texts = host.app.texts();
        // $200 balance, 1500 points, 1 usable coupon (of 3: one expired, one not started), 2 passes, her cards.
        int balance = texts.indexOf("Balance");
        String cards = String.valueOf(Members.count(host, "customerShoppingCards", "customerUid", "50001"));
        assertEquals(List.of("$200", "Balance", "1500", "Points", "1", "Coupons", "2", "Passes", cards, "Cards"),
                texts.subList(balance - 1, balance + 9));
        assertTrue(texts.contains("Gold"));
        // The one-a-day pass was checked with the server.
        assertTrue(host.server.log.stream().anyMatch(l -> l.startsWith("pos/v1/passProduct/validateCustomerPassProduct")));

        host.app.tap("choose_btn");
        host.app.waitForScreen(MainActivity.class, 3000);
        CheckoutSession sale = RamStatic.shared.sellingData;
        assertEquals(50001L, sale.loginMember.getUid());
        assertEquals(2, sale.passProducts.size());
        assertEquals(Members.count(host, "customerShoppingCards", "customerUid", "50001"), sale.sdkShoppingCards.size());
        assertEquals(3, sale.customerCoupons.size());

        // With a member chosen, the member icon opens that member's detail, where the choice is let go.
        host.app.tap("right_iv");
        host.app.waitForScreen(CustomerDetailActivityNew.class, 3000);
        host.app.waitFor(1000);
        assertTrue(host.app.texts().contains("Deselect"));
        host.app.tap("choose_btn");
        host.app.waitForScreen(MainActivity.class, 3000);
        assertNull(RamStatic.shared.sellingData.loginMember);
        assertNull(RamStatic.shared.sellingData.passProducts);
    }
}
