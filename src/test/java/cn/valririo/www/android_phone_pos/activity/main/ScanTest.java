/*
 * Signs in, sets a scale-label barcode format through the settings, then feeds three barcodes to
 * the selling screen as key input. A product barcode adds one unit, and a scale label adds a
 * quantity derived from its amount. An unknown barcode offers to create the product, and the add
 * screen shows that code. qtyOf reads the cart's quantity for each case.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.activity.product.ProductAddNewActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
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

/** Barcodes from the scanner on the selling screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Rule
    public HostRule host = new HostRule();

    /**
     * Sums the quantities over every cart line with that name, so the result holds however the
     * cart splits them; it is zero when no line matches.
     */
    private BigDecimal qtyOf(String name) {
        BigDecimal qty = BigDecimal.ZERO;
        for (Product p : RamStatic.shared.sellingData.products) {
            if (p.getSdkProduct().getName().equals(name)) qty = qty.add(p.getQty());
        }
        return qty;
    }

    @Test
    public void productBarcodeScaleLabelAndUnknownBarcode() {
        host.app.signIn("demo", "123456", "1001", "123456");
        // The scale label format, set in Settings → Scale: flag, 5-digit product code, amount, check digit.
        SettingSteps.scaleBarcode(host, "FFWWWWWEEEEEC", false);
        MainActivity main = (MainActivity) host.app.waitForScreen(MainActivity.class, 5000);

        host.app.keys("6901234567890");
        host.app.waitFor(700);
        assertEquals(0, BigDecimal.ONE.compareTo(qtyOf("Mineral water")));

        // Apples (code 10020) at 12 a kg, label amount 1.25: the quantity is 1.25 / 12.
        host.app.keys("2110020012505");
        host.app.waitFor(700);
        // 1.25 / 12 = 0.1041666…, which rounds to 0.10417 at five decimals; compareTo ignores
        // scale, so 0.104170 would pass too.
        assertEquals(0, new BigDecimal("0.10417").compareTo(qtyOf("Apples")));

        host.app.keys("9999999999999");
        // The expected text comes from the same string resource with the code filled in, so the
        // check does not depend on the language.
        assertTrue(host.app.texts().contains(main.getString(R.string.barcode_product_not_found, "9999999999999")));
        host.app.tap(main.getString(R.string.menu_product_add));
        host.app.waitForScreen(ProductAddNewActivity.class, 3000);
        assertTrue(host.app.texts().contains("9999999999999"));
    }
}
