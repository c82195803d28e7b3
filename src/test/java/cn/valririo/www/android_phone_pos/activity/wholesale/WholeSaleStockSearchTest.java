package cn.valririo.www.android_phone_pos.activity.wholesale;

import cn.valririo.www.host.HostRule;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Stock search from the wholesale menu: the shop's stock of the found products, the in-stock filter, and a master account's stock in every warehouse. */
@RunWith(RobolectricTestRunner.class)
public class WholeSaleStockSearchTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void foundProductsShowTheirStockAndTheFilterHidesThoseWithout() {
        for (JsonElement e : host.server.table("product")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("uid").getAsLong() == 30002) p.addProperty("stock", 0);
        }
        host.app.signIn("demo_wholesale", "123456", "1001", "123456");
        host.app.tap("left_iv");
        host.app.tap("Stock search");
        host.app.waitForScreen(WholeSaleStockSearchActivity.class, 3000);

        host.app.type("keyword_et", "case");
        host.app.waitFor(1500);
        List<String> texts = host.app.texts();
        assertTrue(texts.toString(), texts.contains("Total stock: 50"));
        assertTrue(texts.contains("Green tea case (12)"));
        assertTrue(host.server.log.stream().anyMatch(l -> l.startsWith("pos/v1/product/queryStockByProductUids")));

        host.app.tap("filter_cb");
        host.app.waitFor(1500);
        assertTrue(host.app.texts().contains("Cola case (24)"));
        assertFalse(host.app.texts().contains("Green tea case (12)"));
    }

    @Test
    public void aMasterAccountSeesTheStockOfAllItsWarehouses() {
        // The head office (a master account) and its East and West warehouses.
        host.app.signIn("demo_hq", "123456", "1001", "123456");
        host.app.tap("left_iv");
        host.app.tap("Stock search");
        host.app.waitForScreen(WholeSaleStockSearchActivity.class, 3000);
        host.app.type("keyword_et", "cola");
        host.app.waitFor(1500);
        // 50 at the head office, 120 in the East and 40 in the West warehouse.
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Total stock: 210"));

        host.app.tap("Cola case (24)");
        host.app.waitForScreen(BrotherStockListActivity.class, 3000);
        host.app.waitFor(1000);
        // Per warehouse, most first.
        assertEquals(Arrays.asList("Cola case (24)", "East warehouse", "120", "Demo Wholesale HQ", "50", "West warehouse", "40"), host.app.texts());
    }
}
