/*
 * Shows the number and notes of an SdkVersion. On confirm it downloads the version URL, then
 * installs the APK when a DownloadCompleteEvent reaches it on the bus. It subscribes only once the
 * download starts and unsubscribes on the first completion event, so the install step relies on
 * startDownload having set downloader.
 */
package cn.valririo.www.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.download.AppDownloader;
import cn.valririo.www.download.DownloadCompleteEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkVersion;

import com.squareup.otto.Subscribe;

/**
 * Offers a newer app version: shows its notes; "update" downloads the APK and installs it once the
 * download is complete, "later" closes the dialog.
 */
public class VersionUpdateDialog extends Dialog {

    private final SdkVersion version;
    private AppDownloader downloader;

    public VersionUpdateDialog(Context context, int themeResId, SdkVersion version) {
        super(context, themeResId);
        this.version = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.update_tv)).setText(version.getNumber() + "\n" + (version.getNews() == null ? "" : version.getNews()));
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download starts before dismiss, and the bus registration made there outlives
                // the closed dialog, so the completion event still reaches it.
                startDownload();
                dismiss();
            }
        });
    }

    private void startDownload() {
        downloader = new AppDownloader(getContext().getPackageName());
        BusProvider.getInstance().register(this);
        // The description joins the app name and the notes with no separator between them.
        downloader.download(version.getUrl(), version.getNumber(), KeyboardUtil.getAppName() + (version.getNews() == null ? "" : version.getNews()), KeyboardUtil.getAppName());
    }

    @Subscribe
    public void onDownloadComplete(DownloadCompleteEvent event) {
        BusProvider.getInstance().unregister(this);
        downloader.installApk();
    }
}
