package cn.valririo.www.android_phone_pos.activity.setting;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.host.HostRule;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Settings a person makes from the selling screen that other jobs need: the scale, a kitchen printer. */
public final class SettingSteps {
    private SettingSteps() {
    }

    /** The selling screen menu's Settings item. */
    public static void openSettings(HostRule host) {
        ActivityLauncher.openSetting(host.app.current());
        host.app.settle();
        host.app.waitFor(500); // the settings list drops a second tap within half a second
    }

    /** Settings → Devices → Bluetooth scale: the paired "Shop scale" picked (and tried); back in Settings. */
    public static void pickTheScale(HostRule host) {
        openSettings(host);
        host.app.tap("Devices");
        host.app.tap("bluetooth_scale_add_ll");
        host.app.tap("Shop scale");
        host.app.waitFor(500);
        assertEquals("Connected: Shop scale (Bluetooth scale)", ShadowToast.getTextOfLatestToast());
        host.app.back();
        host.app.back();
    }

    /** Settings → Kitchen printers: the back office's printer given its address; back on the selling screen. */
    public static void kitchenPrinter(HostRule host, String printer, String ip) {
        openSettings(host);
        host.app.tap("Kitchen printers");
        host.app.tap(printer);
        host.app.type("ip_et", ip);
        host.app.back();
        host.app.back();
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.waitFor(500);
    }
}
