package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.view.View
import cn.valririo.www.android_phone_pos.activity.comm.InputDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RequestQueueHolder
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.checkout.TicketSession
import cn.valririo.www.helper.CheckoutHelper
import cn.valririo.www.log.Logger
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.DeviceEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.otto.SaleEvent
import cn.valririo.www.otto.TakeOutPayEvent
import cn.valririo.www.util.ListUtil
import cn.valririo.www.vo.SdkShoppingCard
import com.squareup.otto.Subscribe
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private lateinit var payData: CheckoutPromotionHelper

    private lateinit var customerData: CheckoutBalanceHelper

    private lateinit var extData: CheckoutExtendedHelper

    private var commData: NetWarningDialog? = null

    private var remarks: String? = null

    private var finishWithResult = false

    private var dataPendingRefresh = false

    private var dataHolder: InputDialogFragment? = null

    private var activityShowing = false

    private var canExit = false

    private var netErrorShown = false

    private var couponResetPending = false

    @Subscribe
    fun onRerunPromotion(event: RefreshEvent) {
        Logger.debug("CheckoutActivity onRerunPromotion type = ${event.type}")
        // Only a type-19 refresh is applied, and only while this screen is showing and not
        // finishing; any other case just sets dataPendingRefresh so the refresh can be run later.
        if (activityShowing && event.type == 19 && !isFinishing) {
            hideLoading()
            // finishWithResult is a one-shot flag: it is cleared before finishing with result code
            // 1 so a later refresh cannot finish again.
            if (finishWithResult) {
                finishWithResult = false
                setResult(1, intent)
                finish()
            }
            Logger.debug("onRerunPromotion sellingData!!.amount = ${CheckoutState.getSession()!!.amount}")
            // The discount amount is reset from the session total before rounding, so rounding
            // always starts from the fresh promotion result.
            CheckoutState.setDiscountAmount(CheckoutState.getSession()!!.amount)

            payData.roundDiscountAmount()
            Logger.debug("onRerunPromotion discountAmount = ${CheckoutState.getDiscountAmount()}")
            // The amount to pay restarts equal to the rounded discount amount, and earlier pay
            // items are dropped because they were split against the old amount.
            CheckoutState.setPayAmount(CheckoutState.getDiscountAmount().add(BigDecimal.ZERO))
            CheckoutState.getPayItems().clear()

            val loginMember = CheckoutState.getSession()!!.loginMember
            // Shopping-card value is only recalculated for a logged-in member who holds cards;
            // otherwise equivalentShoppingCardMoney keeps its previous value.
            if (loginMember != null && ListUtil.isNotEmpty(CheckoutState.getSession()!!.sdkShoppingCards)) {
                if (SettingsLoader.isShowTicketTime) {
                    if (customerData.selectedShoppingCardCost != null) {
                        // The selected card is copied into a one-element list with enable set to
                        // 1, so the cost is calculated for that card alone, and the result is
                        // written back to the selected card's amount.
                        val selectedShoppingCards = ArrayList<SdkShoppingCard>(1)
                        val shoppingCard = SdkShoppingCard()
                        shoppingCard.uid = customerData.selectedShoppingCardCost!!.uid
                        shoppingCard.balance = customerData.selectedShoppingCardCost!!.balance
                        shoppingCard.enable = 1
                        shoppingCard.shoppingCardRuleUid = customerData.selectedShoppingCardCost!!.shoppingCardRuleUid
                        shoppingCard.startUseDateTime = customerData.selectedShoppingCardCost!!.startUseDateTime
                        shoppingCard.expireDateTime = customerData.selectedShoppingCardCost!!.expireDateTime
                        selectedShoppingCards.add(shoppingCard)
                        val shoppingCardCost = TicketSession.calcShoppingCardCostAmount(CheckoutState.getTotalAmount(), CheckoutState.getSession()!!.resultPlus, selectedShoppingCards, true)
                        customerData.equivalentShoppingCardMoney = shoppingCardCost.costAmount
                        customerData.selectedShoppingCardCost!!.amount = customerData.equivalentShoppingCardMoney
                    } else {
                        // With no card selected the card is worth nothing against this ticket.
                        customerData.equivalentShoppingCardMoney = BigDecimal.ZERO
                    }
                } else {
                    val selectedShoppingCard = TicketSession.calcShoppingCard(CheckoutState.getTotalAmount(), CheckoutState.getSession()!!.resultPlus, true)
                    customerData.equivalentShoppingCardMoney = selectedShoppingCard.costAmount
                }
            }
            Logger.debug("onRerunPromotion equivalentShoppingCardMoney = ${customerData.equivalentShoppingCardMoney}")
            Logger.debug("onRerunPromotion appliedMoneyFromCustomerPoint = ${CheckoutState.getSession()!!.appliedMoneyFromCustomerPoint}")

            // The branches are exclusive: only the first pending flag (label, balance, point
            // exchange) is consumed per refresh, and each is cleared before its UI work runs.
            runOnUiThread {
                if (labelShown) {
                    labelShown = false
                    selectPayMethod(getOnlinePayMethod()!!, true)
                } else if (customerData.isBalanceEnabled) {
                    customerData.isBalanceEnabled = false
                    refreshPayMode()
                    refreshStatus()
                    requestCode = -1
                } else if (customerData.isPointExchangeEnabled) {
                    customerData.isPointExchangeEnabled = false
                    refreshStatus()
                    if (customerData.isSellingLocked) {
                        customerData.checkBalance(this@CheckoutNewActivity)
                    }
                } else {
                    refreshStatus()
                }
            }
        } else {
            dataPendingRefresh = true
        }
    }

    private fun postTakeOutPayEvent() {
        val event = TakeOutPayEvent()
        BusProvider.getInstance().aO(event)
    }

    private fun retryOnlinePay() {
        // An already attached warning dialog is reused, so repeated network errors never stack
        // dialogs.
        if (commData != null && commData!!.isAdded) {
            return
        }
        netErrorShown = false
        commData = NetWarningDialog.newInstance()
        commData!!.setCallback(object : BaseDialogFragment.DialogCallback() {
            override fun onCancelled() {
                refreshPayMethods(10)
            }

            override fun onResult(intent: Intent?) {
                // Every tracked request is cancelled by its tag before the list is cleared, so
                // none of them can report back after the retry starts.
                for (tag in getFragments()) {
                    Logger.debug("showNetError tag = $tag")
                    RequestQueueHolder.getInstance().cancelAll(tag)
                }
                getFragments().clear()
                payMethodChanged = true
                // orderTime starts the 5-minute window that onDeviceChange checks before reporting
                // the online payment as failed.
                orderTime = System.currentTimeMillis()
                commData!!.dismiss()
                showLoadingRes(R.string.checking_network)
            }

            override fun onDismissed() {
                refreshPayMethods(10)
            }
        })
        commData!!.showFromActivity(this)
    }

    @Subscribe
    fun onDeviceChange(event: DeviceEvent) {
        Logger.debug("onDeviceChange event = $event")
        // Type 1 ends a pending check and reloads pay methods; any other type reports failure only
        // after more than 300000 ms (5 × 60 × 1000) since orderTime.
        if (event.device == 5) {
            val type = event.type
            runOnUiThread {
                if (isPayDataLoaded()) {
                    if (type == 1) {
                        if (payMethodChanged) {
                            hideLoading()
                            payMethodChanged = false
                            refreshPayMethods(10)
                        }
                    } else if (payMethodChanged) {
                        if (System.currentTimeMillis() - orderTime > 5 * 60 * 1000) {
                            hideLoading()
                            sendCode(R.string.online_pay_fail)
                            if (isPayDataLoaded()) {
                                refreshCustomer()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun handleCancelAction(tag: String) {
        dataHolder = InputDialogFragment()
        dataHolder!!.apply {
            setTitle(this@CheckoutNewActivity.getString(R.string.history_order_pay_input_trade_no))
            setEmptyMessage(this@CheckoutNewActivity.getString(R.string.history_order_pay_input_trade_no_warning))
            setHint(this@CheckoutNewActivity.getString(R.string.history_order_pay_force_complete_confirm_warning))
            setCallback(object : BaseDialogFragment.DialogCallback() {
                override fun onCancelled() {
                    RequestQueueHolder.getInstance().cancelAll(tag)
                    getFragments().remove(tag)
                    refreshPayMethods(0)
                }

                override fun onResult(intent: Intent?) {
                    // A null result is ignored, so the order is not force-completed without an
                    // entered trade number.
                    if (intent != null) {
                        this@CheckoutNewActivity.sendCode(R.string.pay_success)
                        val result = intent.getStringExtra("input_result")
                        // The entered trade number goes into the remark, and the order is flagged
                        // force-completed before doCheckout runs.
                        remarks = this@CheckoutNewActivity.getString(R.string.history_order_pay_force_completed_remark, result)
                        CheckoutState.setForceCompleted(true)
                        doCheckout()
                    }
                }

                override fun onDismissed() {
                    RequestQueueHolder.getInstance().cancelAll(tag)
                    getFragments().remove(tag)
                    refreshPayMethods(0)
                }
            })
            showFromActivity(this@CheckoutNewActivity)
        }
    }

    private fun buildRemarksFromTags() {
        if (extData!!.userTicketTags.isNotEmpty()) {
            // ";" is added only after existing remarks; tags are joined with "、" and no trailing
            // separator. Example: remarks "A" with tags X and Y gives "A;X、Y".
            remarks = if (remarks != null) {
                "$remarks;"
            } else {
                ""
            }
            for ((index, tag) in extData!!.userTicketTags.withIndex()) {
                remarks += tag.name
                if (index != extData!!.userTicketTags.size - 1) {
                    remarks += "、"
                }
            }
        }
    }

    private fun completeCheckout() {
        CheckoutHelper.reset()
        canExit = true
        runOnUiThread {
            // Coupons and the session are cleared on the UI thread right before finishing, so
            // nothing on screen reads a cleared session.
            CheckoutState.getPromotionCoupons().clear()
            CheckoutState.clearSession()
            setResult(RESULT_OK)
            finish()
            refreshChange()
        }
    }

    private fun handleCouponFailure() {
        Logger.debug("resetCoupon")
        // Coupons are dropped both from the state list and from the session, and point payment is
        // zeroed, before the type-3 sale event and the total recalculation.
        couponResetPending = false
        CheckoutState.getPromotionCoupons().clear()
        CheckoutState.getSession()!!.promotionCoupons = null
        CheckoutState.getSession()!!.payPoint = BigDecimal.ZERO
        val event = SaleEvent()
        event.setType(3)
        BusProvider.getInstance().aO(event)
        refreshCheckoutTotals()
    }

    companion object
}
