/*
 * Points the app's server settings at the stand-in cloud server on this machine: the API host ("api_host", read by
 * HttpConfig.loadHosts) and the demo-account host ("demo_host"); the device's Bluetooth (Robolectric's adapter):
 * on, with one paired scale ("Shop scale") that Settings → Devices → Bluetooth scale offers; and the start command's
 * device settings.
 */
package cn.valririo.www.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.PreferenceManager;

import cn.valririo.www.http.HttpConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

public class HostSettings {
    public static void pointAt(CloudServer server) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_host", server.root())
                .putString("demo_host", server.root())
                .commit();
        HttpConfig.loadHosts();
        pairScale();
    }

    private static void pairScale() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice scale = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(scale).setName("Shop scale");
        shadowOf(scale).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(scale));
    }

    /**
     * The start command's device: "Register" opens the in-app registration ("register_url" empty; the sign-up web
     * page is not served here); the LED display's port is the serial stand-in's file for its default path (the
     * display opens only a port whose device file exists); the gallery holds the pictures in stubs/data/gallery.
     */
    public static void forStartCommand() throws IOException {
        File led = new File(RuntimeEnvironment.getApplication().getFilesDir(), "serial/ttySerialLedDisplay");
        led.getParentFile().mkdirs();
        led.createNewFile();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("register_url", "")
                .putString("serial_led_path", led.getPath())
                .commit();
        URL gallery = HostSettings.class.getClassLoader().getResource("stubs/gallery");
        File[] pictures = gallery == null ? null : new File(gallery.getPath()).listFiles();
        if (pictures == null) return;
        Arrays.sort(pictures);
        for (File f : pictures) GalleryStandIn.addPicture(f.getName(), Files.readAllBytes(f.toPath()));
    }
}
