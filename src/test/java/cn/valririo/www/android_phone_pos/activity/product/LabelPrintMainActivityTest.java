/*
 * Drives the label-print screens through the host rule. The first test picks a category, sets a
 * label count for one product, confirms the shop's template and reads back what the label printer
 * received. The second test opens the by-date and stock-flow entries and checks whether their date
 * pickers offer a time. Both tests sign in through ProductSteps, which also sets up the label
 * printer, so the test can read the printed labels back from that printer's file.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import cn.valririo.www.android_phone_pos.activity.comm.PopupDatePickerActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        // The category's count covers every area's products: tap it by its name.
        for (String text : host.app.texts()) {
            // Only the prefix is matched, because the count after the name depends on the shop's
            // data; break stops at the first match, so exactly one category is opened.
            if (text.startsWith("Drinks(")) {
                host.app.tap(text);
                break;
            }
        }
        host.app.waitForScreen(LabelPrintProductSelectActivity.class, 3000);
        host.app.tap("print_btn");
        // Printing before any product is chosen only raises this warning toast.
        assertEquals(ProductSteps.text(R.string.no_label_print_product_warn), ShadowToast.getTextOfLatestToast());

        // The category's products load in the background.
        for (int i = 0; i < 50 && !host.app.texts().contains("Mineral water"); i++) host.app.waitFor(100);
        // The poll above checks every 100 ms for at most 50 rounds, about five seconds, before
        // this tap.
        host.app.tap("Mineral water");
        host.app.tap("qty_edit_ll");
        host.app.waitForScreen(PopProductLabelPrintActivity.class, 3000);
        // Keying 2 on the quantity pad is what the two-label asserts at the end rely on.
        host.app.tap("num_2");
        host.app.tap("ok_btn");
        host.app.tap("print_btn");
        host.app.waitForScreen(LabelPrintTemplateSelectActivity.class, 3000);
        // The shop's default template (loaded at sign-in) comes chosen; the list offers it again.
        assertTrue(host.app.texts().contains("Price label 40x30"));
        host.app.tap("template_ll");
        host.app.tap("Price label 40x30");
        host.app.tap("confirm_print_btn");
        host.app.waitForScreen(LabelPrintingActivity.class, 3000);
        host.app.tap("print_btn");
        // The fixed wait gives the print job time to reach the printer file before it is read.
        host.app.waitFor(3000);

        String labels = ProductSteps.printed("label");
        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
        // matches even when the text ends with one: "a X b X" splits into three pieces, giving 2.
        // The name and the barcode each appearing twice shows that two labels were printed.
        assertEquals(2, labels.split("Mineral water", -1).length - 1);
        assertEquals(2, labels.split("6901234567890", -1).length - 1);
    }

    @Test
    public void datesArePickedForLabelsByDateAndByStockFlow() {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.menu_label_print);
        host.app.waitForScreen(LabelPrintMainActivity.class, 3000);
        host.app.tap("modify_date_print_ll");
        host.app.waitForScreen(SelectDateTimeActivity.class, 3000);
        // Each date field opens the shared picker, and closing it returns to the same screen
        // before the next field is tried.
        for (String end : new String[]{"start_date_ll", "end_date_ll"}) {
            ProductSteps.tapSlowly(host, end);
            host.app.waitForScreen(PopupDatePickerActivity.class, 3000);
            // Labels by date take a time as well.
            assertEquals(View.VISIBLE, host.app.find("time_picker").getVisibility());
            host.app.tap("close_ib");
            host.app.waitForScreen(SelectDateTimeActivity.class, 3000);
        }
        // Closing both pickers without choosing a date must not raise the time warning.
        assertFalse(host.app.texts().contains(ProductSteps.text(R.string.select_time_warn)));
        host.app.back();

        host.app.waitForScreen(LabelPrintMainActivity.class, 3000);
        ProductSteps.tapSlowly(host, "stock_flow_print_ll");
        host.app.waitForScreen(LabelPrintStockFlowListActivity.class, 3000);
        for (String end : new String[]{"start_date_ll", "end_date_ll"}) {
            ProductSteps.tapSlowly(host, end);
            host.app.waitForScreen(PopupDatePickerActivity.class, 3000);
            // Here the time picker is looked up by resource id on the current activity and must be
            // hidden, because stock-flow labels take dates only.
            assertEquals(View.GONE, host.app.current().findViewById(R.id.time_picker).getVisibility());
            host.app.tap("close_ib");
            host.app.waitForScreen(LabelPrintStockFlowListActivity.class, 3000);
        }
        // The one-second wait lets the stock-flow page query reach the server log, which the next
        // line checks.
        host.app.waitFor(1000);
        assertTrue(host.server.log.stream().anyMatch(l -> l.startsWith("pos/v1/stockFlow/queryStockFlowPages")));
    }
}
