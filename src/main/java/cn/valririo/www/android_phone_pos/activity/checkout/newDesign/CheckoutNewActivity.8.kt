package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.CurrencyConfig
import cn.valririo.www.util.NumberUtils
import kotlinx.android.synthetic.main.activity_checkout_new.*
import java.math.BigDecimal

// Checkout screen; the helpers below switch it between the payment, finish-with-change and summary views.
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    companion object

    private fun showFinishWithChange(actualPayAmount: BigDecimal, change: BigDecimal) {
        pay_method_ll.visibility = View.GONE
        finish_ll.visibility = View.VISIBLE

        // Two amounts are shown only when the paid amount exceeds the change; equal or larger
        // change uses the single-amount text.
        if (actualPayAmount > change) {
            // Paying 100.00 with 20.00 change fills the text with 100.00 and 80.00, each prefixed
            // by the currency symbol.
            val data = arrayOf(
                    CurrencyConfig.currencySymbol + NumberUtils.formatAmount(actualPayAmount),
                    CurrencyConfig.currencySymbol + NumberUtils.formatAmount(actualPayAmount - change),
            )
            finish_tv.text = getString(R.string.real_take_with_change_info, *data)
            finish_result_ll.isActivated = true
        } else {
            finish_tv.text = getString(R.string.real_take_info, CurrencyConfig.currencySymbol + NumberUtils.formatAmount(actualPayAmount))
            // Cleared here so a reused panel never keeps the two-amount state.
            finish_result_ll.isActivated = false
        }

        summary_board_ll.visibility = View.GONE
        finish_result_ll.visibility = View.VISIBLE
    }

    private fun showSummary(actualPayAmount: BigDecimal) {

        finish_result_ll.visibility = View.GONE
        summary_board_ll.visibility = View.VISIBLE

        pay_method_ll.visibility = View.VISIBLE
        finish_ll.visibility = View.GONE
    }

}
