/*
 * Loads the address from the args_url extra into a WebView with JavaScript and DOM storage on. It
 * hides a loading view when a page finishes and copies each page title it receives into the title
 * text. onKeyDown takes Back for WebView history first and leaves it to the activity only when no
 * history remains.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;

/**
 * A web page of the device maker (the sign-up page), at the address in the "args_url" extra, with
 * the page's title above it. Back steps back through the page history, then closes the screen.
 */
public class CommWebActivity extends BaseActivity {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide webview, Rl_loading and tv_title; a missing one makes
        // findViewById return null, and the later calls then fail.
        setContentView(R.layout.activity_splash_web);

        webview = findViewById(R.id.webview);
        final View loadingView = findViewById(R.id.Rl_loading);
        final TextView titleTv = findViewById(R.id.tv_title);

        WebSettings webSettings = webview.getSettings();
        // DOM storage is switched on alongside JavaScript for pages that use web storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every finished page, including later navigations, but nothing
                // shows the loading view again, so it covers only the first load.
                loadingView.setVisibility(View.GONE);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleTv.setText(title);
            }
        });
        webview.loadUrl(getIntent().getStringExtra("args_url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
