/*
 * Edits a single product: the product arrives as an intent extra, and the form is filled from its
 * sdkProduct according to the permission flags, the industry and whether the product is
 * multi-item. On save the form is validated and written back into that same sdkProduct, which is
 * then upserted. Server replies arrive in onHttpResponse, which routes them by tag suffix. A
 * successful upsert starts a chain of steps: delete the removed images, upload the new photos
 * (compressed and in parallel), then update the cover if one was chosen. These steps share the
 * image lists, coverPhotoPath, coverImageUid and pendingImageCount, and the chain ends by posting
 * a success LoadingEvent. The dialog's action then either finishes with RESULT_OK or hands the
 * product to label printing.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.garravan.valririo.sync.entity.SyncProductUnit
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.activity.comm.ProductApi
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RequestQueue
import cn.valririo.www.app.RamStatic
import cn.valririo.www.customer.StockTakingRequest
import cn.valririo.www.database.CategoryDao
import cn.valririo.www.database.ProductDb
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.config.PathConfig
import cn.valririo.www.manager.PriceChangeLogger
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.HttpConfig
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.ProductStock
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.util.ImagePathUtil
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.ProductUnitDto
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage

import com.andreabaccega.widget.FormEditText
import com.android.volley.toolbox.NetworkImageView
import cn.valririo.www.view.CustomNetworkImageView
import com.squareup.otto.Subscribe

import deadline.statebutton.StateButton

import java.io.File
import java.math.BigDecimal

import me.grantland.widget.AutofitTextView

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class SingleProductEditActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned only in loadIntentData; every later step reads or mutates its sdkProduct, so
     * reading it before that call throws because it is lateinit.
     */
    private lateinit var product: Product
    /**
     * Null until the product's own category is copied in or the user picks one; saveProduct
     * refuses to save while it is null, and refreshCategoryText dereferences it with !!.
     */
    private var categoryOption: SdkCategoryOption? = null
    /**
     * Set in loadIntentData; when false, the stock field is disabled but may still be shown.
     */
    private var canEditStock: Boolean = false
    /**
     * When false, the stock field shows "***" and saveProduct neither validates nor writes stock.
     */
    private var canViewStock: Boolean = false
    /**
     * When false, the buy price shows "***" and saveProduct neither validates nor writes it back.
     */
    private var canViewBuyPrice: Boolean = false
    /**
     * Created only in submitProduct; the failure branches of onHttpResponse dismiss it.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Chosen in the unit picker; when non-null, saveProduct replaces the product's units with this
     * single base unit.
     */
    private var selectedUnit: SyncProductUnit? = null
    /**
     * Holds the extra fields and supplies the PLU check, input validation and fillProduct used by
     * saveProduct.
     */
    private var extMsgFragment: ProductExtMsgFragment? = null
    /**
     * Images already stored locally for this barcode; deleting one in the strip moves it to
     * deletedImages.
     */
    private val savedImages = ArrayList<SdkProductImage>()
    /**
     * Removed in the UI only; the server is asked to delete them after the upsert succeeds, and
     * the local rows go only when that delete succeeds.
     */
    private val deletedImages = ArrayList<SdkProductImage>()
    /**
     * Local file paths returned by the photo picker, waiting to be uploaded.
     */
    private val newPhotoPaths = ArrayList<String>()
    /**
     * Picker ids kept index-aligned with newPhotoPaths and sent back to the picker as the current
     * selection.
     */
    private val newPhotoIds = ArrayList<Int>()
    /**
     * Path the picker marked as cover; compressAndUpload rewrites it to the compressed file path
     * so the upload reply can be matched to it.
     */
    private var coverPhotoPath: String? = null
    /**
     * Uid of the uploaded image matched to the cover; 0 means no cover update is sent.
     */
    private var coverImageUid: Long = 0
    /**
     * Uploads still awaiting a reply; uploadNewImages sets it and each success or failure reply
     * decrements it, and only the reply that brings it to 0 moves the chain on.
     */
    private var pendingImageCount: Int = 0

    /**
     * The steps run in order: layout first, then the intent data, then initViews, because
     * initViews reads product.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_product_edit)
        registerBus()
        loadIntentData()
        initViews()
    }

    /**
     * Requests fresh stock whenever the base class asks shouldInit; the reply is handled in the
     * queryStockByProductUids branch of onHttpResponse.
     */
    override fun shouldInit(): Boolean {
        queryStockByProduct()
        return super.shouldInit()
    }

    /**
     * Loads the product, its stored images and the three permission flags.
     */
    private fun loadIntentData() {
        val intent = intent
        if (intent != null) {
            // The extra must be present: the cast to a non-null Product fails on null.
            product = intent.getSerializableExtra("product") as Product

            // Stored images are matched by barcode, not by product uid.
            val list = ProductImageDao.getInstance().query("barcode=?", arrayOf(product.sdkProduct.barcode))
            if (list.size > 0) {
                savedImages.addAll(list)
            }
        }
        canEditStock = RamStatic.hasAuth(1369619075620503731L)
        canViewStock = RamStatic.hasAuth(1369619075620456481L)
        canViewBuyPrice = RamStatic.hasAuth(1376879633495704861L)
    }

    /**
     * Fills the title bar and the form from product.sdkProduct, locking or masking fields as the
     * flags and attributes require.
     */
    private fun initViews() {
        findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.single_product_edit)
        findViewById<TextView>(R.id.right_tv).setText(R.string.save)
        findViewById<TextView>(R.id.right_tv).isClickable = true
        findViewById<TextView>(R.id.right_tv).setOnClickListener(this)

        findViewById<TextView>(R.id.sellPriceTv).text = getString(R.string.product_sellprice_add)
        findViewById<TextView>(R.id.buyPriceTv).text = getString(R.string.product_buyprice_add)

        val product = this.product.sdkProduct

        // For clothing or shoe stores, counts the multi-item products that share this attribute5.
        // For example, three colour variants give 3, which is more than 1, so the
        // edit-same-product button is shown and opens the multi-product editor.
        if (RamStatic.isClothingIndustry() || RamStatic.isShoeIndustry()) {
            //多品项是否多于1个
            val listBuyProducts = ProductDb.getInstance().queryProducts("attribute5=? and attribute8=1", arrayOf(product.attribute5))
            if (listBuyProducts.size > 1) {
                findViewById<RelativeLayout>(R.id.editSameProductRl).visibility = View.VISIBLE
                findViewById<View>(R.id.editSameProductDv).visibility = View.VISIBLE
                val btn = findViewById<StateButton>(R.id.editSameProductBtn)
                btn.setOnClickListener(this)
            }
        }

        // In this case the goods number, name and category are disabled and greyed, with their
        // cannot-change labels shown. The colour and size rows appear only for non-empty
        // attribute1 and attribute2.
        if (product.attribute8 == "1") {
            //多品项
            findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.multi_product_edit)
            findViewById<LinearLayout>(R.id.goodsNoLl).visibility = View.VISIBLE
            findViewById<View>(R.id.goodsNoDv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.goodsNoLl).setEnabled(false)
            findViewById<FormEditText>(R.id.goodsNoEt).setEnabled(false)
            findViewById<FormEditText>(R.id.nameEt).setEnabled(false)
            findViewById<LinearLayout>(R.id.categoryLl).setEnabled(false)
            findViewById<ImageView>(R.id.ctgDownArrowIv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.goodsNoLl).setBackgroundColor(ViewHelper.getColor(R.color.product_edit_un_change_item))

            findViewById<TextView>(R.id.goodsNoUnChangeTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.nameUnChangeTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ctgUnChangeTv).visibility = View.VISIBLE

            findViewById<TextView>(R.id.colorUnChangeTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.sizeUnChangeTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.goodsNoSignTv).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.nameLl).setBackgroundColor(ViewHelper.getColor(R.color.product_edit_un_change_item))
            findViewById<LinearLayout>(R.id.categoryLl).setBackgroundColor(ViewHelper.getColor(R.color.product_edit_un_change_item))

            if (!product.attribute1.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.colorLl).visibility = View.VISIBLE
                findViewById<View>(R.id.colorDv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.colorTv).text = product.attribute1
            }

            if (!product.attribute2.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.sizeLl).visibility = View.VISIBLE
                findViewById<View>(R.id.sizeDv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.sizeTv).text = product.attribute2
            }
        }

        findViewById<TextView>(R.id.barcodeTv).text = product.barcode
        findViewById<FormEditText>(R.id.nameEt).setText(product.name)
        // Puts the cursor at the end of the name.
        findViewById<FormEditText>(R.id.nameEt).setSelection(findViewById<FormEditText>(R.id.nameEt).length())
        // attribute4 is the goods number; the null check guards the length used for the cursor
        // position.
        if (product.attribute4 != null) {
            findViewById<FormEditText>(R.id.goodsNoEt).setText(product.attribute4)
            findViewById<FormEditText>(R.id.goodsNoEt).setSelection(product.attribute4.length)
        }

        // The category option is built only when the product has a category; otherwise saving is
        // blocked until one is picked.
        if (product.sdkCategory != null) {
            categoryOption = SdkCategoryOption()
            categoryOption?.categoryUid = product.categoryUid
            categoryOption?.sdkCategory = product.sdkCategory
            refreshCategoryText()
        }
        findViewById<LinearLayout>(R.id.categoryLl).setOnClickListener(this)

        findViewById<FormEditText>(R.id.sellPriceEt).setText(NumberUtils.formatDefault(product.sellPrice))
        // Editing and viewing are checked separately: without edit permission the field is greyed,
        // and without view permission its value is also masked.
        if (!canEditStock) {
            findViewById<FormEditText>(R.id.stockEt).setEnabled(false)
            findViewById<FormEditText>(R.id.stockEt).setBackgroundColor(ViewHelper.getColor(R.color.disable_bg))
        }
        if (canViewStock) {
            findViewById<FormEditText>(R.id.stockEt).setText(NumberUtils.formatDefault(product.stock))
        } else {
            findViewById<FormEditText>(R.id.stockEt).setText("***")
            findViewById<FormEditText>(R.id.stockEt).setEnabled(false)
        }
        if (canViewBuyPrice) {
            findViewById<FormEditText>(R.id.buyPriceEt).setText(NumberUtils.formatDefault(product.buyPrice))
        } else {
            findViewById<FormEditText>(R.id.buyPriceEt).setText("***")
            findViewById<FormEditText>(R.id.buyPriceEt).setEnabled(false)
        }
        refreshPictures()

        // When the unit feature is on, a product without a base unit gets a clickable row that
        // opens the unit picker. A product that has one shows its name, locked.
        if (RamStatic.isUnitEnabled() || RamStatic.isUnitEnabled()) {
            findViewById<LinearLayout>(R.id.unitLl).visibility = View.VISIBLE
            findViewById<View>(R.id.dvUnit).visibility = View.VISIBLE
            if (this.product.sdkProduct.baseUnit == null) {
                findViewById<LinearLayout>(R.id.unitLl).setOnClickListener(this)
            } else {
                findViewById<TextView>(R.id.unitTv).text = this.product.sdkProduct.baseUnit.syncProductUnit?.name
                findViewById<ImageView>(R.id.unitDownArrowIv).visibility = View.GONE
                findViewById<TextView>(R.id.unitUnChangeTv).visibility = View.VISIBLE
            }
        }

        // The fragment is added once. showProduct is posted with a 300 ms delay because
        // commitAllowingStateLoss does not run the transaction immediately.
        if (extMsgFragment == null) {
            extMsgFragment = ProductExtMsgFragment()
            fragmentManager.beginTransaction().add(R.id.single_edit_ext_msg_fl, extMsgFragment).commitAllowingStateLoss()
            findViewById<FrameLayout>(R.id.single_edit_ext_msg_fl).postDelayed({
                extMsgFragment?.showProduct(this.product.sdkProduct)
            }, 300)
        }
    }

    /**
     * Asks for the stock of this single product uid under a tag of the activity tag plus a suffix;
     * addHandlerTag makes onHttpResponse accept the reply.
     */
    private fun queryStockByProduct() {
        showLoadingLogged(getString(R.string.get_new_stock))
        val productUids = ArrayList<Long>()
        productUids.add(product.sdkProduct.uid)
        val tag = tag + "queryStockByProductUids"
        StockTakingRequest.queryStockByProductUids(tag, productUids)
        addHandlerTag(tag)
    }

    /**
     * Shows the category path from root to leaf. For example, with parents Food and Snacks and
     * leaf Chips, the text is "Food/Snacks/Chips" once the trailing slash is cut off, and the part
     * before the first slash, "Food", gets the title colour and a 12dp size. A root-only category
     * has no slash and is shown plain.
     */
    private fun refreshCategoryText() {
        val categoryOptions = ArrayList<SdkCategoryOption>(1)
        appendParentCategories(categoryOption, categoryOptions)
        categoryOptions.add(categoryOption!!)

        val builder = StringBuilder()
        for (cc in categoryOptions) {
            builder.append(cc.sdkCategory.name).append("/")
        }
        val txt = builder.substring(0, builder.length - 1)
        findViewById<TextView>(R.id.categoryTv).setTextColor(ViewHelper.getColor(R.color.product_add_content))
        val subIndex = txt.indexOf("/")
        if (subIndex > 0) {
            val spannable = SpannableString(txt)
            spannable.setSpan(ForegroundColorSpan(ViewHelper.getColor(R.color.title_text)), 0, subIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spannable.setSpan(AbsoluteSizeSpan(ViewHelper.getDimen(R.dimen.dp_12)), 0, subIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.categoryTv).text = spannable
        } else {
            findViewById<TextView>(R.id.categoryTv).text = txt
        }
    }

    /**
     * Walks up the tree until queryParentOption returns null, inserting each parent at index 0 so
     * the list ends up ordered from root to leaf. The option passed in must be non-null.
     */
    private fun appendParentCategories(option: SdkCategoryOption?, result: ArrayList<SdkCategoryOption>?) {
        val categoryDao = CategoryDao.getInstance()
        val parentOption = categoryDao.queryParentOption(option!!.categoryUid)
        if (parentOption != null) {
            result?.add(0, parentOption)
            appendParentCategories(parentOption, result)
        }
    }

    /**
     * Hides the soft keyboard before the base class handles the back action.
     */
    override fun onTitleLeftClick(sender: View?) {
        KeyboardUtil.hideKeyboard(sender)
        super.onTitleLeftClick(sender)
    }

    /**
     * Routes clicks; openCategorySelect gets the current option so the picker can start from it.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.right_tv -> saveProduct()
            R.id.editSameProductBtn -> ActivityLauncher.openMultiProductEdit(this, product)
            R.id.categoryLl -> {
                KeyboardUtil.hideKeyboard(v)
                ActivityLauncher.openCategorySelect(this, categoryOption)
            }
            R.id.unitLl -> ActivityLauncher.openPopUnitSelect(this, selectedUnit)

            else -> return
        }
    }

    /**
     * Dispatches by the request codes in the companion object.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The fragment started this request itself, so the result goes back to it.
            EXT_MSG_SELECT -> extMsgFragment?.onActivityResult(requestCode, resultCode, data)
            REQUEST_CATEGORY_SELECT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    categoryOption = data.getSerializableExtra("categorySelected") as SdkCategoryOption
                    refreshCategoryText()
                }
            }
            // Clears the product list that returnEditedProduct placed for label printing, whatever
            // the result code.
            REQUEST_LABEL_PRINT_SETTING_SELECT -> {
                RamStatic.shared.funProducts.clear()
            }
            // Passes the child editor's success up to this activity's caller and closes.
            PRODUCT_EDIT_FINISH -> {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            REQUEST_UNIT_SELECT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    selectedUnit = data.getSerializableExtra("args_select_unit") as SyncProductUnit?
                    findViewById<TextView>(R.id.unitTv).text = selectedUnit?.name
                }
            }
            // The picker got the current selection, so its result replaces both lists as a whole
            // rather than adding to them.
            REQUEST_CODE_CHOOSE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val selected: List<String> = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    newPhotoPaths.clear()
                    newPhotoPaths.addAll(selected)
                    val selectedIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
                    newPhotoIds.clear()
                    newPhotoIds.addAll(selectedIds)

                    Logger.debug("dev", "======addImagePaths===size ===" + newPhotoPaths.size)
                    // May be null when no cover was marked; onHttpResponse may then choose one.
                    coverPhotoPath = data.getStringExtra("COVER_PHOTO_PATH")
                    refreshPictures()
                }
            }
        }
    }

    /**
     * Checks the category first, then the PLU code, then every field; only then does it copy the
     * values into the product and submit it.
     */
    private fun saveProduct() {
        if (categoryOption == null) {
            sendCode(R.string.select_category_first)
            return
        }
        val pluCode = product.sdkProduct.barcode
        // 校验PLU码
        var pass = extMsgFragment?.checkPlu(pluCode)

        if (!pass!!) {
            sendCode(R.string.plu_code_error)
            return
        }

        // The results are combined with "and" rather than "&&", so testValidity runs on every
        // field even after one fails, and each invalid field shows its own error.
        pass = findViewById<FormEditText>(R.id.nameEt).testValidity()
        pass = pass and extMsgFragment?.validateInput()!!
        pass = pass and findViewById<FormEditText>(R.id.sellPriceEt).testValidity()
        if (canViewBuyPrice) {
            pass = pass and findViewById<FormEditText>(R.id.buyPriceEt).testValidity()
        }
        if (canViewStock) {
            pass = pass and findViewById<FormEditText>(R.id.stockEt).testValidity()
        }
        if (pass) {
            val sdkProduct = product.sdkProduct

            sdkProduct.name = findViewById<FormEditText>(R.id.nameEt).getText().toString()
            sdkProduct.sdkCategory = categoryOption?.sdkCategory
            // A change is logged only when compareTo reports a difference, with the old and new
            // values formatted.
            val newSellPrice = NumberUtils.parseOrZero(findViewById<FormEditText>(R.id.sellPriceEt).getText().toString())
            if (newSellPrice.compareTo(sdkProduct.sellPrice) != 0) {
                PriceChangeLogger.logSellPriceChange(sdkProduct.barcode, NumberUtils.formatDefault(sdkProduct.sellPrice), NumberUtils.formatDefault(newSellPrice))
            }
            sdkProduct.sellPrice = newSellPrice

            // Masked fields hold "***", so the buy price and stock are parsed and written only
            // when they are visible.
            if (canViewBuyPrice) {
                val newBuyPrice = NumberUtils.parseOrZero(findViewById<FormEditText>(R.id.buyPriceEt).getText().toString())
                if (newBuyPrice.compareTo(sdkProduct.buyPrice) != 0) {
                    PriceChangeLogger.logBuyPriceChange(sdkProduct.barcode, NumberUtils.formatDefault(sdkProduct.buyPrice), NumberUtils.formatDefault(newBuyPrice))
                }
                sdkProduct.buyPrice = newBuyPrice
            }

            if (canViewStock) {
                val newStock = NumberUtils.parseOrZero(findViewById<FormEditText>(R.id.stockEt).getText().toString())
                if (newStock.compareTo(sdkProduct.stock) != 0) {
                    PriceChangeLogger.logStockChange(sdkProduct.barcode, NumberUtils.formatDefault(sdkProduct.stock), NumberUtils.formatDefault(newStock))
                }
                sdkProduct.stock = newStock

            }

            // Always read back, even when the field is disabled for multi-item products, where it
            // still holds the original value.
            sdkProduct.attribute4 = findViewById<FormEditText>(R.id.goodsNoEt).getText().toString()
            // The fragment writes its own fields into the same sdkProduct.
            extMsgFragment?.fillProduct(product.sdkProduct)

            // A picked unit becomes the only unit: enabled, base, with an exchange quantity of
            // one.
            if (selectedUnit != null) {
                val productUnitList = ArrayList<ProductUnitDto>(1)
                val productUnitDto = ProductUnitDto()
                productUnitDto.enable = 1
                productUnitDto.exchangeQuantity = BigDecimal.ONE
                productUnitDto.isBase = 1
                productUnitDto.isRequest = 0
                productUnitDto.productUid = product.sdkProduct.uid
                productUnitDto.productUnitUid = selectedUnit!!.uid
                productUnitDto.unitName = selectedUnit!!.name
                productUnitList.add(productUnitDto)
                product.sdkProduct.productUnits = productUnitList
            }

            submitProduct(product.sdkProduct)
        }
    }

    /**
     * Upserts a one-item list under the "add_product" tag. It then opens a loading dialog keyed by
     * that tag, with type 4 and three function names whose middle entry is "NONE"; later
     * LoadingEvents carry the same tag.
     */
    private fun submitProduct(product: SdkProduct) {
        val tag = tag + "add_product"
        val sdkProductList = ArrayList<SdkProduct>()
        sdkProductList.add(product)
        ProductApi.companion.upsertProducts(sdkProductList, tag)
        addHandlerTag(tag)
        val funNames = arrayOf(getString(R.string.label_print), "NONE", getString(R.string.finish))
        loadingDialog = LoadingDialog.newInstanceWithFunNames(tag, ViewHelper.getString(R.string.edit_product_ing), 4, funNames)
        loadingDialog.showFromActivity(this)
    }

    /**
     * Posts the final success event (status 1, type 4) under the same tag as the dialog created in
     * submitProduct; it is called at the end of whichever chain branch finishes last.
     */
    private fun broadcastEditSuccess() {
        val tag = tag + "add_product"
        val loadingEvent = LoadingEvent()
        loadingEvent.tag = tag
        loadingEvent.status = 1
        loadingEvent.type = 4
        loadingEvent.msg = ViewHelper.getString(R.string.edit_product_success)
        BusProvider.getInstance().post(loadingEvent)
    }

    /**
     * Handles only events tagged for the save dialog. Action code 8 finishes with RESULT_OK, 6
     * hands the product to label printing and then finishes, and other codes are ignored.
     */
    @Subscribe
    fun onLoadingEvent(loadingEvent: LoadingEvent) {
        if (loadingEvent.tag == tag + "add_product") {
            when (loadingEvent.actionCode) {
                8 -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                6 -> {
                    returnEditedProduct()
                    finish()
                }

            }
        }
    }

    /**
     * Wraps the edited sdkProduct in a Product, with BigDecimal.ONE as its second argument, and
     * stores it as the only entry of the shared funProducts. It then opens the label-template
     * picker; onActivityResult clears that list when the picker returns.
     */
    private fun returnEditedProduct() {
        val sdkProduct = product.sdkProduct
        val newProduct = Product(sdkProduct, BigDecimal.ONE)

        val list = ArrayList<Product>(1)
        list.add(newProduct)
        RamStatic.shared.funProducts = list

        ActivityLauncher.openLabelPrintTemplateSelect(this, true)
    }

    /**
     * Only tags registered through addHandlerTag are handled. Here tag means the reply's tag,
     * while this.tag is the activity's prefix; most branches match by suffix with contains.
     */
    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        if (handlerTags.contains(tag)) {
            if (data.isSuccess) {
                if (tag.contains("add_product")) {
                    // Image changes run only after the product itself is saved. If nothing was
                    // marked as cover, no images were stored and new photos exist, the first new
                    // photo becomes the cover. For example, a product with no images and two new
                    // photos gets newPhotoPaths[0] as cover.
                    if (deletedImages.size > 0 || newPhotoPaths.size > 0) {
                        if (coverPhotoPath == null && savedImages.size == 0 && newPhotoPaths.size > 0) {
                            coverPhotoPath = newPhotoPaths[0]
                        }
                        processImageChanges()
                    } else {
                        broadcastEditSuccess()
                    }
                } else if (tag.contains("delProductImages")) {
                    // Local rows are deleted only after the server confirms the delete; then the
                    // new photos are uploaded, or the chain ends here.
                    for (sdkProductImage in deletedImages) {
                        ProductImageDao.getInstance().delete(sdkProductImage)
                    }
                    if (newPhotoPaths.size > 0) {
                        uploadNewImages()
                    } else {
                        broadcastEditSuccess()
                    }
                } else if (tag.contains("AddProductImages")) {
                    // Each successful upload is stored locally under the uid the server returned.
                    val respData = data.result as EditProductImageResponse
                    Logger.debug("dev", "data.requestJsonStr =" + data.requestJsonStr)
                    Logger.debug("dev", "TAG_ADD_PRODUCT_IMAGE uid =" + respData.uid)
                    val sdkProductImage = SdkProductImage(respData.uid)
                    sdkProductImage.setPath(respData.imagePath)
                    sdkProductImage.setBarcode(product.sdkProduct.barcode)
                    sdkProductImage.setProductName(product.sdkProduct.name)
                    sdkProductImage.setSdkProduct(product.sdkProduct)
                    ProductImageDao.getInstance().insert(sdkProductImage)
                    // The cover is recognised when coverPhotoPath contains this reply's
                    // requestJsonStr.
                    if (coverPhotoPath != null && coverPhotoPath!!.contains(data.requestJsonStr)) {
                        coverImageUid = respData.uid
                    }
                    // Decremented on success and on failure alike, so the counter still reaches 0
                    // when some uploads fail.
                    pendingImageCount--
                    if (pendingImageCount == 0) {
                        if (coverImageUid > 0) {
                            updateCoverImage(coverImageUid)
                        } else {
                            broadcastEditSuccess()
                        }
                    }
                } else if (tag.contains("updateProductImages")) {
                    // Marks the cover locally only after the server has accepted the cover update.
                    ProductImageDao.getInstance().updateCover(product.sdkProduct.barcode, coverImageUid)
                    broadcastEditSuccess()
                } else if (tag == this.tag + "queryStockByProductUids") {
                    hideLoading()
                    val productStockList = data.result as Array<ProductStock>
                    if (productStockList.isNotEmpty()) {
                        ProductDb.getInstance().updateStock(productStockList[0].productUid, productStockList[0].stock)
                        ProductDb.getInstance().fillProductStock(product)
                        if (canViewStock) {
                            findViewById<FormEditText>(R.id.stockEt).setText(NumberUtils.formatDefault(product.sdkProduct.stock))
                        }
                    }
                }
            } else {
                // With no volleyError the server rejected the request, and its message goes to the
                // dialog as a status 2 event. Otherwise the dialog is dismissed and, when the
                // activity is resumed, a network warning is shown.
                if (tag.contains("add_product")) {
                    if (data.volleyError == null) {
                        val loadingEvent = LoadingEvent()
                        loadingEvent.tag = tag
                        loadingEvent.status = 2
                        loadingEvent.type = 0
                        loadingEvent.msg = data.allErrorMessage
                        BusProvider.getInstance().post(loadingEvent)
                    } else {
                        loadingDialog.dismissAllowingStateLoss()
                        if (resumed) {
                            NetWarningDialog.newInstance().showFromActivity(this)
                        }
                    }
                } else if (tag.contains("delProductImages")) {
                    // A failed delete still goes on to upload new photos; the deleted images keep
                    // their local rows, because local rows are removed only on success.
                    if (newPhotoPaths.size > 0) {
                        uploadNewImages()
                    } else {
                        if (data.volleyError == null) {
                            val loadingEvent = LoadingEvent()
                            loadingEvent.tag = tag
                            loadingEvent.status = 2
                            loadingEvent.type = 0
                            loadingEvent.msg = data.allErrorMessage
                            BusProvider.getInstance().post(loadingEvent)
                        } else {
                            loadingDialog.dismissAllowingStateLoss()
                            if (resumed) {
                                NetWarningDialog.newInstance().showFromActivity(this)
                            }
                        }
                    }

                } else if (tag.contains("AddProductImages")) {
                    // Only the reply that brings the counter to 0 reports, and on this path no
                    // cover update is sent.
                    pendingImageCount--
                    if (pendingImageCount == 0) {
                        if (data.volleyError == null) {
                            val loadingEvent = LoadingEvent()
                            loadingEvent.tag = tag
                            loadingEvent.status = 2
                            loadingEvent.type = 0
                            loadingEvent.msg = data.allErrorMessage
                            BusProvider.getInstance().post(loadingEvent)
                        } else {
                            loadingDialog.dismissAllowingStateLoss()
                            if (resumed) {
                                NetWarningDialog.newInstance().showFromActivity(this)
                            }
                        }
                    }
                } else if (tag.contains("updateProductImages")) {
                    if (data.volleyError == null) {
                        val loadingEvent = LoadingEvent()
                        loadingEvent.tag = tag
                        loadingEvent.status = 2
                        loadingEvent.type = 0
                        loadingEvent.msg = data.allErrorMessage
                        BusProvider.getInstance().post(loadingEvent)
                    } else {
                        loadingDialog.dismissAllowingStateLoss()
                        if (resumed) {
                            NetWarningDialog.newInstance().showFromActivity(this)
                        }
                    }
                } else if (tag == this.tag + "queryStockByProductUids") {
                    // Hides the loading indicator and shows either the server message or the
                    // network warning.
                    hideLoading()
                    if (data.volleyError == null) {
                        sendMessage(data.allErrorMessage)
                    } else if (resumed) {
                        NetWarningDialog.newInstance().showFromActivity(this)
                    }
                }

            }
        }
    }

    /**
     * Rebuilds the picture strip from scratch on each call: first the stored images loaded from
     * URLs, then the new local photos, then an add tile while there is room.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshPictures() {
        findViewById<LinearLayout>(R.id.pictureMdfLl).removeAllViews()

        val imageCount = savedImages.size + newPhotoPaths.size
        if (imageCount > 0) {
            for (sdkImage in savedImages) {
                val view = LayoutInflater.from(this).inflate(R.layout.item_photo_show_edit, null)
                val productImageNiv = view.findViewById<NetworkImageView>(R.id.iv_product_image)
                val productImageDeleteIv = view.findViewById<ImageView>(R.id.iv_product_del)
                val coverTv = view.findViewById<TextView>(R.id.tv_cover)

                productImageNiv.setDefaultImageResId(ViewHelper.getProductBgSmall())
                productImageNiv.setErrorImageResId(ViewHelper.getProductBgSmall())

                // The URL is the image base URL joined with the normalized stored path.
                val urlPath = ImagePathUtil.normalizePath(sdkImage.path)
                productImageNiv.setImageUrl(HttpConfig.getImageBaseUrl() + urlPath, RequestQueue.getImageLoader())

                // Deleting a stored image only moves it to deletedImages; the server delete waits
                // for a successful save.
                productImageDeleteIv.setOnClickListener {
                    deletedImages.add(sdkImage)
                    savedImages.remove(sdkImage)
                    refreshPictures()
                }
                // Only stored images can carry the cover label; new photos never show it here.
                if (sdkImage.isCover == 1) {
                    coverTv.visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.pictureMdfLl).addView(view)

            }
            for (photoPath in newPhotoPaths) {
                val view = LayoutInflater.from(this).inflate(R.layout.item_photo_show_edit, null)
                val productImageNiv = view.findViewById<CustomNetworkImageView>(R.id.iv_product_image)
                val productImageDeleteIv = view.findViewById<ImageView>(R.id.iv_product_del)

                productImageNiv.setLocalImage(true)
                val options = BitmapFactory.Options()
                // An inSampleSize of 4 decodes at a quarter of the width and height, one sixteenth
                // of the pixels, which is enough for a thumbnail.
                options.inSampleSize = 4

                val bitmap = BitmapFactory.decodeFile(photoPath, options)
                productImageNiv.setImageBitmap(bitmap)

                productImageDeleteIv.setOnClickListener {
                    // The index is taken before the path is removed, so the matching id can be
                    // removed at the same position.
                    val curIndex = newPhotoPaths.indexOf(photoPath)
                    newPhotoPaths.remove(photoPath)
                    // 照片路径与照片id一一对应，按位置移除
                    if (curIndex in newPhotoIds.indices) {
                        newPhotoIds.removeAt(curIndex)
                    }
                    refreshPictures()
                }
                findViewById<LinearLayout>(R.id.pictureMdfLl).addView(view)
            }
        }
        // The add tile appears while there are fewer than 4 images. For example, 1 stored and 2
        // new photos show "3/4".
        if (imageCount == 0 || imageCount < 4) {
            // 未满4张时显示添加入口
            val view = LayoutInflater.from(this).inflate(R.layout.item_photo_add, null)
            val addPhotoTv = view.findViewById<TextView>(R.id.tv_photo_add)
            if (imageCount == 0) {
                addPhotoTv.text = getString(R.string.product_add_image)
            } else {
                addPhotoTv.text = "${imageCount}/4"
            }
            view.setOnClickListener {
                // The picker may select 4 minus the stored count. For example, 1 stored image
                // allows 3 selections, and the current new photos come preselected so the user can
                // change them.
                val maxCount: Int = MAX_PRODUCT_IMAGE_COUNT - savedImages.size
                val intent = Intent(this, PhotoPickerActivity::class.java)
                intent.putExtra("column", 4)
                intent.putExtra("MAX_COUNT", maxCount)
                intent.putExtra("SHOW_CAMERA", true)
                intent.putExtra("SHOW_GIF", true)
                intent.putExtra("SELECTED_PHOTOS", newPhotoPaths)
                intent.putExtra("SELECTED_PHOTO_IDS", newPhotoIds)
                startActivityForResult(intent, REQUEST_CODE_CHOOSE)
            }
            findViewById<LinearLayout>(R.id.pictureMdfLl).addView(view)
        }
    }

    /**
     * Deletion runs first when there is any; uploading then starts from the delete reply rather
     * than from here.
     */
    private fun processImageChanges() {
        if (deletedImages.size > 0) {
            deleteRemovedImages()
        } else {
            if (newPhotoPaths.size > 0) {
                uploadNewImages()
            }
        }
    }

    /**
     * Sends every deleted image uid in one request, built from the default parameters plus
     * "imageUids" and tagged "delProductImages".
     */
    private fun deleteRemovedImages() {
        val imageUids = ArrayList<Long>(deletedImages.size)
        for (sdkProductImage: SdkProductImage in deletedImages) {
            imageUids.add(sdkProductImage.uid)
        }

        val apiUrl = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/product/delImage")

        val params = HashMap<String, Any>(HttpConfig.defaultParams)
        params["imageUids"] = imageUids

        val tag = tag + "delProductImages"

        val apiRequest: ApiRequest<String> = ApiRequest(apiUrl, params, null, tag)
        RequestQueue.getRequestQueue().add(apiRequest)

        addHandlerTag(tag)
    }

    /**
     * The counter is set to the total before any upload starts, so the replies count down from it.
     * For example, 3 photos start it at 3, and the third reply brings it to 0.
     */
    private fun uploadNewImages() {
        pendingImageCount = newPhotoPaths.size
        for (i in 0 until newPhotoPaths.size) {
            val selectPath = newPhotoPaths[i]
            val barcode = product.sdkProduct.barcode
            compressAndUpload(barcode, selectPath)
        }
    }

    /**
     * Luban compresses the photo into the image cache directory; ignoreBy(100) leaves files under
     * 100 KB uncompressed. When compression returns no file or fails, the original path is
     * uploaded instead. Every upload shares one tag, which is registered after each call.
     */
    private fun compressAndUpload(barcode: String, selectPath: String) {
        val tag = tag + "AddProductImages"

        Luban.with(this)
                .load(selectPath)
                .ignoreBy(100)
                .setTargetDir(PathConfig.imageCacheDir)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(file: File?) {
                        if (file != null) {
                            Logger.debug("dev", "setCompressListener ==" + file.absolutePath)
                            // The cover path is swapped for the compressed file path so that the
                            // cover match in onHttpResponse works on the file actually uploaded.
                            if (coverPhotoPath != null && coverPhotoPath == selectPath) {
                                coverPhotoPath = file.absolutePath
                            }
                            ProductApi.companion.uploadProductImage(barcode, file.absolutePath, tag)
                            addHandlerTag(tag)
                        } else {
                            ProductApi.companion.uploadProductImage(barcode, selectPath, tag)
                            addHandlerTag(tag)
                        }

                    }

                    override fun onError(e: Throwable?) {
                        Logger.debug("dev", "setCompressListener onError ==" + e?.message)
                        ProductApi.companion.uploadProductImage(barcode, selectPath, tag)
                        addHandlerTag(tag)
                    }
                }).launch()
    }


    /**
     * Asks the server to make this image the cover; the reply is handled in the
     * updateProductImages branch.
     */
    private fun updateCoverImage(coverUid: Long) {
        val tag = tag + "updateProductImages"
        ProductApi.companion.updateProductImage(coverUid, true, tag)
        addHandlerTag(tag)
    }

    /**
     * Request codes matched in onActivityResult, and the image limit used by the picture strip and
     * the photo picker.
     */
    companion object {
        // 请求码
        private const val REQUEST_CODE_CHOOSE = 79
        private const val REQUEST_LABEL_PRINT_SETTING_SELECT = 162
        private const val EXT_MSG_SELECT = 169
        private const val REQUEST_CATEGORY_SELECT = 177
        private const val PRODUCT_EDIT_FINISH = 184
        private const val REQUEST_UNIT_SELECT = 203

        private const val MAX_PRODUCT_IMAGE_COUNT = 4
    }

}
