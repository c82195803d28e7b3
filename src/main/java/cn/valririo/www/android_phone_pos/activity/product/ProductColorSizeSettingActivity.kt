/*
 * Edits the set of colors (type 1) or sizes (other types) chosen for a product and returns it as
 * the "intentSelected" list. The chosen entries show as chips in a PredicateLayout above a grouped
 * list from ColorSizeAdapter. The chips and the adapter share one selectedSizes list, so a change
 * from either side shows in both. Typing a name adds it: a local case-insensitive match is used
 * first. Otherwise the server is queried, the entry is created there if it is missing, and the
 * answer arrives on the event bus in onHttpResponse, where it is stored locally and selected.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.garravan.valririo.sync.entity.SyncProductColorSizeBase
import cn.garravan.valririo.sync.entity.SyncProductColorSizeGroup
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.activity.comm.ProductApi
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.database.ProductColorSizeBaseDao
import cn.valririo.www.database.ProductColorSizeDao
import cn.valririo.www.database.ProductColorSizeGroupDao
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.Logger
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.vo.SdkProductColorSize
import com.andreabaccega.widget.FormEditText
import com.squareup.otto.Subscribe
import deadline.statebutton.StateButton
import java.util.ArrayList
import me.grantland.widget.AutofitTextView

class ProductColorSizeSettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Every entry of the current type from ProductColorSizeDao; used only to decide whether the
     * list adapter needs a refresh after a new selection.
     */
    private lateinit var colorSizes: ArrayList<SdkProductColorSize>

    private lateinit var adapter: ColorSizeAdapter

    private lateinit var colorSizeGroups: ArrayList<SyncProductColorSizeGroup>

    /**
     * Suffixes appended to the activity tag; onHttpResponse tests for them with contains to tell
     * which request a response answers.
     */
    private val queryTag = "queryProductColorSize"

    private val addTag = "addProductColorSize"

    private var selectType = 1

    /**
     * This instance is handed to the adapter, so the adapter, the chips and the result all read
     * and change the same list.
     */
    private var selectedSizes = ArrayList<SdkProductColorSize>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_set_color_size)
        // Registered before any request is sent, so onHttpResponse can receive the answers.
        registerBus()

        readIntent()

        setupViews()
    }

    private fun readIntent() {
        val intent = intent
        if (intent != null) {
            selectType = intent.getIntExtra("intentType", 1)
            val sels: Any? = intent.getSerializableExtra("intentSelected")
            if (null != sels) {
                // Replaces the empty default with the caller's own list object.
                selectedSizes = sels as ArrayList<SdkProductColorSize>
            }
        }

        // Both queries filter on the same type, so groups and entries always match the screen's
        // mode.
        colorSizeGroups = ProductColorSizeGroupDao.getInstance().query("type=?", arrayOf(selectType.toString()))
        colorSizes = ProductColorSizeDao.getInstance().queryByType(selectType)
    }

    private fun setupViews() {
        if (selectType == 1) {
            (findViewById<View>(R.id.title_tv) as AutofitTextView).text = getString(R.string.set_product_color)
            (findViewById<ImageView>(R.id.addIconIv)).setImageResource(R.drawable.color_icon)
            (findViewById<FormEditText>(R.id.nameEt)).hint = getString(R.string.add_product_color)
        } else {
            (findViewById<View>(R.id.title_tv) as AutofitTextView).text = getString(R.string.set_product_size)
            (findViewById<ImageView>(R.id.addIconIv)).setImageResource(R.drawable.size_icon)
            (findViewById<FormEditText>(R.id.nameEt)).hint = getString(R.string.add_product_size)
        }

        bindNameInput()
        (findViewById<View>(R.id.addBtn) as StateButton).setOnClickListener(this)

        // The chips are drawn before the adapter exists; the adapter is only touched later, when a
        // chip is long-pressed.
        showSelectedSizes(selectedSizes)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        (findViewById<RecyclerView>(R.id.colorSizeRv)).layoutManager = layoutManager
        adapter = ColorSizeAdapter(this, colorSizeGroups, colorSizes, selectedSizes, sizesListener)
        (findViewById<RecyclerView>(R.id.colorSizeRv)).adapter = adapter

        (findViewById<View>(R.id.okBtn) as StateButton).setOnClickListener(this)
    }

    private val sizesListener: ColorSizeAdapter.SelectChangeListener = object : ColorSizeAdapter.SelectChangeListener {
        override fun onSelectChanged(colorSizes: ArrayList<SdkProductColorSize>) {
            // Ignores its argument and redraws the chips from the shared selectedSizes list.
            showSelectedSizes(selectedSizes)
        }
    }

    private fun bindNameInput() {
        (findViewById<View>(R.id.nameEt) as FormEditText).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (findViewById<View>(R.id.addBtn) as StateButton).isEnabled = !(s.isNullOrEmpty())
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        })
    }

    @SuppressLint("InflateParams")
    private fun showSelectedSizes(sizes: ArrayList<SdkProductColorSize>) {
        // An empty selection hides both the chip area and its divider.
        if (sizes.isEmpty()) {
            findViewById<PredicateLayout>(R.id.selectedPl).visibility = View.GONE
            findViewById<View>(R.id.selectedDv).visibility = View.GONE
        } else {
            // Each call rebuilds every chip from scratch, so callers just pass the whole current
            // list.
            findViewById<PredicateLayout>(R.id.selectedPl).removeAllViews()
            findViewById<PredicateLayout>(R.id.selectedPl).visibility = View.VISIBLE
            findViewById<View>(R.id.selectedDv).visibility = View.VISIBLE
            for (colorSize in sizes) {
                val itemView = LayoutInflater.from(this).inflate(R.layout.select_color_size_item, null)
                val colorTv: TextView = itemView.findViewById(R.id.colorSizeTv)
                colorTv.text = colorSize.name
                // long press removes the entry unless it is marked as not removable
                itemView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View): Boolean {
                        // Entries flagged isUnRemove stay. The press is consumed either way,
                        // because the method always returns true.
                        if (!colorSize.isUnRemove) {
                            findViewById<PredicateLayout>(R.id.selectedPl).removeView(v)
                            // Removing from the shared list and then notifying clears the matching
                            // row's selection in the adapter.
                            sizes.remove(colorSize)
                            adapter.notifyDataSetChanged()
                        }
                        return true
                    }

                })
                findViewById<PredicateLayout>(R.id.selectedPl).addView(itemView)
            }
        }
    }

    override fun onTitleLeftClick(v: View?) {
        KeyboardUtil.hideKeyboard(findViewById(R.id.nameEt))
        super.onTitleLeftClick(v)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.addBtn -> addSizeByName()
            R.id.okBtn -> confirmSelection()
        }
    }

    private fun confirmSelection() {
        val nameText = (findViewById<View>(R.id.nameEt) as FormEditText).text
        // pending input must be added before confirming
        if (nameText.isNotEmpty()) {
            sendCode(R.string.add_color_size_first)
            return
        }

        val intent = Intent()
        intent.putExtra("intentType", selectType)
        // Returns the whole current list; an empty list is returned if nothing is chosen.
        intent.putExtra("intentSelected", selectedSizes)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun addSizeByName() {
        val name = (findViewById<View>(R.id.nameEt) as FormEditText).text.toString()

        // COLLATE NOCASE makes the match ignore case, so typing "red" finds a stored "Red" of the
        // same type.
        val localColorSizes = ProductColorSizeBaseDao.getInstance().query("type=? AND name=? COLLATE NOCASE", arrayOf(selectType.toString(), name))

        Logger.debug("kmr", "localColorSizes size =====" + localColorSizes.size)

        if (localColorSizes.isEmpty()) {
            // This local tag shadows the activity property; the request tag is the activity tag
            // followed by queryTag.
            val tag = "$tag$queryTag"
            ProductApi.companion.queryColorSizeBaseByName(name, selectType, tag)
            // Without this registration, onHttpResponse would ignore the reply.
            addHandlerTag(tag)
            showLoadingRes(R.string.add_loading)
        } else {
            (findViewById<View>(R.id.nameEt) as FormEditText).setText("")

            // When several rows match, the first one is used.
            val colorSize = localColorSizes[0]

            // contains uses equals, so an entry that is already chosen is not added twice, and the
            // field is still cleared.
            if (!selectedSizes.contains(colorSize)) {
                selectedSizes.add(colorSize)
                showSelectedSizes(selectedSizes)
                // The list is refreshed only if the entry appears in it; otherwise only the chips
                // change.
                if (colorSizes.contains(colorSize)) {
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Copies five fields from the synced record; any other field keeps the default of a new
     * SdkProductColorSize.
     */
    private fun toSizeEntity(base: SyncProductColorSizeBase): SdkProductColorSize {
        val colorSize = SdkProductColorSize()
        colorSize.userId = base.userId
        colorSize.name = base.name
        colorSize.pinyin = base.pinyin
        colorSize.type = base.type
        colorSize.number = base.number

        return colorSize
    }

    private fun saveAndSelect(result: SyncProductColorSizeBase?) {
        // The server record is stored in the local table, so the next time the same name is typed
        // it is found locally.
        ProductColorSizeBaseDao.getInstance().insert(result)
        val savedColorSize = toSizeEntity(result!!)
        selectedSizes.add(savedColorSize)
        showSelectedSizes(selectedSizes)
        // Relies on the converted entity equalling an entry loaded from ProductColorSizeDao.
        if (colorSizes.contains(savedColorSize)) {
            adapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Only responses whose tags were registered by this screen are handled; other bus traffic
        // passes through.
        if (handlerTags.contains(tag)) {
            if (data.isSuccess) {
                if (tag.contains(queryTag)) {
                    // A null result means the server has no such name. The loading indicator stays
                    // up while the add request runs.
                    if (null == data.result) {
                        // not on the server yet: create it
                        val name = (findViewById<View>(R.id.nameEt) as FormEditText).text.toString()
                        // this.tag is used because the local tag holds the response's tag.
                        val addRequestTag = "${this.tag}$addTag"
                        ProductApi.companion.addColorSizeBaseByName(name, selectType, addRequestTag)
                        addHandlerTag(addRequestTag)
                    } else {
                        (findViewById<View>(R.id.nameEt) as FormEditText).setText("")
                        hideLoading()
                        saveAndSelect(data.result as SyncProductColorSizeBase)
                    }
                } else if (tag.contains(addTag)) {
                    (findViewById<View>(R.id.nameEt) as FormEditText).setText("")
                    hideLoading()
                    saveAndSelect(data.result as SyncProductColorSizeBase)
                }
            } else {
                (findViewById<View>(R.id.nameEt) as FormEditText).setText("")
                hideLoading()
                // With no network error the server's message is shown. A network error opens the
                // warning dialog only while the screen is resumed.
                if (data.volleyError == null) {
                    sendMessage(data.message)
                } else if (resumed) {
                    NetWarningDialog.newInstance().showFromActivity(this)
                }
            }
        }
    }

    companion object
}
