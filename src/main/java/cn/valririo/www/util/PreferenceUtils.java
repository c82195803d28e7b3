/*
 * Stores single string and int settings in Android SharedPreferences, saving each write with
 * commit, which blocks until the value is written.
 */
package cn.valririo.www.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    public static String promotionHide = "promotion_hide";

    /**
     * Strings go in a private preferences file named after the key, while ints use the default
     * file, so a string and an int under the same key are stored apart. A missing string reads as
     * null.
     */
    public static String getString(Context ctx, String key) {
        SharedPreferences shareSettings = ctx.getSharedPreferences(key, 0);

        return shareSettings.getString(key, null);
    }

    public static void putString(Context ctx, String key, String value) {
        SharedPreferences shareSettings = ctx.getSharedPreferences(key, 0);
        shareSettings.edit().putString(key, value).commit();
    }

    public static void putInt(Context ctx, String key, int value) {
        SharedPreferences shareSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
        shareSettings.edit().putInt(key, value).commit();
    }

    public static int getInt(Context ctx, String key, int value) {
        SharedPreferences shareSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return shareSettings.getInt(key, value);
    }
}
