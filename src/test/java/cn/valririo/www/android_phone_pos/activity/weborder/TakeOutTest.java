package cn.valririo.www.android_phone_pos.activity.weborder;

import cn.valririo.www.android_phone_pos.activity.product.ProductSteps;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Take-out orders from the menu's "Web orders": the list the polling fills, and an order's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class TakeOutTest {
    @Rule
    public HostRule host = new HostRule();

    private int state(String orderNo) {
        return WebOrderSteps.serverOrder(host, orderNo).get("state").getAsInt();
    }

    @Test
    public void orderAcceptedShippedCheckedOutPrintedAndAnotherCancelled() throws Exception {
        WebOrderSteps.signIn(host);
        SettingSteps.receiptPrinter(host, "127.0.0.1");
        SettingSteps.takeOutPolling(host);
        List<String> list = host.app.texts();
        assertTrue(list.toString(), list.contains("#1") && list.contains("#2") && list.contains("#3") && list.contains("To accept"));

        WebOrderSteps.tap(host, "8 Garden Street");
        host.app.waitForScreen(TakeOutDetailActivity.class, 2000);
        WebOrderSteps.tap(host, "order_receive_tv");
        assertEquals(8, state("2024060100001001"));
        WebOrderSteps.tap(host, "order_delivery_tv");
        WebOrderSteps.tap(host, "Own delivery");
        WebOrderSteps.tap(host, "btn_confirm");
        assertEquals(2, state("2024060100001001"));
        WebOrderSteps.tap(host, "ok_btn"); // check it out now (paid online)
        assertEquals(4, state("2024060100001001"));
        WebOrderSteps.tap(host, "cancel_btn"); // print the receipt
        host.app.waitFor(1000);
        String receipt = ProductSteps.printed("receipt");
        assertTrue(receipt, receipt.contains("Mineral water") && receipt.contains("Potato chips"));

        // A completed order cannot be cancelled: the server's refusal is shown and the order stays completed.
        WebOrderSteps.tap(host, "right_tv");
        assertEquals("A completed order cannot be cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(4, state("2024060100001001"));

        WebOrderSteps.tap(host, "left_iv");
        host.app.waitForScreen(TakeOutActivity.class, 2000);
        WebOrderSteps.tap(host, "12 River Road");
        WebOrderSteps.tap(host, "right_tv");
        assertEquals(3, state("2024060100001002"));
        host.app.waitFor(550);
        host.app.back(); // the back key hands the changed order back to the list too
        host.app.waitForScreen(TakeOutActivity.class, 2000);
        list = host.app.texts();
        assertTrue(list.toString(), list.contains("Completed") && list.contains("Cancelled"));

        // The list's own action: the state label of the order left to accept.
        WebOrderSteps.tap(host, "To accept");
        WebOrderSteps.tap(host, "ok_btn");
        assertEquals(8, state("2024060100001003"));
    }
}
