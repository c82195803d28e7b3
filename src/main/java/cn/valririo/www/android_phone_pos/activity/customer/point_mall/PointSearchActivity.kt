/*
 * Searches the point mall for either products or coupons, as chosen by the productMode extra,
 * which also picks the keyword hint. When the keyboard's search action fires, a blank keyword gets
 * a prompt to type something first.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import kotlinx.android.synthetic.main.activity_point_coupon_search.*
import java.math.BigDecimal

class PointSearchActivity : BaseActivity() {
    private lateinit var point: BigDecimal
    private var productMode: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_point_coupon_search)

        point = intent.getSerializableExtra("point") as BigDecimal
        // Without this extra the screen runs in product mode.
        productMode = intent.getBooleanExtra("productMode", true)

        rv.addItemDecoration(PointMallItemDecoration())

        if (productMode) {
            keyword_et.hint = ViewHelper.getString(R.string.point_mall_search_product_hint)
        } else {
            keyword_et.hint = ViewHelper.getString(R.string.point_mall_search_coupon_hint)
        }

        keyword_et.setOnEditorActionListener { v, actionId, event ->
            // Soft keyboards may deliver a null event
            if ((event == null || event.action == KeyEvent.ACTION_DOWN) && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 0)) {
                val content = keyword_et.text.toString()
                // A keyword made only of whitespace counts as empty, and the user is asked to type
                // something to search for first.
                if (content.trim().isEmpty()) {
                    sendCode(R.string.point_mall_search_empty)
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return@setOnEditorActionListener false
        }
    }

    companion object
}
