/*
 * Downloads an APK with the system DownloadManager, tracks its progress and posts
 * DownloadCompleteEvent on the event bus. The constructor registers a content observer on the
 * downloads provider. download either posts the event at once when the target file already exists,
 * or enqueues a request and keeps its id. Each provider change runs updateView, which looks up
 * that id, passes progress to the optional listener and reports success once. installApk opens the
 * file that download chose, so download must run first.
 */
package cn.valririo.www.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;

import java.io.File;

/**
 * App下载类
 */
public class AppDownloader {

    private DownloadManager downloadManager;
    private Context mContext;
    private DownloadObserver observer;
    private long downloadId;
    private String fileName;
    private File apkFile;
    private String packageName;

    private ProgressListener progressListener;

    public AppDownloader(String packageName) {
        this.packageName = packageName;
        mContext = RequestQueue.getInstance();
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, and onChange is delivered there.
        observer = new DownloadObserver(new Handler());
        mContext.getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/my_downloads"), true, observer);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * The name depends only on versionCode: versionCode "12" gives phone_12.apk, so a file left by
     * an earlier call with the same code is reused and no new download starts.
     */
    public void download(String url, String versionCode, String title, String desc) {
        fileName = "phone_" + versionCode + ".apk";
        apkFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (apkFile != null && apkFile.exists()) {
            // Nothing is enqueued on this path, so the observer is removed at once and
            // installPrompted stays false.
            mContext.getContentResolver().unregisterContentObserver(observer);
            RequestQueue.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(new DownloadCompleteEvent());
                }
            }, 100);
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(desc);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Must match the directory and name used for apkFile above, or the exists check and
        // installApk would look at a different file.
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setMimeType("application/vnd.android.package-archive");
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * 内部类 ContentObserver
     *
     */
    class DownloadObserver extends ContentObserver {
        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateView();
        }
    }

    /**
     * Makes sure the success branch posts the event only once, even if the provider keeps
     * reporting changes; this class never resets it.
     */
    boolean installPrompted = false;


    /**
     * 更新下载进度
     */
    private void updateView() {

        int[] bytesAndStatus = new int[]{0, 0, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                // 根据索引值获取对应的数据
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Only running and successful states are handled; pending, paused and failed rows
                // produce no callback or event.
                switch (status) {
                    case DownloadManager.STATUS_RUNNING:
                        bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (progressListener != null) {
                            progressListener.update(bytesAndStatus[0], bytesAndStatus[1]);
                        }
                        Log.i("AppDownloadManager", "下载进度：" + bytesAndStatus[0] + "/" + bytesAndStatus[1]);
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // 下载完成，只通知一次
                        if (!installPrompted) {
                            installPrompted = true;
                            mContext.getContentResolver().unregisterContentObserver(observer);

                            BusProvider.getInstance().post(new DownloadCompleteEvent());
                        }
                        break;
                }
            }
        } finally {
            // The cursor is closed on every path, including when the query or a column lookup
            // throws.
            if (c != null) {
                c.close();
            }
        }
    }

    public void installApk() {
        Intent install = new Intent();
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setAction(Intent.ACTION_VIEW);
        Uri uri;
        // Before Android N a plain file URI is passed; from N on, file URIs in intents are
        // rejected, so a FileProvider content URI with read and write grants is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(apkFile);
        } else {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The authority must match a FileProvider declared for this app, and apkFile must lie
            // under a path it exposes, or getUriForFile throws.
            uri = FileProvider.getUriForFile(mContext, packageName + ".fileProvider", apkFile);
        }
        Logger.info("lll---->下载完成了");
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(install);
    }

    public interface ProgressListener {
        void update(int bytesSoFar, int total);
    }
}
