/*
 * Opens a camera preview, decodes one barcode or QR code and returns its trimmed text to the
 * caller as the qrCode extra with RESULT_OK. The type extra only chooses the title text. The
 * preview is resumed and paused along with the activity, and the title-bar right button toggles
 * the torch. shouldInit selects the first camera when the device reports more than one, before the
 * base class initialises.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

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

public class QrCodeActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {
    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;

    private BeepManager beepManager;
    private CaptureManager captureManager;

    /**
     * Read from the type extra. 0, which is also the default, picks the scan title; any other
     * value picks the pay title.
     */
    private int type;
    /**
     * Tracks the torch state here, since the torch listener callbacks are empty.
     */
    private boolean torchOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        ButterKnife.bind(this);
        beepManager = new BeepManager(this);
        registerBus();

        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            titleTv.setText(R.string.scan_qr_code);
        } else {
            titleTv.setText(R.string.scan_qr_pay);
        }

        // Resource id 0 clears the image, so devices without a flash light show no torch button
        // image.
        if (KeyboardUtil.hasFlashLight()) {
            rightIv.setImageResource(R.drawable.flash_light_bg);
        } else {
            rightIv.setImageResource(0);
        }

        barcodeV.setTorchListener(this);
        // decodeSingle delivers only one result to barcodeCallback and then stops decoding.
        barcodeV.decodeSingle(barcodeCallback);
        captureManager = new CaptureManager(this, barcodeV);
    }

    @Override
    public void onResume() {
        barcodeV.resume();

        super.onResume();
    }

    @Override
    public void onPause() {
        barcodeV.pause();
        super.onPause();
    }

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        // Starts at 0, so the first scan always passes the one-second check.
        private long lastScanTime;

        @Override
        public void barcodeResult(BarcodeResult result) {
            long now = System.currentTimeMillis();
            // Ignore results that arrive within a second of the previous one
            if (now - lastScanTime > 1000) {
                lastScanTime = now;
                beepManager.playBeepSoundAndVibrate();

                String keyword = result.getText();
                Logger.debug("BarcodeCallback keyword = " + keyword);
                // Only non-null text ends the scan. It is returned with surrounding whitespace
                // trimmed.
                if (keyword != null) {
                    Intent intent = new Intent();
                    intent.putExtra("qrCode", keyword.trim());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    public void onTitleRightClick(View view) {
        super.onTitleRightClick(view);

        if (torchOn) {
            barcodeV.setTorchOff();
            torchOn = false;
        } else {
            barcodeV.setTorchOn();
            torchOn = true;
        }
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    /**
     * On devices with more than one camera, selects camera id 0. An active preview is paused
     * before setCameraSettings and resumed afterwards, so it restarts with the new settings.
     */
    private void applyCameraSettings() {
        if (KeyboardUtil.getCameraCount() > 1) {
            CameraSettings settings = barcodeV.getBarcodeView().getCameraSettings();
            if (settings.getRequestedCameraId() != 0) {
                settings.setRequestedCameraId(0);
            }

            if (barcodeV.getBarcodeView().isPreviewActive()) {
                barcodeV.pause();
            }
            barcodeV.getBarcodeView().setCameraSettings(settings);

            barcodeV.resume();
        }
    }

    /**
     * The camera is chosen before the base class's init check runs.
     */
    @Override
    protected boolean shouldInit() {
        applyCameraSettings();
        return super.shouldInit();
    }
}
