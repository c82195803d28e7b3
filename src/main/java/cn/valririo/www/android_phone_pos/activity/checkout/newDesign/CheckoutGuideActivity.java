/*
 * Shows a swipeable checkout guide in a ScrollControlViewPager with a dots indicator, and plays a
 * video only while the fourth page is showing. onCreate sets up the adapter, the indicator and a
 * page listener. The listener calls playVideo when page 3 is selected and stopVideo for any other
 * page, and onResume starts the video again if the activity comes back on that page. Both video
 * methods find the VideoView inside the pager by the tag "fsv". Every view lookup goes through
 * findCachedView, which keeps results in viewCache.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.view.ScrollControlViewPager;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.HashMap;

public final class CheckoutGuideActivity extends BaseActivity {
    public static final CheckoutGuideActivity.Companion companion = new CheckoutGuideActivity.Companion();
    private HashMap viewCache;

    /**
     * Static bridge that lets the anonymous page listener below reach the private playVideo;
     * stopVideoFrom does the same for stopVideo.
     */
    public static final void playVideoFrom(CheckoutGuideActivity activity) {
        activity.playVideo();
    }

    public static final void stopVideoFrom(CheckoutGuideActivity activity) {
        activity.stopVideo();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_checkout_guide);
        // Later lookups of R.id.svp return this same pager from viewCache.
        ScrollControlViewPager pager = (ScrollControlViewPager)this.findCachedView(R.id.svp);
        pager.setAdapter((PagerAdapter)(new CheckoutGuideAdapter((Context)this)));
        ((DotsIndicator)this.findCachedView(R.id.dots_indicator)).setViewPager((ScrollControlViewPager)this.findCachedView(R.id.svp));
        ((ScrollControlViewPager)this.findCachedView(R.id.svp)).addOnPageChangeListener((ViewPager.OnPageChangeListener)(new ViewPager.OnPageChangeListener() {
            private int currentPage = -1;

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                this.currentPage = position;
                // the fourth page holds the guide video
                if(position == 3) {
                    CheckoutGuideActivity.playVideoFrom(CheckoutGuideActivity.this);
                } else {
                    CheckoutGuideActivity.stopVideoFrom(CheckoutGuideActivity.this);
                }

            }

            public void onPageScrollStateChanged(int state) {
            }
        }));
    }

    private final void stopVideo() {
        // The VideoView is looked up by tag on every call, so it is null when the video page's
        // view is not in the pager at that moment, and then nothing is stopped.
        VideoView videoView = (VideoView)((ScrollControlViewPager)this.findCachedView(R.id.svp)).findViewWithTag("fsv");
        if(videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }

    }

    private final void playVideo() {
        VideoView videoView = (VideoView)((ScrollControlViewPager)this.findCachedView(R.id.svp)).findViewWithTag("fsv");
        if(videoView != null) {
            // The path is set again on each call, so the video is reloaded on every visit to the
            // page. The URI uses the android.resource scheme with this app's package name.
            videoView.setVideoPath("android.resource://" + this.getPackageName() + "/2131623940");
            videoView.start();
        }

    }

    protected void onResume() {
        this.applyImmersiveMode();
        ScrollControlViewPager pager = (ScrollControlViewPager)this.findCachedView(R.id.svp);
        // Page selection only fires on a page change, so resuming while already on page 3 has to
        // start the video here.
        if(pager.getCurrentItem() == 3) {
            this.playVideo();
        }

        super.onResume();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK, so back closes the guide and the event is consumed; every
        // other key goes to the base class.
        if(keyCode == 4) {
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // looks up views by id once and caches them
    public View findCachedView(int id) {
        // The map is created on first use, so viewCache stays null until the first lookup.
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(Integer.valueOf(id));
        View view = cached;
        // A null from findViewById is stored but reads back as a miss, so an id with no view is
        // searched again on each call.
        if(cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
