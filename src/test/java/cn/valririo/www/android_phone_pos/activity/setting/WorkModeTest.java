package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.host.LanHostStandIn;
import cn.valririo.www.settings.SettingsStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work mode: client mode finds the host on the LAN, self-service options reach the sale; the refusals. */
@RunWith(RobolectricTestRunner.class)
public class WorkModeTest {
    @Rule
    public HostRule host = new HostRule();

    /** The loaded mode is static: back to host mode for the tests that follow. */
    @After
    public void backToHostMode() {
        SettingsStore.saveFunMode(0);
        SettingsLoader.loadSettings();
    }

    private void openWorkMode() {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.openSettings(host);
        host.app.tap("Work mode");
    }

    private String shown(String id) {
        return ((TextView) host.app.find(id)).getText().toString();
    }

    @Test
    public void clientModeFindsTheHostAndSelfServiceOptionsAreKept() {
        openWorkMode();
        host.app.tap("fun_ll");
        host.app.tap("Client");
        // Back on the work-mode screen the host search runs over the LAN.
        for (int i = 0; i < 50 && !LanHostStandIn.HOST_IP.equals(shown("host_ip_tv")); i++) host.app.waitFor(100);
        assertEquals(LanHostStandIn.HOST_IP, shown("host_ip_tv"));

        host.app.tap("host_ip_ll");
        host.app.type("ip_et", "127.0.0.300");
        host.app.back();
        assertTrue(host.app.current() instanceof IpInputActivity);
        assertEquals("Enter a valid IP address", ShadowToast.getTextOfLatestToast());
        host.app.type("ip_et", LanHostStandIn.HOST_IP);
        host.app.back();
        host.app.back();
        assertTrue(host.app.texts().contains("Client"));
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);
        assertEquals(1, SettingsLoader.funMode);
        assertEquals(LanHostStandIn.HOST_IP, SettingsStore.getHostIp());
        // A client without "allow checkout" sells no more: the quick checkout is gone.
        assertFalse(host.app.texts().contains("Quick checkout"));

        // Self-service: its options show once the mode is set.
        SettingSteps.openSettings(host);
        host.app.tap("Work mode");
        host.app.tap("fun_ll");
        host.app.tap("Self-service");
        host.app.back();
        host.app.waitFor(500); // the settings list drops a second tap within half a second
        host.app.tap("Work mode");
        host.app.tap("start_num_ll");
        host.app.type("markno_et", "A1");
        host.app.back();
        host.app.tap("hys_delivery_cb");
        host.app.type("hys_et", "5");
        host.app.back();
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);
        assertEquals(4, SettingsLoader.funMode);
        // The mark number printed on a self-service order starts with the chosen prefix.
        assertEquals("A1", SettingsLoader.startNumber);
        assertTrue(SettingsStore.isDeliveryEnabled());
        assertEquals("5", SettingsStore.getDeliveryAmount());
    }

    @Test
    public void clientModeIsRefusedOnMobileData() {
        openWorkMode();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        host.app.tap("fun_ll");
        host.app.tap("Client");
        assertTrue(host.app.current() instanceof FunListActivity);
        host.app.back();
        host.app.back();
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);
        // Leaving the settings reloads them: the refused mode was not kept.
        assertEquals(0, SettingsLoader.funMode);
        assertTrue(host.app.texts().contains("Quick checkout"));
    }
}
