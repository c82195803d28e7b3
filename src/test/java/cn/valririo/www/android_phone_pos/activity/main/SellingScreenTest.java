package cn.valririo.www.android_phone_pos.activity.main;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.mo.Product;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The selling screen after cashier login: categories on the left, their products on the right, taps fill the cart. */
@RunWith(RobolectricTestRunner.class)
public class SellingScreenTest {
    @Rule
    public HostRule host = new HostRule();

    /** Taps a shown text or view id, then lets the app work as long as a person takes for the next tap. */
    private void tap(String what) {
        host.app.tap(what);
        host.app.waitFor(700);
    }

    private BigDecimal cartAmount() {
        return RamStatic.shared.sellingData.amount;
    }

    @Test
    public void categoriesProductsCombosAndPassProductsGoIntoTheCart() {
        host.app.signIn("demo", "123456", "1001", "123456");
        MainActivity main = (MainActivity) host.app.waitForScreen(MainActivity.class, 5000);

        tap("Drinks");
        assertTrue(host.app.texts().contains("Orange juice"));
        tap("Mineral water");
        tap("Mineral water");
        assertEquals(0, new BigDecimal("4").compareTo(cartAmount()));
        assertTrue("the cart total is shown", host.app.texts().contains("4"));

        // A combo: its fixed product and one drink of the option package, at the combo price.
        tap(main.getString(R.string.combo_ctg));
        tap("Breakfast set");
        host.app.waitForScreen(ComboSelectActivity.class, 3000);
        assertTrue(host.app.texts().contains("Chocolate bar"));
        tap("Ok");
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.waitFor(700);
        assertEquals(0, new BigDecimal("9").compareTo(cartAmount()));

        // A pass product from the pass products' category.
        tap(main.getString(R.string.pay_type_pass_product));
        tap("Yoga class");
        assertEquals(0, new BigDecimal("29").compareTo(cartAmount()));
        boolean yoga = false;
        for (Product p : RamStatic.shared.sellingData.products) {
            yoga |= p.getSdkProduct().getName().equals("Yoga class");
        }
        assertTrue(yoga);
    }
}
