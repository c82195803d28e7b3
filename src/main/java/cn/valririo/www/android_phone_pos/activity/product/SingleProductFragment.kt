/*
 * Runs a single-product entry form that looks up product details from a typed or scanned barcode,
 * builds a new product from the inputs, submits it, then uploads its pictures and marks one as the
 * cover. Barcode edits are debounced by a Timer before a guess request is sent. Every network call
 * is tagged with this fragment's tag plus a suffix, and onHttpResponse routes each reply by that
 * suffix. The add, upload and cover-update replies form a chain that ends in
 * notifyAddProductSuccess. State is shared between steps through sdkProduct, imagePaths,
 * coverImagePath and coverImageUid.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.garravan.valririo.sync.entity.SyncProductUnit
import cn.valririo.www.android_phone_pos.activity.comm.ImageEvent
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.activity.comm.ProductApi
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.DeviceModeHelper
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.database.CategoryDao
import cn.valririo.www.database.ProductDb
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.config.PathConfig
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
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.ProductUnitDto
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductGuess
import cn.valririo.www.vo.SdkProductImage

import com.andreabaccega.widget.FormEditText
import com.android.volley.TimeoutError
import com.squareup.otto.Subscribe

import java.io.File
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class SingleProductFragment : BaseFragment(), View.OnClickListener {
    private var listener: ProductAddNewActivity.OnProductAddListener? = null
    /**
     * One-shot flag. When it is set before a programmatic setText on the barcode field, the text
     * watcher clears it and skips that one change, so a generated barcode does not start a guess
     * request.
     */
    private var forceBarcodeInput: Boolean = false
    private var preBarcode: String? = null
    /**
     * Holds the selected picture paths. imageIds is kept as a parallel list, so removals and
     * reorderings must touch both at the same index. Index 0 is treated as the cover image when
     * uploading.
     */
    private var imagePaths: ArrayList<String>? = null
    private var imageIds: ArrayList<Int>? = null
    /**
     * Starts as imagePaths[0] when uploads begin. It is replaced by the compressed file's path if
     * that image is compressed, so the upload replies can be matched against the path that was
     * actually sent.
     */
    private var coverImagePath: String? = null
    /**
     * Server uid of the uploaded cover image. It stays 0 when no upload reply matched the cover. A
     * value above 0 triggers requestUpdateProductImages once every upload has finished.
     */
    private var coverImageUid: Long = 0
    private var selectedCategoryOption: SdkCategoryOption? = null
    private var selectedUnit: SyncProductUnit? = null
    private var extMsgFragment: ProductExtMsgFragment? = null
    /**
     * Assigned only in submitAddProductRequest. The failure branches that dismiss it are reached
     * only for tags registered after that point.
     */
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Assigned only in submitNewProduct. The image, cover and loading-event handlers read it, so
     * they rely on a submit having happened first.
     */
    private lateinit var sdkProduct: SdkProduct


    fun setListener(listener: ProductAddNewActivity.OnProductAddListener) {
        this.listener = listener
    }

    private val searchTimerTag = "timer-search"

    private var searchTimer: Timer? = null
    /**
     * Debounce delay in milliseconds: a guess request is sent only after the barcode text has been
     * unchanged this long.
     */
    private val searchDelayMs = 1000

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater?.inflate(R.layout.fragment_product_color_size_single, container, false)
        registerBus()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments are read before initViews, because initViews decides the layout from
        // preBarcode.
        loadArguments()
        initViews()
    }

    private fun loadArguments() {
        arguments?.let {
            preBarcode = it.getString("prebarcode")
        }
    }

    /**
     * Wires the barcode watcher and click listeners, then builds the picture strip. It adapts the
     * scan controls to the barcode source and shows the weighing and unit rows by setting. Finally
     * it attaches the extra-info child fragment.
     */
    private fun initViews() {
        findViewById<FormEditText>(R.id.barcode_et).requestFocus()
        findViewById<TextView>(R.id.sell_price_tv).text = getString(R.string.product_sellprice_add)
        findViewById<TextView>(R.id.buy_price_tv).text = getString(R.string.product_buyprice_add)
        searchTimer = Timer(searchTimerTag)
        val barcodeEt = findViewById<FormEditText>(R.id.barcode_et)
        barcodeEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (forceBarcodeInput) {
                    forceBarcodeInput = false
                    return
                }
                // While loading is true, text changes are ignored. fillGuessedProduct sets the
                // barcode before hideLoading, so its own setText does not start a fresh guess.
                if (loading) {
                    return
                }

                Logger.log("afterTextChanged = $editable")

                if (editable.isNotEmpty()) {
                    // Keeps the caret at the end after each change, for example after a scanner
                    // writes a whole code at once.
                    barcodeEt.setSelection(barcodeEt.length())
                }

                // A cancelled java.util.Timer cannot accept new tasks, so a new Timer is created
                // after each cancel. Typing "123" quickly cancels the guesses scheduled for "1"
                // and "12", and only "123" is queried about one second later.
                searchTimer?.cancel()
                searchTimer = Timer(searchTimerTag)


                // An empty field only cancels the pending guess. Clearing the field, as resetForm
                // does, therefore never sends a request.
                if (findViewById<FormEditText>(R.id.barcode_et).length() > 0) {
                    searchTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            // The task runs on the Timer's background thread. It checks that the
                            // view still exists and then hops to the UI thread, because
                            // requestGuessProduct reads views and shows a dialog.
                            if (isViewReady()) {
                                activity?.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        requestGuessProduct()
                                    }
                                })
                            }

                        }
                    }, searchDelayMs.toLong())

                }
            }

        })
        findViewById<TextView>(R.id.create_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.scan_iv).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.category_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.unit_ll).setOnClickListener(this)

        refreshPictureViews()

        // A barcode passed in by the caller locks the field and hides the scan and generate
        // controls. Its posted setText goes through the watcher, so a guess is sent for it after
        // the debounce delay.
        if (preBarcode?.isNotEmpty() == true) {
            findViewById<View>(R.id.scan_dv).visibility = View.GONE
            findViewById<ImageView>(R.id.scan_iv).visibility = View.GONE
            findViewById<View>(R.id.create_dv).visibility = View.GONE
            findViewById<TextView>(R.id.create_btn).visibility = View.GONE
            findViewById<FormEditText>(R.id.barcode_et).isEnabled = false
            activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    findViewById<FormEditText>(R.id.barcode_et).setText(preBarcode)
                }
            })

        } else {
            // A non-stub hardware value source means a physical scanner feeds barcodes through
            // onInputEvent, so the camera scan button is hidden and the hint points at the
            // scanner.
            if (RamStatic.valueSource != null && RamStatic.valueSource !is StubValueSource) {
                findViewById<View>(R.id.scan_dv).visibility = View.GONE
                findViewById<ImageView>(R.id.scan_iv).visibility = View.GONE
                findViewById<FormEditText>(R.id.barcode_et).setHint(R.string.use_scanner_input_barcode)

            } else {
                findViewById<View>(R.id.scan_dv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.scan_iv).visibility = View.VISIBLE
            }
        }

        // The unit row is shown both when a scale is enabled and when units are enabled. The
        // weighing checkbox row appears only with a scale.
        if (RamStatic.isScaleEnabled()) {
            findViewById<LinearLayout>(R.id.weigh_ll).visibility = View.VISIBLE
            findViewById<View>(R.id.dv_weigh).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.unit_ll).visibility = View.VISIBLE
            findViewById<View>(R.id.dv_unit).visibility = View.VISIBLE
        }

        if (RamStatic.isUnitEnabled()) {
            findViewById<LinearLayout>(R.id.unit_ll).visibility = View.VISIBLE
            findViewById<View>(R.id.dv_unit).visibility = View.VISIBLE
        }

        // The null check keeps re-initialisation from adding a second extra-info fragment into the
        // same container.
        if (extMsgFragment == null) {
            extMsgFragment = ProductExtMsgFragment()
            fragmentManager?.beginTransaction()
                ?.add(R.id.single_ext_msg_fl, extMsgFragment)
                ?.commitAllowingStateLoss()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.create_btn -> {
                // Set before setText so the watcher swallows this change and no guess is sent for
                // a freshly generated barcode.
                forceBarcodeInput = true
                findViewById<FormEditText>(R.id.barcode_et).setText(NumberUtils.generateUniqueBarcode().toString())
                if (findViewById<FormEditText>(R.id.barcode_et).length() > 0) {
                    findViewById<FormEditText>(R.id.barcode_et).setSelection(findViewById<FormEditText>(R.id.barcode_et).length())
                }
            }

            R.id.scan_iv -> {
                DeviceModeHelper.dispatchDefaultAction(activity)

            }
            R.id.category_ll -> {
                // The keyboard is hidden before leaving for the category picker, whose result
                // comes back through onActivityResult.
                KeyboardUtil.hideKeyboard(findViewById<FormEditText>(R.id.barcode_et))
                ActivityLauncher.openCategorySelect(activity, selectedCategoryOption)

            }
            R.id.unit_ll -> {
                ActivityLauncher.openPopUnitSelect(activity, selectedUnit)
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Unit picker result: stores the serialized unit and shows its name in the content
            // colour. The unit is later turned into the product's single base unit in
            // submitNewProduct.
            203 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        selectedUnit = data.getSerializableExtra("args_select_unit") as SyncProductUnit?
                        findViewById<TextView>(R.id.unit_tv).text = selectedUnit?.name
                        findViewById<TextView>(R.id.unit_tv).setTextColor(ViewHelper.getColor(R.color.product_add_content))

                    }
                }
            }
            162 -> {
                // Empties the shared product list that finishWithProduct fills for label printing.
                RamStatic.shared.funProducts.clear()
            }

            177 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Rebuilds the full category path for display, root first. For a selection
                        // "Tea" under "Drinks" under "Food", collectCategoryPath yields [Food,
                        // Drinks], and appending the selection gives "Food/Drinks/Tea".
                        selectedCategoryOption = data.getSerializableExtra("categorySelected") as SdkCategoryOption
                        if (selectedCategoryOption != null) {
                            val optionList = ArrayList<SdkCategoryOption>(1);

                            collectCategoryPath(selectedCategoryOption!!, optionList)

                            optionList += selectedCategoryOption!!

                            val ctgBuilder = StringBuilder()
                            for (option in optionList) {
                                ctgBuilder.append(option.sdkCategory.name).append("/")
                            }

                            // Drops the trailing "/" added after the last name. The list always
                            // holds at least the selected option, so the builder is never empty
                            // here.
                            val ctgStr = ctgBuilder.substring(0, ctgBuilder.length - 1)

                            findViewById<TextView>(R.id.category_tv).setTextColor(ViewHelper.getColor(R.color.product_add_content))

                            val firstSlashIdx = ctgStr.indexOf("/")
                            // Only a path with an ancestor has a slash past index 0. In
                            // "Food/Drinks/Tea" the slash is at 4, so "Food" gets the title colour
                            // and the 12dp size. A lone "Tea" gives -1 and is shown plainly.
                            if (firstSlashIdx > 0) {
                                val spannableString = SpannableString(ctgStr);
                                spannableString.setSpan(
                                        ForegroundColorSpan(ViewHelper.getColor(R.color.title_text)),
                                        0, firstSlashIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                );

                                spannableString.setSpan(
                                        AbsoluteSizeSpan(ViewHelper.getDimen(R.dimen.dp_12)),
                                        0, firstSlashIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                );
                                findViewById<TextView>(R.id.category_tv).text = spannableString
                            } else {
                                findViewById<TextView>(R.id.category_tv).text = ctgStr
                            }

                        }
                    }
                    // Categories are reloaded on every OK result, even when no data came back.
                    RamStatic.shared.loadCategories()
                }
            }
            58 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Scan result: an enabled product with the same barcode, compared
                    // case-insensitively, sends the user to the edit warning. Otherwise the code
                    // fills the barcode field, and the watcher then starts a guess.
                    val qrCode = data?.getStringExtra("qrCode")
                    if (!StringUtils.isNullOrEmpty(qrCode)) {
                        val product = ProductDb.getInstance().findFirstProduct(
                                "enable=1 AND lower(barcode)=?",
                                arrayOf(qrCode!!.toLowerCase()))
                        if (product != null) {
                            (activity as ProductAddNewActivity).showEditWarning(Product(product, BigDecimal.ONE));
                        } else {
                            findViewById<FormEditText>(R.id.barcode_et).setText(qrCode)
                        }
                    }
                }
            }

            // Picker result for the request started from the add tile in refreshPictureViews. It
            // replaces both parallel lists with the picker's selection.
            79 -> {
                if (resultCode == Activity.RESULT_OK
                        && data != null) {
                    imagePaths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    imageIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
                    refreshPictureViews()
                }
            }

            169 -> {
                // This result belongs to the extra-info child fragment, so it is forwarded
                // unchanged.
                extMsgFragment?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Rebuilds the picture strip from imagePaths each time it is called. It adds one thumbnail
     * with a delete button per path, then an add tile while fewer than four pictures are chosen.
     */
    @SuppressLint("InflateParams")
    private fun refreshPictureViews() {
        val pictureView = findViewById<LinearLayout>(R.id.picture_mdf_ll)
        if (pictureView != null) {
            pictureView.removeAllViews()
        }
        val totalCount = if (imagePaths == null) 0 else imagePaths!!.size
        if (totalCount > 0) {
            for (i in imagePaths!!.indices) {
                val view = LayoutInflater
                        .from(activity)
                        .inflate(R.layout.item_photo_show, null)
                val ivShow = view.findViewById<ImageView>(R.id.iv_product_add)
                val ivDel = view.findViewById<ImageView>(R.id.iv_product_del)
                val options = BitmapFactory.Options()
                // A sample size of 4 decodes each image at a quarter of its width and height,
                // which keeps thumbnails small in memory.
                options.inSampleSize = 4
                ivShow.setImageBitmap(BitmapFactory.decodeFile(imagePaths!![i], options))
                // Each listener captures its own index. Because every delete rebuilds the strip,
                // the indices always match the current lists.
                val pos = i
                ivDel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        imagePaths?.removeAt(pos)
                        imageIds?.removeAt(pos)
                        refreshPictureViews()
                    }
                })


                findViewById<LinearLayout>(R.id.picture_mdf_ll).addView(view)
            }
        }

        val maxCount = 4

        // The add tile disappears at four pictures. With two chosen it shows "2/4", and with none
        // it shows the add-image prompt.
        if (totalCount < maxCount) {
            val view = LayoutInflater
                    .from(activity)
                    .inflate(R.layout.item_photo_add, null, false);
            findViewById<LinearLayout>(R.id.picture_mdf_ll).addView(view);
            val fl = view.findViewById<FrameLayout>(R.id.fl_photo_add)
            val tv = view.findViewById<TextView>(R.id.tv_photo_add)
            if (totalCount > 0) {
                tv.text = "${totalCount}/${maxCount}"
            } else {
                tv.text = getString(R.string.product_add_image)
            }
            fl.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, PhotoPickerActivity::class.java)
                    intent.putExtra("column", 4);
                    intent.putExtra("MAX_COUNT", maxCount);
                    intent.putExtra("SHOW_CAMERA", true);
                    intent.putExtra("SHOW_GIF", true);
                    // The current selections are passed to the picker so they come back
                    // pre-selected. The result returns through onActivityResult with the same
                    // request code.
                    intent.putExtra("SELECTED_PHOTOS", imagePaths)
                    intent.putExtra("SELECTED_PHOTO_IDS", imageIds)
                    startActivityForResult(intent, 79)

                }
            })
        }


    }

    // Prepends the ancestors of the given category, root first
    private fun collectCategoryPath(option: SdkCategoryOption, optionList: ArrayList<SdkCategoryOption>) {
        // Recursion stops at the first option for which the DAO returns no parent.
        val parentOption = CategoryDao.getInstance().queryParentOption(option.categoryUid)
        if (parentOption != null) {
            optionList.add(0, parentOption)
            collectCategoryPath(parentOption, optionList)
        }
    }

    /**
     * For event type 2, the entry at event.index is replaced by the event's path and id and moved
     * to the front of both lists. With paths [a, b, c], index 2 and path c2, the result is [c2, a,
     * b]. That front entry becomes the cover at upload time.
     */
    @Subscribe
    fun onImageGot(event: ImageEvent) {
        if (event.type == 2) {
            val index = event.index
            val imagePath = event.path
            val imageId = event.id

            imagePaths?.removeAt(index)

            val newPaths = ArrayList<String>()
            newPaths.add(0, imagePath)
            imagePaths?.let { newPaths.addAll(it) }
            imagePaths = newPaths

            imageIds?.removeAt(index)

            val newIds = ArrayList<Int>()
            newIds.add(0, imageId)
            imageIds?.let { newIds.addAll(it) }
            imageIds = newIds
            refreshPictureViews()
        }
    }

    @Subscribe
    fun onHttpResponse(apiRespondData: ApiRespondData<*>) {
        val tag = apiRespondData.tag
        // Replies for tags this fragment never registered through addHandlerTag are ignored. This
        // also drops traffic meant for other screens on the same bus.
        if (!handlerTags.contains(tag)) {
            return
        }
        if (apiRespondData.isSuccess) {
            if (tag.contains(TAG_ADD_PRODUCT)) {
                if (ListUtil.isNotEmpty(imagePaths)) {
                    // The first path is treated as the cover. uploadAllImages then starts one
                    // compression and upload per path at the same time.
                    coverImagePath = imagePaths?.get(0);
                    Logger.debug("dev", "add coverImagePath ==$coverImagePath")
                    uploadAllImages()

                } else {
                    notifyAddProductSuccess()
                }
            } else if (tag.contains(TAG_ADD_PRODUCT_IMAGE)) {
                val editProductImageResponse = apiRespondData.result as EditProductImageResponse
                Logger.debug("dev", "data.requestJsonStr =" + apiRespondData.requestJsonStr)
                Logger.debug("dev", "TAG_ADD_PRODUCT_IMAGE uid =" + editProductImageResponse.uid)
                val productImage = SdkProductImage(editProductImageResponse.uid)
                productImage.path = editProductImageResponse.imagePath
                productImage.barcode = sdkProduct.barcode
                productImage.productName = sdkProduct.name
                productImage.sdkProduct = sdkProduct
                ProductImageDao.getInstance().insert(productImage)
                // The upload whose request string is contained in coverImagePath is taken as the
                // cover, and its server uid is kept for the later cover update.
                if (coverImagePath != null && coverImagePath!!.contains(apiRespondData.requestJsonStr)) {
                    coverImageUid = editProductImageResponse.uid
                }

                // The first entry is removed rather than the uploaded path, so the list length
                // simply counts the uploads still outstanding. Replies may arrive in any order.
                synchronized(this) {
                    if (imagePaths!!.size > 0) {
                        imagePaths!!.removeAt(0)
                    }
                }
                if (ListUtil.isEmpty(imagePaths)) {
                    if (coverImageUid > 0) {
                        requestUpdateProductImages(coverImageUid)
                    } else {
                        notifyAddProductSuccess()
                    }
                }

            } else if (tag.contains(TAG_GUESS_PRODUCT)) {
                // The guessed values are filled in before the loading indicator is hidden. This
                // order is what lets the watcher skip the barcode change it causes.
                val sdkProductGuess = apiRespondData.result as SdkProductGuess
                fillGuessedProduct(sdkProductGuess)
                hideLoading()
            } else if (tag.contains(TAG_UPDATE_PRODUCT_IMAGES)) {
                val productImageDao = ProductImageDao.getInstance()
                productImageDao.updateCover(sdkProduct.barcode, coverImageUid)
                notifyAddProductSuccess()
            }

        } else {
            if (tag.contains(TAG_ADD_PRODUCT)) {
                // A failure without a Volley error means the server answered with an error. Its
                // message is posted as a loading event with the add tag. A transport error instead
                // closes the dialog and shows the network warning, but only while resumed.
                if (apiRespondData.volleyError == null) {
                    val loadingEvent = LoadingEvent()
                    loadingEvent.tag = tag
                    loadingEvent.status = 2
                    loadingEvent.type = 0
                    loadingEvent.msg = apiRespondData.allErrorMessage

                    BusProvider.getInstance().post(loadingEvent)
                } else {
                    loadingDialog.dismissAllowingStateLoss()
                    if (resumed) {
                        NetWarningDialog.newInstance().showFromFragment(this)
                    }
                }
            } else if (tag.contains(TAG_GUESS_PRODUCT)) {
                hideLoading()

                // Only non-timeout transport errors show the network warning. Timeouts and
                // server-side failures fall through to a message: the server's own message, or a
                // generic guess error when that is empty.
                if (apiRespondData.volleyError != null && apiRespondData.volleyError.javaClass != TimeoutError::class.java) {
                    if (resumed) {
                        NetWarningDialog.newInstance().showFromFragment(this)
                    }

                } else {
                    val errorMsg = apiRespondData.message
                    if (StringUtils.isNullOrEmpty(errorMsg)) {
                        sendCode(R.string.guess_product_error)
                    } else {
                        sendMessage(errorMsg)
                    }
                }
            } else if (tag.contains(TAG_ADD_PRODUCT_IMAGE)) {
                // A failed upload also counts down. When it was the last one, the add is still
                // reported as a success, because the product itself was saved, and the upload
                // failure is shown as a message.
                imagePaths?.removeAt(0)
                if (ListUtil.isEmpty(imagePaths)) {
                    notifyAddProductSuccess()
                    hideLoading()
                    sendCode(R.string.upload_image_fail)

                }
            } else if (tag.contains(TAG_UPDATE_PRODUCT_IMAGES)) {
                if (apiRespondData.volleyError == null) {
                    val loadingEvent = LoadingEvent()
                    loadingEvent.tag = tag
                    loadingEvent.status = 2
                    loadingEvent.type = 0
                    loadingEvent.msg = apiRespondData.allErrorMessage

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

    fun submitNewProduct() {
        // Kotlin's infix `and` does not short-circuit, so every field's testValidity runs and
        // shows its own error even after an earlier field has failed. Stock is validated only when
        // something was typed.
        var validateOk = findViewById<FormEditText>(R.id.barcode_et).testValidity() and findViewById<FormEditText>(R.id.name_et).testValidity()
        if (findViewById<FormEditText>(R.id.stock_et).length() > 0) {
            validateOk = validateOk and findViewById<FormEditText>(R.id.stock_et).testValidity()
        }
        validateOk = validateOk and findViewById<FormEditText>(R.id.sellprice_et).testValidity()
        validateOk = validateOk and extMsgFragment!!.validateInput()
        // The category check and the PLU check run whether or not the form validated. Only a valid
        // form reaches the duplicate lookup.
        if (selectedCategoryOption == null) {
            sendCode(R.string.select_category_first)
        } else {
            val plu = findViewById<FormEditText>(R.id.barcode_et).text.toString()
            if (!extMsgFragment!!.checkPlu(plu)) {
                sendCode(R.string.plu_code_error)
                return
            }
            if (validateOk) {
                // 提交新增商品
                val product = ProductDb.getInstance().findFirstProduct(
                        "enable=1 AND lower(barcode)=?",
                        arrayOf(plu.toLowerCase()))

                // An enabled product with the same barcode, compared case-insensitively, is never
                // re-added. The user is sent to the edit warning instead.
                if (product != null) {
                    (activity as ProductAddNewActivity).showEditWarning(Product(product, BigDecimal.ONE));
                } else {
                    // The product uid is derived from the barcode, so the same barcode always maps
                    // to the same uid.
                    val productUid = NumberUtils.md5ToLong(plu)
                    sdkProduct = SdkProduct(productUid)
                    sdkProduct.barcode = plu
                    sdkProduct.name = findViewById<FormEditText>(R.id.name_et).text.toString()
                    sdkProduct.sdkCategory = selectedCategoryOption?.sdkCategory

                    // Empty or unparsable price and stock text becomes zero. Buy price and stock
                    // are optional for that reason.
                    val sellPrice = NumberUtils.parseOrZero(findViewById<FormEditText>(R.id.sellprice_et).text.toString())
                    sdkProduct.sellPrice = sellPrice
                    val buyPrice = NumberUtils.parseOrZero(findViewById<FormEditText>(R.id.buyprice_et).text.toString())
                    sdkProduct.buyPrice = buyPrice

                    val stock = NumberUtils.parseOrZero(findViewById<FormEditText>(R.id.stock_et).text.toString())
                    sdkProduct.stock = stock
                    sdkProduct.enable = 1
                    sdkProduct.pinyin = ProductApi.companion.toPinyinInitials(findViewById<FormEditText>(R.id.name_et).text.toString())
                    sdkProduct.isPoint = 1
                    sdkProduct.isCustomerDiscount = 1
                    // The customer price starts equal to the sell price. The extra-info fragment
                    // then copies its own fields onto the product.
                    sdkProduct.customerPrice = sellPrice
                    extMsgFragment?.fillProduct(sdkProduct)
                    if (selectedUnit != null) {
                        // The chosen unit becomes the product's only unit, marked as the base unit
                        // with an exchange quantity of one.
                        val productUnits = ArrayList<ProductUnitDto>(1)
                        val productUnit = ProductUnitDto()
                        productUnit.setEnable(1)
                        productUnit.setExchangeQuantity(BigDecimal.ONE)
                        productUnit.setIsBase(1)
                        productUnit.setIsRequest(0)
                        productUnit.setProductUid(productUid)
                        productUnit.setProductUnitUid(selectedUnit!!.uid)
                        productUnit.setUnitName(selectedUnit!!.name)
                        productUnits.add(productUnit)
                        sdkProduct.productUnits = productUnits
                    }
                    // Weighing is set only when the weigh row is visible, which happens only with
                    // a scale enabled, and its box is ticked.
                    if (findViewById<LinearLayout>(R.id.weigh_ll).visibility == View.VISIBLE && findViewById<CheckBox>(R.id.cb_weigh).isChecked) {
                        val productSetting = SdkProduct.ProductSetting()
                        productSetting.isWeighing = 1
                        sdkProduct.printProductSetting = productSetting
                    }
                    submitAddProductRequest(sdkProduct)
                }
            }
        }
    }

    private fun requestGuessProduct() {
        // The tag combines this fragment's tag with the guess suffix and is registered so
        // onHttpResponse accepts the reply. The barcode is read from the field at the moment the
        // debounce fires.
        val tag = tag + TAG_GUESS_PRODUCT
        val plu = findViewById<FormEditText>(R.id.barcode_et).text.toString()
        ProductApi.companion.queryProductGuess(plu, tag)
        addHandlerTag(tag)
        showLoadingRes(R.string.guess_product)
    }

    @Subscribe
    fun onLoadingEvent(loadingEvent: LoadingEvent) {
        // Only events carrying this fragment's add tag are handled. Code 6 prepares label printing
        // and closes the activity, code 7 clears the form for another entry, and code 8 hands the
        // saved product to the listener.
        if (loadingEvent.tag == tag + TAG_ADD_PRODUCT) {
            when (loadingEvent.actionCode) {
                6 -> {
                    finishWithProduct()
                    activity!!.finish()
                }
                7 -> {
                    resetForm()
                }
                8 -> {
                    listener?.onProductAdded(sdkProduct)
                }
                else -> {
                }
            }
        }
    }

    private fun finishWithProduct() {
        // Puts the saved product alone into the shared list read by the label-print flow. A later
        // result with request code 162 clears that list.
        val product = Product(sdkProduct, BigDecimal.ONE)
        val products = ArrayList<Product>(1)
        products.add(product)

        RamStatic.shared.funProducts = products
        val itemPrinFlag = true
        ActivityLauncher.openLabelPrintTemplateSelect(activity, itemPrinFlag)
    }

    private fun resetForm() {
        // Clearing the barcode runs the watcher with empty text, which cancels any pending guess
        // and schedules none.
        findViewById<FormEditText>(R.id.barcode_et).setText("")
        findViewById<FormEditText>(R.id.name_et).setText("")
        findViewById<TextView>(R.id.category_tv).text = ""
        selectedCategoryOption = null
        findViewById<FormEditText>(R.id.stock_et).setText("")
        findViewById<FormEditText>(R.id.sellprice_et).setText("")
        findViewById<FormEditText>(R.id.buyprice_et).setText("")
        forceBarcodeInput = false
        imageIds?.clear()
        imagePaths?.clear()
        selectedUnit = null
        findViewById<TextView>(R.id.unit_tv).text = ""
        refreshPictureViews()
    }

    @Subscribe
    fun onInputEvent(inputEvent: InputEvent) {
        // Input type 0 is applied only while this fragment is resumed. The code is written on the
        // UI thread and then goes through the watcher's debounce like typed text.
        if (inputEvent.type == 0 && resumed) {
            val barcode = inputEvent.data
            if (StringUtils.isNotEmpty(barcode)) {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        findViewById<FormEditText>(R.id.barcode_et).setText(barcode)
                    }
                })
            }
        }
    }

    private fun submitAddProductRequest(sdkProduct: SdkProduct) {
        val tag = tag + TAG_ADD_PRODUCT
        val products = ArrayList<SdkProduct>()
        products.add(sdkProduct)
        // The add is sent as a list of one through the upsert call. Its tag is registered before
        // the dialog opens.
        ProductApi.companion.upsertProducts(products, tag)
        addHandlerTag(tag)
        val funNames = arrayOf("", "", "")
        funNames[0] = getString(R.string.label_print)
        funNames[1] = getString(R.string.add_again)
        funNames[2] = getString(R.string.back_to_menu)

        // The dialog gets the same tag as the request and three button labels. The tagged loading
        // events posted later are how it learns the outcome.
        loadingDialog = LoadingDialog.newInstanceWithFunNames(tag, ViewHelper.getString(R.string.add_product_ing), 4, funNames)
        loadingDialog.showFromFragment(this)
    }

    private fun compressAndUploadImage(barcode: String, imagePath: String) {
        val uploadTag = tag + TAG_ADD_PRODUCT_IMAGE

        // Compression runs asynchronously. Every outcome still uploads exactly once: the
        // compressed file on success, and the original path when no file came back or compression
        // failed.
        top.zibin.luban.Luban.with(activity)
            .load(imagePath)
            .ignoreBy(100)
            .setTargetDir(PathConfig.imageCacheDir)
            .setCompressListener(object : top.zibin.luban.OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File?) {
                    if (file != null) {
                        Logger.debug("dev", "setCompressListener ==" + file.absolutePath)
                        // Keeps coverImagePath pointing at the file actually uploaded, so the
                        // success handler's cover match still works after compression.
                        if (coverImagePath != null && coverImagePath == imagePath) {
                            coverImagePath = file.absolutePath

                        }
                        ProductApi.companion.uploadProductImage(barcode, file.absolutePath, uploadTag)
                        addHandlerTag(uploadTag)
                    } else {
                        ProductApi.companion.uploadProductImage(barcode, imagePath, uploadTag)
                        addHandlerTag(uploadTag)
                    }

                }

                override fun onError(e: Throwable?) {
                    Logger.debug("dev", "setCompressListener onError ==" + e?.message)
                    ProductApi.companion.uploadProductImage(barcode, imagePath, uploadTag)
                    addHandlerTag(uploadTag)
                }

            })
            .launch()
    }

    private fun uploadAllImages() {
        // One upload is started per path. They share one tag and complete in any order, which the
        // countdown in onHttpResponse allows for.
        if (imagePaths != null) {
            for (imagePath in imagePaths!!) {
                compressAndUploadImage(findViewById<FormEditText>(R.id.barcode_et).text.toString(), imagePath)
            }
        }

    }

    private fun notifyAddProductSuccess() {
        // Uses the same add tag as the dialog and onLoadingEvent, so the success message reaches
        // the dialog opened in submitAddProductRequest.
        val tag = tag + TAG_ADD_PRODUCT
        val loadingEvent = LoadingEvent()
        loadingEvent.tag = tag
        loadingEvent.status = 1
        loadingEvent.type = 4
        loadingEvent.msg = ViewHelper.getString(R.string.add_product_success)
        BusProvider.getInstance().post(loadingEvent)
    }

    private fun fillGuessedProduct(sdkProductGuess: SdkProductGuess?) {
        // A null guess leaves the form untouched. Otherwise the barcode, name and formatted sell
        // price are filled in and the caret is moved to the end of the barcode.
        if (sdkProductGuess != null) {
            findViewById<FormEditText>(R.id.barcode_et).setText(sdkProductGuess.barcode)
            findViewById<FormEditText>(R.id.name_et).setText(sdkProductGuess.productName)
            findViewById<FormEditText>(R.id.sellprice_et).setText(NumberUtils.formatDefault(sdkProductGuess.sellPrice))
            findViewById<FormEditText>(R.id.barcode_et).setSelection(findViewById<FormEditText>(R.id.barcode_et).length())
        }
    }

    private fun requestUpdateProductImages(coverImageUid: Long) {
        // Sent only once every upload is done and a cover uid was found. Its success reply records
        // the cover locally and reports the add as a success.
        val tag = tag + TAG_UPDATE_PRODUCT_IMAGES
        ProductApi.companion.updateProductImage(coverImageUid, true, tag)
        addHandlerTag(tag)
    }

    override fun onDestroyView() {
        // Cancelling the timer drops any pending guess. Otherwise its task could run after the
        // view is gone, although isViewReady also guards against that.
        searchTimer?.cancel()
        searchTimer = null
        super.onDestroyView()
    }


    companion object {

        /**
         * Suffixes appended to the fragment tag. onHttpResponse tells replies apart with contains
         * checks on these strings, so each suffix must not appear inside another tag.
         */
        private val TAG_ADD_PRODUCT = "add_product"
        private val TAG_GUESS_PRODUCT = "guessProduct"
        private val TAG_ADD_PRODUCT_IMAGE = "uploadImage"
        private val TAG_UPDATE_PRODUCT_IMAGES = "updateProductImages"
    }
}
