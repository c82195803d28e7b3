/*
 * Presents a pop-up list for picking a product category and hands the pick back to the caller
 * through setResult under the extra "categorySelected". onCreate reads the preselected option,
 * loads the root list and records the selection's ancestors in categoryMap, then wires the list:
 * arrow taps drill into children, back_iv climbs one level, and a typed keyword swaps the list for
 * search results. The shared state is categoryOptions (what the adapter shows) plus parentUid and
 * currentParent (the level on screen). Every change of level or search reassigns categoryOptions
 * and then sets a new CategoryAdapter2, because the adapter reads the field directly. A
 * RefreshEvent of type 10 from the Otto bus reloads the current level.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.database.CategoryDao
import cn.valririo.www.log.Logger
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.SdkCategoryOption
import com.squareup.otto.Subscribe

/**
 * 分类选择 Activity - 弹窗样式
 */
class PopCategorySelectActivity : BaseSlideActivity(), View.OnClickListener {

    /**
     * Created lazily by findCachedView; maps a view id to the view found for it, which may be
     * null.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // 状态
    private var currentParent: SdkCategoryOption? = null
    /**
     * Uid of the category whose children are listed, with 0 meaning the root level;
     * reloadCategories uses it to pick the list, and the footer passes it to the name-input
     * screen.
     */
    private var parentUid: Long = 0
    /**
     * Backing list for CategoryAdapter2; list positions are used directly as indices into it by
     * getView and onItemClick.
     */
    private lateinit var categoryOptions: MutableList<SdkCategoryOption>
    /**
     * Keys are the ancestors of selectedOption found by collectParentChain; bind only tests key
     * membership, to tag ancestor rows.
     */
    private lateinit var categoryMap: HashMap<SdkCategoryOption, List<SdkCategoryOption>>
    /**
     * Raw text from keyword_et, replaced by its normalized form when non-empty; while it is
     * non-empty, bind hides every drill-down arrow.
     */
    private var searchKeyword: String? = null
    /**
     * Option passed in by the caller, or null; a leaf row equal to it gets the activated check
     * icon.
     */
    private var selectedOption: SdkCategoryOption? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 生命周期重启处理
        if (RamStatic.isDataLost()) {
            // Returns before the layout, bus registration and data loading, so the lateinit fields
            // stay uninitialized; restored is not declared here and comes from the base class.
            restored = true
            return
        }

        setContentView(R.layout.activity_category_select)

        // 注册事件总线
        registerBus()

        // 加载数据
        loadIntentData()

        // 初始化视图
        initViews()
    }

    /**
     * 加载 Intent 传递的数据
     */
    private fun loadIntentData() {
        val intent = getIntent()
        if (intent != null && intent.getSerializableExtra("categorySelected") != null) {
            // Read twice: once for the null test and once for the cast, which fails if the extra
            // holds another Serializable type.
            selectedOption = intent.getSerializableExtra("categorySelected") as SdkCategoryOption
        }

        // 临时切换模式后加载分类，再恢复原模式
        val savedSellMode = RamStatic.shared.sellMode
        // sellMode is forced to 3 only around the loadCategories call and put back right after, so
        // other readers of RamStatic.shared see the mode they had before.
        RamStatic.shared.sellMode = 3
        RamStatic.shared.loadCategories()
        RamStatic.shared.sellMode = savedSellMode

        // 获取根分类
        categoryOptions = ArrayList(RamStatic.categoryOptions)

        // 构建分类树
        categoryMap = HashMap(1)
        // With no selection the map stays empty and no row is tagged as an ancestor.
        collectParentChain(selectedOption)
    }

    /**
     * 收集父分类链 - 递归查找选中分类的所有父级
     */
    private fun collectParentChain(option: SdkCategoryOption?) {
        if (option != null) {
            // Walks upward one parent per call: for a selection C under B under root A, it stores
            // B and then A as keys, each with its child list, and stops when queryParentOption
            // returns null for A.
            val parent = CategoryDao.getInstance().queryParentOption(option.getCategoryUid())
            if (parent != null) {
                // option 是 parent 的子分类，保存映射关系
                val children = RamStatic.shared.getCategoryOptions(parent.getCategoryUid(), false)
                categoryMap.put(parent, children)
                // 继续向上查找
                collectParentChain(parent)
            }
        }
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        (findCachedView(R.id.close_ib) as ImageButton).setOnClickListener(this)
        (findCachedView(R.id.back_iv) as ImageView).setOnClickListener(this)

        // 设置列表适配器
        (findCachedView(R.id.item_ls) as ListView).setAdapter(CategoryAdapter2())

        // 设置列表点击监听
        (findCachedView(R.id.item_ls) as ListView).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            // A tap returns the tapped row as the result and closes, whether it is a leaf or has
            // children; only the arrow drills in.
            override fun onItemClick(parent: AdapterView<*>?, clickedView: View?, position: Int, id: Long) {
                val categoryOption = categoryOptions[position]
                val returnIntent = Intent().apply {
                    putExtra("categorySelected", categoryOption)
                }
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        })

        // 添加底部"添加分类"按钮
        val footerView = LayoutInflater.from(this).inflate(R.layout.foot_add_category, null)
        footerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Passes the uid of the level on screen, so the input screen receives the parent
                // for the new category.
                ActivityLauncher.openCategoryNameInput(this@PopCategorySelectActivity, parentUid)
            }
        })
        (findCachedView(R.id.item_ls) as ListView).addFooterView(footerView)

        // 搜索框显示/隐藏
        updateSearchVisibility()

        // 搜索输入监听
        (findCachedView(R.id.keyword_et) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit, so each keystroke re-filters; emptying the box brings back
                // the root level.
                searchKeyword = s.toString()
                filterCategories()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
    }

    /**
     * 过滤分类列表（搜索）
     */
    private fun filterCategories() {
        // An empty keyword resets currentParent and goes to the root, dropping any drilled-in
        // level; otherwise the DAO search result replaces the list whatever level was shown.
        if (TextUtils.isEmpty(searchKeyword)) {
            // 显示所有
            currentParent = null
            showRootLevel()
        } else {
            // 搜索过滤
            searchKeyword = StringUtils.normalizeKeyword(searchKeyword)
            categoryOptions = CategoryDao.getInstance().searchCategories(searchKeyword)
            (findCachedView(R.id.item_ls) as ListView).setAdapter(CategoryAdapter2())
        }
    }

    /**
     * Shows the root level from RamStatic.categoryOptions: parentUid 0, back_iv hidden, default
     * title. currentParent is left to the caller.
     */
    private fun showRootLevel() {
        // Setting 0 here makes a later RefreshEvent reload the root list from the DAO.
        parentUid = 0
        (findCachedView(R.id.back_iv) as ImageView).visibility = View.GONE
        (findCachedView(R.id.title_tv) as TextView).text = getString(R.string.category_select)
        categoryOptions = ArrayList(RamStatic.categoryOptions)
        (findCachedView(R.id.item_ls) as ListView).setAdapter(CategoryAdapter2())
    }

    /**
     * 更新搜索框可见性 - 分类少于10个时隐藏搜索框
     */
    private fun updateSearchVisibility() {
        // Example: 9 options hide search_ll, 10 show it. Called at start and after drill-down or
        // back, not after a search or a reload.
        if (categoryOptions.size < 10) {
            (findCachedView(R.id.search_ll) as LinearLayout).visibility = View.GONE
        } else {
            (findCachedView(R.id.search_ll) as LinearLayout).visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.back_iv -> {
                // 返回上一级
                if (currentParent != null) {
                    // Climbs one level: the parent of the level on screen becomes the new parent,
                    // and its children become the list; does nothing when no level was entered.
                    val grandParent = CategoryDao.getInstance().queryParentOption(currentParent!!.getCategoryUid())
                    if (grandParent != null) {
                        // 还有上级
                        parentUid = grandParent.getCategoryUid()
                        val parentCategories = RamStatic.shared.getCategoryOptions(grandParent.getCategoryUid(), false)
                        if (parentCategories != null) {
                            (findCachedView(R.id.title_tv) as TextView).text = grandParent.getSdkCategory().getName()
                            categoryOptions = ArrayList(parentCategories)
                            (findCachedView(R.id.item_ls) as ListView).setAdapter(CategoryAdapter2())
                            currentParent = grandParent
                        }
                    } else {
                        // 已到根层
                        showRootLevel()
                    }
                    // Runs even when the list did not change, re-checking against whatever
                    // categoryOptions now holds.
                    updateSearchVisibility()
                }
            }

            R.id.close_ib -> {
                // 取消选择
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 添加分类成功返回
        if (requestCode == 118 && resultCode == Activity.RESULT_OK) {
            // 显示成功提示
            val warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.hys_add_category_success_notice)
            // Shown for request code 118 with RESULT_OK only; other results are passed to the base
            // class and otherwise ignored.
            warningDialog.setSingleButton(true)
            warningDialog.showFromActivity(this)
        }
    }

    /**
     * 分类数据变化事件
     */
    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        val type = event.getType()
        Logger.debug("onRefreshEvent type = $type")
        if (type == 10) {
            // Otto delivers on the posting thread, so the list update is moved to the main thread.
            runOnUiThread(object : Runnable {
                override fun run() {
                    reloadCategories()
                }
            })
        }
    }

    /**
     * 重新加载分类列表
     */
    private fun reloadCategories() {
        // The root level is read from the DAO rather than RamStatic.categoryOptions; a null child
        // list becomes empty so the adapter always has a list.
        categoryOptions = if (parentUid <= 0) {
            CategoryDao.getInstance().queryRootOptions(true, false)
        } else {
            RamStatic.shared.getCategoryOptions(parentUid, false) ?: ArrayList<SdkCategoryOption>()
        }
        (findCachedView(R.id.item_ls) as ListView).setAdapter(CategoryAdapter2())
    }

    /**
     * 分类列表适配器
     */
    inner class CategoryAdapter2 : BaseAdapter() {

        /**
         * Reuses convertView and its tagged holder when given, and inflates a new row with a fresh
         * holder otherwise; either way bind refreshes every field.
         */
        override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {
            var holder: CategoryViewHolder
            val view: View

            if (convertView == null) {
                view = LayoutInflater.from(this@PopCategorySelectActivity)
                    .inflate(R.layout.adapter_category_select, parent, false)
                holder = CategoryViewHolder(view)
                view.tag = holder
            } else {
                Logger.debug("chl", "================*************")
                view = convertView
                holder = convertView.getTag() as CategoryViewHolder
            }

            holder.bind(categoryOptions[pos])
            return view
        }

        override fun getItem(pos: Int): Any {
            return categoryOptions[pos]
        }

        override fun getItemId(pos: Int): Long {
            // Position doubles as the id, so ids are only stable until the list is replaced.
            return pos.toLong()
        }

        override fun getCount(): Int {
            return categoryOptions.size
        }
    }

    /**
     * 分类项 ViewHolder
     */
    inner class CategoryViewHolder(view: View) {
        private val nameTv: TextView = view.findViewById(R.id.name_tv)
        private val subcategoryTv: TextView = view.findViewById(R.id.subcategory_tv)
        private val arrowIv: ImageView = view.findViewById(R.id.arrow_iv)
        private val checkIv: ImageView = view.findViewById(R.id.check_iv)

        /**
         * 绑定数据
         */
        fun bind(categoryOption: SdkCategoryOption) {
            nameTv.text = categoryOption.getSdkCategory().getName()
            subcategoryTv.text = ""

            // Looked up once per bind and captured by the arrow listener below; null or empty
            // means the row is treated as a leaf.
            val children = RamStatic.shared.getCategoryOptions(categoryOption.getSdkCategory().getUid(), false)

            // 展开箭头点击事件
            arrowIv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Set before the leaf check, so it changes even when the activity then
                    // finishes.
                    parentUid = categoryOption.getSdkCategory().getUid()

                    // Example: 3 children open that level with back_iv shown; null or 0 children
                    // return this option as the result and finish.
                    if (children?.size ?: 0 > 0) {
                        // 有子分类 - 进入下一级
                        (findCachedView(R.id.back_iv) as ImageView).visibility = View.VISIBLE
                        (findCachedView(R.id.title_tv) as TextView).text = categoryOption.getSdkCategory().getName()
                        categoryOptions = ArrayList(children)
                        (findCachedView(R.id.item_ls) as ListView).setAdapter(CategoryAdapter2())
                        currentParent = categoryOption
                        updateSearchVisibility()
                    } else {
                        // 无子分类 - 直接选中
                        val returnIntent = Intent().apply {
                            putExtra("categorySelected", categoryOption)
                        }
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    }
                }
            })

            // 设置箭头和选中状态
            if (children?.size ?: 0 > 0 && TextUtils.isEmpty(searchKeyword)) {
                arrowIv.visibility = View.VISIBLE
                checkIv.visibility = View.GONE

                // 检查是否是当前选中项或其父级
                var isParent = false
                val currentUid = categoryOption.getSdkCategory().getUid()

                // A row is tagged when it is the selected option itself, compared by uid, or one
                // of its ancestors stored as a key in categoryMap.
                if (selectedOption != null && selectedOption!!.getSdkCategory() != null &&
                    currentUid == selectedOption!!.getSdkCategory().getUid()) {
                    isParent = true
                } else {
                    for ((key, _) in categoryMap) {
                        // == calls SdkCategoryOption.equals, so key matching depends on how that
                        // class defines equality.
                        if (categoryOption == key) {
                            // 在 categoryMap 的 key 中找到了
                            isParent = true
                            break
                        }
                    }
                }

                if (isParent) {
                    subcategoryTv.text = getString(
                        R.string.has_select_category,
                        categoryOption.getSdkCategory().getName()
                    )
                }
            } else {
                arrowIv.visibility = View.GONE
                // Compared with equals, not by uid, unlike the ancestor test above.
                if (categoryOption == selectedOption) {
                    // 当前选中项
                    checkIv.visibility = View.VISIBLE
                    checkIv.setActivated(true)
                } else {
                    checkIv.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Finds cached child view
     */
    fun findCachedView(resId: Int): View? {
        // A null result is stored too, but the null check makes the next call look the id up
        // again.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }
}
