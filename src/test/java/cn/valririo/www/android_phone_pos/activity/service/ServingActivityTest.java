package cn.valririo.www.android_phone_pos.activity.service;

import android.preference.PreferenceManager;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A client POS marks the dishes the kitchen finished as served: the choice goes to the host POS. */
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
    public void servedItemGoesToTheHost() throws Exception {
        host.app.signIn("demo", "123456", "1001", "123456");
        // Client mode (Settings → Work mode): the LAN search finds the host POS, whose address is kept.
        SettingSteps.workMode(host, "Client");
        // The host POS at that address: one message, a 4-byte length and JSON. Its port is no screen's setting.
        ServerSocket hostPos = new ServerSocket(0, 1, InetAddress.getByName(LanHostStandIn.HOST_IP));
        hostPos.setSoTimeout(5000);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("port", String.valueOf(hostPos.getLocalPort())).commit();
        // The kitchen reports a dish ready, by push.
        host.app.push("{sdkKitchenProductItems:[{uid:901,orderUid:77,name:'Latte',qty:1,numberName:'T1'}]}");

        host.app.tap("serving_ll");
        host.app.waitForScreen(ServingActivity.class, 2000);
        host.app.tap("ok_btn");
        assertEquals(host.app.current().getString(R.string.select_product_first), ShadowToast.getTextOfLatestToast());
        assertTrue(host.app.texts().toString(), host.app.texts().contains("T1"));
        host.app.tap("1份Latte");
        host.app.tap("ok_btn");
        try (Socket s = hostPos.accept()) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            String sent = new String(body, StandardCharsets.UTF_8);
            assertTrue(sent, sent.contains("\"hangOrderUid\":77") && sent.contains("\"hangOrderItemUid\":901")
                    && sent.contains("\"flag\":1"));
        }
        hostPos.close();
    }
}
