/*
 * Covers incoming stock-flow documents. One helper pushes a document of 6 units of one product
 * from another store, and another opens it from the menu's sync list. The first test checks how
 * its lines are kept locally, the waiting-message count, confirmation into stock and that
 * confirming is then disabled. The second first sets the server's copy to a state of 2 and expects
 * a refusal with no confirm request sent. The third turns on scan checking and scans all 6 units
 * before confirming.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.settings.SettingsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Incoming stock-flow documents: the menu's list of documents to sync, one document confirmed into stock. */
@RunWith(RobolectricTestRunner.class)
public class FlowSyncListActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void anIncomingDocumentIsConfirmedOnce() throws Exception {
        ProductSteps.signIn(host);
        storeIncomingDocument();
        // Its lines are kept as the document's, not as counts of the category stock-take; it is waiting.
        assertEquals("6", ProductSteps.local("select updateStock from productCk where syncUid=88001"));
        assertEquals("0", ProductSteps.local("select count(*) from product_check where syncUid=88001"));
        // The app's in-memory message counter shows one document waiting to be synced.
        assertEquals(1, RamStatic.messageCounter.getMsgFlowSyncCount());
        // The stock before confirming is read from the server, so the check after can add 6 to it
        // instead of depending on a fixed starting value.
        BigDecimal stock = ProductSteps.row(host, "product", "uid", "10002").get("stock").getAsBigDecimal();
        openIncomingDocument();
        assertTrue(host.app.texts().contains("Orange juice"));
        host.app.tap("agree_tv");
        host.app.tap("OK");
        host.app.waitFor(1500);
        assertTrue(host.app.texts().contains(ProductSteps.text(R.string.confirm_ok)));
        // The 6 orange juices are in stock, received as sent, and nothing is waiting any more.
        assertEquals(0, stock.add(new BigDecimal(6)).compareTo(ProductSteps.row(host, "product", "uid", "10002").get("stock").getAsBigDecimal()));
        assertEquals("6", ProductSteps.local("select actualQuantity from productCk where syncUid=88001"));
        assertEquals(0, RamStatic.messageCounter.getMsgFlowSyncCount());
        // After confirming, the local sdkSync row holds confirmed 1 and hasSent 1, and the
        // server's stockFlowSyncs row also holds confirmed 1.
        assertEquals("1", ProductSteps.local("select confirmed from sdkSync where uid=88001"));
        assertEquals("1", ProductSteps.local("select hasSent from sdkSync where uid=88001"));
        assertEquals(1, ProductSteps.row(host, "stockFlowSyncs", "syncUid", "88001").get("confirmed").getAsInt());
        // A handled document cannot be confirmed again.
        assertFalse(host.app.find("agree_tv").isEnabled());
    }

    @Test
    public void aDocumentHandledElsewhereTakesTheServerState() throws Exception {
        ProductSteps.signIn(host);
        storeIncomingDocument();
        // row returns the server's stored object, so adding the property sets that document to
        // confirmed 2 before the app opens it.
        ProductSteps.row(host, "stockFlowSyncs", "syncUid", "88001").addProperty("confirmed", 2);
        openIncomingDocument();
        host.app.tap("agree_tv");
        host.app.tap("OK");
        host.app.waitFor(500);
        // The app shows stock_sync_refuse and copies the server's 2 into its own sdkSync row.
        assertTrue(host.app.texts().contains(ProductSteps.text(R.string.stock_sync_refuse)));
        assertEquals("2", ProductSteps.local("select confirmed from sdkSync where uid=88001"));
        // No line in the server log may start with the confirm path, which shows the refused
        // document was never confirmed.
        for (String line : host.server.log) {
            assertFalse(line, line.startsWith("auth/pad/sync/update/confirmed"));
        }
    }

    @Test
    public void aScanCheckedDocumentWithoutGiftsIsConfirmed() throws Exception {
        ProductSteps.signIn(host);
        // Scan checking is switched on before the document arrives and is opened, so the six scans
        // below cover the 6 units of updateStock.
        SettingsStore.setScanCheck(true);
        storeIncomingDocument();
        openIncomingDocument();
        // The document has no gift quantity; all 6 are scanned.
        for (int i = 0; i < 6; i++) {
            host.app.keys("6901234567891");
        }
        host.app.tap("agree_tv");
        host.app.tap("OK");
        host.app.waitFor(1500);
        assertEquals("1", ProductSteps.local("select confirmed from sdkSync where uid=88001"));
        // The actual quantity received is the 6 units scanned.
        assertEquals("6", ProductSteps.local("select actualQuantity from productCk where syncUid=88001"));
    }

    /** From the menu, the document that Demo Cafe sent. */
    private void openIncomingDocument() {
        // Opens the sync list from the menu and taps the entry labelled with flow_from followed by
        // the sending company's name, which leads to the detail screen.
        ProductSteps.menu(host, R.string.menu_product_flow_sync);
        host.app.waitForScreen(FlowSyncListActivity.class, 3000);
        ProductSteps.tapSlowly(host, ProductSteps.text(R.string.flow_from) + " Demo Cafe");
        host.app.waitForScreen(FlowSyncDetialActivity.class, 3000);
    }

    /** The other shop sends a document of 6 orange juices: it comes by push. */
    private void storeIncomingDocument() throws Exception {
        // The payload uses unquoted keys and single-quoted strings. It carries the sdkSync header
        // with uid 88001 and one sdkProductCKs line with updateStock 6 for product 10002, whose
        // barcode is the one scanned in the third test.
        host.app.push("{sdkSync:{uid:88001,syncTypeNumber:12,datetime:'2026-01-02 10:00:00',"
                + "fromSdkUser:{account:'demo_food',company:'Demo Cafe'},toSdkUser:{account:'demo',company:'Demo'}},"
                + "sdkProductCKs:[{syncUid:88001,updateStock:6,sdkProduct:{uid:10002,name:'Orange juice',barcode:'6901234567891',buyPrice:2.5,sellPrice:4.5}}]}");
    }
}
