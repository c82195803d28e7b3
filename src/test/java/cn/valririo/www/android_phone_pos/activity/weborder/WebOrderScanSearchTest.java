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

    @Test
    public void scannedDayNumberFindsOrderAcceptedShippedAndCheckedOut() {
        WebOrderSteps.signIn(host);
        SettingSteps.takeOutPolling(host);
        WebOrderSteps.tap(host, "right_iv_scan");
        host.app.waitForScreen(WebOrderScanSearchActivity.class, 2000);
        host.app.camera("2");
        host.app.waitFor(500);
        List<String> texts = host.app.texts();
        assertTrue(texts.toString(), texts.contains("Orange juice") && texts.contains("Chocolate bar"));
        WebOrderSteps.tap(host, "orderReceiveTv");
        assertEquals(8, WebOrderSteps.serverOrder(host, "2024060100001002").get("state").getAsInt());
        WebOrderSteps.tap(host, "orderDeliveryTv");
        assertEquals(2, WebOrderSteps.serverOrder(host, "2024060100001002").get("state").getAsInt());
        WebOrderSteps.tap(host, "ok_btn"); // check it out now (paid online)
        assertEquals(4, WebOrderSteps.serverOrder(host, "2024060100001002").get("state").getAsInt());
    }
}
