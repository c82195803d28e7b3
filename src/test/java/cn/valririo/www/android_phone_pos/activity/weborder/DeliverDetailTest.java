/*
 * Drives a take-out order's courier calls against the server that HostRule provides. A Dada call
 * is made and then followed on the delivery detail screen, cancelled with a reason and replaced by
 * an SF Express call with a type of goods; a second order then goes to Fengniao errands, which
 * asks for a weight. Each courier call adds one record to the server's logisticsOrders table, so
 * the checks read the records by position 0, 1 and 2 in the order the calls were made, and the
 * steps must keep this order for those positions to line up.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.preference.PreferenceManager;

import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Couriers called for take-out orders: the delivery followed, cancelled with a reason and called again with a type
 * of goods; a courier that needs the packages and their weight.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliverDetailTest {
    @Rule
    public HostRule host = new HostRule();

    /**
     * Reads the server's logisticsOrders records by position; the JsonArray get throws when fewer
     * than index + 1 calls were recorded, so a missing call fails here rather than at a field
     * check.
     */
    private JsonObject courierOrder(int index) {
        return host.server.table("logisticsOrders").get(index).getAsJsonObject();
    }

    @Test
    public void courierCalledCancelledWithReasonCalledAgainAndPackagesGiven() {
        // commit writes the preference synchronously, so the value is already stored when the
        // sign-in and later screens run.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("scale_device_id", 7).commit();
        WebOrderSteps.signIn(host);
        // Polling has to be on for the take-out list to hold the orders that are tapped below by
        // their address.
        SettingSteps.takeOutPolling(host);
        WebOrderSteps.tap(host, "8 Garden Street");
        WebOrderSteps.tap(host, "order_receive_tv");
        WebOrderSteps.tap(host, "order_delivery_tv");
        WebOrderSteps.tap(host, "Dada");
        WebOrderSteps.tap(host, "btn_confirm");
        assertEquals("DADA", courierOrder(0).get("logisticsPlatform").getAsString());

        WebOrderSteps.tap(host, "deliver_ll");
        host.app.waitForScreen(DeliverDetailActivity.class, 2000);
        List<String> texts = host.app.texts();
        assertTrue(texts.toString(), texts.contains("2024060100001001") && texts.contains("Waiting for a courier to take the order"));
        WebOrderSteps.tap(host, "btnCancel");
        WebOrderSteps.tap(host, "The customer cancelled");
        WebOrderSteps.tap(host, "btn_confirm");
        JsonArray infos = courierOrder(0).getAsJsonArray("distributionInfos");
        // The cancel appears as a new last entry of distributionInfos rather than a change to an
        // earlier one, so only the last element is read.
        assertEquals(-1, infos.get(infos.size() - 1).getAsJsonObject().get("currentStatus").getAsInt());
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Deliver again"));

        // After the cancel, the same button starts a new call, as the "Deliver again" text checked
        // above shows; this call becomes the second record.
        WebOrderSteps.tap(host, "btnCancel");
        WebOrderSteps.tap(host, "SF Express");
        WebOrderSteps.tap(host, "btn_confirm");
        WebOrderSteps.tap(host, "Drinks");
        WebOrderSteps.tap(host, "btn_confirm");
        assertEquals("ShunFeng", courierOrder(1).get("logisticsPlatform").getAsString());
        assertEquals("2", courierOrder(1).get("cargoType").getAsString());
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Cancel delivery"));

        // Fengniao errands asks for the packages and their weight first (on a device set up for it).
        WebOrderSteps.tap(host, "left_iv");
        // The first left_iv leaves the delivery detail and this second one leaves the order
        // detail, which lands on the take-out list.
        WebOrderSteps.tap(host, "left_iv");
        host.app.waitForScreen(TakeOutActivity.class, 2000);
        WebOrderSteps.tap(host, "12 River Road");
        WebOrderSteps.tap(host, "order_receive_tv");
        WebOrderSteps.tap(host, "order_delivery_tv");
        WebOrderSteps.tap(host, "Fengniao errands");
        WebOrderSteps.tap(host, "btn_confirm");
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Weight (kg)"));
        // The weight is entered on the keypad: num_2 and then ok_btn give a cargoWeight of "2".
        // The package count is not typed anywhere in this test.
        WebOrderSteps.tap(host, "weight_ll");
        WebOrderSteps.tap(host, "num_2");
        WebOrderSteps.tap(host, "ok_btn");
        assertEquals("2024060100001002", courierOrder(2).get("webOrderNo").getAsString());
        assertEquals("3", courierOrder(2).get("cargoNum").getAsString());
        assertEquals("2", courierOrder(2).get("cargoWeight").getAsString());
    }
}
