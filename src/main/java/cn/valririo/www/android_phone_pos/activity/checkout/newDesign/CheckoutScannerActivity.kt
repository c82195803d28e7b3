/*
 * Checkout screen that waits for InputEvent posts on the Otto bus instead of using a camera. The
 * first type-0 event closes it with RESULT_OK and puts the event's data in the "data" extra of the
 * launching intent. The pay method, amount and canChange flag come from intent extras. Pay method
 * codes 11 and 13 each hide the hint row and one of two labels. Results from request 222 (typed
 * code) and request 217 (edited amount) are handled as in the camera scanner, and the bus is
 * registered at the end of onCreate.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.CurrencyConfig
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import com.squareup.otto.Subscribe
import java.math.BigDecimal
import me.grantland.widget.AutofitTextView

class CheckoutScannerActivity : BaseActivity(), View.OnClickListener {

    /**
     * Controls whether the modify link is visible and whether tapping it opens the amount editor.
     */
    private var canChange = false
    private lateinit var payMethod: SdkCustomerPayMethod
    private lateinit var suggestAmount: BigDecimal

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ViewHelper.getColor(R.color.checkoutScannerPrimary)
            window.navigationBarColor = ViewHelper.getColor(R.color.checkoutScannerPrimary)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_scanner)

        // Required extras: the casts throw if either one is missing.
        payMethod = intent.getSerializableExtra("payMethod") as SdkCustomerPayMethod
        suggestAmount = intent.getSerializableExtra("amount") as BigDecimal
        canChange = intent.getBooleanExtra("canChange", false)

        findViewById<LinearLayout>(R.id.title_ll).findViewById<AutofitTextView>(R.id.title_tv)
                .setText(R.string.infrared_scanner)

        findViewById<TextView>(R.id.manual_input_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityLauncher.openCheckoutCodeInput(this@CheckoutScannerActivity)
            }
        })

        findViewById<TextView>(R.id.currency_tv).text = CurrencyConfig.currencySymbol
        findViewById<TextView>(R.id.amount_tv).text = NumberUtils.formatDefault(suggestAmount)

        findViewById<TextView>(R.id.mdf_tv).visibility = if (canChange) View.VISIBLE else View.INVISIBLE

        findViewById<TextView>(R.id.mdf_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.manual_input_tv).setOnClickListener(this)

        // Code 11 hides the wx label and code 13 hides the alipay label; each also removes the
        // spacer and makes the hint row invisible, and other codes keep all of them.
        when (payMethod.code) {
            11 -> {
                findViewById<LinearLayout>(R.id.hint_ll).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.wx_tv).visibility = View.GONE
                findViewById<View>(R.id.space_v).visibility = View.GONE
            }
            13 -> {
                findViewById<LinearLayout>(R.id.hint_ll).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.alipay_tv).visibility = View.GONE
                findViewById<View>(R.id.space_v).visibility = View.GONE
            }
            else -> {
            }
        }

        // Registration comes last, so InputEvent posts can reach this screen only after its views
        // and fields are set up.
        registerBus()
        keyFocusEnabled = true
    }

    /**
     * Restores the bar colours that onCreate replaced.
     */
    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ViewHelper.getColor(R.color.colorPrimaryDark)
            window.navigationBarColor = ViewHelper.getColor(R.color.colorPrimaryDark)
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            217 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    // An edited amount is returned with result code 1 only when it is strictly
                    // below CheckoutState.getDiscountAmount(); for example, 20.00 against 25.00
                    // closes the screen and 25.00 does not.
                    if (amount?.let { it < CheckoutState.getDiscountAmount() } == true) {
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
                    // Returns typed text under the same "data" key as a scanned code; if the extra
                    // is missing, null is stored.
                    intent.putExtra("data", data?.getStringExtra("data"))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /*扫码回调*/
    @Subscribe
    fun onKeyboardEvent(event: InputEvent) {
        // Events are ignored once the screen is finishing, so a second read cannot replace a
        // result that is already set.
        if (isFinishing) {
            return
        }

        // Only type 0 events close the screen; this handler ignores every other type.
        if (event.type == 0) {
            intent.putExtra("data", event.data)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mdf_tv -> {
                // The amount editor opens only when canChange is true.
                if (canChange) {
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
