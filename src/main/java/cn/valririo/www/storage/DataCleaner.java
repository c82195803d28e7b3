package cn.valririo.www.storage;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache directory, so data cached under the old settings is fetched again.
 */
public class DataCleaner {

    public static void refresh(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
