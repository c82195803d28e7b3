package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import cn.valririo.www.android_phone_pos.ResourceIds
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.android_phone_pos.util.ResourceUtil
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.checkout.CheckoutCallback
import cn.valririo.www.checkout.TicketSession
import cn.valririo.www.customer.OnlinePayApi
import cn.valririo.www.customer.OrderHelper
import cn.valririo.www.log.Logger
import cn.valririo.www.network.NetworkUtil
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.ShoppingCardCost
import java.math.BigDecimal

/**
 * 收银界面的新设计
 */
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private lateinit var extData: WebOrderInfo

    /**
     * Copies the cart into the checkout product list, then builds and checks out the ticket on a
     * new thread. A non-null dueMethod becomes the only payment.
     */
    private fun submitCheckout(dueMethod: SdkTicketPayment?) {
        val resultPlus = CheckoutState.getCheckoutSession()!!.resultPlus
        CheckoutState.setProductList(ArrayList(resultPlus.size))
        for (product in CheckoutState.getCheckoutSession()!!.resultPlus) {
            // Deep copies are used so that edits made to the ticket's products do not change the
            // cart's resultPlus entries.
            val productClone = product.deepCopy()

            if (extData.isFromTakeout) {
                val loginMember = CheckoutState.getCheckoutSession()!!.loginMember
                if (loginMember != null) {
                    // A promotion pass product uid is looked up only for takeout orders that have
                    // a logged-in member.
                    productClone.promotionPassProductUid = OrderHelper.findPassProductUid(productClone.sdkProduct.uid)
                }
            }
            CheckoutState.getProductList()!!.add(productClone)
        }
        val runnable = Runnable {
            val realTake = NumUtil.str2Decimal((findCachedViewById(ResourceIds.Id.real_take_tv) as TextView).text.toString())
            // Change is the negated real-take value. If the view shows -20 and cash is 100, then
            // change is 20 and the cash payment becomes 100 + (-20)... that is, 100 - 20 = 80.
            val change = realTake.negate()

            val payMethods = ArrayList<SdkTicketPayment>(2)
            if (dueMethod == null) {
                for ((realPayMethod, value) in CheckoutState.getPayMethodMap()) {
                    val payment = SdkTicketPayment()
                    payment.apply {
                        payMethod = realPayMethod.apiName
                        name = realPayMethod.name
                        // On the WPOS-MINI model, when a tag name exists, the tag name and status
                        // code replace the method's api name and code.
                        if ("WPOS-MINI" == Build.MODEL && getTagName(this@CheckoutNewActivity) != null){
                            payMethodCode = getStatusCode(this@CheckoutNewActivity)
                            payMethod = getTagName(this@CheckoutNewActivity)
                        }else{
                            payMethodCode = realPayMethod.code
                        }

                        var payAmount = value
                        // code 1 is cash: the change is taken off its amount
                        if (realPayMethod.code == 1) {
                            payAmount = payAmount.subtract(change)
                        }
                        amount = payAmount

                        // When the flag is set, the same coupon fee is copied onto every payment
                        // built from the map.
                        if (isNeedDeductWxCouponFee) {
                            couponFee = extData.couponFee
                        }
                        payMethods.add(this)
                    }
                }
            } else {
                payMethods.add(dueMethod)
            }

            // A ticket always carries at least one payment. If none was built, a zero-amount entry
            // is added using the first customer pay method, so that list must not be empty.
            if (payMethods.isEmpty()) {
                val nullPayMethod = RamStatic.sdkCustomerPayMethods[0]
                val sdkTicketPayment = SdkTicketPayment().apply {
                    payMethod = nullPayMethod.name
                    payMethodCode = nullPayMethod.code
                    amount = BigDecimal.ZERO
                }

                payMethods.add(sdkTicketPayment)
            }

            val externalOrderUid = CheckoutState.getSellingManager()!!.externalOrderUid
            CheckoutState.setTicketSession(TicketSession(externalOrderUid, CheckoutState.getOriginalAmount(), CheckoutState.getReceivedAmount(), CheckoutState.getDiscountAmount(), change, payMethods))

            val ticket = CheckoutState.getTicketSession()!!
            ticket.setRefund(CheckoutState.isRefund())
            ticket.clearWholeSaleZero = false
            ticket.products = CheckoutState.getProductList()
            ticket.thirdPartyPayments = CheckoutState.getThirdPartyPayments()
            ticket.skipKitchenPrint = extData.isFromTakeout
            ticket.webOrderNo = extData.webOrderNo
            ticket.reservationTime = extData.reservationTime

            // With exactly one third-party payment, its amount replaces the thirdPartyPayments
            // value that was set above.
            if (ListUtil.isNotEmpty(payMethods) && payMethods.size == 1) {
                if (OnlinePayApi.isThirdPartyPayMethod(payMethods[0].payMethodCode!!)) {
                    CheckoutState.getTicketSession()!!.thirdPartyPayments = payMethods[0].amount
                }
            }

            val loginMember = CheckoutState.getCheckoutSession()!!.loginMember
            if (loginMember != null) {
                // If cloning fails, no customer info is set, and the ticket is submitted without
                // member data.
                var customerCopy: SdkCustomer? = null

                try {
                    customerCopy = CheckoutState.getCheckoutSession()!!.loginMember.clone() as SdkCustomer
                } catch (e: CloneNotSupportedException) {
                    e.printStackTrace()
                }

                customerCopy?.also {
                    val roundingAdjust = CheckoutState.getCheckoutSession()!!.roundingAdjust.add(BigDecimal.ZERO)
                    val pointMoney = CheckoutState.getCheckoutSession()!!.appliedMoneyFromCustomerPoint.add(BigDecimal.ZERO)
                    CheckoutState.getTicketSession()!!.setCustomerInfo(it, BigDecimal.ZERO, roundingAdjust, BigDecimal.ZERO, pointMoney)
                }
            }

            ticket.restaurantTables = extData.restaurantTables
            ticket.guiderList = getGuiders(this@CheckoutNewActivity)
            ticket.setSdkTicketDeliveryType(extData.sdkTicketDeliveryType)

            // The mark number is the label template text followed by the order's mark number. "0"
            // is used only when both parts are empty.
            var markNOStr = SettingsLoader.labelTemplateText + extData.markNo
            Logger.log("dev", "markNOStr == $markNOStr")
            if (markNOStr == "") {
                markNOStr = "0"
            }

            ticket.markNO = markNOStr
            ticket.useQueuePrint = SettingsLoader.isUseScanner
            ticket.hangReceipt = CheckoutState.getSellingManager()!!.isInitialized
            ticket.skipCheckout = CheckoutState.getSellingManager()!!.isFromTicket
            ticket.skipReceipt = CheckoutState.getSellingManager()!!.isHangTicket
            refreshGuider()
            // The source remark comes first. Local remarks follow after two spaces, and an outer
            // customer's mobile is appended in brackets.
            var remark = if (!TextUtils.isEmpty(extData.sourceRemark)) {
                extData.sourceRemark + if (getRemarks() == null) "" else "  " + getRemarks()
            } else {
                getRemarks()
            }

            getCustomerData().outerCustomer?.let { remark = if (remark != null) "${remark}[${it.mobile}]" else "[${it.mobile}]" }

            ticket.remark = remark

            ticket.sellTicketUid = CheckoutState.getSellingManager()!!.sellTicketUid

            // Tax, service fee and rounding are set only when a discount result exists. Otherwise
            // the ticket keeps its own values.
            if (CheckoutState.getCheckoutSession()!!.discountResult != null) {
                ticket.taxFee = CheckoutState.getCheckoutSession()!!.discountResult.taxFee
                ticket.serviceFee = CheckoutState.getCheckoutSession()!!.discountResult.serviceFee
                ticket.rounding = CheckoutState.getCheckoutSession()!!.discountResult.rounding
            }

            ticket.userTicketTagUids = extData.userTicketTags.map { it.uid }

            ticket.setPayMode(getStatusData().payMode)
            ticket.setUseFixedSn(getStatusData().isEnabled)
            ticket.prePay = getStatusData().prePay
            ticket.stockFlowType = extData.stockFlowType
            ticket.warehouseUserName = extData.warehouseUserName
            ticket.warehouseUserId = extData.warehouseUserId
            ticket.orderSource = extData.orderSource
            ticket.shippingFee = extData.shippingFee
            ticket.localOrderNo = getPayData().localOrderNo

            val shoppingCardCost = getCustomerData().selectedShoppingCardCost
            if (shoppingCardCost != null) {
                val scList = ArrayList<ShoppingCardCost>(1)
                scList.add(shoppingCardCost)
                CheckoutState.getTicketSession()!!.shoppingCardCosts = scList
            }

            CheckoutState.getTicketSession()!!.checkout()
            // prePay is reset after checkout so the next ticket does not start with this one's
            // value.
            getStatusData().prePay = 0

            // For pending online payment, a loading dialog is shown while the ticket is submitted.
            // Both outcomes post a LoadingEvent with the same "waitPay" tag, so the dialog can
            // find it: status 1 means success and status 2 means failure.
            if (CheckoutState.getTicketSession()!!.isPendingOnlinePay) {
                runOnUiThread {
                    if (getCallback() != null) {
                        getCallback()?.loadingView =
                                LoadingDialog.newInstanceWithMsg(tag2 + "waitPay", if (CheckoutState.isRefund()) getString(R.string.refunding) else getString(R.string.paying))
                    }

                    getCallback()?.loadingView!!.showFromActivity(this@CheckoutNewActivity)
                }

                CheckoutState.getTicketSession()!!.submit(object : CheckoutCallback {
                    override fun onFinished() {
                        runOnUiThread {
                            if (getCallback()?.loadingView != null) {
                                val event = LoadingEvent()
                                event.tag = tag2 + "waitPay"
                                event.status = 1
                                event.msg = ResourceUtil.getString(R.string.pay_success)
                                BusProvider.getInstance().post(event)
                            }
                        }
                    }

                    override fun error() {
                        runOnUiThread {
                            if (getCallback()?.loadingView != null) {
                                val event = LoadingEvent()
                                event.tag = tag2 + "waitPay"
                                event.status = 2
                                // When no network is available, the failure message is the network
                                // warning instead of the payment failure text.
                                event.msg = if (NetworkUtil.isNetworkAvailable()) {
                                    ResourceUtil.getString(R.string.pay_fail)
                                } else {
                                    ResourceUtil.getString(R.string.net_error_warning)
                                }
                                BusProvider.getInstance().post(event)
                            }
                        }
                    }
                })
            } else {
                refreshTotal()
            }
        }

        // The ticket is built off the UI thread. Any dialog or event work is sent back through
        // runOnUiThread.
        Thread(runnable).start()
    }

    companion object
}
