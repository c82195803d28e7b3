package cn.valririo.www.network;

import cn.valririo.www.log.Logger;

/**
 * Records network failures under their own log tag.
 */
public class NetworkLogger {
    private static final String TAG = "network";

    public static void log(String msg) {
        Logger.info(TAG, msg);
    }
}
