package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Price labels from the menu: by category, chosen products and counts, a template, the label printer. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrintMainActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void chosenProductGetsAsManyLabelsAsAsked() throws Exception {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.menu_label_print);
        host.app.waitForScreen(LabelPrintMainActivity.class, 3000);
        host.app.tap("product_print_ll");
        host.app.waitForScreen(ChooseProductCategoryActivity.class, 3000);
        host.app.tap("Drinks(3)");
        host.app.waitForScreen(LabelPrintProductSelectActivity.class, 3000);
        host.app.tap("print_btn");
        assertEquals(ProductSteps.text(R.string.no_label_print_product_warn), ShadowToast.getTextOfLatestToast());

        host.app.tap("Mineral water");
        host.app.tap("qty_edit_ll");
        host.app.waitForScreen(PopProductLabelPrintActivity.class, 3000);
        host.app.tap("num_2");
        host.app.tap("ok_btn");
        host.app.tap("print_btn");
        host.app.waitForScreen(LabelPrintTemplateSelectActivity.class, 3000);
        host.app.tap("confirm_print_btn");
        assertEquals(ProductSteps.text(R.string.select_label_template_first), ShadowToast.getTextOfLatestToast());
        host.app.tap("template_ll");
        host.app.tap("Price label 40x30");
        host.app.tap("confirm_print_btn");
        host.app.waitForScreen(LabelPrintingActivity.class, 3000);
        host.app.tap("print_btn");
        host.app.waitFor(3000);

        String labels = ProductSteps.printed("label");
        assertEquals(2, labels.split("Mineral water", -1).length - 1);
        assertEquals(2, labels.split("6901234567890", -1).length - 1);
    }
}
