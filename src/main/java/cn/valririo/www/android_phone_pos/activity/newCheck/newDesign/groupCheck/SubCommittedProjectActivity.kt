/*
 * Displays the results of a stock-taking plan passed in through the launching intent. The header
 * shows the plan's name, creator, times, and a product count over its category scopes. Two local
 * temp tables are then rebuilt from the server in two paged phases chained through onHttpRespond:
 * summary items first, then products added after the plan was created. Each page is stored on a
 * worker thread before the next request is posted back to the UI thread. Only after both phases
 * end are the summary statistics computed and the list adapter set, so list clicks, which open a
 * per-category detail screen, can only happen after that.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import cn.garravan.valririo.sync.entity.SyncStockTakingItem
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingPlanHelper
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.SummaryAdapter
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.customer.StockTakingRequest
import cn.valririo.www.database.CashierDao
import cn.valririo.www.database.DatabaseHelper
import cn.valririo.www.database.ProductDb
import cn.valririo.www.database.TempProductDao
import cn.valririo.www.database.TempSummaryStockTakingDao
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.ListUtil
import cn.valririo.www.vo.SdkProduct
import com.squareup.otto.Subscribe
import me.grantland.widget.AutofitTextView

class SubCommittedProjectActivity : BaseActivity() {
    /**
     * Caches each view looked up by id, so repeated vp calls for the same id skip findViewById;
     * the unchecked cast means a wrong type parameter fails only where the view is used.
     */
    private val _viewPool = mutableMapOf<Int, View>()
    private fun <V : View> vp(id: Int): V {
        @Suppress("UNCHECKED_CAST")
        return _viewPool.getOrPut(id) { findViewById<View>(id) } as V
    }

    private lateinit var plan: SyncStockTakingPlan
    /**
     * Chooses between the two list layouts and their click mappings; it is also passed to
     * SummaryAdapter so rows and click positions stay in step.
     */
    private var mGrouped: Boolean = false

    /**
     * 汇总统计数据
     * 0 盘点数量
     * 1 总数
     * 2 超出品数量
     * 3 缺失品数量
     * 4 未盘品数量
     * 5 新增品数量
     */
    private lateinit var summaryData: LongArray
    /**
     * Row offset of the next page request, shared by both loading phases; it is reset to 0 between
     * phases so the second phase starts from its first row.
     */
    private var startOffset = 0


    private val categoryDao: ProductDb = ProductDb.getInstance()
    private val productDao: TempProductDao = TempProductDao.getInstance()
    private val takingItemDao: TempSummaryStockTakingDao = TempSummaryStockTakingDao.getInstance()

    /**
     * Page length for both phases; a page shorter than this marks the end of a phase.
     */
    private val PAGE_SIZE = 500

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_committed_project)
        registerBus()

        // The plan must have been put in the intent as a Serializable under this key, otherwise
        // the cast throws and the screen cannot start.
        plan = intent.getSerializableExtra("projectPlan") as SyncStockTakingPlan

        // 进入子盘点项目有设置品类筛选范围
        StockTakingSession.selectedCategoryOptions = StockTakingPlanHelper.getPlanCategories(plan)

        // The permission result is read once here and is not rechecked while the screen is open.
        mGrouped = RamStatic.hasAuth(1369619075620456481L)


        vp<LinearLayout>(R.id.rang_ll).setOnClickListener {
            // 查看品类范围
            ActivityLauncher.openCtgCheckRange(this@SubCommittedProjectActivity,
                    plan,
                    StockTakingSession.selectedCategoryOptions,
                    6)
        }


        // summaryData is assigned only when the adapter is set, and the list has no rows before
        // that, so this handler never sees an unassigned array.
        vp<ListView>(R.id.lv).setOnItemClickListener { _, _, position, _ ->

            if (mGrouped) {
                // In grouped mode the row position is passed straight on as the summary type,
                // after checking that the matching count is non-zero.
                when (position) {
                    0 -> {
                        // Row 0 uses a derived count, index 1 minus indexes 2 and 3; for example
                        // 100, 10 and 5 leave 85, and only 0 blocks the click.
                        if ((summaryData[1] - summaryData[2] - summaryData[3]) == 0L) {
                            sendCode(R.string.not_this_type_products)
                            return@setOnItemClickListener
                        }
                    }
                    1 -> {
                        if (summaryData[2] == 0L) {
                            sendCode(R.string.not_this_type_products)
                            return@setOnItemClickListener
                        }
                    }
                    2 -> {
                        if (summaryData[3] == 0L) {
                            sendCode(R.string.not_this_type_products)
                            return@setOnItemClickListener
                        }
                    }
                    3 -> {
                        if (summaryData[4] == 0L) {
                            sendCode(R.string.not_this_type_products)
                            return@setOnItemClickListener
                        }
                    }
                    4 -> {
                        if (summaryData[5] == 0L) {
                            sendCode(R.string.not_this_type_products)
                            return@setOnItemClickListener
                        }
                    }
                }
                ActivityLauncher.openCtgCheckSummary(this@SubCommittedProjectActivity, position)

            } else {

                // In ungrouped mode only three rows exist, and they map to summary types that
                // differ from their positions: 0 to 5, 1 to 3, and 2 to 4.
                when (position) {
                    0 -> {
                        if (summaryData[1] == 0L) {
                            sendCode(R.string.not_this_type_products)
                            return@setOnItemClickListener
                        }

                        ActivityLauncher.openCtgCheckSummary(this@SubCommittedProjectActivity, 5)

                    }

                    1 -> {
                        if (summaryData[4] == 0L) {
                            sendCode(R.string.not_this_type_products)
                            return@setOnItemClickListener
                        }

                        ActivityLauncher.openCtgCheckSummary(this@SubCommittedProjectActivity, 3)

                    }

                    2 -> {
                        if (summaryData[5] == 0L) {
                            sendCode(R.string.not_this_type_products)
                            return@setOnItemClickListener
                        }

                        ActivityLauncher.openCtgCheckSummary(this@SubCommittedProjectActivity, 4)

                    }
                }
            }

        }

        refreshHeader()

        startOffset = 0
        // Both temp tables are emptied before paging starts, so inserted pages never mix with rows
        // from an earlier visit; tempProduct is dropped and recreated rather than cleared.
        TempSummaryStockTakingDao.getInstance().clear()
        DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS tempProduct")
        TempProductDao.getInstance().createTable()

        // Starts the first phase at offset 0; the rest of the chain is driven by responses
        // arriving in onHttpRespond.
        loadSummaryItems(plan.uid)
        showLoadingRes(R.string.get_stock_taking)
    }

    private fun refreshHeader() {
        vp<View>(R.id.title_bar).findViewById<AutofitTextView>(R.id.title_tv).text = plan.planName

        // 创建人
        val list = CashierDao.getInstance().query("uid=?", arrayOf(plan.createCashierUid!!.toString()))
        if (ListUtil.isNotEmpty(list)) {
            val name = list[0].name

            vp<TextView>(R.id.creator_tv).text = name
        }

        // 创建时间
        vp<TextView>(R.id.create_time_tv).text = DateUtils.formatDateDefault(plan.createTime)

        // 完成时间
        vp<TextView>(R.id.finish_time_tv).text = DateUtils.formatDateDefault(plan.endTime)


        // 品类范围
        val scopes = plan.scopes
        var productCount = 0L
        // The count for each scope adds products in the category itself, in each direct child
        // option, and in each of that option's children, so deeper levels are not counted; the sum
        // is converted to Int for display.
        for (planCtg in scopes) {
            var subProductCount = 0L
            val entityKey = planCtg.entityKey
            subProductCount += ProductDb.getInstance().countProductsForCategory(entityKey)

            // 子品类
            val categoryOptions = RamStatic.shared.getCategoryOptions(entityKey, false)
            if (ListUtil.isNotEmpty(categoryOptions)) {
                for (option in categoryOptions) {
                    subProductCount += ProductDb.getInstance().countProductsForCategory(option.categoryUid!!)

                    var subSubProductCount = 0L

                    // 二级品类
                    val second = ProductDb.getInstance().getAllChildCategoryUids(option.sdkCategory.uid)

                    if (ListUtil.isNotEmpty(second)) {
                        for (uid in second) {
                            subSubProductCount += ProductDb.getInstance().countProductsForCategory(uid)
                        }
                    }

                    subProductCount += subSubProductCount
                }
            }

            productCount += subProductCount
        }

        vp<TextView>(R.id.range_tv).text = getString(R.string.subproject_scope, scopes.size, productCount.toInt())
    }

    private fun loadSummaryItems(projectUid: Long) {
        // Requests one page of summary items; the tag registered below is the one onHttpRespond
        // matches to route the response.
        StockTakingRequest.summarizeTakingDataPage(tag,
                projectUid, startOffset, PAGE_SIZE)
        addHandlerTag("${tag}summaryTakingDataAsTakingItems")
        showLoadingDefault()
    }

    private fun loadAddedProducts(projectUid: Long) {
        StockTakingRequest.queryProductAddAfterPlanCreate(tag,
                projectUid, startOffset, PAGE_SIZE)
        addHandlerTag("${tag}queryProductAddAfterPlanCreate")
    }


    /**
     * Used inside the worker-thread and post lambdas to compare a page's length with the page
     * size.
     */
    fun getPageSize(): Int = PAGE_SIZE

    @Subscribe
    fun onHttpRespond(httpRespond: ApiRespondData<Any>) {
        // Each response is matched by tag to one of the two phases; responses with any other tag
        // are ignored.
        if (httpRespond.tag == "${tag}summaryTakingDataAsTakingItems") {
            if (httpRespond.isSuccess) {

                // Database inserts run off the UI thread, and the next request is posted back
                // through the list view so loading calls happen on the UI thread.
                Thread {
                    val takingItems = httpRespond.result as Array<SyncStockTakingItem>?

                    // 数据库存储
                    takingItemDao.insertItems(takingItems)

                    val size = takingItems!!.size

                    System.gc()

                    vp<ListView>(R.id.lv).post {
                        // A full page means more rows may follow; for example 1200 items arrive as
                        // 500, 500 and 200, and the short last page ends the phase. With exactly
                        // 1000 items, a third request at offset 1000 is needed before the phase
                        // ends.
                        if (size == getPageSize()) {
                            startOffset += getPageSize()
                            loadSummaryItems(plan.uid)
                        } else {
                            startOffset = 0
                            loadAddedProducts(plan.uid)
                        }
                    }
                }.start()


            } else {
                // On a failed response the error is shown and the screen exits, so no partial
                // summary is ever displayed.
                hideLoading()
                sendMessage(httpRespond.allErrorMessage)
                doExit()
            }
            return
        }

        if (httpRespond.tag == "${tag}queryProductAddAfterPlanCreate") {
            if (httpRespond.isSuccess) {
                Thread {
                    val products = httpRespond.result as Array<SdkProduct>?

                    // 数据库存储
                    productDao.insertProducts(products)
                    val size = products!!.size

                    System.gc()

                    vp<ListView>(R.id.lv).post {
                        if (size == getPageSize()) {
                            startOffset += getPageSize()
                            loadAddedProducts(plan.uid)
                        } else {
                            hideLoading()

                            // Stats are computed only after both tables are fully stored, and the
                            // same array feeds both the adapter counts and the click checks.
                            summaryData = StockTakingPlanHelper.getSummaryStats(plan)

                            vp<ListView>(R.id.lv).adapter = SummaryAdapter(this@SubCommittedProjectActivity,
                                    mGrouped,
                                    summaryData[1], summaryData[2], summaryData[3], summaryData[4], summaryData[5])
                        }
                    }
                }.start()
            } else {
                hideLoading()
                sendMessage(httpRespond.allErrorMessage)
                doExit()
            }
            return
        }
    }
}
