/*
 * Points the app's server settings at the stand-in cloud server on this machine: the API host ("api_host", read by
 * HttpConfig.loadHosts) and the demo-account host ("demo_host"). And the device's Bluetooth (Robolectric's adapter):
 * on, with one paired scale ("Shop scale") that Settings → Devices → Bluetooth scale offers.
 */
package cn.valririo.www.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.PreferenceManager;

import cn.valririo.www.http.HttpConfig;

import org.robolectric.RuntimeEnvironment;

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
}
