package cn.valririo.www.android_phone_pos.activity.weborder;

import cn.valririo.www.host.HostRule;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A courier called for a take-out order, the delivery followed, cancelled with a reason and called again. */
@RunWith(RobolectricTestRunner.class)
public class DeliverDetailTest {
    @Rule
    public HostRule host = new HostRule();

    private JsonObject courierOrder(int index) {
        return host.server.table("logisticsOrders").get(index).getAsJsonObject();
    }

    @Test
    public void courierCalledCancelledWithReasonAndCalledAgain() {
        WebOrderSteps.signIn(host, true);
        WebOrderSteps.openWebOrders(host);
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
        assertEquals(-1, infos.get(infos.size() - 1).getAsJsonObject().get("currentStatus").getAsInt());
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Deliver again"));

        WebOrderSteps.tap(host, "btnCancel");
        WebOrderSteps.tap(host, "SF Express");
        WebOrderSteps.tap(host, "btn_confirm");
        WebOrderSteps.tap(host, "Drinks");
        WebOrderSteps.tap(host, "btn_confirm");
        assertEquals("ShunFeng", courierOrder(1).get("logisticsPlatform").getAsString());
        assertEquals("2", courierOrder(1).get("cargoType").getAsString());
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Cancel delivery"));
    }
}
