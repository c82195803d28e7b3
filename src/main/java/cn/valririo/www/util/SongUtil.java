/*
 * Reads audio entries from the device's MediaStore into Song objects. Both public lookups share
 * one query that sorts by title, so the first song returned by getSongByName is the first match in
 * title order.
 */
package cn.valririo.www.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.valririo.www.mo.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Music files of the device, read from MediaStore.
 */
public class SongUtil {

    public static List<Song> getSongs(Context context) {
        // The selection keeps only rows whose IS_MUSIC flag is non-zero.
        return query(context, MediaStore.Audio.Media.IS_MUSIC + "!=0", null);
    }

    /**
     * The song whose file has this name; null when none.
     */
    public static Song getSongByName(Context context, String fileName) {
        // DISPLAY_NAME must equal the file name exactly, and the file name is passed as a bound
        // argument rather than put into the text.
        List<Song> songs = query(context, MediaStore.Audio.Media.DISPLAY_NAME + "=?", new String[]{fileName});
        return songs.isEmpty() ? null : songs.get(0);
    }

    private static List<Song> query(Context context, String selection, String[] args) {
        List<Song> songs = new ArrayList<>();
        // The column order here fixes the indexes 0 to 3 that the loop below reads, so the two
        // must change together.
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, MediaStore.Audio.Media.TITLE);
        // A null cursor gives an empty list rather than null.
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.setTitle(cursor.getString(0));
                song.setSinger(cursor.getString(1));
                song.setDuration(cursor.getLong(2));
                song.setFileUrl(cursor.getString(3));
                songs.add(song);
            }
        } finally {
            // The cursor is closed in finally, so it is released even when a read throws.
            cursor.close();
        }
        return songs;
    }
}
