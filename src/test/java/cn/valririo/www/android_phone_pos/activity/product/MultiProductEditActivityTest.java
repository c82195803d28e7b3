package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A clothing (or shoe) shop renames a style: every colour/size item of it, on the server and on the device. */
@RunWith(RobolectricTestRunner.class)
public class MultiProductEditActivityTest {
    @Rule
    public HostRule host = new HostRule();

    /** The clothing shop, of the industry given, edits one Polo shirt item, then all items of its style. */
    private void editPoloShirtStyle(String industry) {
        ProductSteps.row(host, "shopAccounts", "account", "demo_clothes").addProperty("industry", industry);
        host.app.signIn("demo_clothes", "123456", "1001", "123456");
        ProductSteps.menu(host, R.string.menu_product_edit);
        host.app.waitForScreen(ChooseProductCategoryActivity.class, 3000);
        ProductSteps.tapStartingWith(host, "Clothes(");
        host.app.waitForScreen(EditProductSelectActivity.class, 3000);
        ProductSteps.tapStartingWith(host, "Polo shirt");
        host.app.waitForScreen(SingleProductEditActivity.class, 3000);
        ProductSteps.tapSlowly(host, "editSameProductBtn");
        host.app.waitForScreen(MultiProductEditActivity.class, 3000);
    }

    @Test
    public void allItemsOfTheStyleAreRenamed() {
        editPoloShirtStyle("服装鞋帽");
        assertEquals("PL01", ProductSteps.textOf(host, "goods_no_tv"));

        host.app.type("name_et", "");
        host.app.tap("right_tv");
        host.app.waitFor(500);
        assertEquals(MultiProductEditActivity.class, host.app.current().getClass());

        host.app.type("name_et", "Polo shirt classic");
        host.app.tap("right_tv");
        // Saved: the editors close back to the category list.
        host.app.waitForScreen(ChooseProductCategoryActivity.class, 3000);
        for (String uid : new String[]{"10012", "10013"}) {
            assertEquals("Polo shirt classic", ProductSteps.row(host, "product", "uid", uid).get("name").getAsString());
            assertEquals("Polo shirt classic", ProductSteps.local("select name from product where uid=?", uid));
        }
    }

    @Test
    public void aShoeShopEditsTheStyleToo() {
        // 鞋业: the footwear trade.
        editPoloShirtStyle("鞋业");
        assertEquals("PL01", ProductSteps.textOf(host, "goods_no_tv"));
    }
}
