/*
 * Seeds the host server's promotionrule and promotionproductdiscount tables with one
 * product-discount rule before sign-in, so the sign-in sync brings it down. Three items then go
 * straight into the shared selling data, without taps. The test checks the repriced lines, the
 * promotion uid on the discounted line, the final money and the total shown on screen.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A shop's promotion comes down with the sign-in sync, and the selling screen prices the sale with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionSaleTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void syncedPromotionPricesTheSale() {
        // The rule's window runs from one day before now to thirty days after, so it is active
        // whenever the test runs.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long now = System.currentTimeMillis();
        JsonObject rule = new JsonObject();
        rule.addProperty("account", "demo");
        rule.addProperty("uid", 501);
        rule.addProperty("userId", 1);
        rule.addProperty("name", "Water half price");
        rule.addProperty("type", "promotionproductdiscount");
        rule.addProperty("enable", 1);
        rule.addProperty("startDatetime", format.format(new Date(now - 24L * 3600 * 1000)));
        rule.addProperty("endDatetime", format.format(new Date(now + 30L * 24 * 3600 * 1000)));
        rule.addProperty("forRShop", 1);
        rule.addProperty("forCustomer", 0);
        host.server.table("promotionrule").add(rule);
        JsonObject item = new JsonObject();
        item.addProperty("account", "demo");
        item.addProperty("uid", 50101);
        // The item joins the rule through promotionRuleUid 501, which equals the rule's uid. It
        // covers only product 10001, the water; the chips, 10003, have no item.
        item.addProperty("promotionRuleUid", 501);
        item.addProperty("productUid", 10001);
        item.addProperty("discount", 50);
        item.addProperty("discountType", 1);
        host.server.table("promotionproductdiscount").add(item);

        // The rows must be in the tables before this call, because the sync that carries them runs
        // during sign-in.
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.waitForScreen(MainActivity.class, 5000);
        SdkProduct water = RamStatic.shared.getSdkProductByUid(10001);
        SdkProduct chips = RamStatic.shared.getSdkProductByUid(10003);
        // Adding the water twice gives one line of quantity 2, which is why resultPlus holds two
        // lines for three additions.
        RamStatic.shared.addProduct(water);
        RamStatic.shared.addProduct(water);
        RamStatic.shared.addProduct(chips);
        // Lets the selling screen reprice and redraw before its state and texts are read.
        host.app.waitFor(1500);

        // Water 2 x 2.00 at half price, chips 5.50 at full price.
        assertEquals(2, RamStatic.shared.sellingData.resultPlus.size());
        // The test expects resultPlus in the order the products were first added, so index 0 is
        // the water line.
        Product waterLine = RamStatic.shared.sellingData.resultPlus.get(0);
        assertEquals(0, new BigDecimal("2").compareTo(waterLine.getAmount()));
        assertEquals(501L, waterLine.getPromotionUid());
        assertEquals(0, new BigDecimal("5.5").compareTo(RamStatic.shared.sellingData.resultPlus.get(1).getAmount()));
        // 2 + 5.5 = 7.5: the final money is the sum of the two repriced lines.
        assertEquals(0, new BigDecimal("7.5").compareTo(RamStatic.shared.sellingData.discountResult.getFinalMoney()));
        // The shown texts are the failure message, so a mismatch reports what the screen did
        // display.
        assertTrue(host.app.texts().toString(), host.app.texts().contains("7.5"));
    }
}
