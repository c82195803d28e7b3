/*
 * Plain holder for one video entry: each field is read and written through its own getter and
 * setter with no checks, so any field stays null until its setter runs, and the duration is kept
 * as text that is already formatted.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.graphics.Bitmap;

/**
 * A video file offered for the customer-display ads: its name, path, formatted duration and
 * thumbnail.
 */
public class VideoInfo {
    private String displayName;
    private String path;
    private String duration;
    private Bitmap bitmap;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        // Leaves out the bitmap, so logging an entry prints only its text fields.
        return "VideoInfo{displayName=" + displayName + ", path=" + path + ", duration=" + duration + "}";
    }
}
