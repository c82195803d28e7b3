package cn.valririo.www.android_phone_pos.activity.wholesale;

import cn.valririo.www.host.HostRule;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Stock search from the wholesale menu: the shop's stock of the found products, and the in-stock filter. */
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
}
