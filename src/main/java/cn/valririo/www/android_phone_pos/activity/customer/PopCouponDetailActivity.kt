/*
 * Shows one customer coupon's details and lets the user hand it back to the launching screen when
 * it can be used. onCreate sets the layout, then initArgs fills the coupon and its status from the
 * intent, then initViews reads both to fill the text views and wire the buttons, so initArgs must
 * run first. A VALID coupon with at least one matching enabled promotion rule row is returned with
 * RESULT_OK; otherwise the screen shows a message or just closes.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.customer.CustomerUtils
import cn.valririo.www.database.DatabaseHelper
import cn.valririo.www.mo.CustomerCouponStatus
import cn.valririo.www.vo.CustomerPromotionCoupon

import kotlinx.android.synthetic.main.activity_pop_coupon_detail_new_v2.*

class PopCouponDetailActivity : BaseSlideActivity() {
    private lateinit var coupon: CustomerPromotionCoupon
    private lateinit var couponStatus: CustomerCouponStatus

    // Keys shared with callers: both are read from the launching intent, and ARGS_COUPON also keys
    // the result intent.
    companion object {
        const val ARGS_COUPON = "args_coupon"
        const val ARGS_COUPON_STATUS = "args_coupon_status"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pop_coupon_detail_new_v2)
        initArgs()
        initViews()
    }

    private fun initArgs() {
        val intent = intent

        // Callers must supply both extras under the companion keys, because initViews reads both
        // lateinit fields unconditionally.
        if (intent != null) {
            coupon = intent.getSerializableExtra(ARGS_COUPON) as CustomerPromotionCoupon
            couponStatus = intent.getSerializableExtra(ARGS_COUPON_STATUS) as CustomerCouponStatus
        }
    }

    private fun initViews() {
        codeTv.text = coupon.code
        nameTv.text = coupon.promotionCoupon.name
        scopeTv.text = CustomerUtils.getCouponScopeText(coupon.promotionCoupon.uid)

        val formatCouponValidity = CustomerUtils.formatCouponValidity(coupon)
        dateTimeTv.text = formatCouponValidity

        descTv.text = coupon.promotionCoupon.description

        //优惠券不可用
        if (couponStatus != CustomerCouponStatus.VALID) {
            // Any status other than VALID disables the button, but only INVALID and EXPIRED
            // replace its label; other statuses keep the layout's text.
            useTv.isEnabled = false
            useTv.setTextColor(resources.getColor(R.color.pp_gray_light))

            when (couponStatus) {
                CustomerCouponStatus.INVALID -> {
                    useTv.text = getString(R.string.invalid)
                }

                CustomerCouponStatus.EXPIRED -> {
                    useTv.text = getString(R.string.expired)
                }

                else -> {
                }
            }
        }

        useTv.setOnClickListener {
            if (couponStatus == CustomerCouponStatus.VALID) {
                // The coupon can only be used if an enabled promotion rule refers to it
                val promotionRuleCount = DatabaseHelper.countRows("promotionrule", "promotionCouponUid=? AND enable=1 AND forRShop=1", arrayOf(coupon.promotionCoupon.uid.toString()))

                // A count of 0 means no enabled rule with forRShop=1 references this coupon's uid,
                // so the coupon is refused via sendCode.
                if (promotionRuleCount > 0) {
                    val data = Intent()
                    // The caller reads the chosen coupon back from the result under the same
                    // ARGS_COUPON key.
                    data.putExtra(ARGS_COUPON, coupon)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                } else {
                    sendCode(R.string.coupon_not_valid)
                }
            } else {
                finish()
            }
        }

        close_ib.setOnClickListener {
            finish()
        }
    }
}
