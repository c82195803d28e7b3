/*
 * Checks that signing in copies the shop's products, categories and cashier from the test server
 * into the local tables, and that a manual product sync from Settings then makes the local
 * products match the server's. The HostRule provides the driven app and the server tables that
 * both phases share. The test changes the server's product table only after sign-in, so the last
 * checks can only pass if the manual sync picked up those changes. shopRows picks the rows that
 * belong to the signed-in account.
 */
package cn.valririo.www.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The master data that the sign-in's sync and the manual sync bring from the server into the local tables. */
@RunWith(RobolectricTestRunner.class)
public class FirstApiSyncTest {
    @Rule
    public HostRule host = new HostRule();

    private List<JsonObject> shopRows(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : host.server.table(table)) {
            JsonElement account = e.getAsJsonObject().get("account");
            // Rows without an account field are kept, along with those of "demo", the account that
            // signIn uses below.
            if (account == null || "demo".equals(account.getAsString())) rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    @Test
    public void signInAndManualSyncFillTheLocalTables() {
        host.app.signIn("demo", "123456", "1001", "123456");
        ProductDb products = ProductDb.getInstance();
        for (JsonObject p : shopRows("product")) {
            SdkProduct local = products.getProductByUid(p.get("uid").getAsLong());
            assertEquals(p.get("name").getAsString(), local.getName());
            // compareTo is used instead of equals so that the same price at another scale, such as
            // 3.5 and 3.50, still matches.
            assertEquals(0, p.get("sellPrice").getAsBigDecimal().compareTo(local.getSellPrice()));
        }
        List<String> categories = new ArrayList<>();
        for (SdkCategory c : CategoryDao.getInstance().queryCategories(null, null)) categories.add(c.getName());
        for (JsonObject c : shopRows("category")) assertTrue(c.toString(), categories.contains(c.get("name").getAsString()));
        assertEquals("Boss", CashierDao.getInstance().query("jobNumber=?", new String[]{"1001"}).get(0).getName());

        // Manual sync of the products (Settings → Account → Data sync): the server's rows replace the local ones.
        JsonObject tea = shopRows("product").get(0).deepCopy();
        // The deep copy leaves the server's first row as it is, and the copy gets its own uid,
        // name and barcode.
        tea.addProperty("uid", 19100);
        tea.addProperty("name", "Green tea");
        tea.addProperty("barcode", "6901234569999");
        host.server.table("product").add(tea);
        // This needs the shop to have at least two product rows on the server.
        JsonObject gone = shopRows("product").get(1);
        host.server.table("product").remove(gone);
        SettingSteps.openSettings(host);
        host.app.tap(RequestQueue.getContext().getString(R.string.menu_account));
        host.app.tap("data_sync_btn");
        host.app.tap("product_ll");
        host.app.tap("ok_btn");
        String done = RequestQueue.getContext().getString(R.string.sync_success);
        // Polls up to 150 times at 100 ms, about 15 seconds, for the success toast. If it never
        // appears, the assertion below fails with the last toast shown.
        for (int i = 0; i < 150 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) host.app.waitFor(100);
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertEquals("Green tea", products.getProductByUid(19100).getName());
        // The removed row must also be gone locally, which shows that the sync replaces local rows
        // rather than merging into them.
        assertNull(products.getProductByUid(gone.get("uid").getAsLong()));
    }
}
