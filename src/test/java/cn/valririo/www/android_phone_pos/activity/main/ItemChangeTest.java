/*
 * Changes cart lines through the selling screen and its popups, then reads the result from
 * RamStatic.shared.sellingData. line() finds a cart line by product name and fails the test when
 * there is none. assertAmount compares decimals by value. Each test signs in cashier 1001 and goes
 * through the product detail, discount, tag, market-price, no-code and variant screens, waiting
 * for each screen before the next tap.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.activity.checkout.PopQuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProductAttribute;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Changing what goes into the cart: quantity, discount, tags, market price, no-code items, variants. */
@RunWith(RobolectricTestRunner.class)
public class ItemChangeTest {
    @Rule
    public HostRule host = new HostRule();

    private void tap(String what) {
        host.app.tap(what);
        host.app.waitFor(700);
    }

    private Product line(String name) {
        // Returns the first line with that name; when one product has two lines, as in the variant
        // test, only the first is found.
        for (Product p : RamStatic.shared.sellingData.products) {
            if (p.getSdkProduct().getName().equals(name)) return p;
        }
        throw new AssertionError(name + " is not in the cart");
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "3" matches 3.00 where equals would not, and the failure
        // message shows both values.
        assertEquals(expected + " <> " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    private MainActivity signIn() {
        host.app.signIn("demo", "123456", "1001", "123456");
        return (MainActivity) host.app.waitForScreen(MainActivity.class, 5000);
    }

    @Test
    public void quantityAndDiscountInTheProductDetail() {
        signIn();
        tap("Drinks");
        tap("Mineral water");
        tap("car_rl");
        host.app.waitForScreen(PopQuickShoppingCarListActivity.class, 3000);
        tap("Mineral water");
        host.app.waitForScreen(ProductDetailActivity.class, 3000);
        // Two taps on plus raise the line from 1 to 3.
        tap("add_iv");
        tap("add_iv");
        tap("discount_tv");
        host.app.waitForScreen(PopProductDiscountActivity.class, 3000);
        tap("discount_percent_ll");
        host.app.type("discount_percent_tv", "50");
        tap("OK");
        host.app.waitForScreen(ProductDetailActivity.class, 3000);
        tap("choose_btn");
        host.app.waitForScreen(PopQuickShoppingCarListActivity.class, 3000);
        host.app.waitFor(700);
        assertAmount("3", line("Mineral water").getQty());
        assertAmount("50", line("Mineral water").getManualDiscount());
        // Three waters at 2 each make 6, and half off leaves a cart amount of 3; the line keeps
        // its discount as 50.
        assertAmount("3", RamStatic.shared.sellingData.amount);
    }

    @Test
    public void tagsMarketPriceAndNoCodeItems() {
        MainActivity main = signIn();
        tap("Drinks");
        tap("Orange juice");
        host.app.waitForScreen(PopProductTagsActivity.class, 3000);
        tap("Less ice");
        tap("choose_btn");
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.waitFor(700);
        // The chosen tag is stored on the line as its first SdkProductAttribute.
        SdkProductAttribute tag = line("Orange juice").getTags().get(0);
        assertEquals("Less ice", tag.getAttributeName());

        tap("Fresh");
        tap("Market fish");
        host.app.waitForScreen(CurrentPriceActivity.class, 3000);
        // The typed market price becomes the line's sell price, 25.5.
        host.app.type("current_price_et", "25.5");
        tap("Ok");
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.waitFor(700);
        assertAmount("25.5", line("Market fish").getSdkProduct().getSellPrice());

        tap("no_code_iv");
        // The boss holds the no-code authority: a clerk authorises (AddChainTest has the refusals).
        host.app.type("job_number_tv", "1002");
        host.app.type("password_tv", "222222");
        tap("ok_btn");
        host.app.waitForScreen(PopNoCodeProduct.class, 3000);
        // A price of 0 is refused with a toast and the popup stays open; 7 is accepted and adds a
        // line flagged as no-code, under the no-code product name.
        host.app.type("price_tv", "0");
        tap("OK");
        assertEquals(main.getString(R.string.no_code_product_not_free), ShadowToast.getTextOfLatestToast());
        host.app.type("price_tv", "7");
        tap("OK");
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.waitFor(700);
        assertTrue(line(main.getString(R.string.no_code_product)).getIsNoCode());
        // The amount of 37 includes the 25.5 fish and the 7 no-code item, with the tagged juice
        // line making up the rest.
        assertAmount("37", RamStatic.shared.sellingData.amount);
    }

    @Test
    public void variantAndCartLinePickers() {
        signIn();
        tap("Clothes");
        tap("T-shirt S");
        // Tapping a variant opens a picker that lists the variants; picking M adds one T-shirt M.
        host.app.waitForScreen(PopProductSelectActivity.class, 3000);
        assertTrue(host.app.texts().contains("T-shirt S"));
        tap("T-shirt M");
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.waitFor(700);
        assertAmount("1", line("T-shirt M").getQty());

        // The same drink in two cart lines (other tags, the first of 3): the row's button offers them; a pick adds one.
        tap("Drinks");
        // Less ice is added and raised to 3 in the product detail, then No ice is added once,
        // which gives two juice lines of 3 and 1.
        for (String ice : new String[]{"Less ice", "No ice"}) {
            tap("Orange juice");
            host.app.waitForScreen(PopProductTagsActivity.class, 3000);
            tap(ice);
            tap("choose_btn");
            host.app.waitForScreen(MainActivity.class, 3000);
            if (ice.equals("Less ice")) {
                tap("car_rl");
                host.app.waitForScreen(PopQuickShoppingCarListActivity.class, 3000);
                tap("Orange juice");
                host.app.waitForScreen(ProductDetailActivity.class, 3000);
                tap("add_iv");
                tap("add_iv");
                tap("choose_btn");
                host.app.waitForScreen(PopQuickShoppingCarListActivity.class, 3000);
                host.app.back();
                host.app.waitForScreen(MainActivity.class, 3000);
            }
        }
        // Climbs from the text view up to the row whose parent is product_ls, so that del_ll is
        // found in that row and not in another.
        View row = host.app.find("Orange juice");
        while (((View) row.getParent()).getId() != R.id.product_ls) row = (View) row.getParent();
        row.findViewById(R.id.del_ll).performClick();
        host.app.waitFor(700);
        // The row's button opens a picker of the juice's cart lines; picking Less ice adds one to
        // that line.
        host.app.waitForScreen(PopPresetProductSelectActivity.class, 3000);
        tap("Less ice");
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.waitFor(700);
        BigDecimal juice = BigDecimal.ZERO;
        for (Product p : RamStatic.shared.sellingData.products) {
            if (p.getSdkProduct().getName().equals("Orange juice")) juice = juice.add(p.getQty());
        }
        // The two juice lines hold 3 + 1 + 1 = 5; they are summed here because line() would return
        // only the first.
        assertAmount("5", juice);
    }
}
