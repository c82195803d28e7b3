/*
 * Checkout pop-up where the cashier sets a whole-order discount, either as a percentage or as the
 * amount after discount, typed on a shared number keyboard fragment. Each edit goes through one of
 * two text watchers into CheckoutState, and then the selling manager recalculates. Only one
 * watcher is attached at a time, and the two mode-switch methods swap them. The recalculated
 * result comes back as a bus RefreshEvent, and onRerunPromotion writes it into the other field.
 * shouldInit saves the session's manual amount and paid points and picks the starting mode, and
 * doExit writes them back; confirming on the keyboard checks the amount against the cash amount
 * and the lowest-discount and lowest-price limits.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.vo.SdkCashier
import com.squareup.otto.Subscribe
import java.math.BigDecimal

/**
 * shouldInit calls the mode-switch methods, which use keyboardFragment, so it only works after
 * onCreate has assigned that field; registerBus in onCreate is what lets onRerunPromotion receive
 * events.
 */
class PopCheckoutDiscount : BaseSlideActivity(), View.OnClickListener {

    /**
     * Percentage held on entry, where 100 means no discount; shouldInit reads it from the intent
     * or resets it to 100, and doExit uses it to choose what to restore.
     */
    private var originalDiscount: BigDecimal = NumberUtils.HUNDRED
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var keyboardFragment: GenNumberKeyboardFragment

    /** 直接输入金额模式的初始手动金额（用于取消时还原） */
    private var savedManualAmount: BigDecimal? = null

    /** 进入时的积分支付金额（用于取消时还原） */
    private var savedPayPoint: BigDecimal? = null

    /** 折扣百分比输入变化监听器 */
    private val percentWatcher = object : TextWatcher {
        // Each edit applies the typed rate and recalculates; the after-discount field is not
        // touched here but refreshed later by onRerunPromotion.
        override fun afterTextChanged(s: Editable) {
            val discountRate = NumberUtils.parseOrZero(s.toString())
            CheckoutState.applyDiscount(discountRate)

            // The !! throws NullPointerException when no selling manager is present.
            val discountManager = CheckoutState.getSellingManager()!!
            discountManager.recalculateDiscount()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /** 直接输入金额变化监听器 */
    private val amountWatcher = object : TextWatcher {
        // Only applies when the payable amount is positive: the percentage is forced to 100 so the
        // typed amount is the only order-level adjustment, and points payment is cleared. Example:
        // payable 200, typed 150 gives entirePrice 150, entireDiscount 100, payPoint 0.
        override fun afterTextChanged(s: Editable) {
            if (CheckoutState.getPayableAmount() > BigDecimal.ZERO) {
                val inputAmount = NumberUtils.parseOrZero(s.toString())
                (findViewById<View>(R.id.discount_percent_tv) as TextView).text = NumberUtils.formatDefault(CheckoutState.getDiscount())
                val manualDiscount = CheckoutState.getCheckoutSession()!!
                manualDiscount.entireDiscount = NumberUtils.HUNDRED
                manualDiscount.entirePrice = inputAmount
                // Clearing the points payment here is undone in doExit from savedPayPoint.
                manualDiscount.payPoint = BigDecimal.ZERO
                val discountManager = CheckoutState.getSellingManager()!!
                discountManager.recalculateDiscount()
            } else {
                // With a payable amount of zero or less, the typed value is not applied and only a
                // message is shown.
                sendCode(R.string.order_can_not_change_amount)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_checkout_discount)
        registerBus()

        (findViewById<View>(R.id.title_tv) as TextView).setText(R.string.pay_order_discount)

        (findViewById<View>(R.id.amount_after_discount_ll) as LinearLayout).setOnClickListener(this)
        (findViewById<View>(R.id.discount_percent_ll) as LinearLayout).setOnClickListener(this)

        // The keyboard writes into whichever TextView was last passed to setInputView by the
        // mode-switch methods.
        keyboardFragment = getFragmentManager().findFragmentById(R.id.keyboard_f) as GenNumberKeyboardFragment
        keyboardFragment.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            // Confirm path with three checks in order: after-discount amount not below the cash
            // amount, lowest discount, lowest price. The first limit exceeded opens an
            // authorization dialog and returns, leaving the screen open until authorized.
            override fun onAction(actionData: String) {
                // 校验折后金额不能低于最低金额
                val originalAmount = CheckoutState.getCashAmount()
                val discountAmountText = (findViewById<View>(R.id.amount_after_discount_tv) as TextView).text.toString()
                val afterDiscountAmount = NumberUtils.parseOrZero(discountAmountText)
                // Passes when the cash amount is less than or equal to the typed amount. Example:
                // cash 50, after-discount 45 goes to the else branch and shows the minimum;
                // after-discount 60 continues.
                if (originalAmount.compareTo(afterDiscountAmount) <= 0) {
                    // 最低折扣校验：折扣比例低于最低折扣时需授权
                    val lowestDiscount = CheckoutState.getLowestDiscount()
                    // A null limit or one of 100 or more skips the percentage check.
                    if (lowestDiscount != null && lowestDiscount < 100) {
                        val percentText = (findViewById<View>(R.id.discount_percent_tv) as TextView).text.toString()
                        val discountPercent = NumberUtils.parseOrZero(percentText)
                        // Example: lowest discount 85 and entered 80 gives 85 > 80, so
                        // authorization is required; entered 90 passes.
                        if (BigDecimal(lowestDiscount).compareTo(discountPercent) > 0) {
                            sendMessage(getString(R.string.lowest_discount_warning, CheckoutState.getLowestDiscount().toString(), NumberUtils.formatDefault(NumberUtils.normalize(discountPercent))))
                            val authDialog = AuthDialog.newInstance(222222L)
                            authDialog.setThresholdAmount(discountPercent)
                            authDialog.setCallback(object : AuthDialog.AuthCallback {
                                // The authorizing cashier's limit replaces the stored one and the
                                // screen closes with RESULT_OK; onCancel does nothing, so the
                                // cashier can edit again.
                                override fun onAuthorized(authCashier: SdkCashier) {
                                    CheckoutState.setLowestDiscount(authCashier.getLowestDiscount())
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                                override fun onCancel() {}
                            })
                            authDialog.showFromActivity(this@PopCheckoutDiscount)
                            return
                        }
                    }
                    // 最低价校验：优惠金额超过允许值时需授权
                    val lowestPrice = CheckoutState.getLowestPrice()
                    // The check runs only with a positive limit, which is compared with the
                    // discount amount (original minus after-discount), not with the final price.
                    if (lowestPrice != null && lowestPrice.compareTo(BigDecimal.ZERO) > 0) {
                        val afterDiscountText = (findViewById<View>(R.id.amount_after_discount_tv) as TextView).text.toString()
                        val afterDiscountPrice = NumberUtils.parseOrZero(afterDiscountText)
                        val saleAmount = CheckoutState.getOriginalAmount()
                        // Example: original 200, after-discount 150 gives 50; with lowestPrice 30,
                        // 30 < 50 requires authorization.
                        val discountAmount = saleAmount.subtract(afterDiscountPrice)
                        if (lowestPrice.compareTo(discountAmount) < 0) {
                            sendMessage(getString(R.string.lowest_price_warning, CheckoutState.getLowestPrice().toString(), NumberUtils.formatDefault(discountAmount)))
                            val authDialog = AuthDialog.newInstance(222223L)
                            authDialog.setThresholdAmount(discountAmount)
                            authDialog.setCallback(object : AuthDialog.AuthCallback {
                                override fun onAuthorized(authCashier: SdkCashier) {
                                    CheckoutState.setLowestPrice(authCashier.getLowestPrice())
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                                override fun onCancel() {}
                            })
                            authDialog.showFromActivity(this@PopCheckoutDiscount)
                            return
                        }
                    }
                    // Reached only when every enabled check passed.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    sendMessage(ViewHelper.getString(R.string.order_can_not_less_than) + NumberUtils.formatDefault(CheckoutState.getCashAmount()))
                }
            }
        })

    }

    override fun shouldInit(): Boolean {
        // The caller must pass a BigDecimal under "discount"; the cast to a non-null type throws
        // if the extra is absent.
        originalDiscount = getIntent().getSerializableExtra("discount") as BigDecimal
        val manualDiscount = CheckoutState.getCheckoutSession()!!
        // Saved before any watcher is attached, so doExit can undo edits made on this screen.
        savedManualAmount = manualDiscount.entirePrice
        savedPayPoint = manualDiscount.payPoint

        // 传入了折扣时，还原折扣百分比输入
        if (originalDiscount != null && originalDiscount != NumberUtils.HUNDRED) {
            // The mode is switched before the percent text is set, so percentWatcher fires and
            // applies the restored percentage.
            switchToPercentMode()
            (findViewById<View>(R.id.amount_after_discount_tv) as TextView).text = NumberUtils.formatDefault(manualDiscount.amount)
            (findViewById<View>(R.id.discount_percent_tv) as TextView).text = NumberUtils.formatDefault(originalDiscount)
            (findViewById<View>(R.id.discount_percent_tv) as TextView).isSelected = true
        } else if (manualDiscount.entirePrice != null) {
            // 直接进入金额输入模式
            switchToAmountMode()
            originalDiscount = NumberUtils.HUNDRED
            (findViewById<View>(R.id.discount_percent_tv) as TextView).text = NumberUtils.formatDefault(originalDiscount)
            (findViewById<View>(R.id.amount_after_discount_tv) as TextView).text = NumberUtils.formatDefault(manualDiscount.entirePrice)
            (findViewById<View>(R.id.amount_after_discount_tv) as TextView).isSelected = true
        } else {
            originalDiscount = NumberUtils.HUNDRED
            (findViewById<View>(R.id.discount_percent_tv) as TextView).text = NumberUtils.formatDefault(originalDiscount)
            (findViewById<View>(R.id.amount_after_discount_tv) as TextView).text = NumberUtils.formatDefault(CheckoutState.getDiscountAmount())
            // Here the text is set before the switch, so the initial amount does not trigger
            // amountWatcher.
            switchToAmountMode()
            (findViewById<View>(R.id.amount_after_discount_tv) as TextView).isSelected = true
        }

        return super.shouldInit()
    }

    /**
     * Puts back the discount or manual amount and the paid points held on entry and recalculates.
     */
    override fun doExit() {
        // 退出时还原进入时的折扣值
        if (originalDiscount != null && originalDiscount != NumberUtils.HUNDRED) {
            // Entry had a percentage, so that percentage is applied again.
            CheckoutState.applyDiscount(originalDiscount)
        } else {
            // 进入时没有折扣，退出时恢复到初始手动金额
            CheckoutState.applyDiscount(NumberUtils.HUNDRED)
            val manualDiscount = CheckoutState.getCheckoutSession()!!
            // Puts back the manual amount saved on entry, which may be null.
            manualDiscount.entirePrice = savedManualAmount
        }
        // Points payment is only restored when one was recorded on entry.
        savedPayPoint?.let { CheckoutState.getCheckoutSession()!!.payPoint = it }
        val discountManager = CheckoutState.getSellingManager()!!
        // Recalculates so totals reflect the restored values before the base exit runs.
        discountManager.recalculateDiscount()
        super.doExit()
    }

    /**
     * Preset buttons map their id to a percentage; a null view or any other id gives 100, meaning
     * no discount.
     */
    fun onDiscountClick(view: View?) {
        val discountPercentText = when (view?.id) {
            R.id.d98 -> "98"
            R.id.d95 -> "95"
            R.id.d90 -> "90"
            R.id.d88 -> "88"
            R.id.d85 -> "85"
            R.id.d80 -> "80"
            R.id.d70 -> "70"
            R.id.d60 -> "60"
            else -> "100"
        }
        // The switch comes first so that setting the text triggers percentWatcher and applies the
        // preset.
        switchToPercentMode()
        (findViewById<View>(R.id.discount_percent_tv) as TextView).setText(discountPercentText)
    }

    /**
     * Otto delivers this only while the activity is registered through registerBus.
     */
    @Subscribe
    fun onRerunPromotion(event: RefreshEvent) {
        // Events of any other type are ignored.
        if (event.type == 19) {
            // 折扣百分比输入模式：刷新折后金额
            if ((findViewById<View>(R.id.discount_percent_header) as TextView).isActivated) {
                // View updates are posted to the main thread whatever thread posts the event.
                runOnUiThread {
                    val manualDiscount = CheckoutState.getCheckoutSession()!!
                    (findViewById<View>(R.id.amount_after_discount_tv) as TextView).text = NumberUtils.formatDefault(manualDiscount.amount)
                }
            } else {
                // 当前是直接输入决定的金额
                // 根据重新计算的结果显示折扣百分比
                runOnUiThread {
                    // Shows the first ENTIRE_DISCOUNT composite that is not 100 across all basket
                    // items, else 100. percentWatcher is detached in this mode, so this write does
                    // not feed back into applyDiscount. Example: composites 100 then 92 show 92.
                    val manualDiscount = CheckoutState.getCheckoutSession()!!
                    val discountResult = manualDiscount.discountResult
                    if (discountResult != null) {
                        val itemDiscounts = discountResult.getBasketItemDiscounts()
                        if (itemDiscounts != null && itemDiscounts.isNotEmpty()) {
                            for (itemDiscount in itemDiscounts) {
                                val compositeDiscounts = itemDiscount.discountComposites
                                if(compositeDiscounts==null || !compositeDiscounts.isNotEmpty()) continue
                                for (compositeDiscount in itemDiscount.discountComposites!!) {
                                    // Null entries and 100 percent entries are skipped because
                                    // they carry no discount.
                                    if (compositeDiscount == null || compositeDiscount.discount.compareTo(NumberUtils.HUNDRED) == 0) continue
                                    // 找到全单折扣则放入折扣百分比输入
                                    if (compositeDiscount.discountType == DiscountType.ENTIRE_DISCOUNT) {
                                        (findViewById<View>(R.id.discount_percent_tv) as TextView).text =
                                            NumberUtils.formatDefault(compositeDiscount.discount)
                                        return@runOnUiThread
                                    }
                                }
                            }
                        }
                    }
                    (findViewById<View>(R.id.discount_percent_tv) as TextView).text = "100"
                }
            }
        }
    }

    /**
     * Tapping either row changes which field the keyboard edits.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.amount_after_discount_ll -> switchToAmountMode()
            R.id.discount_percent_ll -> switchToPercentMode()
        }
    }

    /**
     * 切换到直接输入金额模式
     * 禁用折扣百分比输入，激活金额输入
     */
    private fun switchToAmountMode() {
        (findViewById<View>(R.id.discount_percent_header) as TextView).isActivated = false
        (findViewById<View>(R.id.amount_after_discount_header) as TextView).isActivated = true
        // Detaching percentWatcher keeps percentages written by amountWatcher and onRerunPromotion
        // from being applied as new discounts.
        keyboardFragment.setInputView(findViewById<View>(R.id.amount_after_discount_tv) as TextView)
        // 移除百分比输入的监听器，添加金额输入的监听器
        (findViewById<View>(R.id.discount_percent_tv) as TextView).removeTextChangedListener(percentWatcher)
        (findViewById<View>(R.id.amount_after_discount_tv) as TextView).addTextChangedListener(amountWatcher)
    }

    /**
     * 切换到折扣百分比输入模式
     * 禁用金额输入，激活折扣百分比输入
     */
    private fun switchToPercentMode() {
        (findViewById<View>(R.id.amount_after_discount_header) as TextView).isActivated = false
        (findViewById<View>(R.id.discount_percent_header) as TextView).isActivated = true
        // Detaching amountWatcher keeps amounts written by onRerunPromotion from being taken as a
        // typed manual amount, which would clear payPoint.
        keyboardFragment.setInputView(findViewById<View>(R.id.discount_percent_tv) as TextView)
        // 移除金额输入监听器，添加百分比输入监听器
        (findViewById<View>(R.id.amount_after_discount_tv) as TextView).removeTextChangedListener(amountWatcher)
        (findViewById<View>(R.id.discount_percent_tv) as TextView).addTextChangedListener(percentWatcher)
    }

    companion object {
    }
}
