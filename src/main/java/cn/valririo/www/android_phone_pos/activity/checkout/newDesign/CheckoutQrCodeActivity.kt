/*
 * Camera checkout scanner. It shows the amount due and uses the ZXing-based CompoundBarcodeView to
 * decode codes continuously until one is read. It then finishes with RESULT_OK and puts the
 * decoded text in the "data" extra of its own launching intent. onCreate reads the pay method,
 * suggested amount and canChange flag from intent extras, and the click and result handlers read
 * them again. onActivityResult gives two more exits: request 222 returns text typed on the
 * code-input screen the same way a scan does, and request 217 returns result code 1 with the pay
 * method and an edited amount. onResume and onPause resume and pause the camera preview together
 * with the activity.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.CurrencyConfig
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CompoundBarcodeView
import com.journeyapps.barcodescanner.Size
import java.math.BigDecimal
import me.grantland.widget.AutofitTextView

class CheckoutQrCodeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Copied from the "canChange" extra, it controls both whether the modify link is visible and
     * whether tapping it opens the amount editor.
     */
    private var canChange = false
    /**
     * Holds the torch state so the light button can switch between on and off; it starts off.
     */
    private var lightOn = false
    private lateinit var payMethod: SdkCustomerPayMethod
    private lateinit var suggestAmount: BigDecimal
    /**
     * Created in onCreate before continuous decoding starts, so the callback can use it with !!.
     */
    private var beepManager: BeepManager? = null

    private val barcodeCallback = object : BarcodeCallback {
        // Time of the last accepted result, kept across calls; it starts at 0 so the first result
        // always passes the one-second gate.
        private var lastScanTime = 0L

        override fun barcodeResult(barcodeResult: BarcodeResult) {
            // Debounce example: with lastScanTime at 4000, a result at 4800 is dropped because 800
            // is not over 1000, and one at 5001 is accepted.
            val currentTime = System.currentTimeMillis()
            // Ignore results arriving within one second of the previous one
            if (!isFinishing && currentTime - lastScanTime > 1000) {
                lastScanTime = currentTime

                // The preview is paused first so no more decodes arrive while the activity
                // finishes.
                findViewById<CompoundBarcodeView>(R.id.barcode_v).pause()
                beepManager!!.playBeepSoundAndVibrate()
                // The launching intent is reused as the result intent, so the caller gets back its
                // own extras plus "data".
                intent.putExtra("data", barcodeResult.text.toString())
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        // Candidate result points are not used.
        override fun possibleResultPoints(list: List<ResultPoint>) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Recolours the status and navigation bars for the scanner screen; onDestroy sets them
        // back to colorPrimaryDark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ViewHelper.getColor(R.color.checkoutScannerPrimary)
            window.navigationBarColor = ViewHelper.getColor(R.color.checkoutScannerPrimary)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_qrcode)

        // These casts throw if the caller leaves out "payMethod" or "amount", so both extras are
        // required.
        payMethod = intent.getSerializableExtra("payMethod") as SdkCustomerPayMethod
        suggestAmount = intent.getSerializableExtra("amount") as BigDecimal
        canChange = intent.getBooleanExtra("canChange", false)

        findViewById<TextView>(R.id.mdf_tv).visibility = if (canChange) View.VISIBLE else View.INVISIBLE

        // Only this pay method code shows the two extra hint rows; any other code keeps the
        // layout's default visibility.
        when (payMethod.code) {
            -999999999 -> {
                findViewById<LinearLayout>(R.id.hint_ll).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.hint_2_ll).visibility = View.VISIBLE
            }
            else -> {
            }
        }

        findViewById<LinearLayout>(R.id.title_ll).findViewById<AutofitTextView>(R.id.title_tv)
                .setText(R.string.camera_scanner)

        findViewById<ImageView>(R.id.light_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The value of the branch becomes the new lightOn, so each tap flips the torch and
                // the button's activated state together.
                lightOn = if (lightOn) {
                    findViewById<CompoundBarcodeView>(R.id.barcode_v).setTorchOff()
                    findViewById<ImageView>(R.id.light_iv).isActivated = false

                    false
                } else {
                    findViewById<CompoundBarcodeView>(R.id.barcode_v).setTorchOn()
                    findViewById<ImageView>(R.id.light_iv).isActivated = true

                    true
                }
            }
        })

        findViewById<TextView>(R.id.manual_input_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityLauncher.openCheckoutCodeInput(this@CheckoutQrCodeActivity)
            }
        })

        beepManager = BeepManager(this)
        // Decoding continues until the callback pauses the view, and the one-second gate drops
        // repeated reads before that.
        findViewById<CompoundBarcodeView>(R.id.barcode_v).decodeContinuous(barcodeCallback)
        findViewById<CompoundBarcodeView>(R.id.barcode_v).setStatusText("")

        findViewById<TextView>(R.id.currency_tv).text = CurrencyConfig.currencySymbol
        findViewById<TextView>(R.id.amount_tv).text = NumberUtils.formatDefault(suggestAmount)

        findViewById<TextView>(R.id.mdf_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.manual_input_tv).setOnClickListener(this)

    }

    override fun onResume() {
        findViewById<CompoundBarcodeView>(R.id.barcode_v).resume()
        super.onResume()
    }

    override fun onPause() {
        findViewById<CompoundBarcodeView>(R.id.barcode_v).pause()
        super.onPause()
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ViewHelper.getColor(R.color.colorPrimaryDark)
            window.navigationBarColor = ViewHelper.getColor(R.color.colorPrimaryDark)
        }
        super.onDestroy()
    }

    /**
     * Handles results from screens launched here; other request codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            217 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    // Only an amount strictly below CheckoutState.getDiscountAmount() closes this
                    // screen; a missing amount, or one equal or larger, leaves the scanner open.
                    // For example, with 50.00 as the limit, 30.00 returns result 1 and 50.00 is
                    // ignored.
                    if (amount?.let { it < CheckoutState.getDiscountAmount() } == true) {
                        // Result code 1 differs from RESULT_OK, so this exit can be told apart
                        // from the scan exits, which carry "data" instead.
                        setResult(1, Intent().apply {
                            putExtra("payMethod", payMethod)
                            putExtra("amount", amount)
                        })
                        finish()
                    }
                }
            }

            222 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Passes the typed code on under the same "data" key that the camera scan
                    // uses; if the extra is missing, null is stored.
                    intent.putExtra("data", data?.getStringExtra("data"))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Sizes the framing rectangle and selects the camera before handing over to the base class,
     * then returns the base class's answer unchanged.
     */
    override fun shouldInit(): Boolean {

        // Framing rect slightly inside the scan rectangle image
        findViewById<CompoundBarcodeView>(R.id.barcode_v).barcodeView.framingRectSize = Size(
                findViewById<ImageView>(R.id.scan_rect_iv).width - 4,
                findViewById<ImageView>(R.id.scan_rect_iv).height - 4
        )

        configureCamera()

        return super.shouldInit()
    }

    /**
     * When more than one camera is reported, this forces camera id 0 and restarts the preview so
     * the setting takes effect; with one camera nothing changes.
     */
    private fun configureCamera() {
        if (KeyboardUtil.getCameraCount() > 1) {
            val settings =
                findViewById<CompoundBarcodeView>(R.id.barcode_v).barcodeView.cameraSettings
            if (settings.getRequestedCameraId() != 0) {
                settings.setRequestedCameraId(0)
            }

            // Pausing before the settings are applied means the resume below reopens the camera
            // with id 0.
            if (findViewById<CompoundBarcodeView>(R.id.barcode_v).barcodeView.isPreviewActive()) {
                findViewById<CompoundBarcodeView>(R.id.barcode_v).pause()
            }

            findViewById<CompoundBarcodeView>(R.id.barcode_v).barcodeView.cameraSettings = settings
            findViewById<CompoundBarcodeView>(R.id.barcode_v).resume()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mdf_tv -> {
                if (canChange) {
                    // Opens the amount editor with the suggested amount in both amount arguments;
                    // nothing happens when canChange is false.
                    ActivityLauncher.openPayInput(this, payMethod, suggestAmount, suggestAmount)
                }
            }
            R.id.manual_input_tv -> {
                ActivityLauncher.openCheckoutCodeInput(this)
            }
        }
    }

    companion object
}
