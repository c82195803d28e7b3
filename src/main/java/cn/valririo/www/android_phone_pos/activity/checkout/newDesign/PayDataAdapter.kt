/*
 * Renders one list row per DiscountResultItem: a name, a signed amount, an optional clear icon and
 * an optional second line. getView reuses the recycled row and its ViewHolder, stored in the row's
 * tag, then calls bind with the item at that position. bind skips all work when the row is given
 * an item equal to the one it last showed. The item's type picks the layout. Type 0 depends on its
 * discount type and coupon name. Types 4 and 5 hide both extras, and any other type shows the
 * clear icon with no second line.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.util.NumberUtils
import me.grantland.widget.AutofitTextView
import java.math.BigDecimal

internal class PayDataAdapter(private val context: Context, payDataList: List<DiscountResultItem>)
    : BaseAdapter() {
    /**
     * Keeps the caller's list reference, not a copy, so later changes to it are read by getCount
     * and getView.
     */
    private val payDatas = payDataList
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        // A recycled row is reused as is; only a missing one is inflated.
        val v = view ?: layoutInflater.inflate(R.layout.adapter_pay_data, parent, false)

        // A freshly inflated row has no tag; any non-null tag is assumed to be a ViewHolder.
        val viewHolder: ViewHolder? =
                if (v.tag != null) {
                    v.tag as ViewHolder
                } else null

        // Each inflated row gets one holder, created here and kept in its tag for later reuse.
        val holder = viewHolder ?: ViewHolder(v).also { v.tag = it }
        holder.bind(payDatas[position])
        return v
    }

    override fun getItem(position: Int): Any {
        // Returns the position itself, not the DiscountResultItem; callers needing the item must
        // index their own list.
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return payDatas.size
    }

    inner class ViewHolder(private val convertView: View) {
        /**
         * Item last drawn into this row, used to skip redundant rebinding.
         */
        private var lastPayData: DiscountResultItem? = null

        fun bind(payData: DiscountResultItem) {
            // Comparison uses equals, so rebinding an equal item leaves every view untouched.
            if (lastPayData == null || lastPayData != payData) {
                val nameTv = convertView.findViewById<AutofitTextView>(R.id.name_tv)
                nameTv.text = payData.name

                val resultTv = convertView.findViewById<TextView>(R.id.result_tv)
                val result = payData.result
                // Only positive amounts get an explicit "+"; zero and negative values are shown
                // exactly as NumberUtils.formatDefault returns them.
                resultTv.text =
                        if (result > BigDecimal.ZERO) "+" + NumberUtils.formatDefault(payData.result)
                        else NumberUtils.formatDefault(payData.result)

                val clearIv = convertView.findViewById<ImageView>(R.id.clear_iv)
                // The clear icon's tag carries the item currently bound to the row.
                clearIv.tag = payData
                val info2Tv = convertView.findViewById<TextView>(R.id.info_2_tv)

                if (payData.type == 0) {
                    val couponName = payData.couponName
                    // The clear icon appears for these three discount types, or for any type-0
                    // item whose coupon name is non-empty.
                    if (payData.discountType == DiscountType.ENTIRE_DISCOUNT
                            || payData.discountType == DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT
                            || payData.discountType == DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT
                            || (couponName != null && couponName.isNotEmpty())) {
                        clearIv.visibility = View.VISIBLE
                        // With the icon visible the amount sits flush against it; when hidden, a
                        // 12 dp right margin takes its place.
                        val layoutParams = resultTv.layoutParams as LinearLayout.LayoutParams
                        layoutParams.rightMargin = 0
                    } else {
                        clearIv.visibility = View.GONE
                        val layoutParams = resultTv.layoutParams as LinearLayout.LayoutParams
                        layoutParams.rightMargin = ViewHelper.dpToPx(12)
                    }

                    // The second line appears only for a non-empty coupon name and is hidden
                    // otherwise.
                    if (couponName != null && couponName.isNotEmpty()) {
                        info2Tv.text = couponName
                        info2Tv.visibility = View.VISIBLE
                    } else {
                        info2Tv.visibility = View.GONE
                    }
                } else if (payData.type == 4) {
                    // Type 4 and type 5 get the same treatment: no icon, no second line, 12 dp
                    // margin.
                    clearIv.visibility = View.GONE
                    info2Tv.visibility = View.GONE
                    val layoutParams = resultTv.layoutParams as LinearLayout.LayoutParams
                    layoutParams.rightMargin = ViewHelper.dpToPx(12)
                } else if (payData.type == 5) {
                    clearIv.visibility = View.GONE
                    info2Tv.visibility = View.GONE
                    val layoutParams = resultTv.layoutParams as LinearLayout.LayoutParams
                    layoutParams.rightMargin = ViewHelper.dpToPx(12)
                } else {
                    // Any type other than 0, 4 or 5 always shows the clear icon and empties and
                    // hides the second line.
                    clearIv.visibility = View.VISIBLE
                    (resultTv.layoutParams as LinearLayout.LayoutParams).rightMargin = 0
                    info2Tv.text = ""
                    info2Tv.visibility = View.GONE
                }

                // Recorded only after all views are updated, so a later equal item is skipped.
                lastPayData = payData
            }
        }
    }
}
