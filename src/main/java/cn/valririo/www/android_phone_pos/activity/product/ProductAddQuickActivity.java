/*
 * Shows a camera barcode scanner for quickly adding a product. onCreate binds the views, sets the
 * title, and shows a flashlight icon only if the device has a flashlight. It then registers the
 * activity as torch listener and starts continuous decoding into barcodeCallback. The preview is
 * resumed and paused with the activity lifecycle. Each accepted scan beeps, vibrates and logs the
 * decoded text, and scans within one second of the last accepted one are dropped. The right title
 * icon toggles the torch, with the state kept in flashOn. shouldInit forces camera 0 on devices
 * with several cameras before the base check runs.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.KeyboardUtil;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProductAddQuickActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener  {
    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.info_ll)
    LinearLayout infoLl;
    @Bind(R.id.ntf_msg_tv)
    AutofitTextView infoTv;
    @Bind(R.id.scan_info_tv)
    TextView scanInfoTv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    private CaptureManager captureManager;
    private BeepManager beepManager;
    /**
     * Torch state as last requested from the title button; it starts off and flips on every click.
     */
    private boolean flashOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_add_quick);
        ButterKnife.bind(this);

        titleTv.setText(R.string.title_quick_add_product);
        rightIv.setImageResource(R.drawable.flash_light_bg);
        // Without a flashlight the icon is cleared with resource 0, leaving the right title slot
        // empty.
        if (KeyboardUtil.hasFlashLight()) {
            rightIv.setImageResource(R.drawable.flash_light_bg);
        } else {
            rightIv.setImageResource(0);
        }

        barcodeV.setTorchListener(this);
        // Continuous decoding keeps delivering results while the preview runs, which is why
        // barcodeCallback throttles them itself.
        barcodeV.decodeContinuous(barcodeCallback);

        beepManager = new BeepManager(this);
        captureManager = new CaptureManager(this, barcodeV);
    }

    @OnClick(R.id.ok_btn)
    public void onClick() {

    }

    @Override
    public void onResume() {
        // The camera starts before the base onResume and stops before the base onPause, so the
        // preview runs only while the activity is in the foreground.
        barcodeV.resume();
        super.onResume();
    }


    @Override
    public void onPause() {
        barcodeV.pause();
        super.onPause();
    }

    /**
     * A field initializer, so the callback already exists when onCreate hands it to
     * decodeContinuous.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        // Time of the last accepted scan in milliseconds; the starting 0 lets the first scan
        // through.
        private long lastScanTime = 0;

        @Override
        public void barcodeResult(BarcodeResult result) {
            long now = System.currentTimeMillis();
            // With lastScanTime 5000, a result at 5800 is dropped (800 ms apart), a result at 6001
            // is accepted and becomes the new reference, and a result at exactly 6000 is also
            // dropped.
            if ((now - lastScanTime) > (long) 1000) {
                lastScanTime = now;
                beepManager.playBeepSoundAndVibrate();
                Logger.debug("BarcodeCallback keyword = " + result.getText());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    @Override
    protected boolean shouldInit() {
        // Camera settings are reset before the base decision, whatever that decision returns.
        resetCameraSettings();

        return super.shouldInit();
    }

    private void resetCameraSettings() {
        // With more than one camera, always request camera 0
        if (KeyboardUtil.getCameraCount() > 1) {
            // The view's current settings object is changed and written back below. An active
            // preview is paused first so that the following resume reopens the camera with the new
            // id.
            CameraSettings cameraSettings = barcodeV.getBarcodeView().getCameraSettings();
            if (cameraSettings.getRequestedCameraId() != 0) {
                cameraSettings.setRequestedCameraId(0);
            }
            if (barcodeV.getBarcodeView().isPreviewActive()) {
                barcodeV.pause();
            }

            barcodeV.setStatusText("");
            barcodeV.getBarcodeView().setCameraSettings(cameraSettings);
            barcodeV.resume();
        }
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);

        // The toggle is driven by flashOn, not by onTorchOn or onTorchOff, so the flag tracks
        // button presses rather than torch callbacks.
        if (flashOn) {
            barcodeV.setTorchOff();
            flashOn = false;
        } else {
            barcodeV.setTorchOn();
            flashOn = true;
        }
    }
}
