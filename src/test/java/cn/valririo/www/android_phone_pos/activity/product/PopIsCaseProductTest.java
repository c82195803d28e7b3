/*
 * Sets up a stock-taking plan that the boss takes part in, signs in, resumes counting and scans a
 * case barcode. The case popup must name the case and the product it holds, and after the popup is
 * closed no count may exist for that product.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingData;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A case scanned while counting stock is not counted: the screen names the products it holds. */
@RunWith(RobolectricTestRunner.class)
public class PopIsCaseProductTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void scannedCaseIsExplainedAndNotCounted() {
        StockTakingData.participant(StockTakingData.plan(host.server, 700001, null, 1, 1, StockTakingData.BOSS), 5001, StockTakingData.BOSS, 1);
        host.app.signIn("demo", "123456", "1001", "123456");
        StockTakingData.open(host);
        host.app.waitForScreen(ProgressActivity.class, 10000);
        host.app.tap("Go on counting");
        host.app.waitForScreen(CheckingModeActivity.class, 3000);

        // The keys arrive as if from a scanner; this barcode belongs to the 24-pack case, so the
        // popup opens instead of a count being added.
        host.app.keys("6901234567901");
        host.app.waitForScreen(PopIsCaseProduct.class, 2000);
        assertEquals("Mineral water 24-pack is a case product", ProductSteps.textOf(host, "title_tv"));
        assertEquals("Mineral water", ProductSteps.textOf(host, "info_tv"));
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckingModeActivity.class, 2000);
        // No product_check row for uid 10011 means the case scan added no count, even after
        // counting returned to the checking screen.
        assertEquals(0, DatabaseHelper.countRows("product_check", "uid=?", new String[]{"10011"}));
    }
}
