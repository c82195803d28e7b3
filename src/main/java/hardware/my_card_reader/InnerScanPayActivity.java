/*
 * Returns a scanned code to the caller in the "qrCode" extra with RESULT_OK. The code can come
 * from the camera preview, which decodes a single barcode, or from an InputEvent of type 0 on the
 * bus, which NewlandScanner posts for hardware scans. Two modes share the screen: inner-scan mode
 * hides the camera and shows the hint panel, and QR mode shows and resumes the camera along with
 * the torch and switch buttons. shouldInit resets the camera to id 0 and clicks the inner-scan
 * tab, so the screen opens in inner-scan mode.
 */
package hardware.my_card_reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

import com.squareup.otto.Subscribe;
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

public class InnerScanPayActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.light_iv)
    ImageView lightIv;
    @Bind(R.id.switch_iv)
    ImageView switchIv;
    @Bind(R.id.title_bar_rl)
    RelativeLayout titleBarRl;
    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.inner_scan_ll)
    LinearLayout innerScanLl;
    @Bind(R.id.qr_scan_ll)
    LinearLayout qrScanLl;
    @Bind(R.id.bottom_ll)
    LinearLayout bottomLl;
    @Bind(R.id.hint_rl)
    RelativeLayout hintRl;

    /**
     * Torch state is kept locally; the torch listener callbacks below are empty, so only the light
     * button changes it.
     */
    private boolean torchOn = false;

    private CaptureManager capture;
    private BeepManager beepManager;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_qrcode);
        ButterKnife.bind(this);

        beepManager = new BeepManager(this);
        // Registers for bus events, so onInputEvent receives hardware scans.
        registerBus();

        keyFocusEnabled = true;

        // Only the icon depends on the camera count; the click listener on this view stays in
        // place either way.
        if (KeyboardUtil.getCameraCount() > 1) {
            switchIv.setImageResource(R.drawable.camera_switch);
        } else {
            switchIv.setImageResource(0);
        }

        if (KeyboardUtil.hasFlashLight()) {
            lightIv.setImageResource(R.drawable.camera_light_bg);
        } else {
            lightIv.setImageResource(0);
        }

        barcodeV.setTorchListener(this);
        // decodeSingle delivers one result, and the callback finishes the activity on it.
        barcodeV.decodeSingle(barcodeCallback);
        capture = new CaptureManager(this, barcodeV);

        // The tabs start marked for inner-scan mode, which matches the mode that shouldInit
        // selects.
        qrScanLl.setActivated(false);
        innerScanLl.setActivated(true);

        // Defaults to 0 when the caller passes no "type". A value of 0 shows the scan-code title
        // and any other value shows the scan-to-pay title.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            titleTv.setText(R.string.scan_qr_code);
        } else {
            titleTv.setText(R.string.scan_qr_pay);
        }
    }

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {
            // The beep comes before the null check, so a result with null text still beeps but
            // leaves the screen open.
            beepManager.playBeepSoundAndVibrate();

            String keyword = result.getText();
            Logger.log("BarcodeCallback keyword = " + keyword);
            if (keyword != null) {
                Intent data = new Intent();
                data.putExtra("qrCode", keyword);
                setResult(RESULT_OK, data);
                finish();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @OnClick({R.id.switch_iv, R.id.light_iv, R.id.inner_scan_ll, R.id.qr_scan_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.switch_iv:
                switchCamera();
                break;
            case R.id.light_iv:
                if (torchOn) {
                    barcodeV.setTorchOff();
                    torchOn = false;
                } else {
                    barcodeV.setTorchOn();
                    torchOn = true;
                }
                break;
            case R.id.inner_scan_ll:
                // The mode switch runs only while the hint is hidden, so clicking the already
                // active tab just sets keyFocusEnabled again.
                if (hintRl.getVisibility() == View.GONE) {
                    barcodeV.pause();
                    barcodeV.setVisibility(View.GONE);
                    hintRl.setVisibility(View.VISIBLE);
                    qrScanLl.setActivated(false);
                    innerScanLl.setActivated(true);
                    lightIv.setVisibility(View.GONE);
                    switchIv.setVisibility(View.GONE);
                }

                keyFocusEnabled = true;
                break;
            case R.id.qr_scan_ll:

                // Mirrors the branch above: the camera is resumed and its controls shown only when
                // coming from inner-scan mode.
                if (barcodeV.getVisibility() == View.GONE) {
                    barcodeV.resume();
                    hintRl.setVisibility(View.GONE);
                    barcodeV.setVisibility(View.VISIBLE);
                    innerScanLl.setActivated(false);
                    qrScanLl.setActivated(true);
                    lightIv.setVisibility(View.VISIBLE);
                    switchIv.setVisibility(View.VISIBLE);
                }

                keyFocusEnabled = false;
                break;
        }
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);
    }

    @Override
    public void onResume() {
        // The camera is resumed here, and paused in onPause, only while its view is visible, so
        // lifecycle changes in inner-scan mode leave the camera closed.
        if (barcodeV.getVisibility() == View.VISIBLE) {
            barcodeV.resume();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (barcodeV.getVisibility() == View.VISIBLE) {
            barcodeV.pause();
        }

        super.onPause();
    }

    private void applyCameraSettings() {
        // Forces camera id 0 when more than one camera exists, pausing an active preview before
        // the settings are handed back to the view.
        if (KeyboardUtil.getCameraCount() > 1) {
            CameraSettings settings = barcodeV.getBarcodeView().getCameraSettings();
            if (settings.getRequestedCameraId() != 0) {
                settings.setRequestedCameraId(0);
            }
            if (barcodeV.getBarcodeView().isPreviewActive()) {
                barcodeV.pause();
            }
            barcodeV.getBarcodeView().setCameraSettings(settings);
        }
    }

    private void switchCamera() {
        CameraSettings settings = barcodeV.getBarcodeView().getCameraSettings();
        if (barcodeV.getBarcodeView().isPreviewActive()) {
            barcodeV.pause();
        }
        Logger.log("switchCamera settings.getRequestedCameraId() = " + settings.getRequestedCameraId());
        // Toggles between cameras: 0 becomes 1, and any other id goes back to 0.
        if (settings.getRequestedCameraId() == 0) {
            settings.setRequestedCameraId(1);
        } else {
            settings.setRequestedCameraId(0);
        }
        barcodeV.getBarcodeView().setCameraSettings(settings);
        // The resume is unconditional, so a camera switch also starts the preview.
        barcodeV.resume();
    }

    @Override
    protected boolean shouldInit() {
        applyCameraSettings();

        // performClick runs the bound listener, which means onViewClicked with inner_scan_ll,
        // selecting inner-scan mode before the base class's result is returned.
        innerScanLl.performClick();
        return super.shouldInit();
    }

    @Subscribe
    public void onInputEvent(InputEvent inputEvent) {
        // Only type 0 events are handled, so card reads that CardReaderManager posts as type 1 are
        // ignored. Events are handled only while resumed is true. Empty data is dropped, which
        // covers the empty barcode NewlandScanner can post.
        if (inputEvent.getType() == 0
                && resumed) {
            String keyword = inputEvent.getData();
            if (StringUtils.isNotEmpty(keyword)) {
                Intent data = new Intent();
                data.putExtra("qrCode", keyword);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
