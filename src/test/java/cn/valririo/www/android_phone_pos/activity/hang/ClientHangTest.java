/*
 * Runs the POS as a LAN client. The test signs in, switches the work mode to Client in Settings,
 * adds items and taps checkout, which a client uses to hang the order on the main device. The
 * message the main device received is read from the end of LanHostStandIn.received and checked for
 * its type, mark number, guest count and wait flag. The first test also stops the main device and
 * checks that the lost connection is shown and the sale is kept. The @After puts the work mode
 * back for the next tests.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingData;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.host.LanHostStandIn;
import cn.valririo.www.settings.SettingsStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** A client POS hangs a sale on the host POS: the host's answer shows; a host switched off shows the lost connection. */
@RunWith(RobolectricTestRunner.class)
public class ClientHangTest {
    @Rule
    public HostRule host = new HostRule();

    @After
    public void backToHostMode() {
        // Saving mode 0 and reloading settings puts the app back in the mode the other tests
        // expect.
        SettingsStore.saveFunMode(0);
        SettingsLoader.loadSettings();
    }

    /**
     * Hangs one mineral water under mark number 8 and waits for the selling screen to return.
     */
    private void hangUnder8() {
        host.app.tap("Drinks");
        host.app.tap("Mineral water");
        host.app.waitFor(600);
        host.app.tap("checkout_tv"); // a client's "Hang"; mark number 8
        host.app.waitForScreen(PopMarkNoCommitActivity.class, 2000);
        host.app.tap("8");
        host.app.tap("OK");
        host.app.waitForScreen(MainActivity.class, 2000);
    }

    @Test
    public void hangShowsTheHostsAnswerOrTheLostConnection() throws Exception {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.workMode(host, "Client");
        hangUnder8();
        StockTakingData.waitForText(host.app, "Order hung", 3000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Order hung"));
        // The last message received is the hang just sent. Type 0 with markNO "8" shows a hang
        // under the chosen mark.
        String sent = LanHostStandIn.received.get(LanHostStandIn.received.size() - 1);
        assertTrue(sent, sent.contains("\"type\":0") && sent.contains("\"markNO\":\"8\""));
        host.app.waitFor(2500); // the answer closes itself, and the sale is cleared
        // After the main device accepts the hang, the sale's resultPlus is empty.
        assertTrue(RamStatic.shared.sellingData.resultPlus.isEmpty());

        // With the main device stopped, the same hang fails. The error is shown, and the sale
        // keeps its items.
        LanHostStandIn.stop();
        hangUnder8();
        StockTakingData.waitForText(host.app, "No connection to the main device", 3000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("No connection to the main device"));
        host.app.waitFor(2500);
        assertTrue(!RamStatic.shared.sellingData.resultPlus.isEmpty());
    }

    @Test
    public void tableHangSendsItsGuestsAndWait() {
        host.app.signIn("demo_food", "123456", "1001", "123456");
        SettingSteps.workMode(host, "Client");
        SettingSteps.openSettings(host);
        host.app.tap("Orders");
        host.app.tap("hang_wait_cb"); // the table commit offers "wait"
        host.app.back();
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.waitFor(500);
        host.app.tap("Latte");
        host.app.waitFor(600);
        host.app.tap("checkout_tv"); // a client's "Hang"
        host.app.waitForScreen(HangTableActivity.class, 2000);
        host.app.tap("T1");
        host.app.waitForScreen(PopTableCommitActivity.class, 2000);
        // The 3 is the guest count, which is sent as cnt.
        host.app.tap("3");
        host.app.tap("wait_ll");
        host.app.tap("ok_btn");
        StockTakingData.waitForText(host.app, "Order hung", 3000);
        String sent = LanHostStandIn.received.get(LanHostStandIn.received.size() - 1);
        assertTrue(sent, sent.contains("\"type\":0") && sent.contains("\"cnt\":3") && sent.contains("\"wait\":true"));
    }
}
