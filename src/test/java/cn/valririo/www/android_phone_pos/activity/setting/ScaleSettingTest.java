/*
 * Checks that the scale barcode format saved through the settings is the one BarcodeParser uses
 * afterwards. addProduct puts product rows in the server's table before sign-in. The test parses
 * one amount barcode before and after the format is chosen. It then reads the matched product and
 * builds a scale product from the parsed weight and count.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.app2.BarcodeParser;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.util.ProductConverter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A scale setting saved by the scale settings screen is what the scale barcode reading uses after the reload. */
@RunWith(RobolectricTestRunner.class)
public class ScaleSettingTest {
    @Rule
    public HostRule host = new HostRule();

    /**
     * Every product goes to account demo, category 101, and is enabled.
     */
    private void addProduct(long uid, String name, String barcode, double price) {
        JsonObject p = new JsonObject();
        p.addProperty("account", "demo");
        p.addProperty("uid", uid);
        p.addProperty("name", name);
        p.addProperty("barcode", barcode);
        p.addProperty("sellPrice", price);
        p.addProperty("categoryUid", 101);
        p.addProperty("enable", 1);
        host.server.table("product").add(p);
    }

    @Test
    public void scaleBarcodeFormatAndSearchReachTheBarcodeReading() {
        addProduct(19001, "Apples", "2100101", 12.5);
        // Pears' barcode also contains 00101, so a search by the code alone would match it too.
        addProduct(19002, "Pears", "6900101000007", 9);
        host.app.signIn("demo", "123456", "1001", "123456");
        // The selling screen is the context passed to the parser.
        BaseActivity selling = (BaseActivity) host.app.current();
        // Amount pattern: 21, code 00101, amount 01250, check digit.
        String code = "2100101012505";
        // No format has been chosen yet, so the parser returns null.
        assertNull("no scale barcode format chosen yet", BarcodeParser.parseScaleBarcode(code, selling));

        // The pattern follows the comment above: FF the leading 21, WWWWW the code 00101, EEEEE
        // the amount 01250 and C the check digit.
        SettingSteps.scaleBarcode(host, "FFWWWWWEEEEEC", true);

        BarcodeParser.ParsedBarcode parsed = BarcodeParser.parseScaleBarcode(code, selling);
        // Searching by the first seven digits finds Apples only (by the code alone Pears would match too).
        assertEquals(1, parsed.productCursor.getCount());
        // The five amount digits 01250 come back as 1.25.
        assertEquals(new BigDecimal("1.25"), parsed.weight);
        parsed.productCursor.moveToFirst();
        ProductDb db = ProductDb.getInstance();
        assertEquals("Apples", db.readProduct(parsed.productCursor).getName());
        // The cursor is moved to the first row again before the second read.
        parsed.productCursor.moveToFirst();
        // compareTo is used because BigDecimal.equals also compares scale. The expected 0.1 is
        // 1.25 divided by Apples' price of 12.5.
        assertEquals(0, new BigDecimal("0.1").compareTo(
                ProductConverter.createScaleProduct(db.readProduct(parsed.productCursor), parsed.weight, parsed.count).getQty()));
    }
}
