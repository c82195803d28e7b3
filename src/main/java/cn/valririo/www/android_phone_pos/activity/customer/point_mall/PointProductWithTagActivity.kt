/*
 * Shows one product that can be exchanged for points, with its name, cover image and a list of
 * attribute tags to choose from. onCreate reads the product, the exchange rule and the point
 * balance from intent extras, and wraps the product in a Product with BigDecimal.ONE. It copies
 * the product's attribute packages and attributes into fields and hands them, with an empty
 * selection list, to an AttributeAdapter. The cover is fetched from the image base URL plus the
 * cover path, and the image view's tag remembers the path last requested.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage
import cn.valririo.www.android_phone_pos.activity.main.AttributeAdapter
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.android_phone_pos.view.SpaceItemDecoration
import cn.valririo.www.app.RequestQueue
import cn.valririo.www.http.HttpConfig
import cn.valririo.www.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductAttribute
import kotlinx.android.synthetic.main.activity_point_product_detail.*
import java.math.BigDecimal

class PointProductWithTagActivity : BaseActivity() {
    private lateinit var point: BigDecimal
    private lateinit var sdkProduct: SdkProduct
    private lateinit var product: Product
    private lateinit var rule: SyncCustomerPointExchangeRule
    private var attributePackages: List<SyncProductAttributePackage>? = null
    private var allTags: List<SdkProductAttribute>? = null
    private var selectedTags: MutableList<SdkProductAttribute>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_point_product_detail)

        sdkProduct = intent.getSerializableExtra("sdkProduct") as SdkProduct
        product = Product(sdkProduct, BigDecimal.ONE)
        rule = intent.getSerializableExtra("syncCustomerPointExchangeRule") as SyncCustomerPointExchangeRule
        point = intent.getSerializableExtra("point") as BigDecimal

        // Must run before the adapter is built below, because the fields it fills are passed to
        // that adapter.
        loadProductAttributes(sdkProduct)

        name_tv.text = sdkProduct.name

        loadCoverImage()

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // A vertical list, with rc_space drawn between the tag rows.
        tag_rcv.setLayoutManager(linearLayoutManager)
        val spaceItemDecoration = SpaceItemDecoration(this, 0, resources.getDrawable(R.drawable.rc_space))
        tag_rcv.addItemDecoration(spaceItemDecoration)
        tag_rcv.adapter = AttributeAdapter(this, product, attributePackages, allTags, selectedTags, null)
    }

    private fun loadProductAttributes(sdkProduct: SdkProduct) {
        attributePackages = sdkProduct.attributePackages
        allTags = sdkProduct.attributes
        // Starts empty, and this same list object is given to AttributeAdapter as the selection.
        selectedTags = mutableListOf()
    }

    private fun loadCoverImage() {
        val cover = sdkProduct.cover
        // The tag holds the path last requested for this view, or null if none was requested.
        val oldImgPath = niv.tag as String?
        niv.setDefaultImageResId(ViewHelper.getProductBgSmall())
        niv.setErrorImageResId(ViewHelper.getProductBgSmall())
        val imgPath = cover?.path
        // With no cover path, the view is given a null URL and its tag is reset, so a later path
        // always counts as changed.
        if (StringUtils.isNullOrEmpty(imgPath)) {
            niv.setImageUrl(null, RequestQueue.getImageLoader())
            niv.tag = null
            return
        }

        // Loads only when the path differs from the tag; for example, a tag of "a.png" with a
        // cover path of "a.png" skips the request.
        if (StringUtils.isNullOrEmpty(oldImgPath) || oldImgPath != imgPath) {
            val url = HttpConfig.getImageBaseUrl() + imgPath!!
            Logger.log("MainProductAdapter imgUrl = $url")
            niv.setImageUrl(url, RequestQueue.getImageLoader())
            niv.tag = imgPath
        }
    }

    fun onClose(view: View) {
        doExit()
    }

    fun onOk(view: View) {
        if (rule.amountToExchange != null && rule.amountToExchange.compareTo(BigDecimal.ZERO) > 0) {
        } else {
        }
    }

    companion object
}
