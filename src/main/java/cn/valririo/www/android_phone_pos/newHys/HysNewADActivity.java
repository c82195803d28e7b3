/*
 * Builds its view in code: one full-screen, centre-cropped ImageView on black. onCreate collects
 * the local files of the matching ads into imagePaths and shows the first one. onResume starts a
 * handler loop that moves to the next image every five seconds and wraps around, and onPause
 * cancels it, so the loop runs only while the screen is in front. Touch handling finishes the
 * screen before any child view sees the press.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.config.PathConfig;
import cn.valririo.www.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Idle screen of the kiosk and of the kiosk main screen. It shows the image ads that
 * HysMainActivity downloaded (enabled, range type 1, ad type 0, found under AD_IMAGE_DIR), one after
 * another, and closes on the first touch.
 */
public class HysNewADActivity extends BaseActivity {

    private static final long SLIDE_INTERVAL_MS = 5000;

    private ImageView adIv;
    private final List<String> imagePaths = new ArrayList<>();
    private int current = 0;
    private final Handler slideHandler = new Handler();

    private final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first image after the last: with three images the index runs 0, 1, 2,
            // 0. The runnable is posted only when there are at least two images, so the modulo
            // never divides by zero.
            current = (current + 1) % imagePaths.size();
            showImage(imagePaths.get(current));
            // Reposts itself, so one post from onResume keeps the slideshow going until onPause
            // removes it.
            slideHandler.postDelayed(this, SLIDE_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored is set, nothing is built or collected. onResume then finds imagePaths
        // empty and posts nothing.
        if (restored) {
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        adIv = new ImageView(this);
        adIv.setId(R.id.iv_ad_bg);
        adIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(adIv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        for (SyncSecondScreenAD ad : RamStatic.secondScreenAds) {
            if (ad.getEnabled() == 1 && ad.getRangeType() == 1 && ad.getAdType() == 0) {
                // The file name is taken from the ad's URL and looked up in the ad directory. Ads
                // whose file is not there are skipped rather than shown blank.
                String path = PathConfig.AD_IMAGE_DIR + StringUtils.getFileName(ad.getFileUrl());
                if (new File(path).isFile()) {
                    imagePaths.add(path);
                }
            }
        }
        // With no images the screen stays black until it is touched.
        if (!imagePaths.isEmpty()) {
            showImage(imagePaths.get(0));
        }
    }

    private void showImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A file that fails to decode leaves the previous image on screen.
        if (bitmap != null) {
            adIv.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
        if (imagePaths.size() > 1) {
            // Each post here is matched by removeCallbacks in onPause, so repeated pause and
            // resume cycles never stack up loops.
            slideHandler.postDelayed(slideRunnable, SLIDE_INTERVAL_MS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        slideHandler.removeCallbacks(slideRunnable);
    }

    /**
     * Any touch ends the idle screen and goes back to the screen that opened it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press is consumed. Later events of the same gesture still go to super, on an
        // activity that is already finishing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
