package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.log.Logger
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.view.StaticListView
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    private lateinit var extData: WebOrderInfo
    private lateinit var header: View
    private var items: MutableList<DiscountResultItem> = ArrayList()

    companion object

    /**
     * 设置需要显示的一些存储数据
     */
    private fun setPayData() {
        Logger.debug("setPayData amount = ${CheckoutState.getSellingData()!!.amount}")
        // The list is rebuilt from scratch, so calling this again does not duplicate rows.
        items.clear()

        var usePassProductAmount = BigDecimal.ZERO
        CheckoutState.getSellingData()!!.discountResult?.let { discountResult ->
            val surcharge = CheckoutState.getSellingData()!!.discountResult?.getAdditionalRateMoney("surcharge")
            // A positive surcharge is shown as a payment fee and a negative one as a payment
            // discount. Zero or null adds no row.
            if (surcharge != null && surcharge.compareTo(BigDecimal.ZERO) != 0) {
                items.add(DiscountResultItem().apply {
                    name = if (surcharge > BigDecimal.ZERO) "支付附加费" else "支付优惠"
                    result = surcharge
                    // Row types used here are 0 for discounts, 2 for points, 3 for pay methods, 4
                    // for pass products and 5 for surcharge.
                    type = 5
                })
            }

            retainUsedCoupons()

            // 生成UI的显示
            val basketItemDiscounts = discountResult.basketItemDiscounts
            if (!basketItemDiscounts.isNullOrEmpty()) {
                for (basketItemDiscount in basketItemDiscounts) {
                    if (basketItemDiscount.discountComposites.isNullOrEmpty()) {
                        continue
                    }

                    for (discountComposite in basketItemDiscount.discountComposites) {
                        // Null composites and composites at the no-discount rate add no row.
                        if (discountComposite == null || discountComposite.discount.compareTo(NumberUtils.NO_DISCOUNT_RATE) == 0) {
                            continue
                        }

                        //查找所有兑换券
                        val couponUid = discountComposite.discountCompositeGroup.discountModel.promotionRuleConfiguration.promotionCoupon.uid
                        // A coupon uid of 0 means no coupon, so no lookup is made. A uid missing
                        // from the promotion coupons also gives null.
                        val promotionCoupon =
                            if (couponUid != 0L) CheckoutState.getPromotionCoupons().find {
                                it.promotionCouponUid == couponUid
                            } else {
                                null
                            }

                        // Rows merge when the type is 0, the discount type matches and the coupon
                        // uid matches; discountId 0 groups every row without a coupon. A matching
                        // row keeps subtracting discountPrice × quantity, so its result grows more
                        // negative: 2 × 3 gives -6, then 1.5 × 2 more gives -9.
                        var foundSameDiscountItem: DiscountResultItem? = items.firstOrNull {
                            it.type == 0 && it.discountType == discountComposite.discountType && if (promotionCoupon != null) {
                                it.discountId == promotionCoupon.promotionCoupon.uid
                            } else {
                                it.discountId == 0L
                            }
                        }

                        if (foundSameDiscountItem != null) {
                            foundSameDiscountItem.result =
                                foundSameDiscountItem.result.subtract(discountComposite.discountPrice.multiply(basketItemDiscount.quantity))
                            continue
                        }

                        foundSameDiscountItem = DiscountResultItem().apply {
                            info = "${NumberUtils.formatNumber(discountComposite.discount)}%"
                            result =
                                discountComposite.discountPrice.negate().multiply(basketItemDiscount.quantity)
                            type = 0
                            discountType = discountComposite.discountType
                            if (promotionCoupon != null) {
                                couponName = promotionCoupon.promotionCoupon.name
                                discountId = promotionCoupon.promotionCoupon.uid
                            }
                        }

                        when (discountComposite.discountType) {
                            DiscountType.ENTIRE_DISCOUNT -> {
                                foundSameDiscountItem.name = getString(R.string.entire_discount)
                            }

                            DiscountType.CUSTOMER_DISCOUNT -> {
                                if (SettingsLoader.isShowNetWeight) {
                                    foundSameDiscountItem.name =
                                        getString(R.string.customer_discount_only)
                                } else {
                                    foundSameDiscountItem.name =
                                        getString(R.string.customer_discount)
                                }
                            }

                            DiscountType.PROMOTION_GIFT -> {
                                foundSameDiscountItem.name = getString(R.string.promotion_gift)
                            }

                            DiscountType.PROMOTION_PRODUCT_REDEMPTION -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.promotion_product_redemption)
                            }

                            DiscountType.PROMOTION_CASH_BACK -> {
                                foundSameDiscountItem.name = getString(R.string.promotion_cash_back)
                            }

                            DiscountType.PROMOTION_PRODUCT_DISCOUNT -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.takeout_order_checkout_total_discount)
                            }

                            DiscountType.ITEM_MANUAL_DISCOUNT -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.item_manual_discount)
                            }

                            DiscountType.PROMOTION_PRODUCT_HALF_PRICE -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.promotion_product_half_price)
                            }

                            DiscountType.PROMOTION_COMBO -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.promotion_combo)
                            }

                            DiscountType.PROMOTION_GRADIENT_DISCOUNT -> {
                                foundSameDiscountItem.name = getString(R.string.promotion_gradient)
                            }

                            DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT -> {
                                // This continue applies to the composite loop, so no row is added
                                // here. Money from customer points is shown as one row after the
                                // loop instead.
                                continue
                            }

                            DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.customer_point_exchange_product_discount)
                                foundSameDiscountItem.type = 2
                            }

                            DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.promotion_pass_product)
                                // This is overwritten, not summed, so several pass-product
                                // composites still yield one usage row, added after the loop.
                                usePassProductAmount = CheckoutState.getSellingData()!!.passProductAmount
                            }

                            else -> {
                            }
                        }

                        items.add(foundSameDiscountItem)
                    }
                }
            }
        }

        // passProductAmount is read through a getter and may be null. A zero or negative amount
        // adds no row.
        if (usePassProductAmount != null && usePassProductAmount.compareTo(
                BigDecimal.ZERO
            ) > 0
        ) {
            items.add(DiscountResultItem().apply {
                name = getString(R.string.use_pass_product)
                info = getString(R.string.pass_product_times, CheckoutState.getSellingData()!!.usedPassProducts.size)
                result = usePassProductAmount.negate()
                type = 4
            })
        }

        // 积分兑换，可能会兑换相同数量的商品，需要单独处理
        if (CheckoutState.getSellingData()!!.usedCustomerPoint != null && CheckoutState.getSellingData()!!.usedCustomerPoint.compareTo(BigDecimal.ZERO) > 0) {
            // If points already bought a product, that row stands for the points and no separate
            // money row is added, so points are not listed twice.
            var discount =
                items.find { it.discountType == DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT }

            if (discount == null) {
                discount = DiscountResultItem().apply {
                    name = getString(R.string.customer_point_exchange_money_discount)
                    info =
                        getString(
                            R.string.customer_point_used,
                            NumberUtils.formatNumber(CheckoutState.getSellingData()!!.usedCustomerPoint)
                        )
                    result = CheckoutState.getSellingData()!!.appliedMoneyFromCustomerPoint.negate()
                    type = 2
                }
                items.add(discount)
            }
        }

        for (pair in CheckoutState.getPayMethodAmounts()) {
            val payMethod = DiscountResultItem()
            payMethod.name = pair.key.showName ?: pair.key.displayName
            payMethod.info = ""
            // Payments are negated so they read as deductions. The index keeps the pay method code
            // for the row.
            payMethod.result = pair.value.negate()
            payMethod.type = 3
            payMethod.index = pair.key.code
            items.add(payMethod)
        }

        if (items.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.summary_board_ll).setBackgroundColor(ViewHelper.getColor(R.color.white))
            // Takeout orders show the discount amount in the header. Other orders show the summary
            // amount.
            if (extData.isFromTakeout) {
                header.findViewById<TextView>(R.id.result_tv).text =
                    NumberUtils.formatNumber(CheckoutState.getDiscountAmount())
            } else {
                header.findViewById<TextView>(R.id.result_tv).text =
                    NumberUtils.formatNumber(CheckoutState.getSummaryAmount())
            }
            findViewById<View>(R.id.result_ll_dv).visibility = View.VISIBLE

            // The header is added only once, because this method can run again on the same list.
            // The empty branch below removes it.
            if (findViewById<StaticListView>(R.id.pay_data_sls).headerViewsCount == 0) {
                findViewById<StaticListView>(R.id.pay_data_sls).addHeaderView(header)
            }
            findViewById<StaticListView>(R.id.pay_data_sls).adapter = PayDataAdapter(this, items)

            // The scroll is posted so it runs after the list has laid out its new adapter.
            findViewById<ScrollView>(R.id.sv).post {
                findViewById<ScrollView>(R.id.sv).fullScroll(View.FOCUS_DOWN)
            }
        } else {
            findViewById<LinearLayout>(R.id.summary_board_ll).background =
                resources.getDrawable(R.drawable.checkout_card_ll_bg)
            findViewById<View>(R.id.result_ll_dv).visibility = View.GONE
            findViewById<StaticListView>(R.id.pay_data_sls).removeHeaderView(header)
            findViewById<StaticListView>(R.id.pay_data_sls).adapter = null
        }

        val amount = CheckoutState.getRealTake()
        var usePayMethodAmount = BigDecimal.ZERO
        for (pay in CheckoutState.getPayMethodAmounts()) {
            usePayMethodAmount = usePayMethodAmount.add(pay.value)
        }
        // Remaining due is the real take minus the sum of all pay amounts. A real take of 100 paid
        // with 30 and 50 leaves 20.
        findViewById<TextView>(R.id.real_take_tv).text = NumberUtils.formatNumber(amount.subtract(usePayMethodAmount))

        // Paying at least the full amount switches to the finish view with change, e.g. 120 paid
        // on 100 gives 20 change. Anything less keeps the summary.
        if (usePayMethodAmount >= amount) {
            showFinishWithChange(usePayMethodAmount, amount)
        } else {
            showSummary(amount)
        }
    }

}
