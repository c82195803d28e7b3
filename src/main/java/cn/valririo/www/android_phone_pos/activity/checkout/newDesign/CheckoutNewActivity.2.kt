package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.log.Logger
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.view.StaticListView
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    /** Third-party payment helper */
    private lateinit var payData: ThirdPayRequestBuilder

    /** Extended order data loaded from the intent */
    private lateinit var extData: WebOrderInfo

    /** Customer / member data helper */
    private lateinit var customerData: CheckoutBalanceHelper

    /** Payment status data helper */
    private lateinit var statusData: PayState

    /** Pay method picked for the remaining amount */
    private var selectedPayMethod: SdkCustomerPayMethod? = null

    private var payMethods: List<SdkCustomerPayMethod> = ArrayList()

    private var guiders: List<SdkGuider>? = null

    companion object

    // ===================================================================
    //  Initialization
    // ===================================================================

    private fun initViewData() {
        extData = WebOrderInfo(intent).apply { loadFromIntent() }

        // Takeout orders hide discount and coupon buttons
        if (extData.isFromTakeout()) {
            findViewById<Button>(R.id.discount_btn).visibility = View.GONE
            findViewById<Button>(R.id.coupon_btn).visibility = View.GONE
        }

        // This must run before the getSettings()!! reads below, and a null sellingMrg makes those
        // reads throw.
        CheckoutState.setSettings(RamStatic.sellingMrg)

        // Store selling data
        CheckoutState.setSellingData(CheckoutState.getSettings()!!.sellingData)

        // Sell-mode flag
        CheckoutState.setSellModeEnabled(CheckoutState.getSettings()!!.sellMode == 2)

        // Web order number
        CheckoutState.setWebOrderNo(extData.getWebOrderNo())

        Logger.debug("onCreateView preTicketUid = " + CheckoutState.getSettings()!!.preTicketUid)

        // Mark number
        extData.loadMarkNo()

        // Customer data
        customerData = CheckoutBalanceHelper()
        setupCustomerViews()

        // Restaurant tables
        extData.loadRestaurantTables()

        Logger.debug("initData maxPoint = " + customerData.customerPoint)

        // Status data
        statusData = PayState()

        // Lowest discount / lowest price of the logged-in cashier
        CheckoutState.setLowestDiscount(RamStatic.cashierData.getLoginCashier().getLowestDiscount())
        CheckoutState.setLowestPrice(RamStatic.cashierData.getLoginCashier().getLowestPrice())

        // Third-party pay data
        payData = ThirdPayRequestBuilder().apply { calculateAmountAboutDiscount() }

        // Calculate totalAmount, originalAmount, discountAmount, roundDiscountAmount, payableAmount
        CheckoutState.setTotalAmount(BigDecimal.ZERO)
        // totalAmount is the sum of the original amounts in resultPlus, and it stays zero when the
        // list is empty.
        for (product in CheckoutState.getSellingData()!!.resultPlus) {
            CheckoutState.setTotalAmount(CheckoutState.getTotalAmount().add(product.getOriginalAmount()))
        }
        CheckoutState.setOriginalAmount(CheckoutState.getSellingData()!!.amount.add(BigDecimal.ZERO))
        CheckoutState.setDiscountAmount(CheckoutState.getSellingData()!!.amount.add(BigDecimal.ZERO))
        payData.roundDiscountAmount()
        // This reads discountAmount after roundDiscountAmount(), so it takes whatever
        // discountAmount holds after that call.
        CheckoutState.setPayableAmount(CheckoutState.getDiscountAmount().add(BigDecimal.ZERO))
        CheckoutState.setDiscount(NumberUtils.defaultDiscount)

        // Route discount/coupon/points/payment items
        findViewById<StaticListView>(R.id.pay_data_sls).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Rapid repeat taps are ignored so the same screen does not open twice.
                if (KeyboardUtil.isFastClick()) return

                if (position > 0) {
                    // Position 0 is not a discount item, so list position n maps to
                    // getDiscountItems()[n - 1].
                    val discountItem = getDiscountItems()[position - 1]

                    when (discountItem.getType()) {
                        0 -> {
                            if (discountItem.getDiscountId() == 0L) {
                                val discountType: DiscountType = discountItem.getDiscountType()
                                // With discountId 0, only ENTIRE_DISCOUNT opens a screen, and
                                // other discount types do nothing.
                                if (discountType == DiscountType.ENTIRE_DISCOUNT) {
                                    ActivityLauncher.openCheckoutDiscount(this@CheckoutNewActivity, CheckoutState.getDiscount())
                                }
                            } else {
                                ActivityLauncher.openCustomerCouponSelect(this@CheckoutNewActivity, false, null)
                            }
                        }

                        1 -> {
                            ActivityLauncher.openCustomerCouponSelect(this@CheckoutNewActivity, false, null)
                        }

                        2 -> {
                            // Points and pay-item amounts can only be edited in single pay mode,
                            // and otherwise the user gets a message.
                            if (CheckoutState.isSinglePayMode()) {
                                ActivityLauncher.openPointExMoneyNew(this@CheckoutNewActivity, customerData.exchangeRate,
                                    customerData.customerPoint, CheckoutState.getDiscountAmount())
                            } else {
                                sendCode(R.string.single_pay_can_not_mdf)
                            }
                        }

                        3 -> {
                            if (CheckoutState.isSinglePayMode()) {
                                // The pay method whose code matches the item index
                                val itemIndex: Int = discountItem.getIndex()
                                // Pay-method items are matched by comparing each method's code
                                // with the item's index, not by list position.
                                val targetPm = payMethods.firstOrNull { it.getCode() == itemIndex }
                                if (targetPm != null) {
                                    // Maximum = discountAmount - sum of other payments
                                    var sumOthers = BigDecimal.ZERO
                                    // Payments already made with the target method are skipped, so
                                    // the limit includes its own current amount.
                                    for ((payM, payAmt) in CheckoutState.getPayItems()) {
                                        if (payM.getCode() != targetPm.getCode()) {
                                            sumOthers = sumOthers.add(payAmt)
                                        }
                                    }
                                    // The item's result is negated to give the amount shown in the
                                    // input. For example, a result of -20 opens the input with 20.
                                    val result: BigDecimal = discountItem.getResult().negate()
                                    // The input's upper limit is what other methods leave unpaid.
                                    // For example, with discountAmount 100 and another payment of
                                    // 30, the maximum is 70.
                                    val total = CheckoutState.getDiscountAmount().subtract(sumOthers)
                                    ActivityLauncher.openPayInput(this@CheckoutNewActivity, targetPm, result, total)
                                } else {
                                    sendMessage(getString(R.string.payment_error))
                                }
                            } else {
                                sendCode(R.string.single_pay_can_not_mdf)
                            }
                        }
                    }
                }
            }
        }

        // Ticket tag check
        checkRequiredTicketTags()

        // Load ticket ids
        extData.loadTicketIds()
    }

    // ===================================================================
    //  Ticket tag check
    // ===================================================================

    private fun checkRequiredTicketTags() {
        // The flag stays true unless a required group that has at least one known tag has no tag
        // on this order. The check stops at the first such group.
        CheckoutState.setTicketTagChecking(true)
        for (group: SyncUserTicketTagGroup in RamStatic.userTicketTagGroups) {
            if (group.getIsRequired() == 1.toShort()) {
                // A required group with no tags in RamStatic does not block the check.
                val tag = RamStatic.userTicketTags.firstOrNull { it.getGroupUid() == group.getUid() }
                if (tag != null) {
                    val targetTag = extData.getUserTicketTags().firstOrNull { it.getGroupUid() == group.getUid() }
                    if (targetTag == null) {
                        CheckoutState.setTicketTagChecking(false)
                        return
                    }
                }
            }
        }
    }

    // ===================================================================
    //  Pay remaining amount
    // ===================================================================

    private fun payRemaining(inputFinished: Boolean = false) {
        // Nothing is done when nothing is due or no member is logged in.
        if (CheckoutState.getDiscountAmount() <= BigDecimal.ZERO) return
        if (CheckoutState.getSellingData()!!.loginMember == null) return

        // Both of these branches choose code 2 and return before the balance check.
        if (SettingsLoader.isDeviceCheck && ListUtil.isNotEmpty(guiders)) {
            selectedPayMethod = payMethods.find { it.getCode() == 2 }
            selectPayMethodByType(1)
            return
        }

        if (!CheckoutState.isOfflineMode()) {
            selectedPayMethod = payMethods.find { it.getCode() == 2 }
            selectOfflinePayMethod(1)
            return
        }
        val callback = object : BaseDialogFragment.DialogCallback {
            override fun onCancelled() {
                // When credit is enabled, cancelling puts the whole discountAmount on the code-2
                // method.
                if (customerData.isCreditEnabled()) {
                    customerData.setPointPayAllowed(true)
                    val pm = payMethods.find {
                        it.getCode() == 2
                    }
                    if (CheckoutState.isSinglePayMode()) {
                        ActivityLauncher.openPayInput(this@CheckoutNewActivity, pm, CheckoutState.getDiscountAmount(), CheckoutState.getDiscountAmount())
                    } else {
                        // This requires a method with code 2 in payMethods, because the !! throws
                        // otherwise.
                        CheckoutState.getPayItems()[pm!!] = CheckoutState.getDiscountAmount()
                        refreshStatus()
                    }
                } else {
                    refreshCoupon()
                }
            }

            override fun onSubmit(resultData: Intent?) {
                onDialogResult()
            }

            override fun onDismissed() {}
        }
        // This runs before the balance totals are read.
        customerData.calculateEquivalentShoppingCardMoney()
        // Sum of the other payments; the balance payment or, if none, discountAmount minus the others
        var otherPayTotal = BigDecimal.ZERO
        var pointPayedAmt = BigDecimal.ZERO
        for ((payM, payAmt) in CheckoutState.getPayItems()) {
            // Only code 2 counts as the balance payment, and a null code is added to the other
            // payments.
            if (payM.getCode() != null && payM.getCode() == 2) {
                pointPayedAmt = payAmt
            } else {
                otherPayTotal = otherPayTotal.add(payAmt)
            }
        }
        // If no code-2 payment is recorded, or it is zero, the balance amount defaults to the
        // remainder. For example, 100 due minus 40 from other methods gives 60.
        if (pointPayedAmt.compareTo(BigDecimal.ZERO) == 0) {
            pointPayedAmt = CheckoutState.getDiscountAmount().subtract(otherPayTotal)
        }
        // When this returns false, it is handed the callback, so the cancel and submit handling
        // above can run instead.
        if (customerData.isBalanceEnough(this, pointPayedAmt, callback, inputFinished)) {
            if (CheckoutState.isSinglePayMode()) {
                val pm = payMethods.find {
                    it.getCode() == 2
                }
                val maxMoney = CheckoutState.getDiscountAmount().subtract(otherPayTotal)
                ActivityLauncher.openPayInput(this, pm, pointPayedAmt, maxMoney)
            } else {
                payMethods.find { it.getCode() == 2 }?.let {
                    // This replaces any earlier code-2 entry with the whole discountAmount and
                    // leaves the other entries in place.
                    CheckoutState.getPayItems()[it] = CheckoutState.getDiscountAmount()
                }
                buildPayData()
            }
        }
    }
}
