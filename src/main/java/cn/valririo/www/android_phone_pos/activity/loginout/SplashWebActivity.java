/*
 * Shows a web page named by the "url" intent extra as a splash screen. A loading overlay covers it
 * until the page finishes, and each page title is copied into the title bar. Leaving, through the
 * title bar's left button or the back key, always runs exitApp. That method picks the cashier
 * login or the account login from the in-memory login account and finishes this activity. onCreate
 * binds the views first because the settings and both clients rely on the bound fields.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;

import com.tracker.analytics.PageTracker;
import com.tencent.bugly.crashreport.CrashReport;

public class SplashWebActivity extends BaseActivity {
    @Bind(R.id.webview)
    WebView webview;
    @Bind(R.id.pb_main)
    ProgressBar pbMain;
    @Bind(R.id.Rl_loading)
    RelativeLayout RlLoading;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    private WebSettings webSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_web);
        // Must precede webview.getSettings(), since webview is null until bound.
        ButterKnife.bind(this);
        String url = getIntent().getStringExtra("url");
        webSettings = webview.getSettings();
        //自适应屏幕
        webSettings.setSupportZoom(true);
        // Wide viewport together with overview mode scales the page's layout width to fit the
        // screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        //兼容http与https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load some http subresources, which the platform blocks by default
            // from Lollipop on for apps targeting it.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info("url..." + url);
                // Returning super's result, false, lets the WebView load the link itself, so this
                // override only logs.
                return super.shouldOverrideUrlLoading(view, url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the overlay once the first page finishes, and it stays hidden for later
                // navigations.
                RlLoading.setVisibility(View.GONE);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }


        });
    }

    @Override
    public void onTitleLeftClick(View v) {
        exitApp();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back never steps through the web history; it always leaves through exitApp. Other keys
        // keep their default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    // Leaves the splash page for the cashier login if a valid user is present, else for the account login
    private void exitApp() {
        // The cashier login path needs a present account that passes isCorrect(). Otherwise,
        // including when the account is null, the account login opens.
        if ((RamStatic.loginAccount != null) && (RamStatic.loginAccount.isCorrect())) {
            // Tags crash reports and page tracking with the account name before the cashier login
            // opens.
            CrashReport.setUserId(RamStatic.loginAccount.getAccount());
            PageTracker.setAccount(RamStatic.loginAccount.getAccount());
            ActivityLauncher.openCashierLogin(SplashWebActivity.this);
        } else {
            ActivityLauncher.openAccountLogin(SplashWebActivity.this);
        }
        // Runs in both branches so the splash page does not stay on the back stack.
        finish();
    }
}
