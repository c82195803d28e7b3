package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import cn.garravan.valririo.checkout.vo.ShoppingCard
import cn.valririo.www.android_phone_pos.ResourceIds
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.customer.OnlinePayApi
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.SdkCustomerPayMethod

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    private lateinit var payData: ThirdPayRequestBuilder
    private var payMethods = mutableListOf<SdkCustomerPayMethod>()
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private lateinit var customerData: CheckoutBalanceHelper
    private var isRemarkShown = false
    private var isLabelShown = false

    companion object

    /**
     * 选中编码为 19 的支付方式，并以所选购物卡的全部余额抵扣
     */
    private fun prepareShoppingCard() {
        // Becomes null when no method has code 19; the card is still attached below.
        selectedPayMethod = payMethods.firstOrNull { it.code == 19 }

        val shoppingCard = ShoppingCard()
        // The selected card cost must be set before this call; each !! throws NullPointerException
        // otherwise.
        shoppingCard.uid = customerData.selectedShoppingCardCost!!.uid
        shoppingCard.balance = customerData.selectedShoppingCardCost!!.balance
        // useAmount is set to the full balance, so the card is charged for everything it holds,
        // not just the order total.
        shoppingCard.useAmount = customerData.selectedShoppingCardCost!!.balance
        shoppingCard.shoppingCardRuleUid = customerData.selectedShoppingCardCost!!.shoppingCardRuleUid
        shoppingCard.shoppingCardBasiss = customerData.selectedShoppingCardCost!!.shoppingCardBasiss
        CheckoutState.currentSellingData()!!.shoppingCard = shoppingCard

        isLabelShown = true
        // Runs after the card is attached so the totals include it.
        refreshCheckoutTotals()
    }

    /**
     * 订单号非空时，按当前状态发起对应的请求
     */
    private fun sendOrderNotice(orderNo: String, customerUid: String) {
        if (StringUtils.isNotEmpty(orderNo)) {
            if (isRemarkShown) {
                OnlinePayApi.queryOnlinePayment(orderNo, customerUid)
            } else {
                OnlinePayApi.waitOnlinePayStatus(orderNo, customerUid)
            }
        }
    }

    private fun requestPayStatus() {
        if (isRemarkShown) {
            // Cancel by local order number when there is one, otherwise by external order uid and
            // current pay method code.
            if (payData.localOrderNo != null) {
                OnlinePayApi.cancelPaymentRecord(payData.localOrderNo, null, null, tag)
            } else {
                OnlinePayApi.cancelPaymentRecord(null, RamStatic.sellingMrg.externalOrderUid, CheckoutState.currentPayMethod()!!.code, tag)
            }
        } else {
            val orderNo = "${CheckoutState.currentSellingMrg()!!.externalOrderUid}"
            OnlinePayApi.cancelOnlinePayment(orderNo, null, tag)
        }
    }

    /**
     * 检查是否必须指定会员
     */
    private fun checkMemberRequired(): Boolean {
        // True only when a pass-product promotion exists and no member is logged in; the caller
        // should then stop.
        var toReturn = RamStatic.sellingMrg.hasPassProductPromotion()
        if (toReturn) {
            if (RamStatic.sellingMrg.sellingData.loginMember == null) { //没有设置会员
                val wDialog = WarningDialog.newInstanceWithResTitle(R.string.passproduct_customer_set_title, R.string.passproduct_customer_set_desc)
                wDialog.setOkText(getString(R.string.set_now))
                wDialog.setCallback(object : BaseDialogFragment.DialogCallback {
                    override fun onResult(dialogFragment: Intent?) {
                        // Confirming opens member selection by clicking the customer row.
                        val cllMember = findCachedView(ResourceIds.ViewIds.customer_ll) as LinearLayout
                        cllMember.performClick()
                    }

                    override fun onCancelled() {}

                    override fun onDismissed() {}
                })
                wDialog.showFromActivity(this)
            } else {
                toReturn = false
            }
        }
        return toReturn
    }

    private var cache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        if (cache == null) {
            cache = HashMap()
        }
        var v = cache!![id]
        // A null result is cached too, yet still looked up again on the next call.
        if (v == null) {
            v = findViewById(id)
            cache!![id] = v
        }
        return v
    }

}
