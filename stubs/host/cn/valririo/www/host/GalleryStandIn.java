/*
 * Stand-in for the device's photo gallery (the media store's images): pictures are PNG files under the external
 * storage's DCIM/Camera folder, listed by a content provider at the media store's authority with the columns the
 * photo pickers read (_id, _data, bucket_id, bucket_display_name, date_added).
 */
package cn.valririo.www.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryStandIn extends ContentProvider {
    private static final List<File> pictures = new ArrayList<>();

    /** Takes a picture into the gallery (a small PNG) and returns its file. */
    public static File addPicture(String name) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return addPicture(name, png.toByteArray());
    }

    /** Takes the given picture file's bytes into the gallery under the name and returns its file. */
    public static File addPicture(String name, byte[] picture) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        pictures.add(file);
        Robolectric.setupContentProvider(GalleryStandIn.class, MediaStore.AUTHORITY);
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "bucket_id", "bucket_display_name", "date_added"});
        for (int i = pictures.size() - 1; i >= 0; i--) {
            File file = pictures.get(i);
            cursor.addRow(new Object[]{i + 1, file.getAbsolutePath(), "camera", "Camera", file.lastModified() / 1000});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
