/*
 * Queries images through a loader and groups the cursor rows into PhotoDirectory folders, which
 * are then handed to a listener. loadFolders registers FolderCursorCallbacks with the activity's
 * loader manager. onCreateLoader builds an ImageCursorLoader whose gif flag comes from the args
 * bundle. onLoadFinished walks the rows, adding each image to its bucket's folder and to a
 * combined "ALL" folder that is placed first. The context is held weakly so the callbacks do not
 * keep the activity alive.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cn.valririo.www.android_phone_pos.activity.setting.photopicker.model.PhotoDirectory;
import cn.valririo.www.android_phone_pos.newland.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoFolderLoader {

    public interface OnFoldersLoadedListener {
        void onFoldersLoaded(List<PhotoDirectory> directories);
    }

    public static void loadFolders(FragmentActivity activity, Bundle args, OnFoldersLoadedListener listener) {
        // Loader id 0: if this activity's manager already has a loader with that id, initLoader
        // reuses it instead of creating a new one.
        activity.getSupportLoaderManager().initLoader(0, args, new FolderCursorCallbacks(activity, listener));
    }

    static class FolderCursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private WeakReference<Context> contextRef;
        private OnFoldersLoadedListener listener;

        public FolderCursorCallbacks(Context context, OnFoldersLoadedListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // args must be non-null because it is read directly; SHOW_GIF defaults to false when
            // the key is absent.
            return new ImageCursorLoader(contextRef.get(), args.getBoolean("SHOW_GIF", false));
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor returns early without calling the listener, so callers get no
            // callback when there are no images.
            if (data == null || data.getCount() == 0) {
                return;
            }

            List<PhotoDirectory> folders = new ArrayList<>();
            PhotoDirectory photoDirectoryAll = new PhotoDirectory();
            photoDirectoryAll.setName(contextRef.get().getString(R.string.__picker_all_image));
            photoDirectoryAll.setId("ALL");

            if (data.moveToFirst()) {

                do {
                    // Columns are looked up by name on every row. getColumnIndexOrThrow throws
                    // IllegalArgumentException if the loader's projection lacks any of them.
                    int imageId = data.getInt(data.getColumnIndexOrThrow("_id"));
                    String bucketId = data.getString(data.getColumnIndexOrThrow("bucket_id"));
                    String name = data.getString(data.getColumnIndexOrThrow("bucket_display_name"));
                    String path = data.getString(data.getColumnIndexOrThrow("_data"));

                    PhotoDirectory photoDirectory = new PhotoDirectory();
                    photoDirectory.setId(bucketId);
                    photoDirectory.setName(name);

                    // contains and indexOf rely on PhotoDirectory's equals. The first row accepted
                    // for a folder supplies its cover path and modified time; later matching rows
                    // only add photos.
                    if (!folders.contains(photoDirectory)) {
                        photoDirectory.setCoverPath(path);
                        photoDirectory.addPhoto(imageId, path);
                        photoDirectory.setModifiedTime(data.getLong(data.getColumnIndexOrThrow("date_added")));
                        folders.add(photoDirectory);
                    } else {
                        PhotoDirectory existedFolder = folders.get(folders.indexOf(photoDirectory));
                        existedFolder.addPhoto(imageId, path);
                    }

                    // Every row also lands in the ALL folder, in cursor order.
                    photoDirectoryAll.addPhoto(imageId, path);

                } while (data.moveToNext());

                // The ALL cover is the first row's path; for example, rows a, b, c give cover a.
                if (photoDirectoryAll.getPhotoPaths().size() > 0)
                    photoDirectoryAll.setCoverPath(photoDirectoryAll.getPhotoPaths().get(0));

                // Inserted at index 0 after the loop, so the combined folder always comes first in
                // the list the listener receives.
                folders.add(0, photoDirectoryAll);

                if (null != listener)
                    listener.onFoldersLoaded(folders);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
}
