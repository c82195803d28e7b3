/*
 * Serializable description of one music file: title, singer, duration and file location, each with
 * a plain getter and setter.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A music file on the device.
 */
public class Song implements Serializable {
    private String title;
    private String singer;
    /**
     * A long with no unit fixed here; it reads 0 until set.
     */
    private long duration;
    /**
     * Kept as a plain string; nothing here checks that it points at an existing file.
     */
    private String fileUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
