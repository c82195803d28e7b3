/*
 * Puts a cola case in the wholesale cart as the clerk, opens its detail from the cart list and
 * sets a gift quantity through the gift popup, then sets it back to zero. Each change is checked
 * both on the detail screen's gift label and in RamStatic.shared.clearedProducts.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.activity.checkout.PopQuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.mo.Product;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A wholesale line's gift quantity, from the product detail: kept free of charge, and dropped at zero. */
@RunWith(RobolectricTestRunner.class)
public class PopProductGiftActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void giftIsAddedFreeAndRemovedAtZero() {
        // The gift entry shows to a cashier without right 1473430314500210927: the clerk.
        host.app.signIn("demo_wholesale", "123456", "1002", "222222");
        ProductSteps.tapSlowly(host, "Beverages");
        ProductSteps.tapSlowly(host, "Cola case (24)");
        ProductSteps.tapSlowly(host, "car_rl");
        host.app.waitForScreen(PopQuickShoppingCarListActivity.class, 3000);
        ProductSteps.tapSlowly(host, "Cola case (24)");
        host.app.waitForScreen(ProductDetailActivity.class, 3000);

        host.app.tap("wholesale_gift_tv");
        host.app.waitForScreen(PopProductGiftActivity.class, 3000);
        // The popup opens at zero when no gift exists yet.
        assertEquals("0", ProductSteps.textOf(host, "gift_qty_tv"));
        host.app.tap("num_2");
        host.app.tap("ok_btn");
        host.app.waitForScreen(ProductDetailActivity.class, 3000);
        assertEquals("Gift qty:2", ProductSteps.textOf(host, "wholesale_gift_tv"));
        Product gift = RamStatic.shared.clearedProducts.get(0);
        assertEquals("Cola case (24)", gift.getSdkProduct().getName());
        // compareTo is used rather than equals because BigDecimal equals also compares scale, so
        // 2.00 would not equal 2.
        assertEquals(0, gift.getQty().compareTo(new java.math.BigDecimal(2)));
        // A zero signum means the gift line carries no charge.
        assertEquals(0, gift.getAmount().signum());

        host.app.tap("wholesale_gift_tv");
        host.app.waitForScreen(PopProductGiftActivity.class, 3000);
        // Deleting and then keying 0 leaves a zero quantity, which must drop the gift line and
        // reset the label to plain Gift.
        host.app.tap("num_del");
        host.app.tap("num_0");
        host.app.tap("ok_btn");
        host.app.waitForScreen(ProductDetailActivity.class, 3000);
        assertEquals("Gift", ProductSteps.textOf(host, "wholesale_gift_tv"));
        assertTrue(RamStatic.shared.clearedProducts.isEmpty());
    }
}
