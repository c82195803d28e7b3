package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.view.View
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.BuildConfig
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    private var loginRequired = 0

    private lateinit var payData: CheckoutPayData

    private lateinit var extData: CheckoutExtData

    private lateinit var customerData: CheckoutBalanceHelper

    private var selectedPayMethod: SdkCustomerPayMethod? = null

    private var guiders: List<SdkGuider>? = null

    companion object

    /**
     * Checks run in a fixed order: member requirement, online-pay combination, device-check scan,
     * card-pay preparation, then the amount is resolved. Each early branch stores the method in
     * selectedPayMethod so the flow can resume with it.
     */
    private fun onPayMethodClick(method: SdkCustomerPayMethod, pointExchangeAlert: Boolean = true) {
        if (checkMemberRequired()) return
        if (!CheckoutState.payItems().isEmpty()) {
            if (method.isOnlinePay || method.code in BuildConfig.ADD_PAY_CODES) {
                // Blocks the new method if the list already holds a different online method or any
                // ADD_PAY_CODES method. Re-selecting the same online code is not blocked by this
                // check.
                val dupOnline = CheckoutState.payItems().keys.firstOrNull {
                    (it.isOnlinePay && it.code != method.code) || it.code in BuildConfig.ADD_PAY_CODES
                }
                if (dupOnline != null) {
                    sendCode(R.string.online_payment_can_not_combine)
                    return
                }
            }
        }

        if (SettingsLoader.isDeviceCheck && ListUtil.hasItems(guiders)) {
            selectedPayMethod = method
            startScanPay(1)
            return
        }

        if (!CheckoutState.isPayPrepared()) {
            selectedPayMethod = method
            startCardPay(1)
            return
        }

        selectedPayMethod = null
        if (CheckoutState.isCombinePay()) {
            var payAmount: BigDecimal? = null
            var paidTotal = BigDecimal.ZERO
            var remaining = BigDecimal.ZERO
            // Sums only the items before the chosen method and stops there. If the method is
            // already listed, payAmount becomes its current amount. Example: discount 100, cash 30
            // already listed, method not yet present gives remaining 100 - 30 = 70.
            for ((payMethod, amount) in CheckoutState.payItems()) {
                if (payMethod == method) {
                    payAmount = amount
                    break
                }
                paidTotal = paidTotal.add(amount)
            }

            remaining = CheckoutState.getDiscountAmount().subtract(paidTotal)
            when (method.code) {
                // For code 19 the suggested amount is the shopping card value, not the unpaid
                // rest.
                19 -> remaining = customerData.getEquivalentShoppingCardMoney()
                2 -> {
                    // Balance plus shopping card value caps the suggestion. Example: remaining 70,
                    // total 50 gives 50. A total of zero or less only shows a message and still
                    // opens amount input.
                    val moneyAmount = CheckoutState.sellingData()!!.loginMember.money
                        .add(customerData.getEquivalentShoppingCardMoney())
                    if (moneyAmount <= BigDecimal.ZERO) {
                        sendMessage(getString(R.string.hys_customer_balance_less) + NumberUtils.format(CheckoutState.sellingData()!!.loginMember.money))
                    } else if (moneyAmount <= remaining) {
                        remaining = moneyAmount
                    }
                }

                10 -> {
                    if (CheckoutState.sellingData()!!.loginMember.point > BigDecimal.ZERO) {
                        ActivityLauncher.startPointExchange(this, customerData.exchangeRate(), customerData.customerPoint(), CheckoutState.getDiscountAmount())
                    } else {
                        sendCode(R.string.point_not_enough)
                    }
                    return
                }
            }

            // An amount already entered for this method takes precedence over the computed
            // remaining.
            ActivityLauncher.startPayAmountInput(this, method, payAmount ?: remaining, remaining)
            return
        }

        when (method.code) {
            2, 10 -> {
                if (CheckoutState.sellingData()!!.loginMember == null) {
                    // Records which method asked for login: 0 for code 2, 1 for code 10.
                    loginRequired = if (method.code == 2) 0 else 1

                    requestLogin()
                    return
                }
            }
        }

        if (customerData.getSelectedShoppingCardCost() != null) {
            if (customerData.getEquivalentShoppingCardMoney() < CheckoutState.getMinCardAmount()) {
                sendMessage(getString(R.string.shopping_card_amount_insufficient))
                return
            }
        }

        when (method.code) {
            1 -> {
                ActivityLauncher.startPayAmountInput(this, method, CheckoutState.getDiscountAmount(), CheckoutState.getDiscountAmount())
            }

            -999999999, 11, 13 -> {
                ActivityLauncher.startPayConfirm(this, method, CheckoutState.getDiscountAmount(), false)
            }

            10 -> {
                if (CheckoutState.sellingData()!!.loginMember.point > BigDecimal.ZERO) {
                    val discountResult = CheckoutState.sellingData()!!.discountResult
                    val discountOptimization = discountResult.discountOptimization
                    val optimizationResult = discountOptimization.optimize()
                    // Outside combined pay, points must cover the whole discounted amount or the
                    // method is refused.
                    if (optimizationResult.appliedMoneyFromCustomerPoint < CheckoutState.getDiscountAmount()) {
                        sendCode(R.string.point_not_enough)
                        return
                    }

                    customerData.applyBalance(false)
                    CheckoutState.sellingData()!!.surcharge = BigDecimal.ZERO
                    CheckoutState.sellingData()!!.payPoint = optimizationResult.appliedCustomerPoint
                    CheckoutState.sellingData()!!.usePointEx = 1
                    loginRequired = 1
                    refreshCheckoutTotals()
                } else {
                    sendCode(R.string.point_not_enough)
                }
            }

            2 -> payRemaining(pointExchangeAlert)
            else -> {
                // Any other single method takes the full discounted amount.
                CheckoutState.payItems()[method] = CheckoutState.getDiscountAmount()
                buildPayData()
            }
        }
    }

    fun payInfoClear(view: View?) {
        // A missing or foreign tag gives null, so no branch below runs.
        val discountResultItem = view?.tag as? DiscountResultItem
        when (discountResultItem?.type) {
            0 -> {
                when (discountResultItem.discountType) {
                    DiscountType.ENTIRE_DISCOUNT -> {
                        CheckoutState.setDiscount(NumberUtils.DEFAULT_DISCOUNT)
                        CheckoutState.sellingData()!!.entireDiscount = CheckoutState.getDiscount()
                        CheckoutState.sellingData()!!.entirePrice = null
                        refreshCheckoutTotals()
                    }

                    else -> {
                        if (discountResultItem.discountId != 0L) {
                            val target = CheckoutState.getPromotionCoupons().find {
                                it.promotionCoupon.uid == discountResultItem.discountId
                            }

                            // The selling data's coupon list is only updated when the state list
                            // actually held the coupon.
                            if (CheckoutState.getPromotionCoupons().remove(target)) {
                                CheckoutState.sellingData()!!.customerPromotionCoupons.remove(
                                    CheckoutState.sellingData()!!.customerPromotionCoupons.find {
                                        it.promotionCoupon.uid == discountResultItem.discountId
                                    }
                                )

                                refreshCheckoutTotals()
                            }
                        }
                    }
                }
            }

            // Clearing points resets the rate, rounding and point usage. Outside combined pay, the
            // balance is restored and the surcharge is reset.
            2 -> {
                customerData.setExchangeRate(0F)
                CheckoutState.sellingData()!!.roundingAdjust = BigDecimal.ZERO
                CheckoutState.sellingData()!!.payPoint = BigDecimal.ZERO
                CheckoutState.sellingData()!!.usePointEx = 0
                if (!CheckoutState.isCombinePay()) {
                    customerData.applyBalance(true)
                    CheckoutState.sellingData()!!.surcharge = BigDecimal.ZERO
                }

                refreshCheckoutTotals()
            }

            3 -> {
                // For type 3, the index holds the pay method code.
                val targetPayItem = CheckoutState.payItems()
                    .entries.find { it.key.code == discountResultItem.index }
                    ?: return

                if (targetPayItem.key.isOnlinePay) {
                    // Removing an online payment drops its local order number.
                    payData.localOrderNo = null
                }

                CheckoutState.payItems().remove(targetPayItem.key)
                // In single pay outside takeout, removal just restores balance and recalculates.
                if (!CheckoutState.isCombinePay() && !extData.isFromTakeout()) {
                    customerData.applyBalance(true)
                    CheckoutState.sellingData()!!.surcharge = BigDecimal.ZERO
                    refreshCheckoutTotals()
                    return
                }

                if (targetPayItem.key.code == 19) {
                    customerData.setSelectedShoppingCardCost(null)
                    CheckoutState.sellingData()!!.shoppingCard = null
                    refreshCheckoutTotals()
                } else {
                    buildPayData()
                }
            }
        }
    }

    private fun refreshCheckoutTotals() {
        // Takeout checkouts skip recalculation, so nothing refreshes totals for them here.
        if (extData.isFromTakeout()) return

        showLoadingDefault()
        CheckoutState.sellingManager()!!.recalculate()
    }

    private fun showWarning(message: String) {
        val dialog = WarningDialog.newInstance(message)
        dialog.setOneButton(true)
        dialog.show(this)
    }

}
