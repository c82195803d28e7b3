package cn.valririo.www.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import cn.valririo.www.app.RequestQueue;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Paths of product images (relative to the image host) and local image files.
 */
public class ImagePathUtil {

    /**
     * A stored image path as it is put behind the image host: backslashes become slashes and
     * doubled slashes are collapsed. Null stays null.
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        return path.trim().replace('\\', '/').replaceAll("(?<!:)/{2,}", "/");
    }

    /**
     * Saves the bitmap as a JPEG file at path.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * File path behind a MediaStore content uri; null when it cannot be found.
     */
    public static String getRealPath(String uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = RequestQueue.getContext().getContentResolver().query(Uri.parse(uri), projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
