/*
 * Shows a gift package's name as a title and lists its items with their quantities. onCreate reads
 * the package from the intent under GIFT_PACKAGE and only then attaches the inner adapter. The
 * adapter reads giftPackage.giftPackageItems directly for its count and for each row, so the
 * package must be assigned before the list asks for rows. Rows are recycled, with a ViewHolder
 * kept in each view's tag.
 */
package cn.valririo.www.android_phone_pos.activity.customer.gift_bag

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.vo.SdkGiftPackage
import cn.valririo.www.vo.SdkGiftPackageItem

import kotlinx.android.synthetic.main.adapter_gift_package_item.view.*
import kotlinx.android.synthetic.main.pop_gift_package_detail.*

class PopGiftPackageDetailActivity : BaseSlideActivity() {
    companion object {
        const val GIFT_PACKAGE = "SdkGiftPackage"
    }

    private lateinit var giftPackage: SdkGiftPackage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_gift_package_detail)

        giftPackage = intent.getSerializableExtra(GIFT_PACKAGE) as SdkGiftPackage
        title_tv.text = getString(R.string.gift_package_title_str, giftPackage.name)

        item_ls.adapter = GiftPackageAdapter()
    }

    inner class GiftPackageAdapter : BaseAdapter() {
        /**
         * Taken from the enclosing activity when the adapter is created, and reused for every
         * inflated row.
         */
        private var inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getItem(position: Int): SdkGiftPackageItem = giftPackage.giftPackageItems[position]

        /**
         * Row ids are just positions; no item-based id is used.
         */
        override fun getItemId(position: Int) = position.toLong()

        override fun getCount() = giftPackage.giftPackageItems.size

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder

            // A new row is inflated only when the list has no view to recycle; its holder is
            // stored in the tag so a reused view skips creating one.
            if (convertView == null) {
                view = inflater.inflate(R.layout.adapter_gift_package_item, parent, false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            // Bind runs for new and recycled rows alike, so a reused view shows the current
            // position's item rather than the previous one.
            holder.bind(position)

            return view
        }

        inner class ViewHolder(private val itemView: View) {
            fun bind(position: Int) {
                val item = giftPackage.giftPackageItems[position]

                itemView.name_tv.text = item.name
                // Quantity is prefixed with "x" after formatting by NumberUtils.formatQuantity.
                itemView.qty_tv.text = "x" + NumberUtils.formatQuantity(item.quantity)
            }
        }
    }
}
