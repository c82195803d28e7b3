package cn.valririo.www.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders the app keeps its files in, under one root on the external storage. Folder fields that
 * callers join a file name to end with a slash; LOG_PATH does not.
 */
public class PathConfig {

    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valririo/";

    public static final String imageCacheDir = ROOT + "imageCache/";

    public static final String LOG_PATH = ROOT + "log";

    /**
     * Media the shop picks for the customer display.
     */
    public static final String videoPath = ROOT + "ad/video/";
    public static final String audioPath = ROOT + "ad/audio/";
    public static final String picturePath = ROOT + "ad/picture/";

    /**
     * Second-screen ads downloaded from the server.
     */
    public static final String AD_IMAGE_DIR = ROOT + "secondScreen/image/";
    public static final String AD_MEDIA_DIR = ROOT + "secondScreen/media/";

    /**
     * Makes the app's folders. With clearImageCache the cached images are removed first.
     */
    public static void initDataFiles(Context context, boolean clearImageCache) {
        if (clearImageCache) {
            File[] cached = new File(imageCacheDir).listFiles();
            if (cached != null) {
                for (File file : cached) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
        String[] dirs = {imageCacheDir, LOG_PATH, videoPath, audioPath, picturePath, AD_IMAGE_DIR, AD_MEDIA_DIR};
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Whether a file can be created in the folder.
     */
    public static boolean isWritable(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return false;
        }
        File probe = new File(dir, ".write_probe");
        try {
            probe.createNewFile();
            return probe.exists() && probe.delete();
        } catch (Exception e) {
            return false;
        }
    }
}
