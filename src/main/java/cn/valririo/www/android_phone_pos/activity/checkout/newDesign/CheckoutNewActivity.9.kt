package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.BuildConfig
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutPayLauncher
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.customer.CustomerUtils
import cn.valririo.www.http.HangLog
import cn.valririo.www.http.NetworkUtil
import cn.valririo.www.log.Logger
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.view.StaticListView
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    /**
     * Runs the checks that must pass before the payment is started: locked order,
     * temporary hang order, lowest discount and lowest price limits, member required,
     * payment total, guiders, customer verification and balance, credit limit,
     * third-party pay, online pay and promotion coupons.
     *
     * @return true if a customer refresh or the customer password step was started,
     * false otherwise
     */
    private fun reloadCheckoutData(): Boolean {
        // Order locked
        if (CheckoutState.isOrderLocked()) {
            // A locked order leaves with RESULT_OK only when exit is allowed; otherwise the checks
            // stop without a message.
            if (canExit) {
                CheckoutState.unlockOrder()
                setResult(Activity.RESULT_OK)
                finish()
                postTakeOutPayEvent()
                return false
            }
            return false
        }

        // Temporary hang order: delete it first
        if (cn.valririo.www.util.ListUtil.isNotEmpty(extData.getTicketIds())) {
            showLoadingLogged("删除挂单中...")
            val delTag = tag + "delHangOrderTemp"
            HangLog.deleteHangOrder(extData.getTicketIds()!![0], delTag)
            addHandlerTag(delTag)
            return false
        }

        // Lowest discount limit check
        var discount = CheckoutState.getDiscount().add(BigDecimal.ZERO)
        // An unchanged order discount may hide an entire-order discount held on basket items, so
        // the first non-full ENTIRE_DISCOUNT composite across all items is used instead.
        if (discount.compareTo(NumberUtils.FULL_DISCOUNT) == 0) {
            val checkoutData = CheckoutState.getSellingData()!!
            val discountResult = checkoutData.discountResult
            if (discountResult != null) {
                val basketItemDiscounts = discountResult.getBasketItemDiscounts()
                if (basketItemDiscounts != null && !basketItemDiscounts.isNullOrEmpty()) {
                    outer@ for (basketItemDiscount in basketItemDiscounts) {
                        val composites = basketItemDiscount.getDiscountComposites()
                        if (composites.isNullOrEmpty()) continue
                        for (composite in basketItemDiscount.getDiscountComposites()) {
                            if (composite != null && composite.getDiscount().compareTo(NumberUtils.FULL_DISCOUNT) != 0
                                && composite.getDiscountType() == DiscountType.ENTIRE_DISCOUNT
                            ) {
                                discount = composite.getDiscount()
                                break@outer
                            }
                        }
                    }
                }
            }
        }
        if (discount.compareTo(NumberUtils.FULL_DISCOUNT) < 0) {
            // The limit must not exceed the discount; a limit of 80 against a discount of 70 asks
            // for authorization, while 80 against 85 passes.
            if (CheckoutState.getLowestDiscountLimit() != null && BigDecimal(CheckoutState.getLowestDiscountLimit()!!).compareTo(discount) > 0) {
                val message = getString(
                    R.string.lowest_discount_warning,
                    CheckoutState.getLowestDiscountLimit().toString(),
                    NumberUtils.formatMoney(cn.valririo.www.util.KeyboardUtil.normalizeAmount(discount))
                )
                sendMessage(message)
                val dialog = AuthDialog.newInstance(222222L)
                dialog.setThresholdAmount(discount)
                dialog.setCallback(object : AuthDialog.AuthCallback {
                    override fun onAuthorized(authenticatedCashier: SdkCashier) {
                        CheckoutState.setLowestDiscount(authenticatedCashier.getLowestDiscount())
                        // After authorization the whole chain reruns from the top with the
                        // cashier's lowest discount, so the locked-order, hang-order and earlier
                        // checks are repeated.
                        reloadCheckoutData()
                    }
                    override fun onCancel() {}
                })
                dialog.showFromActivity(this)
                return false
            }
        }

        // Lowest price limit check
        if (CheckoutState.getSellingData()!!.expectedEntireTotalAmount != null && CheckoutState.getLowestPriceLimit() != null) {
            // A limit of zero or less disables this check.
            if (CheckoutState.getLowestPriceLimit()!!.compareTo(BigDecimal.ZERO) > 0) {
                // Amount taken off the order, e.g. original 100 minus expected 85 gives 15; a
                // limit of 10 then asks for authorization.
                val reducedAmount = CheckoutState.getOriginalAmount()
                    .subtract(CheckoutState.getSellingData()!!.expectedEntireTotalAmount)
                if (CheckoutState.getLowestPriceLimit()!!.compareTo(reducedAmount) < 0) {
                    val message = getString(
                        R.string.lowest_price_warning,
                        CheckoutState.getLowestPriceLimit().toString(),
                        NumberUtils.formatMoney(KeyboardUtil.normalizeAmount(reducedAmount))
                    )
                    sendMessage(message)
                    val dialog = AuthDialog.newInstance(222223L)
                    dialog.setThresholdAmount(reducedAmount)
                    dialog.setCallback(object : AuthDialog.AuthCallback {
                        override fun onAuthorized(authenticatedCashier: SdkCashier) {
                            CheckoutState.setLowestPrice(authenticatedCashier.getLowestPrice())
                            // As above, the chain reruns from the start using the authorizing
                            // cashier's lowest price.
                            reloadCheckoutData()
                        }
                        override fun onCancel() {}
                    })
                    dialog.showFromActivity(this)
                    return false
                }
            }
        }

        // Member required check
        val payItems = CheckoutState.getPayItems()
        var isHaveOpenTypeCustomerPayMethod = false
        // Any pay item with code 2 needs a logged-in member, so the customer search opens instead.
        for (key in payItems.keys) {
            if (key.getCode() == 2) {
                isHaveOpenTypeCustomerPayMethod = true
                break
            }
        }
        if (isHaveOpenTypeCustomerPayMethod) {
            if (CheckoutState.getSellingManager()!!.sellingData!!.loginMember == null) {
                ActivityLauncher.openCustomerSearch(this)
                return false
            }
        }

        // Minimum order check
        if (CheckoutState.getDiscount().compareTo(BigDecimal.ZERO) < 0) {
            sendMessage(ViewHelper.getString(R.string.order_can_not_less_than) + NumberUtils.formatMoney(CheckoutState.getMinDiscountAmount()))
            return false
        }

        // Calculate payment total
        var totalPayMoney = BigDecimal.ZERO
        val entries = CheckoutState.getPayItems().entries.iterator()
        while (entries.hasNext()) {
            val next = entries.next()
            totalPayMoney = totalPayMoney.add(next.value)
        }

        // Insufficient payment
        val shouldPayMoney = CheckoutState.getDiscountAmount().subtract(totalPayMoney)
        if (shouldPayMoney.signum() == 1) {
            sendCode(R.string.ticket_money_less)
            return false
        }

        // Guider required
        if (SettingsLoader.isDeviceCheck && cn.valririo.www.util.ListUtil.isEmpty(guiders)) {
            showNoGuiderError(0)
            return false
        }

        // PayMethod check
        if (!CheckoutState.isPayMethodValid()) {
            showPayMethodError(0)
            return false
        }

        // Customer verification
        var customerPayAmount = BigDecimal.ZERO
        var hasCustomerPayMethod = false
        val customerPayMethods = LinkedHashMap<SdkCustomerPayMethod, BigDecimal>()
        for (entry in CheckoutState.getPayItems().entries) {
            if (entry.key.getCode() == 2) {
                customerPayMethods[entry.key] = entry.value
            }
        }
        if (customerPayMethods.isNotEmpty()) {
            hasCustomerPayMethod = true
            // Only the first code 2 entry's amount is checked; the map keeps the pay items'
            // iteration order.
            customerPayAmount = customerPayMethods.values.elementAt(0)
        } else {
            // Without a code 2 method, a product with a customer pass discount still requires the
            // customer steps.
            for (sdkProduct in CheckoutState.getSellingData()!!.resultPlus) {
                if (sdkProduct.discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                    hasCustomerPayMethod = true
                    break
                }
            }
        }
        // Returns true so the caller knows a customer query is pending under the "searchCustomers"
        // tag; the remaining checks are skipped until then.
        if (!CheckoutState.isCustomerRefreshed() && hasCustomerPayMethod && customerData.isCardPayAllowed()) {
            // Need refresh customer data
            showLoadingRes(R.string.customer_refrush)
            CustomerUtils.queryCustomerByUid(
                CheckoutState.getSellingData()!!.loginMember.uid.toString(),
                tag + "searchCustomers"
            )
            addHandlerTag(tag + "searchCustomers")
            KeyboardUtil.hideKeyboard()
            return true
        }
        if (hasCustomerPayMethod) {
            if (customerPayAmount.compareTo(BigDecimal.ZERO) > 0 && !customerData.isPointPayAllowed()) {
                val callback: BaseDialogFragment.DialogCallback =
                    object : BaseDialogFragment.DialogCallback {
                        override fun onResult(intent: Intent) {
                            resumePayment()
                        }
                        override fun onCancelled() {
                            // Only with credit enabled does cancel switch to point pay and rerun;
                            // the rerun then skips this balance check because point pay is now
                            // allowed.
                            if (customerData.isCreditEnabled()) {
                                customerData.setPointPayAllowed(true)
                                reloadCheckoutData()
                            }
                        }
                        override fun onDismissed() {}
                    }
                val dialog = customerData.isBalanceEnough(this, customerPayAmount, callback, true)
                // False stops here; the dialog callback resumes payment or reruns the checks.
                if (!dialog) {
                    return false
                }
            }
        }
        if (RamStatic.isCreditLimitChecked()) {
            val loginMember = CheckoutState.getSellingData()!!.loginMember
            if (loginMember != null) {
                // With credit limits checked, a logged-in member whose credit is not 1 is blocked
                // whatever the pay methods are.
                if (loginMember.credit != 1) {
                    sendMessage(getString(R.string.hang_not_allowed))
                    return false
                }
                val map = LinkedHashMap<SdkCustomerPayMethod, BigDecimal>()
                for (entry in CheckoutState.getPayItems().entries) {
                    if (entry.key.getCode() == -600) {
                        map[entry.key] = entry.value
                    }
                }
                if (map.isNotEmpty()) {
                    var amount = BigDecimal.ZERO
                    if (loginMember.amountInArrear != null) {
                        amount = amount.add(loginMember.amountInArrear)
                    }
                    // Arrears, with null counted as 0, plus the first code -600 amount, e.g. 300 +
                    // 250 = 550 against a limit of 500 is refused.
                    amount = amount.add(map.values.elementAt(0))
                    if (loginMember.creditLimit.compareTo(amount) < 0) {
                        val creditLimit = NumberUtils.formatMoney(loginMember.creditLimit)
                        val amountInArrear = NumberUtils.formatMoney(loginMember.amountInArrear)
                        sendMessage(
                            getString(R.string.hanging_credit_notice, creditLimit, amountInArrear)
                        )
                        return false
                    }
                }
            }
        }
        if (customerData.isPasswordRequired() && hasCustomerPayMethod) {
            // When the input limit check is true, nothing is opened but true is still returned.
            if (KeyboardUtil.checkInputLimit()) {
                return true
            }
            ActivityLauncher.openCustomerPassword(this, CheckoutState.getSellingData()!!.loginMember)
            return true
        } else {
            // Balance check can also ask for the password when a member is logged in and no code 2
            // method is used.
            if (SettingsLoader.isShowPhone && customerData.isBalanceCheckEnabled()
                && !customerPayMethods.isNotEmpty() && CheckoutState.getSellingData()!!.loginMember != null
            ) {
                if (KeyboardUtil.checkInputLimit()) {
                    return true
                }
                ActivityLauncher.openCustomerPassword(this, CheckoutState.getSellingData()!!.loginMember)
                return true
            }
        }

        // Third party payment
        if (CheckoutState.isThirdPayEnabled()) {
            val thirdPayItems = CheckoutState.getPayItems()
            val thirdPayMethods =
                LinkedHashMap<SdkCustomerPayMethod, BigDecimal>()
            for (entry in thirdPayItems.entries) {
                val code = entry.key.getCode()
                // Code 3 counts as third-party pay except for one company setting; codes listed in
                // RamStatic.thirdPayCodes always count.
                if ((code != null && code == 3 && SettingsLoader.company != "sunmi")
                    || RamStatic.thirdPayCodes.contains(code)
                ) {
                    thirdPayMethods[entry.key] = entry.value
                }
            }
            if (thirdPayMethods.isNotEmpty() && BuildConfig.HAS_THIRD_PARTY_PAY) {
                if (!checkLoginOrPrompt()) {
                    return false
                }
                // Only the first third-party method and its amount are sent.
                val amount = thirdPayMethods.values.elementAt(0)
                var orderInfo: String? = null
                // Order info is built for one company setting only; otherwise null is passed.
                if (SettingsLoader.company == "landiERP") {
                    orderInfo =
                        payData.buildThirdPayJson(thirdPayMethods.keys.elementAt(0))
                    Logger.info("chl", "orderInfo = $orderInfo")
                }
                val warehouseMan = CheckoutState.getSellingManager()
                CheckoutPayLauncher.startPayment(
                    this, warehouseMan!!.externalOrderUid, amount,
                    thirdPayMethods.keys.elementAt(0), remarks, orderInfo, 16842
                )
                return false
            }
        }

        // Online pay handling
        CheckoutState.setOnlinePayMethod(null)
        CheckoutState.setOnlinePayAmount(BigDecimal.ZERO)
        val everyPayItems = CheckoutState.getPayItems()
        val onlinePayMethods =
            LinkedHashMap<SdkCustomerPayMethod, BigDecimal>()
        for (entry in everyPayItems.entries) {
            if (entry.key.isOnlinePay) {
                onlinePayMethods[entry.key] = entry.value
            }
        }
        if (onlinePayMethods.isNotEmpty()) {
            CheckoutState.setOnlinePayMethod(onlinePayMethods.keys.elementAt(0))
            CheckoutState.setOnlinePayAmount(onlinePayMethods.values.elementAt(0))
        }
        Logger.info("chl", "onlinePayAmount >>>>> " + CheckoutState.getOnlinePayAmount())
        val method = CheckoutState.getOnlinePayMethod()
        // Once online pay is confirmed this block is skipped, and the online total must be above
        // zero.
        if (method != null && !CheckoutState.isOnlinePayConfirmed()) {
            if (CheckoutState.getOnlinePayTotal().compareTo(BigDecimal.ZERO) <= 0) {
                sendCode(R.string.online_pay_more_than_zero)
                return false
            }
            if (NetworkUtil.isNetworkAvailable()) {
                if (method.needSwipingCard()) {
                    ActivityLauncher.openSwipingCard(this@CheckoutNewActivity as Activity)
                } else {
                    // An existing pay order number finishes with code 10 instead of starting a new
                    // device payment.
                    if (payData.getPayOrderNo().isNullOrEmpty()) {
                        ActivityLauncher.openCheckoutByDevice(
                            this, CheckoutState.getOnlinePayMethod(),
                            CheckoutState.getOnlinePayAmount(), false
                        )
                    } else {
                        finishWithCode(10)
                    }
                }
            } else {
                val netWarningDialog = NetWarningDialog.newInstance()
                netWarningDialog.showFromActivity(this)
            }
            // Every online branch stops here, including the no-network warning.
            return false
        }

        // Promotion coupon
        if (cn.valririo.www.util.ListUtil.isNotEmpty(CheckoutState.getPromotionCoupons())
            && !CheckoutState.isPromotionApplied()
        ) {
            if (cn.valririo.www.util.ListUtil.isNotEmpty(CheckoutState.getPromotionCoupons())) {
                // While not resumed, the coupon call is posted 30 ms later on the list view.
                if (!resumed) {
                    findViewById<cn.valririo.www.view.StaticListView>(R.id.pay_data_sls)
                        .postDelayed(object : Runnable {
                            override fun run() {
                                CustomerUtils.usePromotionCoupon(
                                    CheckoutState.getPromotionCoupons()[0],
                                    tag + "use-coupon"
                                )
                            }
                        }, 30)
                } else {
                    CustomerUtils.usePromotionCoupon(
                        CheckoutState.getPromotionCoupons()[0],
                        tag + "use-coupon"
                    )
                }
                // The coupon result arrives under this tag; submission waits for it.
                addHandlerTag(tag + "use-coupon")
                return false
            }
        }

        // Submit checkout
        CheckoutState.setCheckoutStarted(true)
        disableInputs()
        submitCheckout(payData.getTicketPayment())
        return false
    }
    /**
     * These are lateinit and must be set before reloadCheckoutData runs.
     */
    private lateinit var customerData: CheckoutBalanceHelper
    private lateinit var extData: WebOrderInfo
    private lateinit var payData: ThirdPayRequestBuilder
    private var canExit: Boolean = false
    private var remarks: String? = null
    private var guiders: MutableList<SdkGuider>? = null

    companion object
}
