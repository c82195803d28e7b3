package cn.valririo.www.log;

import android.util.Log;

/**
 * App-wide logging onto android.util.Log. The one-argument forms use the app tag; the
 * two-argument forms take a tag of their own.
 */
public class Logger {
    private static final String TAG = "pos";

    public static void log(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /**
     * Joins the values into one debug line, e.g. ("qty = ", 3) gives "qty = 3".
     */
    public static void logValues(Object... values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                sb.append(value);
            }
        }
        Log.d(TAG, sb.toString());
    }
}
