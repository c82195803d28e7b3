/*
 * Shows a Tyro iClient web page in a WebView and picks the page from the "args_type" intent extra:
 * 1 for terminal pairing, 2 for logs, 3 for a fixed reporting URL. For types 1 and 2,
 * SettingsStore's Tyro test mode selects the simulator host instead of production. A
 * WebChromeClient drives the progress bar, and all views are fetched through findCachedView.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.settings.SettingsStore;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public final class TyroPairTerminalActivity extends SettingBaseActivity {
    /**
     * Raw map from view id to view, created lazily by findCachedView.
     */
    private HashMap viewCache;

    private final String prodUrl = "https://iclient.tyro.com";

    private final String testUrl = "https://iclient.test.tyro.com";

    private final String simulatorUrl = "https://iclientsimulator.test.tyro.com";

    /**
     * Page selector; it stays 1 when the intent lacks "args_type".
     */
    private int type = 1;

    public static final Companion Companion = new Companion();


    public TyroPairTerminalActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tyro_pair_terminal);
        WebView webView = (WebView) findCachedView(R.id.webview);
        // JavaScript and DOM storage are enabled before any page loads; wide viewport together
        // with overview mode fits the page to the screen width.
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // This returns the same cached WebView instance as the lookup above.
        webView = (WebView) findCachedView(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                ProgressBar progressBar;
                // At 100 the bar is filled and hidden; any lower value shows it again, so a new
                // load makes the bar reappear.
                if (progress == 100) {
                    progressBar = (ProgressBar) TyroPairTerminalActivity.this.findCachedView(R.id.pb_main);
                    progressBar.setProgress(100);
                    progressBar = (ProgressBar) TyroPairTerminalActivity.this.findCachedView(R.id.pb_main);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar = (ProgressBar) TyroPairTerminalActivity.this.findCachedView(R.id.pb_main);
                    progressBar.setProgress(progress);
                    progressBar = (ProgressBar) TyroPairTerminalActivity.this.findCachedView(R.id.pb_main);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        if (this.getIntent() != null) {
            this.type = this.getIntent().getIntExtra("args_type", 1);
        }

        // Types other than 1, 2 and 3 load nothing and leave the layout's title unchanged.
        if (this.type == 1) {
            AutofitTextView titleTv = (AutofitTextView) this.findCachedView(R.id.title_tv);
            titleTv.setText("Pairing a Tyro terminal with iClient");
            if (SettingsStore.isTyroTestMode()) {
                ((WebView) this.findCachedView(R.id.webview)).loadUrl(String.format("%1$s/configuration.html", this.simulatorUrl));
            } else {
                ((WebView) this.findCachedView(R.id.webview)).loadUrl(String.format("%1$s/configuration.html", this.prodUrl));
            }
        } else if (this.type == 2) {
            // Same choice of simulator or production host as type 1, but opening the logs page.
            AutofitTextView titleTv = (AutofitTextView) this.findCachedView(R.id.title_tv);
            titleTv.setText("Access to Tyro logging page");
            if (SettingsStore.isTyroTestMode()) {
                ((WebView) this.findCachedView(R.id.webview)).loadUrl(String.format("%1$s/logs.html#", this.simulatorUrl));
            } else {
                ((WebView) this.findCachedView(R.id.webview)).loadUrl(String.format("%1$s/logs.html#", this.prodUrl));
            }
        } else if (this.type == 3) {
            // This page ignores test mode and always loads the same fixed URL.
            AutofitTextView titleTv = (AutofitTextView) this.findCachedView(R.id.title_tv);
            titleTv.setText("End of Day Tyro Reporting");
            ((WebView) this.findCachedView(R.id.webview)).loadUrl("https://store.example/iclient.html");
        }

    }

    /**
     * Looks up a view once and then serves it from viewCache. Because a stored null reads back as
     * null, an id that is not found in the layout is looked up again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
