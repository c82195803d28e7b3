/*
 * Reports connectivity by querying ConnectivityManager's active network on each call.
 */
package cn.valririo.www.service.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.valririo.www.app.RequestQueue;

/**
 * 网络状态：1 为已连接，0 为未连接
 */
public class ServiceState {

    public static int getNetState() {
        ConnectivityManager manager = (ConnectivityManager) RequestQueue.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as disconnected and return 0.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }
}
