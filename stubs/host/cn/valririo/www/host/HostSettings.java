/*
 * Points the app's server settings at the stand-in cloud server on this machine: the API host ("api_host", read by
 * HttpConfig.loadHosts) and the demo-account host ("demo_host").
 */
package cn.valririo.www.host;

import android.preference.PreferenceManager;

import cn.valririo.www.http.HttpConfig;

import org.robolectric.RuntimeEnvironment;

public class HostSettings {
    public static void pointAt(CloudServer server) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_host", server.root())
                .putString("demo_host", server.root())
                .commit();
        HttpConfig.loadHosts();
    }
}
