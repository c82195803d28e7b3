/*
 * Answers network questions from the active network that ConnectivityManager reports, using the
 * app context held by RequestQueue. Both query methods read through activeNetworkInfo, which gives
 * null when the service or an active network is missing, and they treat that the same as not
 * connected. openNetworkSettings sends the user to the system wireless settings screen.
 */
package cn.valririo.www.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import cn.valririo.www.app.RequestQueue;

/**
 * Network state of the device, read through ConnectivityManager.
 */
public class NetworkUtil {
    private static NetworkInfo activeNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) RequestQueue.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives null here as well, so callers need only one null check.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 0 no network, 1 Wi-Fi, 2 mobile, 3 any other kind (e.g. Ethernet).
     */
    public static int getNetworkType() {
        NetworkInfo info = activeNetworkInfo();
        // A network that exists but is not connected yet, for example one still connecting, also
        // counts as no network (0).
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * A null activity is ignored rather than failing, so callers can pass a screen that may
     * already be gone.
     */
    public static void openNetworkSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
