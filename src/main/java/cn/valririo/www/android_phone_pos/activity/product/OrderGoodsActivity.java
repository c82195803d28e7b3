/*
 * Shows the order-goods web page for the logged-in account in a WebView and hides the loading
 * overlay once a page finishes. The screen can also be closed by dragging it to the right.
 * dispatchTouchEvent records where a touch went down, moves the whole decor view sideways while
 * the drag is mostly rightward, and on release either slides it off screen and finishes or slides
 * it back. The touch fields carry state from ACTION_DOWN to the later move and up events. The back
 * key first walks the web history.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.http.HttpConfig;

public class OrderGoodsActivity extends cn.valririo.www.android_phone_pos.base.BaseActivity {


    @Bind(R.id.order_goods_webview)
    WebView orderGoodsWebview;
    @Bind(R.id.Rl_loading)
    RelativeLayout RlLoading;

    /**
     * The window's root view; moving its X shifts the whole screen during a drag.
     */
    View decorView;
    float downX;
    float downY;
    float currentX;
    float currentY;
    float deltaX;
    float deltaY;
    /**
     * Width in pixels; a third of it is the release threshold, and the full width is where the
     * exit animation ends.
     */
    int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置内容布局
        setContentView(R.layout.activity_order_goods);
        ButterKnife.bind(this);

        registerBus();

        //右滑关闭页面
        decorView = getWindow().getDecorView();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        WebSettings webSettings = orderGoodsWebview.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        orderGoodsWebview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("url..." + url);
                // The default implementation returns false, so the WebView loads the URL itself;
                // the override only logs it.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs on every finished page, including later navigations, but only the
                // first call changes anything visible.
                RlLoading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a page with a certificate error is not loaded, and the overlay
                // stays up if no page ever finishes.
                handler.cancel();
            }
        });
        if (Build.VERSION.SDK_INT >= 21) {
            // MIXED_CONTENT_NEVER_ALLOW blocks plain HTTP resources inside HTTPS pages; it exists
            // only from API 21, so older versions keep their default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The page path ends with the account from RamStatic.loginAccount.
        orderGoodsWebview.loadUrl(HttpConfig.buildUrl(HttpConfig.orderGoodsHost, "app/buyer/" + RamStatic.loginAccount.getAccount()));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through web history only while the WebView is visible and has somewhere to go
        // back to; otherwise the activity handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && orderGoodsWebview != null && orderGoodsWebview.canGoBack()&&orderGoodsWebview.getVisibility()==View.VISIBLE) {
            orderGoodsWebview.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = ev.getX();
                currentY = ev.getY();
                deltaX = currentX - downX;
                // The vertical offset is made absolute, so a drag counts as rightward only when it
                // moves farther right than up or down. For example, from x=100 to x=250 with a 40
                // px vertical change, the screen shifts 150 px.
                deltaY = Math.abs(currentY - downY);
                if (currentX - downX > 0 && deltaY < deltaX) {
                    decorView.setX(deltaX);
                }
                break;
            case MotionEvent.ACTION_UP:
                currentX = ev.getX();
                deltaX = currentX - downX;
                currentY = ev.getY();
                deltaY = Math.abs(currentY - downY);
                // screenWidth / 3 uses integer division, so 1080 gives 360. A release at deltaX
                // 400 slides out and finishes, 200 slides back, and a leftward or mostly vertical
                // drag snaps to 0.
                if (currentX - downX > 0 && deltaY < deltaX && deltaX > screenWidth / 3) {
                    animateOutAndFinish(deltaX);
                } else if (currentX - downX > 0 && deltaY < deltaX) {
                    animateBackToStart(deltaX);
                } else {
                    decorView.setX(0);
                }
                break;
            default:
                break;
        }
        // The event always goes on to the views, so the WebView still scrolls and taps during a
        // swipe.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Animates the "X" property from the release point back to 0 over 300 ms, so the screen
     * settles where it started.
     */
    private void animateBackToStart(float startX) {
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(decorView, "X", startX, 0)
                .setDuration(300);
        animator.start();
    }

    /**
     * Moves X from the release point to the screen width over 300 ms, then finishes the activity
     * once the view is off screen.
     */
    private void animateOutAndFinish(float startX) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, screenWidth);
        valueAnimator.setDuration(300);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                decorView.setX((float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
