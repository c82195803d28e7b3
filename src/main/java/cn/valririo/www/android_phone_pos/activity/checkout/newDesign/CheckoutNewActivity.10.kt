package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import cn.valririo.www.android_phone_pos.ResourceIds
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.log.Logger
import cn.valririo.www.util.ListUtil
import cn.valririo.www.vo.CustomerPromotionCoupon

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    companion object

    // Keeps only the coupons the discount result still uses; the others are dropped and reported.
    private fun retainUsedCoupons() {
        // Without a discount result, the coupon lists are left untouched.
        if (sellingData!!.discountResult != null) {
            val discountResult = sellingData!!.discountResult
            val usedCouponList = discountResult.usedCouponCodes
            Logger.log("chl", "getUsedCouponCodes size========= " + usedCouponList.size)
            // An empty used-code list also leaves every coupon in place rather than dropping them
            // all.
            if (ListUtil.isNotEmpty(usedCouponList)) {
                // Kept coupons are collected here and swapped in after the loop, so
                // promotionCoupons is not modified while it is being iterated.
                val keepList = ArrayList<CustomerPromotionCoupon>(usedCouponList.size)
                for (coupon in promotionCoupons) {
                    if (usedCouponList.contains(coupon.code)) {
                        keepList.add(coupon)
                    } else {
                        sellingData!!.promotionCoupons.remove(coupon)
                        // One message per dropped coupon, naming its code.
                        sendMessage(getString(R.string.coupon_can_not_use, coupon.code))
                    }
                }
                promotionCoupons.clear()
                promotionCoupons.addAll(keepList)
            }
        }
    }

    /**
     * Must cover the same views as enableInputs, or a view stays locked after re-enabling.
     */
    private fun disableInputs() {
        (findCachedViewById(ResourceIds.ViewIds.customer_ll) as LinearLayout).isEnabled = false
        (findCachedViewById(ResourceIds.ViewIds.guider_ll) as LinearLayout).isEnabled = false
        (findCachedViewById(ResourceIds.ViewIds.remark_ll) as LinearLayout).isEnabled = false
        (findCachedViewById(ResourceIds.ViewIds.discount_btn) as Button).isEnabled = false
        (findCachedViewById(ResourceIds.ViewIds.coupon_btn) as Button).isEnabled = false
        (findCachedViewById(ResourceIds.ViewIds.print_btn) as Button).isEnabled = false
        (findCachedViewById(ResourceIds.ViewIds.finish_btn) as Button).isEnabled = false
    }

    /**
     * Mirrors disableInputs view for view.
     */
    private fun enableInputs() {
        (findCachedViewById(ResourceIds.ViewIds.customer_ll) as LinearLayout).isEnabled = true
        (findCachedViewById(ResourceIds.ViewIds.guider_ll) as LinearLayout).isEnabled = true
        (findCachedViewById(ResourceIds.ViewIds.remark_ll) as LinearLayout).isEnabled = true
        (findCachedViewById(ResourceIds.ViewIds.discount_btn) as Button).isEnabled = true
        (findCachedViewById(ResourceIds.ViewIds.coupon_btn) as Button).isEnabled = true
        (findCachedViewById(ResourceIds.ViewIds.print_btn) as Button).isEnabled = true
        (findCachedViewById(ResourceIds.ViewIds.finish_btn) as Button).isEnabled = true
    }

}
