package cn.valririo.www.android_phone_pos.activity.weborder;

import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An order found by scanning its day number, then accepted, shipped and checked out from the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class WebOrderScanSearchTest {
    @Rule
    public HostRule host = new HostRule();

    /** Signed in with take-out polling on, the scan screen finds the order of day number 2. */
    private void scanDayNumberTwo() {
        WebOrderSteps.signIn(host);
        SettingSteps.takeOutPolling(host);
        WebOrderSteps.tap(host, "right_iv_scan");
        host.app.waitForScreen(WebOrderScanSearchActivity.class, 2000);
        host.app.camera("2");
        host.app.waitFor(500);
    }

    @Test
    public void scannedDayNumberFindsOrderAcceptedShippedAndCheckedOut() {
        scanDayNumberTwo();
        List<String> texts = host.app.texts();
        assertTrue(texts.toString(), texts.contains("Orange juice") && texts.contains("Chocolate bar"));
        WebOrderSteps.tap(host, "orderReceiveTv");
        assertEquals(8, WebOrderSteps.serverOrder(host, "2024060100001002").get("state").getAsInt());
        WebOrderSteps.tap(host, "orderDeliveryTv");
        assertEquals(2, WebOrderSteps.serverOrder(host, "2024060100001002").get("state").getAsInt());
        WebOrderSteps.tap(host, "ok_btn"); // check it out now (paid online)
        assertEquals(4, WebOrderSteps.serverOrder(host, "2024060100001002").get("state").getAsInt());
    }

    /** The Wi-Fi drops before the shipping: the failed request leaves the screen and the accepted order for a retry. */
    @Test
    public void shipWithoutNetworkFailsThenShipsOnceBackOnline() {
        scanDayNumberTwo();
        WebOrderSteps.tap(host, "orderReceiveTv");
        host.app.network(false);
        WebOrderSteps.tap(host, "orderDeliveryTv");
        host.app.waitFor(1000);
        assertTrue(host.app.current() instanceof WebOrderScanSearchActivity);
        assertEquals(8, WebOrderSteps.serverOrder(host, "2024060100001002").get("state").getAsInt());
        host.app.network(true);
        WebOrderSteps.tap(host, "orderDeliveryTv");
        assertEquals(2, WebOrderSteps.serverOrder(host, "2024060100001002").get("state").getAsInt());
    }
}
