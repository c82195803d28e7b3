/*
 * Turns on take-out polling and auto-accept from the order list's settings screen, then checks
 * that orders arrive and are accepted on the server without a tap on any order. Before polling is
 * on, the empty list and the server's request log show that no new-order query was sent, so the
 * orders seen later come from the poll.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.preference.PreferenceManager;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Take-out settings: polling and automatic accepting turned on from the order list's settings. */
@RunWith(RobolectricTestRunner.class)
public class TakeOutSettingTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void pollingAndAutoAcceptTurnedOnBringOrdersAccepted() {
        WebOrderSteps.signIn(host);
        assertFalse(host.server.log.toString().contains("queryNewOrders"));
        WebOrderSteps.openWebOrders(host);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("No web orders yet"));

        WebOrderSteps.tap(host, "right_tv_setting");
        host.app.waitForScreen(TakeOutSettingActivity.class, 2000);
        WebOrderSteps.tap(host, "takeout_setting_cb");
        WebOrderSteps.tap(host, "receive_checkbox");
        WebOrderSteps.tap(host, "left_iv");
        host.app.waitForScreen(TakeOutActivity.class, 2000);
        // Two seconds lets the poll and the auto-accept run before the list and the server are
        // read.
        host.app.waitFor(2000);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("take_out_auto_receive", false));
        List<String> list = host.app.texts();
        assertTrue(list.toString(), list.contains("#1") && list.contains("#3") && !list.contains("No web orders yet"));
        // Order 2024060100001001 is never tapped in this test, so its state on the server comes
        // from the auto-accept alone.
        assertEquals(8, WebOrderSteps.serverOrder(host, "2024060100001001").get("state").getAsInt());
    }
}
