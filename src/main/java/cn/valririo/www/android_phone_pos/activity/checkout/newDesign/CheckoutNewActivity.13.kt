package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.valririo.www.android_phone_pos.activity.OnlinePayStatusHandler
import cn.valririo.www.android_phone_pos.activity.comm.InputDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.RequestHolder
import cn.valririo.www.customer.CustomerUtils
import cn.valririo.www.customer.OnlinePayApi
import cn.valririo.www.hang.HangLog
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.Logger
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.ClientDisplayEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.service.net.EventService
import cn.valririo.www.service.net.LogWriter
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import cn.valririo.www.vo.SdkOnlinePayResult
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.squareup.otto.Subscribe

// Checkout screen: handles online payment responses, loading events and cancel flows.
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    companion object {
    }
    private lateinit var payData: ThirdPayRequestBuilder
    private lateinit var statusData: PayState
    private lateinit var customerData: CheckoutBalanceHelper
    private var isRemarkShown = false
    private lateinit var extData: WebOrderInfo
    private var couponResetPending = false
    private var callback: OnlinePayStatusHandler? = null
    private var dataHolder: InputDialogFragment? = null

    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val respondTag = data.getTag()
        Logger.debug("PayFragment respondTag = $respondTag")
        // Replies whose tag is not in handlerTags are dropped. Every request started from this
        // class must also call addHandlerTag, as at 139, 157 and 280, or its reply never reaches
        // the branches below.
        if (!handlerTags.contains(respondTag)) return
        Logger.debug("data.isSuccess() = ${data.isSuccess}")
        hideLoading()
        if (data.isSuccess) {
            if (respondTag == tag + "use-coupon") {
                if (CheckoutState.getPromotionCoupons().isNotEmpty()) {
                    // Coupons are applied one request at a time. The head of the list is the
                    // coupon just confirmed, so it is removed, and the new head is sent under the
                    // same tag. Three coupons give three requests and a single reload at the end.
                    CheckoutState.getPromotionCoupons().removeAt(0)
                }
                if (CheckoutState.getPromotionCoupons().isNotEmpty()) {
                    CustomerUtils.usePromotionCoupon(CheckoutState.getPromotionCoupons()[0], respondTag)
                } else {
                    // The coupons-used flag and the reload happen only after the last coupon in
                    // the chain succeeds.
                    couponResetPending = false
                    CheckoutState.setCouponsUsed(true)
                    reloadCheckoutData()
                }
                return
            } else if (respondTag == tag + "onlinePay" || respondTag == tag + "generalCodeCheckRequest") {
                if (data.getResult() != null) {
                    LogWriter.getInstance().writeLog("在线支付返回成功：${JsonUtil.getInstance().toJson(data.getResult())}")
                    if (respondTag == tag + "onlinePay") {
                        val res: SdkOnlinePayResult? = data.getResult() as SdkOnlinePayResult?
                        if (res != null) {
                            extData.setCouponFee(res.getCouponFee())
                            payData.setLocalOrderNo(res.getLocalOrderNo())
                        }
                    }
                } else {
                    LogWriter.getInstance().writeLog("在线支付返回成功：${data.getRaw()}")
                }
                // While isRemarkShown is set, the result goes to callback with status 0, and the
                // dialog and reload steps below are skipped.
                if (isRemarkShown) {
                    callback?.handlePayStatus(data, respondTag, 0)
                    return
                }
                // If the input dialog is still attached, it is closed and checkout reloads as
                // paid. Otherwise success is reported through callback only.
                if (dataHolder != null && dataHolder!!.isAdded()) {
                    dataHolder?.dismissAllowingStateLoss()
                    CheckoutState.setOnlinePaid(true)
                    reloadCheckoutData()
                } else {
                    callback?.postResourceEvent(respondTag, R.string.pay_success)
                }
                return
            } else if (respondTag == tag + "waitOnlinePayStatus") {
            } else if (respondTag == tag + "searchCustomers") {
                hideLoading()
                val result: Any? = data.getResult()
                val customer: SdkCustomer? = result as? SdkCustomer
                if (customer == null) {
                    hideLoading()
                    sendCode(R.string.search_no_customers)
                } else {
                    // A found customer becomes the login member, and the customer discount is
                    // applied before the reload.
                    CheckoutState.sellingData!!.loginMember = (customer)
                    customerData.setCustomerCleared(false)
                    customerData.applyCustomerDiscount(CheckoutState.sellingData!!.loginMember)
                    reloadCheckoutData()
                }
                return
            } else if (respondTag == tag + "onlinePayCancel") {
                // The cancel tag is unregistered first, so a repeated cancel reply is filtered out
                // by the handlerTags check.
                handlerTags.remove(respondTag)
                if (isRemarkShown) {
                    callback?.handlePayStatus(data, respondTag, 1)
                    // Both order numbers are cleared, so the next payment starts without them.
                    payData.setLocalOrderNo(null)
                    payData.setPayOrderNo(null)
                    return
                }
                val result: Any? = data.getResult()
                val cancelResult: SdkOnlinePayCancelResult? = result as? SdkOnlinePayCancelResult
                Logger.debug("cancelResult = $cancelResult")
                if (cancelResult != null) {
                    LogWriter.getInstance().writeLog("取消支付的结果：${JsonUtil.getInstance().toJson(cancelResult)}")
                    // A cancel can find the order already paid. In that case a success event is
                    // posted instead of a cancel notice.
                    if (cancelResult.isPayed()) {
                        callback?.postSuccessEvent(respondTag, ViewHelper.getString(R.string.pay_success_already))
                    } else {
                        callback?.postResourceEvent(respondTag, R.string.pay_cancel_already)
                    }
                } else {
                    LogWriter.getInstance().writeLog("取消支付的结果：${getString(R.string.pay_cancel_already)}")
                    callback?.postResourceEvent(respondTag, R.string.pay_cancel_already)
                }
                return
            } else if (respondTag == tag + "delHangOrderTemp") {
                if (extData.getTicketIds()!!.size > 0) {
                    // Hang order temps are deleted in the same chained way as coupons, one ID per
                    // request. Each element must be a Long for the cast on the next request to
                    // succeed.
                    extData.getTicketIds()?.removeAt(0)
                }
                if (extData.getTicketIds()!!.size > 0) {
                    showLoadingLogged("删除挂单中...")
                    HangLog.deleteHangOrderTemp(extData.getTicketIds()!![0] as Long, tag + "delHangOrderTemp")
                    addHandlerTag(tag + "delHangOrderTemp")
                } else {
                    reloadCheckoutData()
                }
                return
            }
        } else {
            // Any failed reply resets prePay to 0 before the error is handled.
            statusData.setPrePay(0)
            val error: VolleyError? = data.getVolleyError()
            Logger.debug("volleyError = $error")
            if (error != null) {
                if (respondTag == tag + "onlinePay" || respondTag == tag + "generalCodeCheckRequest") {
                    LogWriter.getInstance().writeLog("在线支付返回失败：ticketUid: ${RamStatic.shared.ticketUid}, VolleyError")
                }
                if (respondTag == tag + "waitOnlinePayStatus") {
                    callback?.loadingView?.dismissAllowingStateLoss()
                    // Only a timeout polls the status again, with the same local order number. The
                    // tag is registered again so the next reply passes the filter. Any other
                    // network error posts a client display event instead.
                    if (error.javaClass == TimeoutError::class.java) {
                        OnlinePayApi.waitOnlinePayStatus( payData.getLocalOrderNo(), tag + "waitOnlinePayStatus")
                        addHandlerTag(tag + "waitOnlinePayStatus")
                    } else {
                        val e = ClientDisplayEvent(6)
                        BusProvider.getInstance().aO(e)
                        EventService.send(e)
                    }
                } else {
                    Logger.debug("loadingDialog dismiss")
                    hideLoading()
                    callback?.loadingView?.dismissAllowingStateLoss()
                    // 使用优惠券出错的处理
                    if (respondTag == tag + "use-coupon") {
                        // If coupon errors may be ignored, the pending coupons are dropped from
                        // both the list and the selling data, and checkout reloads without them.
                        // Otherwise handleCouponFailure runs and control continues to the network
                        // warning below.
                        if (CheckoutState.ignoreCouponError()) {
                            CheckoutState.getPromotionCoupons().clear()
                            CheckoutState.sellingData!!.promotionCoupons = null
                            reloadCheckoutData()
                            return
                        }
                        handleCouponFailure()
                    }
                    // Retry or warning dialogs are shown only while the activity is resumed.
                    // Otherwise the message goes through sendCode.
                    if (resumed) {
                        if (respondTag == tag + "onlinePay" || respondTag == tag + "generalCodeCheckRequest") {
                            retryOnlinePay()
                        } else {
                            NetWarningDialog.newInstance().showFromActivity(this)
                        }
                    } else {
                        sendCode(R.string.net_error_warning)
                    }
                }
            } else {
                // For an error reported without a VolleyError, the tag is unregistered, so further
                // replies with this tag are ignored.
                handlerTags.remove(respondTag)
                if (respondTag == tag + "onlinePay" || respondTag == tag + "onlinePayCancel" || respondTag == tag + "generalCodeCheckRequest") {
                    if (respondTag == tag + "onlinePay" || respondTag == tag + "generalCodeCheckRequest") {
                        LogWriter.getInstance().writeLog("在线支付返回失败：ticketUid: ${RamStatic.shared.ticketUid}, ${data.getAllErrorMessage()}")
                    }
                    if (respondTag == tag + "onlinePayCancel") {
                        LogWriter.getInstance().writeLog("在线支付取消失败：ticketUid: ${RamStatic.shared.ticketUid}, ${data.getAllErrorMessage()}")
                    }
                    // On a failed pay or cancel, the web order is restored before the error event
                    // is posted.
                    CheckoutState.restoreWebOrder(extData.getWebOrderNo())
                    callback?.postErrorEvent(respondTag, data.getAllErrorMessage())
                    return
                }
                sendMessage(data.getAllErrorMessage())
                if (respondTag == tag + "use-coupon") {
                    if (CheckoutState.ignoreCouponError()) {
                        CheckoutState.getPromotionCoupons().clear()
                        CheckoutState.sellingData!!.promotionCoupons = null
                        reloadCheckoutData()
                    } else {
                        handleCouponFailure()
                    }
                } else if (respondTag == tag + "waitOnlinePayStatus") {
                    val e = ClientDisplayEvent(6)
                    BusProvider.getInstance().aO(e)
                    EventService.send(e)
                } else if (respondTag == tag + "searchCustomers") {
                    hideLoading()
                    return
                }
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {

        val eventTag = event.getTag()
        Logger.debug("CheckoutActivity onLoadingEvent = $event")

        if (eventTag == tag + "waitPay") {
            if (event.getCallBackCode() == 1) {
                // Code 1 saves and prints the ticket, then completes checkout. Code 2 releases the
                // ticket and gives input back to the user.
                CheckoutState.getTicketProcessor()!!.saveAndPrint()
                completeCheckout()
                return
            } else if (event.getCallBackCode() == 2) {
                CheckoutState.getTicketProcessor()!!.releaseTicket()
                CheckoutState.setWaitingPay(false)
                enableInputs()
                return
            }
        } else if (eventTag == tag + "onlinePay" || eventTag == tag + "generalCodeCheckRequest") {
            if (event.getCallBackCode() == 1) {
                CheckoutState.setOnlinePaid(true)
                reloadCheckoutData()
                return
            } else if (event.getCallBackCode() == 2) {
                CheckoutState.setOnlinePaid(false)
                payData.setPayOrderNo(null)
                CheckoutState.restoreWebOrder(extData.getWebOrderNo())
                return
            } else if (event.getActionCode() == 3) {
                if (resumed) {
                    finishWithCode(10)
                } else {
                    CheckoutState.clearCheckout()
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                return
            } else if (event.getActionCode() == 5) {
                handleCancelAction(eventTag)
                return
            } else if (event.getActionCode() == 1) {
                val warningDialog: WarningDialog = WarningDialog.newInstanceWithMessageRes(R.string.online_cancel_warning)
                warningDialog.setCloseVisible(false)
                warningDialog.setCancelText(getString(R.string.online_pay_cancel))
                warningDialog.setOkText(getString(R.string.online_pay_continue))
                warningDialog.setCallback(object : BaseDialogFragment.DialogCallback() {
                    override fun onCancelled() {
                        // Before the cancel starts, the pending pay request is cancelled in the
                        // queue and its fragment entry is removed. This keeps a late pay reply
                        // from competing with the cancel reply.
                        RequestHolder.getQueue().cancelAll(eventTag)
                        getFragments(this@CheckoutNewActivity).remove(eventTag)
                        val a_ = getCallback(this@CheckoutNewActivity);
                        if (a_ != null) {
                            a_.loadingView = LoadingDialog.newInstanceWithMsg(
                                getTag2(
                                    this@CheckoutNewActivity
                                ) + "onlinePayCancel", ViewHelper.getString(R.string.cancel)
                            )
                        }
                        val j1: LoadingDialog? = getCallback(this@CheckoutNewActivity)?.loadingView;
                        j1!!.showFromActivity(this@CheckoutNewActivity)
                        refreshPayView(this@CheckoutNewActivity)
                        // The cancel tag is registered so onHttpRespond accepts the cancel reply.
                        addHandlerTag(getTag2(this@CheckoutNewActivity) + "onlinePayCancel")
                        LogWriter.getInstance().writeLog("手动取消支付：${RamStatic.shared.ticketUid}")
                    }

                    override fun onResult(data: Intent) {
                        RequestHolder.getQueue().cancelAll(eventTag)
                        getFragments(this@CheckoutNewActivity).remove(eventTag)
                        // Choosing to continue drops the pending pay request and refreshes the pay
                        // methods.
                        refreshPayMethods(this@CheckoutNewActivity, 0)
                    }

                    override fun onDismissed() {
                    } })
                warningDialog.showFromActivity(this)
                return
            }
        } else if (eventTag == tag + "onlinePayCancel") {
            Logger.debug("TAG_ONLINE_PAY_CANCEL = $event")
            // Code 4 treats the order as paid and reloads. Code 1 restores the web order and
            // clears the pay order number. Code 2 only clears the pay order number. Any other code
            // does nothing.
            when (event.getCallBackCode()) {
                4 -> {
                    CheckoutState.setOnlinePaid(true)
                    reloadCheckoutData()
                }
                1 -> {
                    CheckoutState.restoreWebOrder(extData.getWebOrderNo())
                    payData.setPayOrderNo(null)
                }
                2 -> payData.setPayOrderNo(null)
            }
        }
    }

}
