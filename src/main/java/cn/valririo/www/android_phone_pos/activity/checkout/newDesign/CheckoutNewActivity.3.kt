package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.app.Fragment
import android.view.KeyEvent
import android.view.View
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.android_phone_pos.view.PayMethodPagerAdapter
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.checkout.SellingManager
import cn.valririo.www.data.CheckoutHelper
import cn.valririo.www.data.SettingsStore
import cn.valririo.www.log.Logger
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import kotlinx.android.synthetic.main.activity_checkout_new.*
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private var selectedPayMethod: SdkCustomerPayMethod? = null// 当前选择的支付方式
    private var isLabelShown = false
    private var firstPayMethod: SdkCustomerPayMethod? = null//支付宝组合支付方式
    private var combinePayMethod: SdkCustomerPayMethod? = null//微信组合支付方式
    private var combinedPayEnabled = false//是否开启组合支付
    private var payMethods: MutableList<SdkCustomerPayMethod> = ArrayList()//需要在结账页面显示的支付方式
    private val fragments: MutableList<Fragment> = ArrayList()// 支付ViewPager的fragment
    private var isOnlinePayEnabled = false
    private var couponResetPending = false
    private var loginRequired = 0//会员身份确认 0:余额支付 1:其他会员支付方式

    private lateinit var extData: WebOrderInfo
    private lateinit var statusData: PayState
    private lateinit var customerData: CheckoutBalanceHelper
    private var keyEnabled = false//是否支持物理键盘的操作
    private var canExit = false

    companion object

    /**
     * 重置用户选择
     */
    private fun resetSaleFlags() {
        SettingsStore.setSaleFlag(false)
        SettingsLoader.isUseTicketBox = false
    }

    /**
     * 装载支付方式
     */
    private fun loadPayMethods() {
        payMethods.clear()
        val methods = RamStatic.getExistPayMethods(CheckoutState.isLimitedMode(), extData.isTakeoutOrder())
        var cashIndex = 0//现金支付方式的索引

        // region 组合支付处理
        combinedPayEnabled = false
        if (SettingsLoader.isQueueEnabled) {
            firstPayMethod = methods.firstOrNull { it.code == 11 }
            combinePayMethod = methods.firstOrNull { it.code == 13 }

            // Combined pay needs both codes 11 and 13. Both are replaced by one synthetic entry at
            // the front. Otherwise both fields are cleared, so no stale pair is left from an
            // earlier load.
            if (firstPayMethod != null && combinePayMethod != null) {
                combinedPayEnabled = true
                methods.remove(firstPayMethod)
                methods.remove(combinePayMethod)

                // This local shadows the field, so the field still holds the code 13 method.
                val combinePayMethod = SdkCustomerPayMethod().apply {
                    code = -999999999
                    name = "支付宝+微信"
                    apiName = "支付宝+微信"
                    enable = 1
                }

                methods.add(0, combinePayMethod)
            } else {
                firstPayMethod = null
                combinePayMethod = null
            }
        }
        // endregion

        cashIndex = methods.indexOfFirst { m -> m.code == 2 } + 1

        payMethods.addAll(methods.subList(0, cashIndex))

        // region 积分兑换的支付方式处理
        if (!CheckoutState.isLimitedMode() && RamStatic.customerPointRule != null) {
            if (RamStatic.customerPointRule.pointExchangeLimit == 1 && RamStatic.customerPointRule.pointExchangeType == 1
                && (RamStatic.customerPointRule.pointExchangeAmount.compareTo(BigDecimal.ZERO) > 0 || ListUtil.isNotEmpty(RamStatic.pointExchangeItems))
            ) {
                val pointPayMethod = SdkCustomerPayMethod()
                pointPayMethod.code = 10
                pointPayMethod.name = getString(R.string.hys_customer_integral)
                pointPayMethod.apiName = getString(R.string.hys_customer_integral)
                pointPayMethod.enable = 1

                payMethods.add(pointPayMethod)
            }
        }
        // endregion

        payMethods.addAll(methods.subList(cashIndex, methods.size))
    }

    /**
     * 更新ViewPager的高度，并且返回行数
     */
    private fun updatePagerHeight(): Int {
        val viewPagerSpace = resources.getDimensionPixelOffset(R.dimen.pay_method_rv_space)
        val singlePageHeight = resources.getDimensionPixelOffset(R.dimen.pay_method_height_new) + viewPagerSpace
        // Rows of 3, rounded up, plus one row when combined pay is on. For example, 7 methods give
        // 3 rows, or 4 with combined pay.
        val pageSize = payMethods.size / 3 + (if (payMethods.size % 3 > 0) 1 else 0) + (if (combinedPayEnabled) 1 else 0)

        // Up to 4 rows are shown in full. More rows keep the height of 4 rows and let the pager
        // scroll.
        if (pageSize in 1..4) {
            svp.layoutParams.height = singlePageHeight * pageSize + viewPagerSpace
            svp.setScrollable(false)
        } else {
            svp.layoutParams.height = singlePageHeight * 4 + viewPagerSpace
            svp.setScrollable(true)
        }
        return pageSize
    }

    /**
     * 构建支付页面
     */
    private fun buildPayPages(pageSize: Int) {
        // region ViewPager初始化
        svp.pageMargin = resources.getDimensionPixelOffset(R.dimen.pay_method_rv_space)
        // Combined pay leaves room for 9 methods on the first page. Every later page holds 12, set
        // at the end of each pass.
        var preSize = if (combinedPayEnabled) 9 else 12
        var start = 0
        val fillerMethod = SdkCustomerPayMethod().apply {
            code = -999999998
        }

        fragments.clear()
        while (start < payMethods.size) {
            val fragment: PayMethodFragment

            if (start + preSize < payMethods.size) {
                // 未到最后一页
                fragment = PayMethodFragment.newInstance(ArrayList(payMethods.subList(start, start + preSize)), CheckoutState.isDirectPay())
                fragment.setSpanCount(4)
                start += preSize
            } else {
                // 已经到了最后一页
                val leftMethods = payMethods.subList(start, payMethods.size)
                if (fragments.isEmpty()) {
                    // 剩下的显示行数不足，补齐
                    val count = (pageSize - if (combinedPayEnabled) 1 else 0) * 3 - leftMethods.size
                    repeat(count) { leftMethods.add(fillerMethod) }
                } else {
                    // 补齐为一整页
                    val count = 12 - leftMethods.size
                    repeat(count) { leftMethods.add(fillerMethod) }
                }
                fragment = PayMethodFragment.newInstance(ArrayList(leftMethods), CheckoutState.isDirectPay())
                start += leftMethods.size
                fragment.setSpanCount(if (fragments.isEmpty()) pageSize else 4)
            }

            fragments.add(fragment)
            preSize = 12
        }

        val adapter = PayMethodPagerAdapter(fragmentManager, fragments)
        svp.adapter = adapter
        dots_indicator.setViewPager(svp)

        // Posted so the loaded flag is set only after the pager has been laid out.
        svp.post { setPayDataLoaded(true) }
    }

    /**
     * 标题左边按钮的处理
     */
    override fun onTitleLeftClick(view: View) {
        if (CheckoutState.isContinueMode()) {
            // In continue mode, back is ignored until canExit is set.
            if (canExit) {
                CheckoutState.reset()
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else {
            exitCheckout()
        }
    }

    /**
     * 结账设置
     */
    override fun onTitleRightClick(view: View?) {
        if (extData.isTakeoutOrder() && !CheckoutState.isContinueMode()) {
            // 外卖订单此时不能进入收银设置界面
            sendCode(R.string.takeout_order_checkout_back_tip)
            return
        }

        // Captures the queue setting before the settings screen opens.
        isOnlinePayEnabled = SettingsLoader.isQueueEnabled
        ActivityLauncher.openCheckoutSetting(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true drops every key, including back, while loading or processing.
        if (loading || !keyEnabled || SellingManager.isProcessing) {
            // 处于加载中的时候不处理
            return true
        }

        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                exitCheckout()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }


    /**
     * 退出结账
     */
    private fun exitCheckout() {
        if (extData.isTakeoutOrder() && !CheckoutState.isContinueMode()) {
            // 外卖订单此时不能退出
            sendCode(R.string.takeout_order_checkout_back_tip)
            return
        }

        CheckoutHelper.onExit()
        CheckoutState.reset()
        // A cancelled checkout finishes without clearing the order's discount, rounding or points.
        if (RamStatic.isCheckoutCancelled()) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        val cart = CheckoutState.getSellingManager()!!
        // Whole-order values are cleared only when the cart is not initialized and continue mode
        // is off.
        if (cart.isInitialized || CheckoutState.isContinueMode()) {
            setResult(Activity.RESULT_OK)
        } else {
            // 清除整单属性
            clearCheckoutData()
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    /**
     * 清除整单属性
     */
    private fun clearCheckoutData() {
        CheckoutState.getSellingData()!!.entireDiscount = NumberUtils.DEFAULT_DISCOUNT
        CheckoutState.getSellingData()!!.roundingAdjust = BigDecimal.ZERO
        CheckoutState.getSellingData()!!.payPoint = BigDecimal.ZERO
        CheckoutState.getSellingData()!!.entirePrice = null
        customerData.selectedShoppingCardCost = null
        CheckoutState.getSellingData()!!.shoppingCard = null
        // With a member logged in, the pay amount is reset to the member discount and card pay is
        // re-enabled.
        if (CheckoutState.getSellingData()!!.loginMember != null) {
            customerData.payAmount = customerData.customerDiscount
            customerData.cardPayFlag = true
        }
        couponResetPending = false
        refreshCheckoutTotals()
    }

    fun onPayMethodClick(view: View?) {
        Logger.debug("dev", " onPayMethodClick()")
        if (!resumed || KeyboardUtil.isFastClick()) {
            return
        }

        statusData.payMode = 0
        val index = view!!.id
        val method = if (svp.currentItem == 0) {
            payMethods[index]
        } else {
            // Pages after the first start after the first page's 9 or 12 entries and hold 12 each.
            // For example, with combined pay, cell 3 on the third page maps to 9 + 12 + 3 = 24.
            payMethods[(if (combinedPayEnabled) 9 else 12) + (svp.currentItem - 1) * 12 + index]
        }
        val methodCode = method.code
        // Codes 2, 10 and 19 need a logged-in member. loginRequired records whether the login was
        // for balance (0) or another member method (1).
        if ((methodCode == 2 || methodCode == 10 || methodCode == 19) && CheckoutState.getSellingData()!!.loginMember == null) {
            loginRequired = if (method.code == 2) 0 else 1
            requestCustomerLogin()
            return
        }

        when (methodCode) {
            2 -> {
                if (CheckoutState.isDirectPay()) {
                    onPayMethodClick(method, true)
                    return
                }

                customerData.applyBalance(true)
                isLabelShown = true
                customerData.onPayMethodChanged(method)
                selectedPayMethod = method
                refreshCheckoutTotals()
            }

            19 -> {
                // 购物券
                val costs = customerData.shoppingCardCostList
                if (ListUtil.isNotEmpty(costs)) {
                    // A single card is taken directly. Several open the chooser, which is given
                    // the current selection.
                    if (costs!!.size == 1) {
                        customerData.selectedShoppingCardCost = costs[0]
                        prepareShoppingCard()
                    } else {
                        ActivityLauncher.openShoppingCardChoose(this@CheckoutNewActivity, costs, customerData.selectedShoppingCardCost)
                    }
                } else {
                    sendCode(R.string.no_available_shopping_card)
                }
            }

            else -> {
                if (CheckoutState.isDirectPay() || extData.isTakeoutOrder()) {
                    onPayMethodClick(method, true)
                    return
                }

                customerData.applyBalance(false)
                if (method.hasSurcharge()) {
                    // Set on every non-balance pick, so a surcharge from an earlier method is
                    // cleared when a method without one is chosen.
                    CheckoutState.getSellingData()!!.surcharge = method.surcharge
                } else {
                    CheckoutState.getSellingData()!!.surcharge = BigDecimal.ZERO
                }
                isLabelShown = true
                selectedPayMethod = method
                customerData.onPayMethodChanged(method)
                refreshCheckoutTotals()
            }
        }
    }

}
