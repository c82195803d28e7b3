/*
 * Lists the products of one category received through the intent and hands a tapped product to
 * ActivityLauncher.openSingleProductEdit. onCreate reads the category extra and builds the
 * RecyclerView and its adapter. shouldInit then fills the products list from ProductDb and shows
 * either the empty view or the list. Each row looks up its cover image and loads it over the
 * network, using the view's tag to skip reloading a path it already shows. When a child activity
 * returns RESULT_OK for request code 183, this screen also finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.android_phone_pos.view.EmptyView
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration
import cn.valririo.www.app.RequestQueue
import cn.valririo.www.app.RamStatic
import cn.valririo.www.checkout.SellingManager
import cn.valririo.www.database.ProductDb
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.http.HttpConfig
import cn.valririo.www.mo.Product
import cn.valririo.www.util.ImagePathUtil
import cn.valririo.www.util.StringUtils
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import com.android.volley.toolbox.NetworkImageView
import me.grantland.widget.AutofitTextView
import java.math.BigDecimal

class EditProductSelectActivity : BaseActivity() {
    private lateinit var categoryOption: SdkCategoryOption
    /**
     * Evaluated once, when the activity object is created; when true, loadProducts can use a
     * product's stock as its quantity.
     */
    private val useStockQuantity = RamStatic.hasAuth(1369619075620456481)
    private val products = ArrayList<Product>()
    private lateinit var productAdapter: ProductAdapter
    /**
     * Created on first use by findCachedView and keyed by view id.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_product_select)
        readIntentExtras()
        setupViews()
    }

    private fun readIntentExtras() {
        val intent = intent ?: return
        // The cast throws if the extra is absent or not a SdkCategoryOption, and setupViews and
        // loadProducts both read categoryOption afterwards.
        categoryOption = intent.getSerializableExtra("productCategory") as SdkCategoryOption
    }

    /**
     * Products are loaded before the base check, and the empty view is shown only when nothing was
     * loaded.
     */
    override fun shouldInit(): Boolean {
        loadProducts()
        if (products.isEmpty()) {
            (findCachedView(R.id.emptyView) as EmptyView).visibility = View.VISIBLE
            (findCachedView(R.id.productRv) as RecyclerView).visibility = View.GONE
        } else {
            (findCachedView(R.id.emptyView) as EmptyView).visibility = View.GONE
            (findCachedView(R.id.productRv) as RecyclerView).visibility = View.VISIBLE
        }
        return super.shouldInit()
    }

    private fun setupViews() {
        (findCachedView(R.id.title_tv) as AutofitTextView).text = categoryOption.sdkCategory.name
        (findCachedView(R.id.emptyView) as EmptyView).setEmptyText(getString(R.string.no_product_list))
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        (findCachedView(R.id.productRv) as RecyclerView).layoutManager = layoutManager
        (findCachedView(R.id.productRv) as RecyclerView).addItemDecoration(
            ListDividerDecoration(LinearLayoutManager.VERTICAL, ViewHelper.getDimen(R.dimen.product_select_item_divider_margin))
        )
        productAdapter = ProductAdapter(products, findCachedView(R.id.productRv) as RecyclerView)
        productAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // position indexes products directly, so the adapter rows must keep the same order
                // as this list.
                ActivityLauncher.openSingleProductEdit(this@EditProductSelectActivity, products[position])
            }
        })
        (findCachedView(R.id.productRv) as RecyclerView).adapter = productAdapter
    }

    private fun loadProducts() {
        val category = categoryOption.sdkCategory
        val productCursor: Cursor
        // The uid -999 selects every product instead of filtering by category.
        if (category.uid == -999L) {
            productCursor = ProductDb.getInstance().queryAllProductsCursor(true)
        } else {
            val categoryUids = ArrayList<Long>()
            categoryUids.add(categoryOption.sdkCategory.uid)
            // Child category uids are added only when parentUid is non-zero; with parentUid 0,
            // only the category's own uid is queried.
            if (categoryOption.sdkCategory.parentUid != 0L) {
                categoryUids.addAll(ProductDb.getInstance().getAllChildCategoryUids(categoryUids[0]))
            }
            productCursor = ProductDb.getInstance().queryProductsForCategoriesSimple(categoryUids)
        }
        // A null cursor leaves products unchanged, so the empty view is shown if nothing was
        // loaded before.
        if (productCursor == null) return
        if (productCursor.count > 0) {
            productCursor.moveToFirst()
            while (!productCursor.isAfterLast) {
                val inProduct: SdkProduct = ProductDb.getInstance().readProductFromCursor(productCursor, true)
                val stock = inProduct.stock
                // Stock becomes the quantity only with the permission and a stock of at least one.
                // For example, stock 5 gives 5, while stock 0.5 or a null stock gives 1.
                if (useStockQuantity && stock != null && stock >= BigDecimal.ONE) {
                    products.add(Product(inProduct, stock))
                } else {
                    products.add(Product(inProduct, BigDecimal.ONE))
                }
                productCursor.moveToNext()
            }
        }
        productCursor.close()
    }

    inner class ProductAdapter(dataList: List<Product>, recyclerView: RecyclerView) :
        BaseRecyclerViewAdapter<Product>(dataList, recyclerView) {
        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ProductViewHolder(LayoutInflater.from(this@EditProductSelectActivity).inflate(R.layout.adapter_edit_product_select, parent, false))
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ProductViewHolder) {
                val product = mDataList[position]
                holder.bind(product)
            }
        }

        /**
         * Every row uses the same view type and layout.
         */
        override fun getViewType(position: Int): Int {
            return 1
        }

        inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val img: NetworkImageView
            private val barcodeTv: TextView
            private val nameTv: TextView

            fun bind(product: Product) {
                loadImage(product)
                nameTv.text = SellingManager.getProductDisplayName(product.sdkProduct, true)
                barcodeTv.text = product.sdkProduct.barcode
            }

            init {
                img = itemView.findViewById(R.id.img)
                barcodeTv = itemView.findViewById(R.id.barcodeTv)
                nameTv = itemView.findViewById(R.id.nameTv)
            }

            private fun loadImage(product: Product) {
                var imgTag: String? = null
                // Only image rows that match this barcode and are marked as the cover are read.
                val images = ProductImageDao.getInstance().query("barcode=? AND isCover=?", arrayOf(product.sdkProduct.barcode, "1".toString()))
                var cover: SdkProductImage? = null
                if (images.size > 0) {
                    // the last cover image with a path wins
                    for (image in images) {
                        if (!image.path.isNullOrEmpty()) {
                            image.path = ImagePathUtil.normalizePath(image.path)
                            cover = image
                        }
                    }
                }
                // The tag holds the path last requested for this view, which a recycled holder
                // keeps from an earlier bind.
                if (img.tag != null) {
                    imgTag = img.tag as String
                }
                img.setDefaultImageResId(ViewHelper.getProductBgSmall())
                img.setErrorImageResId(ViewHelper.getProductBgSmall())
                // Without a usable cover, the URL is cleared so the default image shows. The tag
                // is also reset so that a later bind with a real cover loads it.
                if (cover?.path.isNullOrEmpty()) {
                    img.setImageUrl(null, RequestQueue.getImageLoader())
                    img.tag = null
                } else {
                    // skip reloading when the view already shows this image
                    if (!StringUtils.isNullOrEmpty(imgTag) && imgTag == cover!!.path) {
                        return
                    }
                    // The stored cover path is appended to the image base URL. The tag is set
                    // afterwards so the early return above can match it next time.
                    val url = HttpConfig.getImageBaseUrl() + cover!!.path
                    img.setImageUrl(url, RequestQueue.getImageLoader())
                    img.tag = cover.path
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code together with RESULT_OK closes the list and passes OK back to the
        // caller; any other result keeps the list open.
        if (requestCode == 183 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Each id goes through findViewById on its first lookup, and later lookups are answered from
     * viewCache.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object
}
