/*
 * A form screen for adding one product in several colour and size variants: it collects a goods
 * number, name, category, colours, sizes, prices and up to four photos, and turns every colour and
 * size pair into a variant kept in the shared list RamStatic.colorSizeProducts. That list is
 * rebuilt whenever the colour or size choice changes, and the stock and price summary is
 * recomputed from it. Submitting validates the form, checks every variant barcode against the
 * local database and against the other variants, and then sends all variants to
 * ProductApi.upsertProducts under a tag. The answers come back through the Otto bus in
 * onHttpResponse and drive a chain: product added, then each photo compressed and uploaded, then
 * the main photo set as cover, then a success LoadingEvent. The progress dialog's buttons come
 * back as LoadingEvent action codes that print labels, reset the form or return the first variant
 * to the listener.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.ImageEvent
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.activity.comm.ProductApi
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.ImageEditActivity
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.DeviceModeHelper
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.config.PathConfig
import cn.valririo.www.database.CategoryDao
import cn.valririo.www.database.ProductDb
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.hardware.device.StubValueSource
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.ColorSizeProduct
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductColorSize
import cn.valririo.www.vo.SdkProductImage
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.fragment_product_color_size_multi.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.math.BigDecimal
import java.util.Locale

/**
 * 多规格（颜色/尺码）商品添加Fragment。
 *
 * 管理颜色多选、尺码多选、ColorSizeProduct列表生成、
 * 图片上传、刷新库存/价格摘要展示。
 */
class ProductAddColorSizeFragment : BaseFragment(), View.OnClickListener {

    /**
     * The simple class name, sent to the image editor as ARG_TAG together with the photo position.
     */
    private val TAG = javaClass.simpleName

    // ==================== 颜色尺码状态 ====================

    /** 已选颜色列表 */
    private var selectedColors = ArrayList<SdkProductColorSize>()

    /** 已选尺码列表 */
    private var selectedSizes = ArrayList<SdkProductColorSize>()

    /** 是否统一各规格的价格 */
    private var unifyPrice = true

    /** 总库存（从ColorSizeProduct列表计算） */
    private var totalStock: BigDecimal = BigDecimal.ZERO

    /** 所有规格的销售价是否都已设置 */
    private var sellPriceSet = true

    /** 总进货价 */
    private var totalBuyPrice: BigDecimal = BigDecimal.ZERO

    // ==================== 图片状态 ====================

    /** 已选的图片文件路径列表 */
    private var photoPaths: ArrayList<String>? = null

    /** 已选的图片ID列表 */
    private var photoIds: ArrayList<Int>? = null

    /** 主图路径（第一张图片） */
    private var mainImagePath: String? = null

    /** 已上传的主图sdkProductImage的uid */
    private var uploadedImageUid: Long = 0

    // ==================== 选中的分类 ====================

    /** 已选分类 */
    private var selectedCategory: SdkCategoryOption? = null

    // ==================== 拓展字段Fragment引用 ====================

    /** 拓展字段Fragment */
    private var extMsgFragment: ProductExtMsgFragment? = null

    // ==================== 监听器 ====================

    /** 商品添加回调 */
    private var listener: ProductAddNewActivity.OnProductAddListener? = null

    // ==================== 对话框 ====================

    private lateinit var loadingDialog: LoadingDialog

    /**
     * The stored listener is called only from onLoadingEvent action 8, and it receives the first
     * variant's SdkProduct.
     */
    fun setOnProductAddListener(listener: ProductAddNewActivity.OnProductAddListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater?.inflate(R.layout.fragment_product_color_size_multi, container, false)
        registerBus()
        return rootView
    }

    /**
     * initSharedData runs before initViews, so the shared variant list is empty before any click
     * handler can build into it.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSharedData()
        initViews()
    }

    /**
     * 初始化共享数据
     */
    private fun initSharedData() {
        // The shared list is created if absent and emptied otherwise, so variants left over from
        // an earlier use of this screen never carry into this one.
        if (RamStatic.colorSizeProducts == null) {
            RamStatic.colorSizeProducts = ArrayList()
        } else {
            RamStatic.colorSizeProducts.clear()
        }
    }

    private fun initViews() {
        goodsNoEt.requestFocus()
        // With a real input source (set and not a StubValueSource) the scan button and its divider
        // are hidden, and the goods number is expected to arrive through onInputEvent instead.
        if (RamStatic.valueSource != null && RamStatic.valueSource !is StubValueSource) {
            scanDv.visibility = View.GONE
            scanIv.visibility = View.GONE
            goodsNoEt.setHint(R.string.use_scanner_input_goods_no)
        } else {
            scanDv.visibility = View.VISIBLE
            scanIv.visibility = View.VISIBLE
        }

        // 刷新图片显示
        refreshPhotoViews()

        // 绑定点击事件
        categoryLl.setOnClickListener(this)
        // Every clickable row uses this fragment as its listener, and onClick dispatches on the
        // view id.
        scanIv.setOnClickListener(this)
        colorLl.setOnClickListener(this)
        sizeLl.setOnClickListener(this)
        stockLl.setOnClickListener(this)
        singleBarcodeSetLl.setOnClickListener(this)
        create_btn.setOnClickListener(this)

        // 价格设置
        sellPriceTv.text = getString(R.string.product_sellprice_add)
        buyPriceTv.text = getString(R.string.product_buyprice_add)
        unifySellPriceLl.setOnClickListener(this)
        unifyBuyPriceLl.setOnClickListener(this)

        // When checked, one sell and buy price field pair applies to all variants and is read in
        // submitProducts; when unchecked, those fields are hidden and the per-variant rows are
        // shown, which open the setting screen instead.
        unifyPriceCb.setOnCheckedChangeListener { _, isChecked ->
            unifyPrice = isChecked
            if (unifyPrice) {
                sellPriceLl.visibility = View.VISIBLE
                sellPriceDv.visibility = View.VISIBLE
                buyPriceLl.visibility = View.VISIBLE
                unifySellPriceLl.visibility = View.GONE
                unifyBuyPriceDv.visibility = View.GONE
                unifyBuyPriceLl.visibility = View.GONE
            } else {
                sellPriceLl.visibility = View.GONE
                sellPriceDv.visibility = View.GONE
                buyPriceLl.visibility = View.GONE
                unifySellPriceLl.visibility = View.VISIBLE
                unifyBuyPriceDv.visibility = View.VISIBLE
                unifyBuyPriceLl.visibility = View.VISIBLE
            }
        }

        // 拓展字段Fragment
        if (extMsgFragment == null) {
            // The extension-field fragment is added only once, guarded by the null check, into
            // multi_ext_msg_fl; commitAllowingStateLoss lets the commit go through even after
            // state was saved.
            extMsgFragment = ProductExtMsgFragment()
            fragmentManager.beginTransaction()
                .add(R.id.multi_ext_msg_fl, extMsgFragment!!)
                .commitAllowingStateLoss()
        }
    }

    // ==================== 颜色选择 ====================

    /**
     * 打开颜色选择
     */
    private fun openColorSelect() {
        // A goods number is required first because buildColorSizeProducts reads the goods number
        // text when a colour or size result arrives and builds every barcode from it.
        if (isGoodsNoEmpty()) {
            // 货号为空时提示
            sendCode(R.string.enter_goods_no_first)
            return
        }

        // Type 1 and the current selection are passed; the answer is handled under request code
        // 178, where intentType 1 replaces selectedColors.
        ActivityLauncher.openColorSizeSettingFromFragment(
            activity, this,
            1,
            selectedColors
        )
    }

    /**
     * 打开尺码选择
     */
    private fun openSizeSelect() {
        if (isGoodsNoEmpty()) {
            sendCode(R.string.enter_goods_no_first)
            return
        }

        // Type 2 with the current sizes; the answer under 178 with any intentType other than 1
        // replaces selectedSizes.
        ActivityLauncher.openColorSizeSettingFromFragment(
            activity, this,
            2,
            selectedSizes
        )
    }

    /**
     * 打开规格库存设置
     */
    private fun openStockAndPriceSet() {
        // The variant list only has entries when both colours and sizes are chosen, so this check
        // stops the stock screen from opening on an empty list.
        if (!checkColorSizeSelected()) {
            return
        }

        // No lists are passed here; when the screen returns under request code 179, refreshSummary
        // recomputes totals from the shared list.
        ActivityLauncher.openStockAndPriceSettingFromFragment(activity, this, 1, null, null)
    }

    /**
     * 打开进价设置
     */
    private fun openBuyPriceSet() {
        if (!checkColorSizeSelected()) {
            return
        }

        ActivityLauncher.openStockAndPriceSettingFromFragment(
            activity, this, 2, selectedColors, selectedSizes
        )
    }

    /**
     * 打开售价设置
     */
    private fun openSellPriceSet() {
        if (!checkColorSizeSelected()) {
            return
        }

        ActivityLauncher.openStockAndPriceSettingFromFragment(
            activity, this, 2, selectedColors, selectedSizes
        )
    }

    /**
     * 打开单个商品条码设置
     */
    private fun openSingleSet() {
        if (!checkColorSizeSelected()) {
            return
        }

        ActivityLauncher.openStockAndPriceSettingFromFragment(
            activity, this, 3, null, null
        )
    }

    /**
     * 货号是否为空
     */
    private fun isGoodsNoEmpty(): Boolean {
        // Only an empty text counts as empty; a goods number made of spaces passes.
        return goodsNoEt.text.toString().length == 0
    }

    /**
     * 检查颜色和尺码是否都已选择
     */
    private fun checkColorSizeSelected(): Boolean {
        // When both lists are empty, only the colour message is shown, because colours are checked
        // first.
        if (selectedColors.isEmpty()) {
            sendCode(R.string.select_color_first)
            return false
        }

        if (selectedSizes.isEmpty()) {
            sendCode(R.string.select_size_first)
            return false
        }
        return true
    }

    // ==================== 分类选择 ====================

    /**
     * 打开分类选择
     */
    private fun openCategorySelect() {
        // The keyboard is hidden before the category picker opens; its answer is handled under
        // request code 177.
        KeyboardUtil.hideKeyboard(goodsNoEt)
        ActivityLauncher.openCategorySelect(activity, selectedCategory)
    }

    // ==================== 图片选择 ====================

    /**
     * 刷新图片显示
     */
    @SuppressLint("InflateParams")
    private fun refreshPhotoViews() {
        // The whole strip is rebuilt on each call: one thumbnail item per path, then one add tile
        // while fewer than four photos are chosen.
        pictureMdfLl?.removeAllViews()

        val size = photoPaths?.size ?: 0

        // 已选图片
        if (size > 0) {
            for (i in photoPaths!!.indices) {
                val imageView = LayoutInflater.from(activity).inflate(R.layout.item_photo_show, null, false)
                val iv_photo_show = imageView.findViewById(R.id.iv_product_add) as ImageView
                val iv_photo_del = imageView.findViewById(R.id.iv_product_del) as ImageView

                val options = BitmapFactory.Options()
                // A sample size of 4 decodes each thumbnail at a quarter of its width and height,
                // one sixteenth of the pixels.
                options.inSampleSize = 4

                iv_photo_show.setImageBitmap(BitmapFactory.decodeFile(photoPaths?.get(i), options))

                // The same index is removed from both lists so each path stays paired with its id,
                // and the rebuild creates fresh click handlers with the new positions.
                iv_photo_del.setOnClickListener {
                    photoPaths?.removeAt(i)
                    photoIds?.removeAt(i)
                    refreshPhotoViews()
                }

                // The editor gets the path and its position; onImageGot uses event.index as the
                // position to replace.
                iv_photo_show.setOnClickListener {
                    val intent = Intent(activity, ImageEditActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("PATHS", photoPaths?.get(i))
                    bundle.putInt("ARG_CURRENT_ITEM", i)
                    bundle.putString("ARG_TAG", TAG)
                    intent.putExtra("bundle", bundle)
                    startActivityForResult(intent, 80)
                }

                pictureMdfLl.addView(imageView)
            }
        }

        // 添加图片按钮
        if (size < 4) {
            val addImageView = LayoutInflater.from(activity).inflate(R.layout.item_photo_add, null, false)

            pictureMdfLl.addView(addImageView)

            val fl_photo_add = addImageView.findViewById(R.id.fl_photo_add) as FrameLayout
            val tv_photo_add = addImageView.findViewById(R.id.tv_photo_add) as TextView
            if (size > 0) {
                tv_photo_add.text = "$size/4"
            } else {
                tv_photo_add.text = getString(R.string.product_add_image)
            }

            fl_photo_add.setOnClickListener {
                // 打开相册选择器
                val intent = Intent(activity, PhotoPickerActivity::class.java)
                intent.putExtra("column", 4)
                intent.putExtra("MAX_COUNT", 4)
                intent.putExtra("SHOW_CAMERA", true)
                intent.putExtra("SHOW_GIF", true)
                // The current selection is handed to the picker, and its result under request code
                // 79 replaces both lists as a whole.
                intent.putExtra("SELECTED_PHOTOS", photoPaths)
                intent.putExtra("SELECTED_PHOTO_IDS", photoIds)
                startActivityForResult(intent, 79)
            }
        }
    }

    // ==================== 构造ColorSizeProduct列表 ====================

    /**
     * 构造所有颜色尺码组合的ColorSizeProduct列表
     * 颜色 x 尺码笛卡尔积
     * 条码 = 货号 + 颜色编号 + 尺码编号
     */
    private fun buildColorSizeProducts() {
        // Clearing first means each rebuild replaces every earlier variant, so stock or prices set
        // on the old variants are dropped whenever colours or sizes change.
        RamStatic.colorSizeProducts.clear()
        if (selectedColors.isEmpty() || selectedSizes.isEmpty()) {
            return
        }

        // Colours form the outer loop and sizes the inner loop, so variants are grouped by colour
        // in selection order; two colours by three sizes give six entries.
        var colorPos = 0
        val colorSize = selectedColors.size
        for (color in selectedColors) {
            var sizePos = 0

            val sizeSize = selectedSizes.size
            for (size in selectedSizes) {
                // 每个组合创建一个新UID
                val tempUid = NumberUtils.generateTimestampId()

                val colorSizeProduct = ColorSizeProduct()
                val sdkProduct = SdkProduct(tempUid)

                sdkProduct.attribute1 = color.name
                sdkProduct.attribute2 = size.name
                // The goods number is read from the field at build time and stored in both
                // attribute4 and attribute5.
                sdkProduct.attribute4 = goodsNoEt.text.toString()
                sdkProduct.attribute5 = sdkProduct.attribute4

                sdkProduct.attribute8 = "1"

                // The barcode is plain string concatenation: goods number A100, colour number 01
                // and size number 2 give A100012.
                sdkProduct.barcode = sdkProduct.attribute4 + color.number + size.number
                colorSizeProduct.defaultBarcode = sdkProduct.barcode

                // 非最后一个颜色的最后一个尺码打上分组结束标记
                if (colorSize > 1 && colorPos < colorSize - 1 && sizePos == sizeSize - 1) {
                    colorSizeProduct.setLast(true)
                }

                colorSizeProduct.sdkProduct = sdkProduct
                RamStatic.colorSizeProducts.add(colorSizeProduct)
                sizePos++
            }

            colorPos++
        }
    }

    /**
     * 刷新摘要信息
     */
    private fun refreshSummary() {
        // The three totals are reset and then summed over the shared list. A null stock or buy
        // price is skipped, and a single null sell price makes sellPriceSet false. An empty list
        // leaves both totals zero and sellPriceSet true.
        totalStock = BigDecimal.ZERO
        sellPriceSet = true
        totalBuyPrice = BigDecimal.ZERO

        for (cp in RamStatic.colorSizeProducts) {
            val sp = cp.sdkProduct
            if (sp.stock != null) {
                totalStock = totalStock.add(sp.stock)
            }
            if (sp.sellPrice == null) {
                sellPriceSet = false
            }
            if (sp.buyPrice != null) {
                totalBuyPrice = totalBuyPrice.add(sp.buyPrice)
            }
        }

        // 更新库存显示
        if (totalStock >= BigDecimal.ZERO) {
            // The stock row shows the summed stock through the all_count text, formatted by
            // NumberUtils.formatDefault.
            stockTv.text = getString(R.string.all_count, NumberUtils.formatDefault(totalStock))
            stockTv.isActivated = true
        } else {
            stockTv.text = getString(R.string.has_not_set)
            stockTv.isActivated = false
        }

        // 更新售价显示
        if (sellPriceSet) {
            singleSellPriceTv.text = getString(R.string.has_set)
            singleSellPriceTv.isActivated = true
        } else {
            singleSellPriceTv.text = getString(R.string.has_not_set)
            singleSellPriceTv.isActivated = false
        }

        // 更新进价显示
        if (totalBuyPrice > BigDecimal.ZERO) {
            singleBuyPriceTv.text = getString(R.string.has_set)
            singleBuyPriceTv.isActivated = true
        } else {
            singleBuyPriceTv.text = getString(R.string.has_not_set)
            singleBuyPriceTv.isActivated = false
        }
    }

    // ==================== 提交商品 ====================

    /**
     * 提交多规格商品
     */
    fun submitProducts() {
        // 验证表单
        var isValid = true
        // The non-short-circuit and makes every field run testValidity and show its own error,
        // instead of stopping at the first failure. The !! requires the extension fragment to
        // exist.
        isValid = isValid and goodsNoEt.testValidity()
        isValid = isValid and nameEt.testValidity()
        isValid = isValid and extMsgFragment?.validateInput()!!

        // Category, colours and sizes are checked in that order, and each failure returns with its
        // own message even when the text fields already failed.
        if (selectedCategory == null) {
            sendCode(R.string.select_category_first)
            return
        }

        if (selectedColors.isEmpty()) {
            sendCode(R.string.select_color_first)
            return
        }

        if (selectedSizes.isEmpty()) {
            sendCode(R.string.select_size_first)
            return
        }

        // With unified prices only the sell price field is validated; otherwise the summary is
        // recomputed so that every variant is known to carry a sell price.
        if (unifyPriceCb.isChecked) {
            isValid = isValid and sellPriceEt.testValidity()
        } else {
            refreshSummary()
            if (!sellPriceSet) {
                sendCode(R.string.product_add_sell_price_hint)
                return
            }
        }

        if (isValid) {
            // 构造SdkProduct列表
            var repeat = false
            var barcodeExist = false
            val sdkProducts = ArrayList<SdkProduct>(RamStatic.colorSizeProducts.size)
            var editProduct: SdkProduct? = null
            val colorSizeProductBarcodeMap = HashMap<String, ColorSizeProduct>()

            // Each variant is looked up among enabled products by lowercase barcode; the first
            // match found becomes editProduct, and every match is flagged on its variant.
            for (cp in RamStatic.colorSizeProducts) {
                val searchProduct = ProductDb.getInstance()
                    .findFirstProduct(
                        "enable=1 AND lower(barcode)=?",
                        arrayOf(cp.sdkProduct.barcode.lowercase(Locale.getDefault()))
                    )

                if (searchProduct != null) {
                    cp.setBarcodeExist(true)
                    if (editProduct == null) {
                        editProduct = searchProduct
                    }
                    barcodeExist = true
                }

                // 检查重复的条码
                if (colorSizeProductBarcodeMap.containsKey(cp.sdkProduct.barcode)) {
                    colorSizeProductBarcodeMap[cp.sdkProduct.barcode]?.setBarcodeRepeat(true)
                    cp.setBarcodeRepeat(true)
                    repeat = true
                } else {
                    cp.setBarcodeRepeat(false)
                    colorSizeProductBarcodeMap[cp.sdkProduct.barcode] = cp
                }

                val sdkProduct = cp.sdkProduct
                sdkProduct.name = nameEt.text.toString()

                // Unified prices overwrite whatever each variant carried; both fields are parsed
                // with NumberUtils.parseOrZero.
                if (unifyPriceCb.isChecked) {
                    sdkProduct.sellPrice = NumberUtils.parseOrZero(sellPriceEt.text.toString())
                    sdkProduct.buyPrice = NumberUtils.parseOrZero(buyPriceEt.text.toString())
                }

                sdkProduct.sdkCategory = selectedCategory?.sdkCategory
                sdkProduct.enable = 1

                sdkProduct.pinyin = ProductApi.companion.toPinyinInitials(nameEt.text.toString())
                sdkProduct.isPoint = 1
                // The customer price copies the sell price after the unified prices are applied,
                // so it follows whichever price source is in use.
                sdkProduct.customerPrice = sdkProduct.sellPrice
                sdkProduct.isCustomerDiscount = 1

                // 拓展字段填充
                extMsgFragment?.fillProduct(cp.sdkProduct)

                // The temporary uid is replaced by one computed from the barcode alone.
                sdkProduct.uid = NumberUtils.md5ToLong(sdkProduct.barcode)

                sdkProducts.add(cp.sdkProduct)
            }

            // The loop always finishes, so all flags are set before this check. An existing
            // database product takes precedence: the first one found goes to the activity's edit
            // warning, and only pure in-form duplicates get the repeat message.
            if (repeat || barcodeExist) {
                if (barcodeExist && editProduct != null) {
                    (activity as ProductAddNewActivity).showEditWarning(Product(editProduct, BigDecimal.ONE))
                    return
                }
                sendCode(R.string.repeat_barcode_product)
                return
            }

            // 显示添加等待对话框
            showAddProgressDialog(sdkProducts)
        }
    }

    /**
     * 显示添加商品的等待对话框
     */
    private fun showAddProgressDialog(sdkProducts: ArrayList<SdkProduct>) {
        // The fragment tag plus add_product must match the tag that notifyAddSuccess posts and the
        // one onLoadingEvent filters on. addHandlerTag lets onHttpResponse accept the answer, and
        // the dialog below is created with the same tag and type 4.
        val loadingTag = tag + "add_product"
        ProductApi.companion.upsertProducts(sdkProducts, loadingTag)
        addHandlerTag(loadingTag)

        val funNames = arrayOf(
            getString(R.string.label_print),
            getString(R.string.add_again),
            getString(R.string.back_to_menu)
        )
        loadingDialog = LoadingDialog.newInstanceWithFunNames(
            loadingTag,
            ViewHelper.getString(R.string.add_product_ing),
            4,
            funNames
        )
        loadingDialog.showFromFragment(this)
    }

    /**
     * 压缩并上传图片
     */
    private fun compressAndUploadImage(barcode: String, path: String) {
        val loadingTag = tag + "uploadImage"
        // Luban leaves files under 100 KB uncompressed and writes its output into the image cache
        // directory.
        Luban.with(activity).load(path).ignoreBy(100).setTargetDir(PathConfig.imageCacheDir)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File?) {
                    if (file != null) {
                        Logger.info("chl", "setCompressListener ==" + file.absolutePath)

                        // 主图被压缩后，更新主图路径
                        if (mainImagePath != null && mainImagePath == path) {
                            // When the main photo is compressed, its new path replaces
                            // mainImagePath so that the later requestJsonStr check in
                            // onHttpResponse can still match it.
                            mainImagePath = file.absolutePath
                        }

                        ProductApi.companion.uploadProductImage(barcode, file.absolutePath, loadingTag)
                        addHandlerTag(loadingTag)
                    } else {
                        // If compression gives no file, or fails in onError, the original path is
                        // uploaded instead, so every photo still produces exactly one upload
                        // request.
                        ProductApi.companion.uploadProductImage(barcode, path, loadingTag)
                        addHandlerTag(loadingTag)
                    }
                }

                override fun onError(e: Throwable?) {
                    Logger.info("chl", "setCompressListener onError ==" + e?.message)

                    ProductApi.companion.uploadProductImage(barcode, path, loadingTag)
                    addHandlerTag(loadingTag)
                }
            }).launch()
    }

    /**
     * 上传所有图片
     */
    private fun uploadImages() {
        if (RamStatic.colorSizeProducts.isNotEmpty()) {
            // Every photo is attached to the first variant's barcode. Each compression and upload
            // starts at once, without waiting for the previous one to be answered.
            val barcode = RamStatic.colorSizeProducts[0].sdkProduct.barcode
            photoPaths?.forEach { filePath ->
                compressAndUploadImage(barcode, filePath)
            }
        }
    }

    /**
     * 通知添加成功
     */
    private fun notifyAddSuccess() {
        val loadingTag = tag + "add_product"
        // Posts status 1 with type 4 under the add_product tag, the same tag and type the progress
        // dialog was created with.
        val loadingEvent = LoadingEvent()
        loadingEvent.tag = loadingTag
        loadingEvent.status = 1
        loadingEvent.type = 4
        loadingEvent.msg = ViewHelper.getString(R.string.add_product_success)
        BusProvider.getInstance().post(loadingEvent)
    }

    // ==================== HTTP响应处理 ====================

    @Subscribe
    fun onHttpResponse(response: ApiRespondData<*>) {
        val tag = response.tag
        // Answers whose tag this fragment never registered through addHandlerTag are ignored. The
        // branches below match the tag text with contains.
        if (!handlerTags.contains(tag)) {
            return
        }

        if (response.isSuccess) {
            if (tag.contains("add_product")) {
                // 商品添加成功 - 上传图片
                if (ListUtil.isNotEmpty(photoPaths)) {
                    // The first chosen photo is taken as the main photo before the uploads start;
                    // with no photos the success event is posted at once.
                    mainImagePath = photoPaths?.get(0)
                    uploadImages()
                } else {
                    notifyAddSuccess()
                }
            } else if (tag.contains("uploadImage")) {
                // 图片上传成功
                val eProductImage = response.result as EditProductImageResponse
                Logger.info("chl", "data.requestJsonStr =" + response.requestJsonStr)
                Logger.info("chl", "TAG_ADD_PRODUCT_IMAGE uid =" + eProductImage.uid)
                val sdkProductImage = SdkProductImage(eProductImage.uid)
                val sdkProduct = RamStatic.colorSizeProducts[0].sdkProduct
                sdkProductImage.path = eProductImage.imagePath
                sdkProductImage.barcode = sdkProduct.barcode
                sdkProductImage.productName = sdkProduct.name
                sdkProductImage.sdkProduct = sdkProduct
                ProductImageDao.getInstance().insert(sdkProductImage)

                // The main picture is recognised by its path, which an upload answer reports as
                // requestJsonStr. Only then is its uid kept for the cover update.
                if (mainImagePath != null && mainImagePath!!.contains(response.requestJsonStr)) {
                    this.uploadedImageUid = eProductImage.uid
                }

                // The head of photoPaths is removed once per answer as a countdown; when it is
                // empty every upload has been answered.
                photoPaths?.removeAt(0)
                if (ListUtil.isEmpty(photoPaths)) {
                    // 所有图片上传完成
                    if (uploadedImageUid > 0) {
                        submitImageUpdate(uploadedImageUid)
                    } else {
                        notifyAddSuccess()
                    }
                }
            } else if (tag.contains("updateProductImages")) {
                // 设置主图成功
                val barcode = RamStatic.colorSizeProducts[0].sdkProduct.barcode
                // After the server accepts the cover, the local image rows for that barcode are
                // updated with the same uid.
                ProductImageDao.getInstance().updateCover(barcode, uploadedImageUid)
                notifyAddSuccess()
            }
        } else {
            if (tag.contains("add_product")) {
                // With no volleyError the failure came back as a server answer, so its message
                // goes to the dialog as status 2. Otherwise the dialog is closed and the network
                // warning is shown only while the fragment is resumed.
                if (response.volleyError == null) {
                    val loadingEvent = LoadingEvent()
                    loadingEvent.tag = tag
                    loadingEvent.status = 2
                    loadingEvent.type = 0
                    loadingEvent.msg = response.allErrorMessage
                    BusProvider.getInstance().post(loadingEvent)
                } else {
                    loadingDialog.dismissAllowingStateLoss()
                    if (resumed) {
                        NetWarningDialog.newInstance().showFromFragment(this)
                    }
                }
            } else if (tag.contains("uploadImage")) {
                // A failed upload still counts down; only when the last answer arrives are the
                // loading view hidden and the failure message shown.
                photoPaths?.removeAt(0)
                if (ListUtil.isEmpty(photoPaths)) {
                    hideLoading()
                    sendCode(R.string.upload_image_fail)
                }
            } else if (tag.contains("updateProductImages")) {
                if (response.volleyError == null) {
                    val loadingEvent = LoadingEvent()
                    loadingEvent.tag = tag
                    loadingEvent.status = 2
                    loadingEvent.type = 0
                    loadingEvent.msg = response.allErrorMessage
                    BusProvider.getInstance().post(loadingEvent)
                } else {
                    loadingDialog.dismissAllowingStateLoss()
                    if (resumed) {
                        NetWarningDialog.newInstance().showFromFragment(this)
                    }
                }
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // Only button events from this fragment's add dialog are handled.
        if (event.tag != tag + "add_product") {
            return
        }

        when (event.actionCode) {
            6 -> {
                // 标签打印
                openLabelPrint()
                RamStatic.colorSizeProducts.clear()
                activity.finish()
            }
            7 -> {
                // 再次添加 - 重置表单
                resetForm()
            }
            8 -> {
                // 返回主界面
                if (listener != null) {
                    // The first variant stands for the whole product; the list is cleared
                    // afterwards even when no listener is set.
                    val product = RamStatic.colorSizeProducts[0].sdkProduct
                    listener!!.onProductAdded(product)
                }
                RamStatic.colorSizeProducts.clear()
            }
        }
    }

    /**
     * 以已生成的规格商品打开标签打印
     */
    private fun openLabelPrint() {
        // Each variant is wrapped with BigDecimal.ONE and placed in RamStatic.shared.funProducts
        // before the template screen opens.
        val size = RamStatic.colorSizeProducts.size
        val products = ArrayList<Product>(size)
        for (cp in RamStatic.colorSizeProducts) {
            products.add(Product(cp.sdkProduct, BigDecimal.ONE))
        }
        RamStatic.shared.funProducts = products
        ActivityLauncher.openLabelPrintTemplateSelect(activity, false)
    }

    // ==================== 生命周期和ActivityResult ====================

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 分类选择结果
            177 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The chosen category arrives as a serialized SdkCategoryOption in the
                        // categorySelected extra.
                        selectedCategory = data.getSerializableExtra("categorySelected") as SdkCategoryOption

                        // 获取所有父分类
                        val selectCategories = selectedCategory
                        if (selectCategories != null) {
                            val categoryList = ArrayList<SdkCategoryOption>(1)
                            // Parents are prepended root first and the chosen category is appended
                            // last, for example Clothes, Tops, Shirts. Joining with "/" gives
                            // Clothes/Tops/Shirts/, and the substring drops the trailing slash.
                            collectParentCategories(selectCategories, categoryList)
                            categoryList.add(selectCategories)

                            val categoryNameSb = StringBuilder()
                            for (i in categoryList.indices) {
                                categoryNameSb.append(categoryList[i].sdkCategory.name)
                                categoryNameSb.append("/")
                            }
                            val categoryNames = categoryNameSb.substring(0, categoryNameSb.length - 1)

                            categoryTv.setTextColor(ViewHelper.getColor(R.color.product_add_content))
                            val firstIndex = categoryNames.indexOf("/")
                            // Only when there is a parent path is the first segment, the root,
                            // styled with the title colour at 12dp; a lone category is shown as
                            // plain text.
                            if (firstIndex > 0) {
                                val spannableStr = SpannableString(categoryNames)
                                val colorSpan = ForegroundColorSpan(ViewHelper.getColor(R.color.title_text))
                                spannableStr.setSpan(colorSpan, 0, firstIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                                val absoluteSizeSpan = AbsoluteSizeSpan(ViewHelper.getDimen(R.dimen.dp_12))
                                spannableStr.setSpan(absoluteSizeSpan, 0, firstIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                                categoryTv.text = spannableStr
                            } else {
                                categoryTv.text = categoryNames
                            }
                        }
                    }
                    // Categories are reloaded on every OK result, even when no data came back.
                    RamStatic.shared.loadCategories()
                }
            }
            // 拓展字段结果
            169 -> {
                // The result is forwarded so the extension fragment can handle its own request.
                extMsgFragment?.onActivityResult(requestCode, resultCode, data)
            }
            // 扫码结果
            58 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val qrCode = data?.getStringExtra("qrCode")
                    if (qrCode != null) {
                        // A scanned code becomes the goods number, with the cursor placed at the
                        // end.
                        goodsNoEt.setText(qrCode)
                        goodsNoEt.setSelection(goodsNoEt.length())
                    }
                }
            }
            // 相册选择结果
            79 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Both lists are replaced by the picker's answer, and either one may be null
                    // if its extra is absent.
                    photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    photoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
                    refreshPhotoViews()
                }
            }
            // 颜色/尺码选择结果
            178 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // intentType defaults to 1. Either branch rebuilds all variants, so changing
                    // colours or sizes discards per-variant stock and prices.
                    val intentType = data.getIntExtra("intentType", 1)
                    if (intentType == 1) {
                        selectedColors = data.getSerializableExtra("intentSelected") as ArrayList<SdkProductColorSize>
                        showSelectedColors(selectedColors)
                        buildColorSizeProducts()
                    } else {
                        selectedSizes = data.getSerializableExtra("intentSelected") as ArrayList<SdkProductColorSize>
                        showSelectedSizes(selectedSizes)
                        buildColorSizeProducts()
                    }
                }
            }
            // 库存和价格设置结果
            179 -> {
                // The summary is recomputed for any result code, including a cancel.
                refreshSummary()
            }
            // 清空已选商品
            162 -> {
                // Request code 162 empties the shared funProducts list.
                RamStatic.shared.funProducts.clear()
            }
        }
    }

    @Subscribe
    fun onInputEvent(event: InputEvent) {
        // Only type 0 input is taken, and only while resumed. The text is set through
        // runOnUiThread, so the event may be posted from any thread.
        if (event.type == 0 && resumed) {
            val goodsNo = event.data
            if (StringUtils.isNotEmpty(goodsNo)) {
                activity.runOnUiThread {
                    goodsNoEt.setText(goodsNo)
                    goodsNoEt.setSelection(goodsNo.length)
                }
            }
        }
    }

    /**
     * 图片编辑完成：移除原图，新图放在首位
     */
    @Subscribe
    fun onImageGot(event: ImageEvent) {
        // The photo at the event's index is removed and the edited one is put first, for example
        // paths [a, b, c] with b edited into x become [x, a, c]; ids are reordered the same way.
        if (event.type == 2) {
            val position = event.index
            val path = event.path
            val photoId = event.id
            photoPaths?.removeAt(position)
            val paths = ArrayList<String>()
            paths.add(0, path)
            photoPaths?.let { paths.addAll(it) }
            photoPaths = paths
            photoIds?.removeAt(position)
            val ids = ArrayList<Int>()
            ids.add(0, photoId)
            photoIds?.let { ids.addAll(it) }
            photoIds = ids
            refreshPhotoViews()
        }
    }

    /**
     * 显示已选颜色
     */
    @SuppressLint("InflateParams")
    private fun showSelectedColors(colors: ArrayList<SdkProductColorSize>) {
        // With no colours the "not set" text shows and the panel hides; otherwise the panel is
        // rebuilt with one label per colour.
        if (colors.isEmpty()) {
            colorNoSetTv.visibility = View.VISIBLE
            selectColorPl.visibility = View.GONE
            return
        }

        selectColorPl.removeAllViews()
        colorNoSetTv.visibility = View.GONE
        selectColorPl.visibility = View.VISIBLE
        for (color in colors) {
            val newView = LayoutInflater.from(activity).inflate(R.layout.select_color_size_item, null)
            val colorSizeTv = newView.findViewById(R.id.colorSizeTv) as TextView
            colorSizeTv.text = color.name
            selectColorPl.addView(newView)
        }
    }

    /**
     * 显示已选尺码
     */
    @SuppressLint("InflateParams")
    private fun showSelectedSizes(sizes: ArrayList<SdkProductColorSize>) {
        // Same layout logic as showSelectedColors, applied to the size panel.
        if (sizes.isEmpty()) {
            sizeNoSetTv.visibility = View.VISIBLE
            selectSizePl.visibility = View.GONE
            return
        }

        selectSizePl.removeAllViews()
        sizeNoSetTv.visibility = View.GONE
        selectSizePl.visibility = View.VISIBLE
        for (size in sizes) {
            val newView = LayoutInflater.from(activity).inflate(R.layout.select_color_size_item, null)
            val sizeNameTv = newView.findViewById(R.id.colorSizeTv) as TextView
            sizeNameTv.text = size.name
            selectSizePl.addView(newView)
        }
    }

    /**
     * 收集所有父分类
     */
    private fun collectParentCategories(category: SdkCategoryOption, list: ArrayList<SdkCategoryOption>) {
        // Recursion prepends each parent until queryParentOption returns null, so the list ends up
        // ordered root first.
        val parentCategory = CategoryDao.getInstance().queryParentOption(category.categoryUid)
        if (parentCategory != null) {
            list.add(0, parentCategory)
            collectParentCategories(parentCategory, list)
        }
    }

    /**
     * 重置表单
     */
    private fun resetForm() {
        // Clears the shared variants, texts and selections. Setting the checkbox back to checked
        // fires its listener, which shows the unified price fields again.
        RamStatic.colorSizeProducts.clear()
        goodsNoEt.setText("")
        nameEt.setText("")
        categoryTv.text = ""
        selectedCategory = null

        colorNoSetTv.visibility = View.VISIBLE
        selectColorPl.visibility = View.GONE
        sizeNoSetTv.visibility = View.VISIBLE
        selectSizePl.visibility = View.GONE

        stockTv.text = getString(R.string.has_not_set)
        stockTv.isActivated = false

        unifyPriceCb.isChecked = true
        sellPriceEt.setText("")
        buyPriceEt.setText("")

        // Both photo lists are cleared in place rather than replaced, and the photo strip is
        // redrawn with only the add tile.
        photoIds?.clear()
        photoPaths?.clear()
        refreshPhotoViews()

        selectedColors.clear()
        selectedSizes.clear()
    }

    /**
     * 提交图片更新（设置主图）
     */
    private fun submitImageUpdate(uid: Long) {
        // This tag routes the cover answer to the updateProductImages branches of onHttpResponse.
        val loadingTag = tag + "updateProductImages"
        ProductApi.companion.updateProductImage(uid, true, loadingTag)
        addHandlerTag(loadingTag)
    }

    // ==================== OnClickListener ====================

    override fun onClick(v: View?) {
        when (v?.id) {
            // 商品分类
            R.id.categoryLl -> openCategorySelect()

            // 扫码
            R.id.scanIv -> {
                DeviceModeHelper.dispatchDefaultAction(activity)
            }

            // 商品颜色
            R.id.colorLl -> openColorSelect()

            // 商品尺码
            R.id.sizeLl -> openSizeSelect()

            // 商品库存
            R.id.stockLl -> openStockAndPriceSet()

            // 各规格售价
            R.id.unifySellPriceLl -> {
                openSellPriceSet()
            }

            // 各规格进价
            R.id.unifyBuyPriceLl -> {
                openBuyPriceSet()
            }

            // 各规格条码
            R.id.singleBarcodeSetLl -> {
                openSingleSet()
            }

            // 生成货号
            R.id.create_btn -> {
                // A generated value becomes the goods number, and the cursor is moved to the end
                // only when the text is not empty.
                goodsNoEt.setText(NumberUtils.generateUniqueAttribute().toString())
                if (goodsNoEt.length() > 0) {
                    goodsNoEt.setSelection(goodsNoEt.length())
                }
            }
        }
    }
}
