package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Fragment
import android.content.Intent
import android.view.View
import cn.valririo.www.android_phone_pos.activity.OnlinePayStatusHandler
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.RamStatic
import cn.valririo.www.customer.OnlinePayApi
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.log.Logger
import cn.valririo.www.util.ClickUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkGuider
import kotlinx.android.synthetic.main.activity_checkout_new.*
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    companion object

    /**
     * The exchange rate and applied point money are cleared first, so a fresh redemption never
     * adds to an old one.
     */
    private fun resetPointRedeem() {
        customerData.exchangeRate = 0f
        CheckoutState.checkoutSession()!!.appliedMoneyFromCustomerPoint = BigDecimal.ZERO

        val sellingData = CheckoutState.sellingManager()
        // The point follow-up runs only when sellTicketUid is 0 and a member is logged in;
        // otherwise the reset above is all that happens.
        if (sellingData!!.sellTicketUid == 0L) {
            if (CheckoutState.checkoutSession()!!.loginMember != null) {
                Logger.log("customerTargetType = $customerTargetType")
                if (customerTargetType == 0) {
                    setPayMethodChanged()
                } else if (customerTargetType == 1) {
                    val customer = CheckoutState.checkoutSession()!!.loginMember
                    // compareTo ignores scale, so a point of 0.00 counts as zero the same as 0;
                    // equals would not.
                    val point = customer.getPoint().compareTo(BigDecimal.ZERO)

                    if (point > 0) {
                        ActivityLauncher.openPointExMoneyNew(this, customerData.exchangeRate, customerData.customerPoint, CheckoutState.getDiscountAmount())
                    } else {
                        sendCode(R.string.point_not_enough)
                    }
                }
            }
        }
    }

    private var isRemarkShown = false

    private var customerTargetType = 0

    private lateinit var customerData: CheckoutBalanceHelper
    private var guiders: List<SdkGuider?>? = null

    private lateinit var extData: WebOrderInfo
    private lateinit var payData: ThirdPayRequestBuilder

    private val fragments = mutableListOf<Fragment>()

    // Holds the loading dialog shown while an online payment is running
    private var callback: OnlinePayStatusHandler? = null

    private var remarks: String? = null

    /**
     * The same permission id is checked again through AuthDialog when the discount button is used.
     */
    private var isCouponShown = RamStatic.hasPermission(1356752344715408820L)

    private var payItemList: List<PayItem>? = null

    private fun refreshLabelView() {
        val tags = extData.userTicketTags
        // With no tags the label is inactive, keeps 12dp on both sides and hides its stick; with
        // tags the left padding drops to 4dp.
        if (tags.isNullOrEmpty()) {
            label_tv.setActivated(false)
            label_tv.setPadding(ViewHelper.dpToPx(12), 0, ViewHelper.dpToPx(12), 0)
            label_stick_rl.setVisibility(View.GONE)
        } else {
            label_tv.setActivated(true)
            label_tv.setPadding(ViewHelper.dpToPx(4), 0, ViewHelper.dpToPx(12), 0)
            label_stick_rl.setVisibility(View.VISIBLE)
        }
    }

    private fun refreshRemarkView() {
        if (remarks.isNullOrEmpty()) {
            remark_tv.setActivated(false)
            remark_tv.setPadding(ViewHelper.dpToPx(12), 0, ViewHelper.dpToPx(12), 0)
            remark_stick_rl.setVisibility(View.GONE)
        } else {
            remark_tv.setActivated(true)
            remark_tv.setPadding(ViewHelper.dpToPx(4), 0, ViewHelper.dpToPx(12), 0)
            remark_stick_rl.setVisibility(View.VISIBLE)
        }
    }

    private fun refreshCustomerInfo() {
        customerData.init()
        customerData.calculateEquivalentShoppingCardMoney()
        customerData.checkPasswordRequired()
        customerData.refreshPromotionCoupons()

        // Applied points are cleared so the customer's figures are recalculated from zero.
        RamStatic.shared.currentSale.payPoint = BigDecimal.ZERO

        if (CheckoutState.checkoutSession()!!.loginMember != null) {
            customer_name_tv.setText(CheckoutState.checkoutSession()!!.loginMember.name)
            customer_ll.setActivated(true)
        } else {
            customer_name_tv.setText(getString(R.string.customer_login))
            customer_iv.setImageDrawable(resources.getDrawable(R.drawable.customer_pic_state))
            customer_ll.setActivated(false)
        }
        // Balance is applied only in single payment mode with a logged-in member and
        // customerTargetType 0.
        customerData.applyBalance(!CheckoutState.isCombinePay() && CheckoutState.checkoutSession()!!.loginMember != null && customerTargetType == 0)

        // Pay method fragments refresh last, after the balance step above.
        fragments.forEach { it ->
            if (it is PayMethodFragment) {
                it.refreshPayItems()
            }
        }
    }

    private fun finishWithCode(after: Int) {
        val activePayMethod = CheckoutState.activePayMethod()

        activePayMethod?.run {
            isRemarkShown = AppConfig.isPayWithProducts

            // isRemarkShown takes AppConfig.isPayWithProducts. Only when that is false and the
            // method is a general open pay does the callback request run; every other case goes
            // through submitOnlinePay.
            if (!isRemarkShown && isGeneralOpenPay) {
                isRemarkShown = false
                // The suffix keeps this request's tag apart from the "onlinePay" tag used in the
                // other branch.
                val tag = "${tag}generalCodeCheckRequest"
                OnlinePayApi.payOnlineWithCallback(CheckoutState.sellingManager()!!.externalOrderUid,
                    CheckoutState.getOnlinePayAmount(),
                    name,
                    payData.payOrderNo, tag, ApiRequest.defaultRetryPolicy())
                addHandlerTag(tag)
                showLoading(after, tag)
            } else {
                val tag = "${tag}onlinePay"
                submitOnlinePay(after, activePayMethod!!.code.toInt(), tag)
                showLoading(after, tag)
            }
        }
    }

    private fun submitOnlinePay(after: Int, payMethodCode: Int, tag: String) {
        // This reads the flag set just before in finishWithCode, so it must be called after that
        // assignment.
        if (isRemarkShown) {
            OnlinePayApi.payOnlineWithProducts(CheckoutState.sellingManager()!!.externalOrderUid,
                payData.payOrderNo,
                CheckoutState.getOnlinePayAmount(),
                payMethodCode, CheckoutState.checkoutSession()!!.resultPlus, tag)
        } else {
            OnlinePayApi.payOnlineByTicket(CheckoutState.sellingManager()!!.externalOrderUid,
                payData.payOrderNo,
                CheckoutState.getOnlinePayAmount(),
                payMethodCode,
                after,
                CheckoutState.checkoutSession()!!.resultPlus,
                tag)
        }
        addHandlerTag(tag)
    }

    private fun showLoading(after: Int, tag: String) {
        // If a loading dialog is already attached, keep it rather than stacking a second one for
        // the same payment.
        if (callback?.loadingView != null && callback?.loadingView!!.isAdded) {
            return
        } else {
            // The tag given to the dialog is the same one given to the request, so the dialog and
            // the payment refer to one call.
            callback?.loadingView = LoadingDialog.newInstanceWithCount(tag, ViewHelper.getString(R.string.online_pay_ing), 3, after)
            callback?.loadingView!!.showFromActivity(this)
        }
    }

    override fun onClick(v: View?) {
        // Clicks are dropped while the activity is inactive or when they come too fast, which
        // stops double submissions.
        if (!isActive || ClickUtil.isFastClick()) {
            return
        }

        when (v?.id) {
            R.id.discount_btn -> {
                // Discount opens only while some amount remains to be paid.
                if (CheckoutState.remainAmount().compareTo(BigDecimal.ZERO) > 0) {
                    if (isCouponShown) {
                        ActivityLauncher.openCheckoutDiscount(this, CheckoutState.getDiscount())
                    } else {
                        val authDialog = AuthDialog.newInstance(1356752344715408820L)
                        authDialog.setCallback(object : AuthDialog.AuthCallback {
                            override fun onAuthorized(cashier: SdkCashier) {
                                // After authorization the flag stays set for this activity, and
                                // replaying the click opens the discount screen by the normal
                                // path.
                                isCouponShown = true
                                discount_btn.performClick()
                            }

                            override fun onCancel() {
                            }

                        })
                        authDialog.showFromActivity(this)
                    }
                } else {
                    sendCode(R.string.order_can_not_change_amount)
                }
            }
            R.id.single_pay_ll -> {
                // Acts only on an actual mode change, so tapping the current mode does not reset
                // payment.
                if (CheckoutState.isCombinePay()) {
                    CheckoutState.setCombinePay(false)
                    combine_pay_tv.isSelected = false
                    single_pay_tv.isSelected = true
                    resetPayment()
                }
            }
            R.id.combine_pay_ll -> {
                if (!CheckoutState.isCombinePay()) {
                    CheckoutState.setCombinePay(true)
                    single_pay_tv.isSelected = false
                    combine_pay_tv.isSelected = true
                    resetPayment()
                }
            }

            R.id.customer_ll -> onCustomerClick()

            R.id.guider_ll -> openGuiderSelect(0)

            R.id.remark_ll -> ActivityLauncher.openCheckoutRemark(this, remarks)

            R.id.label_ll -> openLabelSelect(0)
            R.id.coupon_btn -> {
                ActivityLauncher.openCustomerCouponSelect(this, false, null)
            }
            R.id.print_btn -> {
            }
            R.id.finish_btn -> {
                reloadCheckoutData()
            }
        }

    }

    private fun openGuiderSelect(after: Int) {
        ActivityLauncher.openGuiderChoose(this, guiders, true, after)
    }

    private fun openLabelSelect(after: Int) {
        ActivityLauncher.openCheckoutLabel(this, extData.userTicketTags, after)
    }

    fun openCustomerTarget() {
        val intent = Intent(this, CustomerDetailActivityNew::class.java)
        intent.putExtra("target", 1)
        ActivityLauncher.startForResult107(this, intent)
    }

    fun onCustomerClick() {
        if (CheckoutState.checkoutSession()!!.loginMember != null) {
            val intent = Intent(this, CustomerDetailActivityNew::class.java)
            intent.putExtra("sdkCustomer", CheckoutState.checkoutSession()!!.loginMember)
            intent.putExtra("target", 0)
            ActivityLauncher.startForResult107(this, intent)
            // customerTargetType is set to 0 here; openCustomerTarget sends target 1 and leaves
            // the field as it is.
            customerTargetType = 0
        } else {
            ActivityLauncher.openCustomerSearch(this)
        }
    }

    fun getPayItems(): List<PayItem>? = payItemList
}
