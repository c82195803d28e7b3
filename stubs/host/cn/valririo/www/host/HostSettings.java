/*
 * Points the app's server settings at the stand-in cloud server on this machine: the API host ("api_host", read by
 * HttpConfig.loadHosts) and the demo-account host ("demo_host"); and the start command's device settings.
 */
package cn.valririo.www.host;

import android.preference.PreferenceManager;

import cn.valririo.www.http.HttpConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

public class HostSettings {
    public static void pointAt(CloudServer server) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_host", server.root())
                .putString("demo_host", server.root())
                .commit();
        HttpConfig.loadHosts();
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
