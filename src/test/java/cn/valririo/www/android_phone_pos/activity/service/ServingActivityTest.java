package cn.valririo.www.android_phone_pos.activity.service;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingData;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.host.LanHostStandIn;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.settings.SettingsStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A client POS marks the dishes the kitchen finished as served: the choice goes to the host POS, whose answer ends it. */
@RunWith(RobolectricTestRunner.class)
public class ServingActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @After
    public void backToHostMode() {
        SettingsStore.saveFunMode(0);
        SettingsLoader.loadSettings();
        GeTuiPushService.servingItems.clear();
    }

    @Test
    public void servedItemGoesToTheHostAndLeavesTheList() throws Exception {
        host.app.signIn("demo", "123456", "1001", "123456");
        // Client mode (Settings → Work mode): the LAN search finds the host POS, whose address is kept.
        SettingSteps.workMode(host, "Client");
        // The kitchen reports a dish ready, by push.
        host.app.push("{sdkKitchenProductItems:[{uid:901,orderUid:77,name:'Latte',qty:1,numberName:'T1'}]}");

        host.app.tap("serving_ll");
        host.app.waitForScreen(ServingActivity.class, 2000);
        host.app.tap("ok_btn");
        assertEquals(host.app.current().getString(R.string.select_product_first), ShadowToast.getTextOfLatestToast());
        assertTrue(host.app.texts().toString(), host.app.texts().contains("T1"));
        host.app.tap("1份Latte");
        host.app.tap("ok_btn");
        // The host POS answers: "Served", then the dish leaves the list and the screen closes.
        StockTakingData.waitForText(host.app, "Served", 3000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("Served"));
        host.app.waitForScreen(MainActivity.class, 4000);
        assertTrue(GeTuiPushService.servingItems.isEmpty());
        String sent = LanHostStandIn.received.get(LanHostStandIn.received.size() - 1);
        assertTrue(sent, sent.contains("\"hangOrderUid\":77") && sent.contains("\"hangOrderItemUid\":901")
                && sent.contains("\"flag\":1"));
    }
}
