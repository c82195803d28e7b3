package cn.valririo.www.android_phone_pos.activity.comm;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.activity.product.ProductSteps;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.mo.Product;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Case unpacking: selling an item product that is out of stock opens one of its cases. */
@RunWith(RobolectricTestRunner.class)
public class CaseProductStockHelperTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void aCaseIsUnpackedWhenItsItemRunsOut() throws Exception {
        ProductSteps.signIn(host);
        int cases = ProductSteps.row(host, "product", "uid", "10011").get("stock").getAsInt();
        sellOneOutOfStockItem();

        assertEquals(cases - 1, ProductSteps.row(host, "product", "uid", "10011").get("stock").getAsInt());
        assertEquals(24, ProductSteps.row(host, "product", "uid", "10001").get("stock").getAsInt());
        assertEquals("24", ProductSteps.local("select stock from product where uid=10001"));
        assertEquals(String.valueOf(cases - 1), ProductSteps.local("select stock from product where uid=10011"));
        Product sold = RamStatic.shared.sellingData.resultPlus.get(0);
        assertEquals(10001, sold.getSdkProduct().getUid());
    }

    @Test
    public void aRefusedUnpackSellsNothing() throws Exception {
        ProductSteps.signIn(host);
        // The server knows the cases are gone; the till still counts some.
        ProductSteps.row(host, "product", "uid", "10011").addProperty("stock", 0);
        sellOneOutOfStockItem();

        assertEquals("not enough cases in stock", ShadowToast.getTextOfLatestToast());
        assertEquals("0", ProductSteps.local("select stock from product where uid=10001"));
        assertTrue(RamStatic.shared.sellingData.resultPlus.isEmpty());
    }

    /** Mineral water (one of the 24 in a case of product 10011) has run out, here and on the server; one is sold. */
    private void sellOneOutOfStockItem() throws Exception {
        // The demo shop sells case items from their cases (option 126) and never below zero stock.
        ProductDb.getInstance().updateStock(10001, BigDecimal.ZERO);
        ProductSteps.row(host, "product", "uid", "10001").addProperty("stock", 0);
        ProductSteps.tapSlowly(host, "Drinks");
        ProductSteps.tapSlowly(host, "Mineral water");
        // The "unpacked" notice closes itself after 2 s; then the item goes into the cart.
        host.app.waitFor(3500);
    }
}
