/*
 * Shows the point-mall gift list, where each cursor row is read as a point exchange rule and
 * paired with the enabled product whose uid matches the rule's gift uid. onCreateViewHolder
 * inflates the item layout and onBindViewHolder fills it through bindProduct. When a product is
 * found, the row shows name, price, the point cost and any extra cash cost, loads the cover image,
 * and enables the exchange button. When no product is found, the row shows placeholders, clears
 * the image and disables the button. The image view's tag holds the last loaded cover path, so a
 * recycled row skips reloading an unchanged image.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.CurrencyConfig
import cn.valririo.www.app.RequestQueue
import cn.valririo.www.database.PointExchangeRuleDao
import cn.valririo.www.database.ProductDb
import cn.valririo.www.http.HttpConfig
import cn.valririo.www.log.Logger
import cn.valririo.www.util.StringUtils
import cn.valririo.www.view.CursorRecyclerViewAdapter
import com.android.volley.toolbox.NetworkImageView
import com.tencent.wcdb.Cursor
import deadline.statebutton.StateButton
import java.math.BigDecimal

/**
 * @description  积分商城商品
 */
class PointMallProductAdapter(context: Context, cursor: Cursor) : CursorRecyclerViewAdapter<RecyclerView.ViewHolder>(context, cursor) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, cursor: Cursor) {
        // The cast holds because createHolder is the only holder factory here and it always builds
        // a ProductViewHolder.
        bindProduct(holder as ProductViewHolder, cursor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun bindProduct(holder: ProductViewHolder, cursor: Cursor) {
        // The product lookup only returns enabled products, so a rule whose gift is disabled or
        // deleted falls into the not-found branch below.
        val pointExchangeRule = PointExchangeRuleDao.getInstance().fromCursor(cursor)
        val myProduct = ProductDb.getInstance().getEnabledProductByUid(pointExchangeRule.giftUid)
        if (myProduct != null) {
            holder.itemView.findViewById<TextView>(R.id.name_tv).text = myProduct.name
            holder.itemView.findViewById<TextView>(R.id.price_tv).text = "${CurrencyConfig.currencySymbol}${myProduct.sellPrice}"

            // A cash part is shown only when it is present and strictly positive. For example,
            // points 100 with amount 5 gives the three-line text "100积分 / + / 5元" with 4dp
            // vertical padding. An amount of null or 0 gives the single line "100积分" with 8dp
            // padding.
            if (pointExchangeRule.amountToExchange != null && pointExchangeRule.amountToExchange > BigDecimal.ZERO) {
                holder.itemView.findViewById<TextView>(R.id.pay_info_tv).text = "${pointExchangeRule.pointToExchange}积分\n+\n${pointExchangeRule.amountToExchange}元"
                holder.itemView.findViewById<TextView>(R.id.pay_info_tv).setPadding(0, ViewHelper.dpToPx(4), 0, ViewHelper.dpToPx(4))
            } else {
                holder.itemView.findViewById<TextView>(R.id.pay_info_tv).text = "${pointExchangeRule.pointToExchange}积分"
                holder.itemView.findViewById<TextView>(R.id.pay_info_tv).setPadding(0, ViewHelper.dpToPx(8), 0, ViewHelper.dpToPx(8))
            }

            val productImage = myProduct.cover

            // The tag is read before the new image state is applied, so it still names the path
            // this recycled view last loaded.
            val tempTag = holder.itemView.findViewById<NetworkImageView>(R.id.niv).tag as String?

            holder.itemView.findViewById<NetworkImageView>(R.id.niv).setDefaultImageResId(ViewHelper.getProductBgSmall())
            holder.itemView.findViewById<NetworkImageView>(R.id.niv).setErrorImageResId(ViewHelper.getProductBgSmall())
            // A null URL clears any image left from the row's previous product. Clearing the tag
            // means a later product with a real path will not be mistaken for an already-loaded
            // image.
            if (productImage == null || StringUtils.isNullOrEmpty(productImage.path)) {
                holder.itemView.findViewById<NetworkImageView>(R.id.niv).setImageUrl(null, RequestQueue.getImageLoader())
                holder.itemView.findViewById<NetworkImageView>(R.id.niv).tag = null
            } else {
                // When the path equals the tag, setImageUrl is skipped so the already-shown image
                // is not reset and requested again.
                if (!StringUtils.isNullOrEmpty(tempTag) && tempTag == productImage.path) {
                    //啥都不做
                } else {
                    val imgUrl = HttpConfig.getImageBaseUrl() + productImage.path
                    Logger.debug("MainProductAdapter imgUrl = " + imgUrl)

                    holder.itemView.findViewById<NetworkImageView>(R.id.niv).setImageUrl(imgUrl, RequestQueue.getImageLoader())
                    // The path is stored as the tag, not the full URL, so the comparison above
                    // matches on path alone.
                    holder.itemView.findViewById<NetworkImageView>(R.id.niv).tag = productImage.path
                }
            }

            // The button state is set on both branches because recycled rows keep whatever enabled
            // state they had before.
            holder.itemView.findViewById<StateButton>(R.id.exchange_btn).isEnabled = true
        } else {
            holder.itemView.findViewById<TextView>(R.id.name_tv).text = ViewHelper.getString(R.string.product_not_found)
            holder.itemView.findViewById<TextView>(R.id.price_tv).text = "--"
            holder.itemView.findViewById<TextView>(R.id.pay_info_tv).text = "--"

            holder.itemView.findViewById<NetworkImageView>(R.id.niv).setDefaultImageResId(ViewHelper.getProductBgSmall())
            holder.itemView.findViewById<NetworkImageView>(R.id.niv).setErrorImageResId(ViewHelper.getProductBgSmall())
            holder.itemView.findViewById<NetworkImageView>(R.id.niv).setImageUrl(null, RequestQueue.getImageLoader())
            holder.itemView.findViewById<NetworkImageView>(R.id.niv).tag = null

            holder.itemView.findViewById<StateButton>(R.id.exchange_btn).isEnabled = false
        }
    }

    fun createHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_customer_point_mall_product, parent, false)
        return ProductViewHolder(itemView)
    }

    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
