/*
 * Collects the amount to pay with one pay method during checkout and returns it to the caller.
 * onCreate reads payMethod, amount and restAmount from the intent. For pay method code 1 only, it
 * also fills the suggestion buttons and a live change display. It then connects the number
 * keyboard's action key to validation, whose rules depend on CheckoutState.isQuickPay(). A valid
 * input goes back as the "amount" extra with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.util.SuggestHelper
import cn.valririo.www.vo.SdkCustomerPayMethod
import java.math.BigDecimal

class PopPayInputActivity : BaseSlideActivity() {

    /**
     * Looked up in onCreate from keyboard_f; it writes keystrokes into input_tv and calls the
     * listener set below on its action key.
     */
    lateinit var keyboardFragment: GenNumberKeyboardFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_pay_input)
        // All three extras are cast without null checks, so callers must supply payMethod, amount
        // and restAmount.
        val payMethod = intent.getSerializableExtra("payMethod") as SdkCustomerPayMethod
        val amount = intent.getSerializableExtra("amount") as BigDecimal
        val restAmount = intent.getSerializableExtra("restAmount") as BigDecimal
        if (payMethod.code == 1) {
            // Splits the amount for SuggestHelper: for 235.50, amountInt is 235 / 100 = 2 and
            // amountFloat is 235.5 % 100 = 35.5.
            val amountInt = amount.toInt() / 100
            val amountFloat = amount.toFloat() % 100
            val suggestions = SuggestHelper.suggestAmounts(amountInt, amountFloat)
            // At most four suggestions are shown, as whole numbers. Slots without a suggestion get
            // empty text, which onCashClick ignores.
            if (suggestions.size > 0) {
                findViewById<Button>(R.id.suggest_1_btn).text = suggestions[0].toInt().toString()
                findViewById<Button>(R.id.suggest_2_btn).text = if (suggestions.size > 1) suggestions[1].toInt().toString() else ""
                findViewById<Button>(R.id.suggest_3_btn).text = if (suggestions.size > 2) suggestions[2].toInt().toString() else ""
                findViewById<Button>(R.id.suggest_4_btn).text = if (suggestions.size > 3) suggestions[3].toInt().toString() else ""
                findViewById<LinearLayout>(R.id.suggest_ll).visibility = View.VISIBLE
            }


        }
        keyboardFragment = fragmentManager.findFragmentById(R.id.keyboard_f) as GenNumberKeyboardFragment
        keyboardFragment.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            override fun onAction(actionData: String) {
                val inputTv = findViewById<TextView>(R.id.input_tv)
                // Blank input is refused first; non-numeric text parses to zero and fails the next
                // check.
                if (inputTv.text.isNullOrBlank()) {
                    sendCode(R.string.input_first)
                } else {
                    val inputMoney = NumberUtils.parseOrZero(inputTv.text.toString())
                    if (inputMoney.compareTo(BigDecimal.ZERO) <= 0) {
                        sendMessage(getString(R.string.input_money_error))
                        return
                    }

                    // Outside quick pay, methods other than code 1 are capped at the discount
                    // amount minus what non-code-1 methods already hold. Example: discount 100,
                    // with code 2 paying 30 and code 1 paying 20, gives rest 70, so an input of 80
                    // is refused.
                    if (!CheckoutState.isQuickPay()) {
                        var rest = CheckoutState.getDiscountAmount().add(BigDecimal.ZERO)
                        if (payMethod.code != 1) {
                            for ((key, value) in CheckoutState.getPayAmounts()) {
                                if (key.code != 1) {
                                    rest = rest.subtract(value)
                                }
                            }
                            if (inputMoney > rest) {
                                sendMessage(getString(R.string.max_money_str, NumberUtils.formatMoney(rest)))
                                return
                            }
                        }
                        // Code 19 is additionally held to restAmount.
                        if (payMethod.code == 19) {
                            if (restAmount < inputMoney) {
                                sendMessage(getString(R.string.maximum_payment_for_shopping_card) + NumberUtils.formatMoney(restAmount))
                                return
                            }
                        }
                    } else {
                        // In quick pay the input must be at least the amount passed in.
                        if (inputMoney < amount) {
                            sendMessage(getString(R.string.mini_cash_str, NumberUtils.formatMoney(amount)))
                            return
                        }
                    }
                    // The incoming intent is reused as the result, so payMethod and restAmount
                    // return alongside the new amount.
                    intent.putExtra("amount", inputMoney)
                    setResult(Activity.RESULT_OK, intent)
                    finish()

                }
            }
        })
        keyboardFragment.setInputView(findViewById(R.id.input_tv))
        if (payMethod.code == 1) {
            val changeTv = findViewById<TextView>(R.id.change_tv)
            changeTv.text = "0"
            findViewById<RelativeLayout>(R.id.change_ll).visibility = View.VISIBLE
            // Change is the typed input minus restAmount: with restAmount 87, an input of 100
            // shows 13, and inputs below restAmount show a negative value.
            findViewById<TextView>(R.id.input_tv).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val pay = NumberUtils.parseOrZero(s.toString())
                    val change = pay.subtract(restAmount)
                    changeTv.text = NumberUtils.formatMoney(change)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        findViewById<TextView>(R.id.title_tv).text = payMethod.apiName
        // The change watcher is added before this prefill, so setting the text here fires
        // afterTextChanged and replaces the "0" set above.
        findViewById<TextView>(R.id.input_tv).text = NumberUtils.formatMoney(amount)
        findViewById<TextView>(R.id.max_amount_tv).text = getString(R.string.rest_pay_amount, NumberUtils.formatMoney(restAmount))
    }

    /**
     * Copies a tapped button's text into input_tv; null views, non-buttons and empty buttons
     * change nothing.
     */
    fun onCashClick(view: View?) {
        if (view != null && view is Button) {
            val btn = view
            if (btn.length() > 0) {
                findViewById<TextView>(R.id.input_tv).text = btn.text.toString()
            }
        }
    }

    /**
     * Cancels with the unchanged incoming intent.
     */
    override fun doExit() {
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }
}
