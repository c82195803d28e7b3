/*
 * Sets up a support CursorLoader over external image content with a fixed five-column projection,
 * newest rows first by date added. Rows are limited by MIME type through bound selection
 * arguments.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.loader;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * Loads the images of the media store, newest first, with the columns PhotoFolderLoader reads
 * (_id, bucket_id, bucket_display_name, _data, date_added). GIFs are left out unless showGif.
 */
public class ImageCursorLoader extends CursorLoader {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    public ImageCursorLoader(Context context, boolean showGif) {
        super(context);
        setProjection(PROJECTION);
        setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (showGif) {
            // Each "=?" placeholder takes the next selection argument in order, so the count must
            // match the array: three with GIFs, two without. Images of any other MIME type are
            // never returned.
            setSelection(MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?");
            setSelectionArgs(new String[]{"image/jpeg", "image/png", "image/gif"});
        } else {
            setSelection(MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?");
            setSelectionArgs(new String[]{"image/jpeg", "image/png"});
        }
    }
}
