package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.R.id as ViewIds
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.customer.OnlinePayApi
import cn.valririo.www.hardware.payment_equipment.PaymentResult
import cn.valririo.www.log.Logger
import cn.valririo.www.settings.SettingsStore
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.ShoppingCardCost
import jp.wasabeef.blurry.Blurry
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private var finishWithResult: Boolean = false
    private var statusCode: Int = 0
    private var tagName: String? = null
    private var firstPayMethod: SdkCustomerPayMethod? = null
    private var combinePayMethod: SdkCustomerPayMethod? = null
    private var combinedPayEnabled: Boolean = false
    private lateinit var payData: ThirdPayRequestBuilder
    private lateinit var extData: WebOrderInfo
    private lateinit var customerData: CheckoutBalanceHelper
    private lateinit var statusData: PayState
    /** 选择的支付方式  */
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var isOnlinePayEnabled: Boolean = false
    /** 订单备注  */
    private var remarks: String? = null
    /** 服务员  */
    private var guiders: List<SdkGuider>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // guider selection
        if (requestCode == 41) {
            if (resultCode == RESULT_OK) {
                // A missing extra or a non-list value leaves guiders null, which refreshGuider
                // treats as empty.
                val guiders1 = data?.getSerializableExtra("sdkGuiders") as? MutableList<SdkGuider>
                guiders = guiders1
                refreshGuider()
                // needAddTag is null when no data came back, so the comparison fails and the pay
                // method is not reapplied.
                val needAddTag = data?.getIntExtra("target", 0)
                if (needAddTag == 1 && selectedPayMethod != null) {
                    selectPayMethod(selectedPayMethod!!)
                }
            }
            return
        }

        // order remark
        if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                remarks = data?.getStringExtra("remark")
            } else if (resultCode == 1) {
                remarks = null
            }
            refreshRemarks()
            return
        }

        // ticket tags
        if (requestCode == 225) {
            if (resultCode == RESULT_OK) {
                // The result replaces the old tags. A missing or mistyped extra leaves the list
                // empty.
                extData.userTicketTags.clear()
                val tagsDatas = data?.getSerializableExtra("userTicketTagList")
                (tagsDatas as? ArrayList<Nothing>)?.let { extData.userTicketTags.addAll(it) }
                checkRequiredTicketTags()
                val needAddTag = data?.getIntExtra("target", 0)
                if (needAddTag == 1 && selectedPayMethod != null) {
                    selectPayMethod(selectedPayMethod!!)
                }
            } else if (resultCode == 1) {
                extData.userTicketTags.clear()
                checkRequiredTicketTags()
            }
            refreshTicketTags()
            return
        }

        // Coupons and balance are refreshed whatever the result code.
        if (requestCode == 27) {
            refreshCustomerCoupon()
            customerData.balanceEnabled = true
            refreshCheckoutTotals()
            return
        }
        if (requestCode == 28) {
            refreshCustomerCoupon()
            customerData.balanceEnabled = true
            refreshCheckoutTotals()
            return
        }

        // Only a successful result drops the password and balance-check requirements.
        if (requestCode == 43) {
            if (resultCode == RESULT_OK) {
                customerData.passwordRequired = false
                customerData.balanceCheckEnabled = false
                reloadCheckoutData()
            }
            return
        }

        if (requestCode == 218) {
            return
        }

        // Result 1 ends the checkout. Any other result re-inits guiders and labels, and resets
        // payment only when the queue setting differs from isOnlinePayEnabled.
        if (requestCode == 219) {
            if (resultCode == 1) {
                SettingsStore.setPendingPay(false)
                SettingsLoader.isShowAccount = false
                finishWithResult = true
                clearCheckoutData()
            } else {
                initGuiderAndLabels()
                if (isOnlinePayEnabled != SettingsLoader.isQueueEnabled) {
                    resetPayment()
                }
            }
            return
        }

        // On RESULT_OK both payMethod and amount must be present. On result 0, a shopping card
        // selection is dropped only if no amount has been recorded for that method yet.
        if (requestCode == 217) {
            val payMethod = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
            if (resultCode == RESULT_OK) {
                val amount = data?.getSerializableExtra("amount") as? BigDecimal
                // 19: shopping card
                if (payMethod!!.code == 19) {
                    val selectedCost = customerData.selectedShoppingCardCost
                    selectedCost!!.amount = amount!!
                }
                val payItems = CheckoutState.payItems
                payItems[payMethod] = amount!!
                buildPayData()
            } else if (resultCode == 0) {
                if (payMethod!!.code == 19) {
                    if (!CheckoutState.payItems.containsKey(payMethod)) {
                        customerData.selectedShoppingCardCost = null
                        CheckoutState.checkoutSession!!.shoppingCard = null
                        refreshCheckoutTotals()
                    }
                }
            }
            return
        }

        // third-party payment device result
        if (requestCode == 16841) {
            Logger.info("resultCode = " + resultCode)
            val payResult = data?.getSerializableExtra("payResultData") as? PaymentResult
            statusData.payMode = payResult!!.resultCode
            if (resultCode == RESULT_OK) {
                if (statusData.payMode == 0) {
                    sendCode(R.string.pay_success)
                } else if (payResult.errorMsg != null) {
                    sendMessage(payResult.errorMsg)
                } else {
                    val guideWeb = getString(R.string.order_pay_unconfirm_warning)
                    openWebPage(guideWeb)
                }
                payData.ticketPayment = data!!.getSerializableExtra("pay_type") as? SdkTicketPayment
                CheckoutState.setPayProcessing(false)
                CheckoutState.setPaymentSn(payResult.tradeSn())
                if (ListUtil.isNotEmpty(CheckoutState.thirdPayments)) {
                    if ("WPOS-MINI" == Build.MODEL) {
                        statusCode = CheckoutState.thirdPayments!![0].payCode
                        tagName = CheckoutState.thirdPayments!![0].payName
                    }
                    val sn = CheckoutState.thirdPayments!![0].sn

                    Logger.debug("jdoe", "thirdPaySn >>> $sn")

                    // The first third-party payment's sn is appended to the remark, so a remark
                    // "A" with sn "123" becomes "A(123)". With no remark the sn alone is used.
                    remarks = if (remarks != null) {
                        "$remarks($sn)"
                    } else {
                        sn
                    }
                }

                CheckoutState.setOrderPaid(true)
                reloadCheckoutData()
            } else {
                sendMessage(payResult.errorMsg)
                // A failed payment leaves the order with a fresh external uid for the next
                // attempt.
                CheckoutState.sellingManager!!.externalOrderUid = (NumberUtils.createExternalUid())
            }
            return
        }

        if (requestCode == 220 || requestCode == 221) {
            if (resultCode == RESULT_OK) {
                payData.payOrderNo = data?.getStringExtra("data")
                val payMethod = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                val amount = data?.getSerializableExtra("amount") as? BigDecimal
                putPayItem(payMethod, amount!!)
                if (data!!.getBooleanExtra("canChange", false)) {
                    buildPayData()
                }
                buildPayData()
                reloadCheckoutData()
            } else if (resultCode == 1) {
                payData.payOrderNo = null
                val payMethod = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                val amount = data?.getSerializableExtra("amount") as? BigDecimal
                putPayItem(payMethod, amount!!)
                buildPayData()
            }
            return
        }

        // The coupon list is copied into its own ArrayList. Any coupon being present zeroes the
        // point payment.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                val couponList = CheckoutState.checkoutSession!!.promotionCoupons
                CheckoutState.promotionCoupons = (ArrayList(couponList))
                if (ListUtil.isNotEmpty(CheckoutState.promotionCoupons)) {
                    CheckoutState.checkoutSession!!.payPoint = (BigDecimal.ZERO)
                }
            }
            refreshCheckoutTotals()
            return
        }

        // points usage
        if (requestCode == 17) {
            // The exchange rate is reset to 0 first, so a missing usePoint extra means no points
            // are used. BigDecimal(Double) keeps the float's exact binary value, e.g. 0.1f becomes
            // 0.100000001490116119384765625.
            if (resultCode == RESULT_OK) {
                customerData.exchangeRate = (0.toFloat())
                if (data != null && data.hasExtra("usePoint")) {
                    customerData.exchangeRate = (data.getFloatExtra("usePoint", 0.toFloat()))
                }
                CheckoutState.checkoutSession!!.roundingAdjust = (BigDecimal(customerData.exchangeRate.toDouble()))
                CheckoutState.checkoutSession!!.payPoint = (BigDecimal(customerData.exchangeRate.toDouble()))
                CheckoutState.checkoutSession!!.usePointEx = (if (customerData.exchangeRate > 0) 1 else 0)
                refreshCheckoutTotals()
            }
            return
        }

        if (requestCode == 226) {
            Blurry.delete(findViewById<RelativeLayout>(ViewIds.root_rl))
            SettingsStore.setBlurCount(SettingsStore.getBlurCount() + 1)
            setCouponShown()
            return
        }

        // This branch has no return, so code 233 also reaches super, like any unhandled code.
        if (requestCode == 233 && resultCode == RESULT_OK) {
            customerData.selectedShoppingCardCost = (data?.getSerializableExtra("shoppingCardSelect") as ShoppingCardCost?)
            prepareShoppingCard()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Pay items are cleared before applyBalance, so isFullyPaid is evaluated with no recorded
     * payments.
     */
    private fun resetPayment() {
        RamStatic.shared.sellingData.payPoint = (BigDecimal.ZERO)
        RamStatic.shared.sellingData.usePointEx = (0)
        initViews()
        CheckoutState.payItems.clear()
        customerData.applyBalance(!CheckoutState.isFullyPaid())
        CheckoutState.checkoutSession!!.surcharge = (BigDecimal.ZERO)
        customerData.selectedShoppingCardCost = null
        CheckoutState.checkoutSession!!.shoppingCard = null
        refreshCheckoutTotals()
    }


    /**
     * In combined-pay mode with a payment order number, only the combined-payment entry is
     * replaced and any other method is ignored. Otherwise the amount is stored under payMethod,
     * which must not be null.
     */
    private fun putPayItem(payMethod: SdkCustomerPayMethod?, amount: BigDecimal) {
        if (combinedPayEnabled && payData.payOrderNo.isNullOrEmpty().not()) {
            // -999999999: combined payment
            if (payMethod!!.code != -999999999) {
                return
            }
            val payItems = CheckoutState.payItems
            // At most one combined entry is removed. The loop stops right after the removal, so
            // the key iterator is never advanced after the map has changed.
            for (temp in CheckoutState.payItems.keys) {
                if (temp?.code == -999999999) {
                    payItems.remove(temp)
                    break
                }
            }

            // A union-pay order number books the amount under firstPayMethod, and any other number
            // books it under combinePayMethod. Whichever one is used must already be set here.
            if (OnlinePayApi.isUnionPayCode(payData.payOrderNo)) {
                CheckoutState.payItems[firstPayMethod!!] = amount
            } else {
                CheckoutState.payItems[combinePayMethod!!] = amount
            }
            return
        }
        CheckoutState.payItems[payMethod!!] = amount
    }

    private fun refreshGuider() {
        findViewById<TextView>(ViewIds.guider_tv).isActivated = ListUtil.isNotEmpty(guiders)
        // Left padding is 4dp when guiders exist and 12dp otherwise, and right padding stays 12dp.
        // A null list counts as empty.
        val paddingLeft = if (ListUtil.isNotEmpty(guiders)) ViewHelper.dpToPx(4) else ViewHelper.dpToPx(12)
        findViewById<TextView>(ViewIds.guider_tv).setPadding(paddingLeft, 0, ViewHelper.dpToPx(12), 0)
        findViewById<RelativeLayout>(ViewIds.guider_stick_rl).visibility = if (ListUtil.isNotEmpty(guiders)) View.VISIBLE else View.GONE
    }
}
