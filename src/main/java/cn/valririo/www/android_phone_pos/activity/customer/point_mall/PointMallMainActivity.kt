/*
 * Shows the point mall as two tabs, products and coupons, each listing enabled exchange rules from
 * the local CustomerPointExchangeRule table. Tapping a tab runs onClick, which highlights that tab
 * and then calls clearExchangeRules before loadExchangeRules to swap the list's adapter and the
 * cursor behind it. At most one cursor is open at a time, and it is closed on every tab switch and
 * in onDestroy.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall

import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.database.DatabaseHelper
import com.tencent.wcdb.Cursor
import kotlinx.android.synthetic.main.activity_customer_point_mall_main.*
import java.math.BigDecimal

class PointMallMainActivity : BaseActivity(), View.OnClickListener {
    /**
     * The one cursor feeding the current adapter, owned by this activity; null while no list is
     * shown.
     */
    private var cursor: Cursor? = null
    private val productGiftType = "0"
    private val couponGiftType = "1"
    private lateinit var point: BigDecimal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_customer_point_mall_main)

        // The balance must arrive as a BigDecimal extra; if it is missing, the null fails this
        // cast and onCreate throws.
        point = intent.getSerializableExtra("point") as BigDecimal

        title_tv.setText(R.string.point_mall)

        right_iv.setImageResource(R.drawable.icon_customer_search)
        right_iv.setColorFilter(ViewHelper.getColor(R.color.white))
        right_iv.setOnClickListener(this)
        product_tv.setOnClickListener(this)
        coupon_tv.setOnClickListener(this)

        rv.addItemDecoration(PointMallItemDecoration())
    }

    override fun shouldInit(): Boolean {
        // Selects the product tab through the listener set in onCreate, so products are the first
        // list shown.
        product_tv.performClick()

        return super.shouldInit()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.product_tv -> {
                product_indicator.visibility = View.VISIBLE
                coupon_indicator.visibility = View.GONE
                product_tv.isActivated = true
                coupon_tv.isActivated = false

                clearExchangeRules()
                loadExchangeRules(productGiftType)
            }
            R.id.coupon_tv -> {
                product_indicator.visibility = View.GONE
                coupon_indicator.visibility = View.VISIBLE
                product_tv.isActivated = false
                coupon_tv.isActivated = true

                clearExchangeRules()
                loadExchangeRules(couponGiftType)
            }
            R.id.right_iv -> {
                // The search screen gets the balance and, through product_tv.isActivated, which
                // tab was active.
                ActivityLauncher.openPointSearch(this, point, product_tv.isActivated)
            }
        }
    }

    private fun loadExchangeRules(giftType: String) {
        // Returns only rows with enable=1 and a matching giftType; for example, "1" yields coupon
        // rules only.
        cursor = DatabaseHelper.getDatabase().query(
            "CustomerPointExchangeRule",
            null,
            "enable=1 AND giftType=?",
            arrayOf(giftType),
            null,
            null,
            null
        )

        // The tab decides the adapter type, and both adapters read the same cursor.
        rv.adapter = if (giftType == productGiftType) {
            PointMallProductAdapter(this, cursor!!)
        } else {
            PointCouponAdapter(this, cursor!!)
        }
    }

    private fun clearExchangeRules() {
        // Detaching the adapter before the close stops the list from reading a closed cursor.
        rv.adapter = null

        cursor?.apply {
            if (!isClosed) {
                close()
            }

            cursor = null
        }
    }

    override fun onDestroy() {
        clearExchangeRules()
        super.onDestroy()
    }

    companion object
}
