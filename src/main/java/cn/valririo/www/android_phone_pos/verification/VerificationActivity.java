/*
 * Runs a code-verification screen that takes a code from the camera barcode scanner or from an
 * on-screen keyboard, then launches a different screen through ActivityLauncher depending on which
 * item is selected in a row of tabs. onCreate binds views, attaches the keyboard fragment, builds
 * the tab row through VerificationAdapter and, only when a camera exists, starts continuous
 * decoding and defers camera setup to a posted task. The scan callback and the keyboard action
 * both feed verifyCode, whose verifying flag blocks a second launch until onActivityResult clears
 * it. Click handlers swap the scan panel and the hand-input panel, pausing or resuming the preview
 * to match.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.List;

/**
 * Implements TorchListener only to register with barcodeView; the torch state shown on lightTv is
 * tracked by the torchOn field inside the click handler.
 */
public class VerificationActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.barcodeView)
    CompoundBarcodeView barcodeView;
    @Bind(R.id.change_camera_ll)
    LinearLayout changeCameraLl;
    @Bind(R.id.light_tv)
    TextView lightTv;
    @Bind(R.id.no_camera_tv)
    TextView noCameraTv;
    @Bind(R.id.hand_input)
    TextView handInput;
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.scan_ll)
    LinearLayout scanLl;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.hand_input_ll)
    LinearLayout handInputLl;
    @Bind(R.id.help_tv)
    TextView helpTv;

    /**
     * Keyboard typing into keywordEt; it is attached into keyboard_fl in onCreate and stays hidden
     * until hand input is chosen.
     */
    private NumberKeyboardFragment keyboardFragment;
    private boolean torchOn = false;
    VerificationAdapter adapter;
    /**
     * Titles from the verification_item array; their order defines the adapter positions, and
     * verifyCode finds the selected tab by comparing its title to string resources.
     */
    private String[] verificationItems;

    private BeepManager beepManager;
    private CaptureManager captureManager;
    /**
     * Number of cameras read once in onCreate: with more than one, the switch-camera control is
     * shown; with none, no scanner or CaptureManager is set up.
     */
    private int cameraCount = 0;
    /**
     * Set while a launched verification screen is pending, so scans or key presses in that time
     * are ignored.
     */
    private boolean verifying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports a restored state, onCreate returns before any view binding,
        // so the view fields, keyboard and scanner stay unset.
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_verification);
        ButterKnife.bind(this);
        registerBus();

        titleBar.setBackgroundColor(ViewHelper.getColor(R.color.web_order_search));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ViewHelper.getColor(R.color.web_order_search));
            getWindow().setNavigationBarColor(ViewHelper.getColor(R.color.web_order_search));
        }
        //实例化软键盘
        keyboardFragment = new NumberKeyboardFragment();
        // The keyboard is given a text input type, so codes are not limited to digits.
        keyboardFragment.setInputType(InputType.TYPE_CLASS_TEXT);
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setInputView(keywordEt);
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String result) {
                // The typed text is normalised first; an empty result shows a prompt and does not
                // call verifyCode.
                String keyword = StringUtils.normalizeKeyword(keywordEt.getText().toString());
                if (!TextUtils.isEmpty(keyword)) {
                    verifyCode(keyword);
                } else {
                    sendMessage(getString(R.string.pls_input_code));
                }
            }
        });
        keyboardFl.setVisibility(View.GONE);

        verificationItems = ViewHelper.getStringArray(R.array.verification_item);
        setupRecyclerView();

        beepManager = new BeepManager(this);
        beepManager.setVibrateEnabled(true);
        // The torch button appears only if the device reports a flash, and it is hidden again
        // below when there is no camera.
        if (KeyboardUtil.hasFlashLight()) {
            lightTv.setVisibility(View.VISIBLE);
        } else {
            lightTv.setVisibility(View.GONE);
        }
        cameraCount = KeyboardUtil.getCameraCount();
        Logger.info("xyz---->"+cameraCount);
        if (cameraCount > 1) {
            changeCameraLl.setVisibility(View.VISIBLE);
        } else {
            changeCameraLl.setVisibility(View.GONE);
        }
        // Decoding, the torch listener and CaptureManager are set up only when a camera exists;
        // later code guards on captureManager being non-null for this reason.
        if (cameraCount > 0) {
            noCameraTv.setVisibility(View.GONE);
            barcodeView.setTorchListener(this);
            barcodeView.decodeContinuous(scanCallback);
            captureManager = new CaptureManager(this, barcodeView);
            // Posting makes setupCamera run on the main thread after onCreate has returned, not
            // during view creation.
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    setupCamera();
                }
            });
        } else {
            lightTv.setVisibility(View.GONE);
            noCameraTv.setVisibility(View.VISIBLE);
        }
        barcodeView.setStatusText("");
    }

    private void setupRecyclerView() {
        // The span count equals the number of items, so every tab fits in one row; the array must
        // not be empty, since a grid needs at least one span.
        GridLayoutManager manager = new GridLayoutManager(this, verificationItems.length);
        recyclerView.setLayoutManager(manager);
        // Selecting a tab only retitles the screen, except the scan-buy tab, which pauses the
        // preview and opens its own screen at once instead of waiting for a code.
        adapter = new VerificationAdapter(this, verificationItems, new VerificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String item = verificationItems[position];
                titleTv.setText(item);
                if (item.equals(getString(R.string.verification_scan_buy))) {
                    barcodeView.pause();
                    ActivityLauncher.openScanBuyType(VerificationActivity.this);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Toggles the requested camera between ids 0 and 1; any id other than 0 becomes 0. The preview
     * is paused before the settings change and resumed afterwards so the new camera id takes
     * effect.
     */
    private void switchCamera() {
        CameraSettings settings = barcodeView.getBarcodeView().getCameraSettings();
        if (barcodeView.getBarcodeView().isPreviewActive()) {
            barcodeView.pause();
        }
        Logger.info("switchCamera settings.getRequestedCameraId() = " + settings.getRequestedCameraId());
        if (settings.getRequestedCameraId() == 0) {
            settings.setRequestedCameraId(1);
        } else {
            settings.setRequestedCameraId(0);
        }
        barcodeView.getBarcodeView().setCameraSettings(settings);
        barcodeView.resume();
    }

    /**
     * With several cameras, forces camera 0 before the first resume; with exactly one, it just
     * resumes the preview with the default settings.
     */
    private void setupCamera() {
        int cameraNum = KeyboardUtil.getCameraCount();
        if (cameraNum > 1) {
            CameraSettings settings = barcodeView.getBarcodeView().getCameraSettings();
            int cameraId = settings.getRequestedCameraId();
            if (cameraId != 0) {
                settings.setRequestedCameraId(0);
            }
            if (barcodeView.getBarcodeView().isPreviewActive()) {
                barcodeView.pause();
            }
            barcodeView.getBarcodeView().setCameraSettings(settings);
        }
        barcodeView.resume();
    }

    /**
     * Any returning screen clears verifying and restarts the preview if the scan panel is showing,
     * so scanning can go on after a verification.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (scanLl.getVisibility() == View.VISIBLE) {
            barcodeView.resume();
        }
        verifying = false;
        // Request code 175 resets the selection to position 0. setSelectedPosition also calls the
        // click listener, so the title changes back, and notifyDataSetChanged redraws the tab row.
        if (requestCode == 175) {
            adapter.setSelectedPosition(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignores the call while a previous launch is pending. Otherwise it clears the input box and
     * marks verifying before picking a launcher by the title of the selected tab.
     */
    private void verifyCode(String result) {
        if (verifying) {
            return;
        }
        clearInput();
        verifying = true;
        String item = verificationItems[adapter.getSelectedPosition()];
        if (item.equals(getString(R.string.verification_web_order))) {
            ActivityLauncher.openWebOrderVerification(this, result);
        } else if (item.equals(getString(R.string.verification_tuangou))) {
            ActivityLauncher.openTuanGouVerification(this, result);
        } else if (item.equals(getString(R.string.verification_coupon))) {
            ActivityLauncher.openCouponVerification(this, result);
        } else {
            verifying = false;
            if (scanLl.getVisibility() == View.VISIBLE) {
                barcodeView.resume();
            }
        }
    }

    /**
     * CaptureManager exists only when a camera was found, so these lifecycle calls are skipped on
     * devices without one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (captureManager != null) {
            captureManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (captureManager != null) {
            captureManager.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (captureManager != null) {
            captureManager.onDestroy();
        }
    }

    @OnClick({R.id.left_iv, R.id.light_tv, R.id.change_camera_ll, R.id.hand_input, R.id.clear_iv, R.id.back_tv, R.id.help_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_iv:
                finish();
                break;
            case R.id.light_tv:
                // Turns the torch on or off and swaps the button label, so the label always names
                // the next action.
                if (torchOn) {
                    barcodeView.setTorchOff();
                    torchOn = false;
                    lightTv.setSelected(false);
                    lightTv.setText(getString(R.string.torch_on));
                } else {
                    barcodeView.setTorchOn();
                    torchOn = true;
                    lightTv.setSelected(true);
                    lightTv.setText(getString(R.string.torch_off));
                }
                break;
            case R.id.change_camera_ll:
                switchCamera();
                break;
            // Switching to hand input pauses the camera so it stops decoding while the keyboard is
            // in use, and starts with an empty field.
            case R.id.hand_input:
                scanLl.setVisibility(View.GONE);
                handInputLl.setVisibility(View.VISIBLE);
                keyboardFl.setVisibility(View.VISIBLE);
                barcodeView.pause();
                clearInput();
                break;
            case R.id.clear_iv:
                clearInput();
                break;
            // Going back to scanning hides the keyboard and resumes the preview, the reverse of
            // the hand-input case.
            case R.id.back_tv:
                scanLl.setVisibility(View.VISIBLE);
                handInputLl.setVisibility(View.GONE);
                keyboardFl.setVisibility(View.GONE);
                barcodeView.resume();
                break;
            case R.id.help_tv:
                // KeyboardUtil.isFastClick guards against opening the settings screen twice from a
                // quick double tap.
                if (KeyboardUtil.isFastClick()) {
                    return;
                }
                ActivityLauncher.openVerificationSetting(this);
                break;
            default:
                break;
        }
    }

    /**
     * Empties the field, gives it focus and attaches it to the keyboard fragment again, then
     * resets the keyboard's own state so old input does not carry over.
     */
    private void clearInput() {
        keywordEt.setText("");
        keywordEt.requestFocus();
        keyboardFragment.setInputView(keywordEt);
        keyboardFragment.clear();
    }

    /**
     * Results closer together than one second are dropped. Example: with lastScanTime 5000 ms, a
     * result at 5900 ms gives 900, which is not more than 1000, so it is ignored; one at 6001 ms
     * gives 1001 and passes. Because lastScanTime starts at 0, the first result always passes.
     */
    private BarcodeCallback scanCallback = new BarcodeCallback() {
        private long lastScanTime;

        @Override
        public void barcodeResult(BarcodeResult result) {
            long nowLong = System.currentTimeMillis();
            if (nowLong - lastScanTime > 1 * 1000) {
                lastScanTime = nowLong;
                beepManager.playBeepSoundAndVibrate();
                // The preview is paused before verifying so the same code is not decoded again
                // while the next screen opens.
                if (barcodeView.getBarcodeView().isPreviewActive()) {
                    barcodeView.pause();
                }
                String keyword = result.getText();
                Logger.info("BarcodeCallback keyword = " + keyword);
                if (!TextUtils.isEmpty(keyword)) {
                    verifyCode(keyword);
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Left empty because the torch state is handled in onViewClicked.
     */
    @Override
    public void onTorchOn() {
    }

    @Override
    public void onTorchOff() {
    }
}
