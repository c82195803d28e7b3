/*
 * Lets the cashier choose how many customer points to redeem as money. The point limit is the
 * smaller of the passed maxPoint and the points the discount configurator can apply. Every
 * accepted edit of point_et writes the points into the shared selling data and recalculates the
 * discount. The resulting CaculateEvent refreshes the money shown. In quick pay it also either
 * returns the points or clears them and exits. Confirming returns "usePoint" as a float, while
 * backing out writes initialPoint back into the selling data before exiting.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import butterknife.ButterKnife
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.CurrencyConfig
import cn.valririo.www.app.RamStatic
import cn.valririo.www.log.Logger
import cn.valririo.www.otto.CaculateEvent
import cn.valririo.www.util.NumberUtils
import com.squareup.otto.Subscribe
import java.math.BigDecimal

class PopPointExMoneyActivityNew : BaseSlideActivity() {

    //显示当前用户可用积分
    private var maxPoint = 0f
    /**
     * The BigDecimal zero that points and money are compared against.
     */
    private val zeroMoney = BigDecimal.ZERO

    //初始使用
    private var initialPoint = 0f
    /**
     * Supplied by the caller; the confirm action refuses when it is negative, and quick pay treats
     * it as the money the points must reach.
     */
    private var maxMoney: BigDecimal? = null
    private var usePoint = 0f
    lateinit var keyboardFragment: GenNumberKeyboardFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_point_ex_money_new)
        ButterKnife.bind(this)
        registerBus()
        findViewById<TextView>(R.id.currency_tv).text = CurrencyConfig.currencySymbol
        initialPoint = intent.getFloatExtra("usePoint", 0f)
        usePoint = initialPoint
        (intent.getSerializableExtra("maxPoint") as? BigDecimal)?.also {
            maxPoint = it.toFloat()
        }

        maxMoney = intent.getSerializableExtra("maxMoney") as BigDecimal
        val discountResult = RamStatic.shared.sellingData.discountResult
        val discountOptimization = discountResult.discountConfigurator
        // The configurator's applicable point count lowers the limit. Example: a customer with 500
        // points of which 320 can be applied gets maxPoint 320.
        val optimizationResult = discountOptimization.resolvePointResult()
        val maxAppliedCustomerPointFloat = optimizationResult.appliedCustomerPoint.toFloat()
        if (maxPoint > maxAppliedCustomerPointFloat) {
            //如果顾客信息里的积分多余了不能用的积分，那需要显示为可用积分
            maxPoint = maxAppliedCustomerPointFloat
        }
        // When nothing was in use yet and points are available, the field is prefilled with the
        // applicable count.
        if (usePoint == 0f && maxPoint > 0) {
            usePoint = maxAppliedCustomerPointFloat
        }

        findViewById<TextView>(R.id.available_point_tv).text = getString(R.string.available_point, maxPoint.toString())

        keyboardFragment = fragmentManager.findFragmentById(R.id.keyboard_f) as GenNumberKeyboardFragment
        keyboardFragment.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            override fun onAction(actionData: String) {
                // Empty or unparsable text counts as 0 points.
                val point = try {
                    findViewById<TextView>(R.id.point_et).text.toString().toFloat()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0f
                }

                // Rechecks the limit on confirm because the field may hold a value the watcher did
                // not handle.
                if (maxPoint < point) {
                    sendMessage(getString(R.string.beyond_customer_point, NumberUtils.formatOneDecimal(maxPoint)))
                    return
                }
                if (maxMoney != null) {
                    if (maxMoney!! < zeroMoney) {
                        sendMessage(getString(R.string.order_max_ex_money, NumberUtils.formatMoney(maxMoney)))
                        return
                    }
                }

                val data = Intent()
                data.putExtra("usePoint", point)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        })
        keyboardFragment.setInputView(findViewById(R.id.point_et))
        findViewById<TextView>(R.id.point_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Runs on every edit. An over-limit value shows a message and asks the keyboard to
            // delete, which is skipped for empty text. Otherwise the value becomes payPoint, and
            // usePointEx is set to 1 with a recalculation for values of zero or more.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val pointStr = s.toString()
                Logger.debug("TextWatcher input = $pointStr")
                val inputPointBig = NumberUtils.parseOrZero(pointStr)
                val inputPoint = inputPointBig.toFloat()
                if (inputPoint > maxPoint) {
                    sendMessage(getString(R.string.beyond_customer_point, NumberUtils.formatOneDecimal(maxPoint)))
                    if (pointStr.isNotEmpty()) {
                        keyboardFragment.delete()
                    }
                } else {
                    RamStatic.shared.sellingData.payPoint = inputPointBig
                    if (inputPointBig < zeroMoney) {
                        RamStatic.shared.sellingData.usePointEx = 0
                    } else {
                        RamStatic.shared.sellingData.usePointEx = 1
                        RamStatic.shared.recalculateDiscount()
                    }
                }

            }
        })
        // The watcher is registered first, so this prefill (for example "320.0") already updates
        // the selling data and triggers a recalculation.
        findViewById<TextView>(R.id.point_et).text = "" + usePoint
    }

    /**
     * Delivered through the bus registered in onCreate after each discount recalculation.
     */
    @Subscribe
    fun onCaculateEvent(event: CaculateEvent) {
        Logger.debug("PayPointExFragment onCaculateEvent appliedMoneyFromCustomerPoint = " + RamStatic.shared.sellingData.appliedMoneyFromCustomerPoint)
        findViewById<TextView>(R.id.ex_money_tv).text = NumberUtils.formatMoney(RamStatic.shared.sellingData.appliedMoneyFromCustomerPoint)

        // In quick pay, points worth less than maxMoney are cleared and recalculated. The exit
        // then goes through super.doExit, which skips this class's restore of initialPoint.
        if (CheckoutState.isQuickPay()) {
            if (RamStatic.shared.sellingData.appliedMoneyFromCustomerPoint < maxMoney) {
                sendCode(R.string.point_not_enough)
                RamStatic.shared.sellingData.payPoint = zeroMoney
                RamStatic.shared.sellingData.usePointEx = 0
                RamStatic.shared.recalculateDiscount()
                super.doExit()
            } else {
                val point = try {
                    findViewById<TextView>(R.id.point_et).text.toString().toFloat()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0f
                }
                val data = Intent()
                data.putExtra("usePoint", point)
                setResult(Activity.RESULT_OK, data)
                finish()
            }

        }
    }

    override fun doExit() {
        // Building from the float's string gives the exact decimal, for example 12.5, instead of
        // the float's binary expansion.
        val backPoint = BigDecimal(initialPoint.toString())
        RamStatic.shared.sellingData.payPoint = backPoint
        if (backPoint < zeroMoney) {
            RamStatic.shared.sellingData.usePointEx = 0
            return
        } else {
            // Recalculates with the restored points before the base exit runs.
            RamStatic.shared.sellingData.usePointEx = 1
            RamStatic.shared.recalculateDiscount()
        }

        super.doExit()
    }
}
