/*
 * Decides which stock-taking screen to open for the logged-in cashier, and first refreshes local
 * stock data when no sync has been recorded. On start, shouldInit clears the local participant and
 * batch tables (after a confirmation dialog if unuploaded tickets exist) and then checks the
 * network. Without a recorded sync it pages stock from the server, fetches products by uid in
 * batches, then syncs product batches; a progress event of 100 records the sync and asks for
 * uncompleted plans. Responses arrive on the event bus through onHttpRespond, which acts only on
 * tags already added with addHandlerTag. The first uncompleted plan and the cashier's role in it
 * pick the join, progress, group or mode-select screen.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.customer.StockTakingRequest
import cn.valririo.www.database.DatabaseHelper
import cn.valririo.www.database.LocalDatabase
import cn.valririo.www.database.ParticipantStockTakingDao
import cn.valririo.www.database.ProductDb
import cn.valririo.www.database.ShopDataManager
import cn.valririo.www.database.StockTakingProductBatchItemTable
import cn.valririo.www.log.Logger
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.network.NetworkUtil
import cn.valririo.www.mo.ProductStock
import cn.valririo.www.otto.ProgressEvent
import cn.valririo.www.util.ListUtil
import cn.valririo.www.vo.SdkProduct
import com.squareup.otto.Subscribe

class CheckDataGetActivity : BaseActivity() {
    /**
     * Holder of the stock rows written page by page during the stock sync, bracketed by
     * prepareStockUpdate and completeStockUpdate.
     */
    private var localDatabase = LocalDatabase.getInstance()
    /**
     * Paging cursor for updateStockPage: 0 for the first page, then the id of the last row of each
     * full page. It is written on the background thread that handles the page.
     */
    private var lastProductId = 0

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is needed for the @Subscribe handlers below to receive bus events.
        registerBus()
    }

    override fun shouldInit(): Boolean {
        //首次启动盘点，判断上次盘点是否结束，如果没结束，结束之
        if (DatabaseHelper.getUnuploadedTicketCount() > 0) {
            // With unuploaded tickets the local tables are cleared only after the user confirms;
            // closing or dismissing the dialog leaves the activity instead.
            val warning = WarningDialog.newInstanceWithMessageRes(R.string.ticket_not_upload_warning)
            warning.setCloseVisible(false)
            warning.setCallback(object : BaseDialogFragment.DialogCallback {
                override fun onResult(data: Intent?) {
                    ParticipantStockTakingDao.getInstance().clear()
                    StockTakingProductBatchItemTable.getInstance().clear()
                    checkStockTakingState()
                }

                override fun onCancelled() {
                    exitActivity()
                }

                override fun onDismissed() {
                    exitActivity()
                }
            })
            warning.showFromActivity(this)
            // Returns true while the dialog is pending, so the base class's own shouldInit result
            // is skipped in this case.
            return true
        }

        // Same clearing as the dialog's confirm path, done at once when nothing is left to upload.
        ParticipantStockTakingDao.getInstance().clear()
        StockTakingProductBatchItemTable.getInstance().clear()
        checkStockTakingState()


        return super.shouldInit()
    }

    private fun checkStockTakingState() {
        // Without a network no request is made; the warning dialog exits the activity on any
        // outcome.
        if (NetworkUtil.isNetworkAvailable()) {
            //获取当前盘点会话
            if (StockTakingRequest.lastSyncId == 0L) {  //尚未同步过库存
                // The uid cursor is closed and the stock update prepared before the first page
                // request goes out with lastProductId.
                StockTakingRequest.closeProductUidCursor()
                localDatabase.prepareStockUpdate()
                updateStockPage()
                val tag = "${tag}update-stock"
                // The tag must be in handlerTags, or onHttpRespond drops the stock page responses.
                addHandlerTag(tag)
                Logger.log("onHttpRespond 00 data = $tag")
                showLoadingStockTaking()

            } else { //已经同步完成，直接获取计划列表
                //查询未完成盘点计划
                requestUncompletePlans()
                // A nonzero lastSyncId means stock was already synced, so only the plan query is
                // sent.
                showLoadingStockTaking()
            }
        } else {
            showNetWarning()
        }
    }

    /**
     * Every callback exits, so the activity never continues past this dialog.
     */
    private fun showNetWarning() {
        val dialog = NetWarningDialog.newInstance()
        dialog.setCallback(object : BaseDialogFragment.DialogCallback {
            override fun onResult(data: Intent?) {
                exitActivity()
            }

            override fun onCancelled() {
                exitActivity()
            }

            override fun onDismissed() {
                exitActivity()
            }
        })
        dialog.showFromActivity(this)
    }

    /**
     * Requests one page of stock whose rows follow lastProductId; the response comes back under a
     * tag containing "update-stock".
     */
    private fun updateStockPage() {

        StockTakingRequest.updateStock(tag, lastProductId)
    }

    /**
     * Opens a "productBatch" table sync, which onProgress later rolls back and ends on failure
     * (-1). Completion is reported as ProgressEvent 100.
     */
    private fun prepareProductBatch() {
        DatabaseHelper.startTableSync("productBatch")
        ShopDataManager.getInstance().clear()
        StockTakingRequest.syncProductBatches()
    }

    fun showLoadingStockTaking() {
        showLoadingRes(R.string.get_stock_taking)
    }

    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val tag = data.tag
        // Responses for other screens share the bus, so anything not registered by this activity
        // is ignored.
        if (!handlerTags.contains(tag)) {
            return
        }

        //查询未完成的盘点计划
        if (tag == this.tag + "queryUnCompletePlan") {
            // The loading shown since checkStockTakingState is hidden before any plan or error
            // handling.
            hideLoading()
            if (data.isSuccess) {
                val plans = data.result as Array<SyncStockTakingPlan>
                if (plans.isNotEmpty()) {   //存在未完成的盘点计划
                    // Only the first returned plan is used; its planType picks the branch below.
                    StockTakingSession.plan = plans[0]
                    //检查当前收银员是否在盘点计划参与人中
                    StockTakingSession.loadCategories(StockTakingSession.plan.planType)
                    val cashierUid = RamStatic.getLoginCashierUid()
                    // Type 1: the cashier goes straight to progress as an active participant
                    // (status not 0 or -1) or as the plan's creator; otherwise the join page
                    // opens.
                    if (StockTakingSession.plan.planType == 1) {
                        //查询收银员在项目盘点中的信息
                        val participants = StockTakingSession.plan.participants
                        var joined = false
                        if (participants != null && !participants.isEmpty()) {
                            // Participants with status 0 or -1 are excluded before matching. When
                            // several match, the last one ends up in
                            // StockTakingSession.participant.
                            val filteredParticipants = participants.filter { it.status != 0 && it.status != -1 }
                            for (participant in filteredParticipants) {
                                if (participant.participantType == 1 && participant.participantUid == cashierUid) {
                                    StockTakingSession.participant = participant
                                    joined = true
                                }
                            }
                        }
                        //如果收银员没有参与，进入项目参与页
                        if (!joined && !(StockTakingSession.plan.createCashierUid != null
                                        && StockTakingSession.plan.createCashierUid == cashierUid)) {
                            // This is the only branch that opens a screen without calling finish,
                            // so the activity stays underneath.
                            openProjectJoinPlan(StockTakingSession.plan)
                            return
                        }
                        //进入盘点
                        openProgressAndFinish(StockTakingSession.plan)

                    } else if (StockTakingSession.plan.planType == 2) {
                        //如果收银员是队列的创建人
                        if (StockTakingSession.plan.createCashierUid != null
                                && StockTakingSession.plan.createCashierUid == cashierUid) {
                            // The creator of a type 2 plan opens progress on the parent plan
                            // itself, not on a child plan.
                            openProgressAndFinish(StockTakingSession.plan)
                            return
                        }
                        //队列盘点时，检查是否收银员在进行中的任务参与人中
                        val childrenPlans = StockTakingSession.plan.childrenPlans
                        if (ListUtil.isNotEmpty(childrenPlans)) {
                            for (childPlan in childrenPlans) {
                                // Only child plans with status 1 are checked, in list order; the
                                // first where the cashier is creator or active participant is
                                // opened.
                                if (childPlan.status == 1) {
                                    if (childPlan.createCashierUid == null || childPlan.createCashierUid != cashierUid) {
                                        if (childPlan.participants != null && !childPlan.participants.isEmpty()) {
                                            val participantList = ArrayList<SyncStockTakingPlanParticipant>()
                                            for (participant in childPlan.participants) {
                                                if (participant.status == 0 || participant.status == -1) {
                                                    continue
                                                }
                                                participantList.add(participant)
                                            }

                                            for (participant in participantList) {
                                                if (participant.participantUid == cashierUid) {
                                                    //如果收银员是队列中的任务参与人
                                                    openProgressAndFinish(childPlan)
                                                    return
                                                }
                                            }
                                        }
                                    } else {
                                        //收银员是队列中某个项目的创建人
                                        openProgressAndFinish(childPlan)
                                        return
                                    }
                                }
                            }
                        }

                        // No matching child plan (or none at all) sends the cashier to join or
                        // create a group. For a planType other than 1 or 2 neither branch runs and
                        // no screen opens.
                        openGroupJoinOrCreateAndFinish()
                    }
                } else { //没有进行中的盘点任务, 进入盘点模块按钮进入页面
                    // An empty plan array means nothing is in progress, so the mode selection page
                    // opens.
                    openCheckModeAndFinish()
                }

            } else {
                // A failed plan query shows the server message and leaves.
                sendMessage(data.allErrorMessage)
                exitActivity()
            }
            return
        }

        //分页同步商品库存
        if (tag.contains("update-stock")) {
            if (data.isSuccess) {
                Thread(object : Runnable {
                    override fun run() {
                        // Parsing and database inserts run off the UI thread, and so do the
                        // follow-up requests that this thread sends.
                        val productStocks = data.result as Array<ProductStock>
                        Logger.log("productStocks.size = ${productStocks.size}")
                        localDatabase.insertStocks(productStocks)
                        //满页时继续拉取下一页
                        if (productStocks.size == 1000) {
                            // A page of exactly 1000 rows is taken as full. For example, 2500
                            // stocks arrive as pages of 1000, 1000 and 500, and the 500 page ends
                            // paging. With exactly 2000 stocks, a third empty page ends it.
                            lastProductId = productStocks[productStocks.size - 1].id
                            updateStockPage()
                        } else {
                            // A short page ends paging; the update opened by prepareStockUpdate is
                            // closed before products are requested.
                            localDatabase.completeStockUpdate()

                            // The tag is registered on the UI thread before any request goes out,
                            // so the response reaches the queryProductsByUids branch below. A true
                            // result is taken as another request having been sent.
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    addHandlerTag("${this@CheckDataGetActivity.tag}queryProductsByUids")
                                }
                            })
                            if (StockTakingRequest.queryNextProductStockBatch(this@CheckDataGetActivity.tag)) {
                                return
                            }

                            // No more uid batches were sent, so the cache is reset and the product
                            // batch sync starts.
                            StockTakingRequest.resetProductStockCache()
                            prepareProductBatch()
                        }

                    }
                }).start()
            } else {
                handleRespondError(data)
            }
            return
        }

        // Each product batch response is inserted, then the next batch is requested. Only when
        // none is left does the flow move on to the product batch sync.
        if (tag.endsWith("queryProductsByUids")) {
            // A safe cast: a missing or mistyped result skips the insert but still advances the
            // batch loop.
            val products = data.result as? Array<SdkProduct>
            if (products != null) {
                ProductDb.getInstance().insertProducts(products, 0, false)
            }
            // Success is checked only after the last batch, so an earlier failed batch is passed
            // over and the loop continues.
            if (!StockTakingRequest.queryNextProductStockBatch(this.tag)) {
                StockTakingRequest.resetProductStockCache()
                if (data.isSuccess) {
                    prepareProductBatch()
                } else {
                    handleRespondError(data)
                }
            }
        }
    }

    /**
     * Progress is posted during the product batch sync; only the values 100 and -1 are acted on.
     */
    @Subscribe
    fun onProgress(progressEvent: ProgressEvent) {
        Logger.log("XXXXXX progress = ${progressEvent.progress}")
        runOnUiThread(object : Runnable {
            override fun run() {
                // At 100 the time is stored in lastSyncId, so later runs that still see it skip
                // the stock sync, and the plan query goes out.
                if (progressEvent.progress == 100) {
                    StockTakingRequest.lastSyncId = System.currentTimeMillis()
                    requestUncompletePlans()
                } else if (progressEvent.progress == -1) {
                    // At -1 the partial "productBatch" sync is rolled back and closed before the
                    // activity exits.
                    DatabaseHelper.rollbackTableSync("productBatch")
                    DatabaseHelper.endTableSync("productBatch")
                    sendCode(R.string.net_error_warning)
                    exitActivity()
                }
            }
        })
    }

    private fun requestUncompletePlans() {
        StockTakingRequest.queryUncompletePlans(tag)
        // The tag is added right after the request is sent.
        addHandlerTag("$tag" + "queryUnCompletePlan")
    }

    private fun handleRespondError(data: ApiRespondData<*>) {
        // No network error means the server answered with an error, so its message is shown and
        // the activity exits.
        if (data.volleyError == null) {
            sendMessage(data.allErrorMessage)
            exitActivity()
        } else {
            // The dialog is shown only while resumed; otherwise a short message is sent and the
            // activity exits directly.
            if (resumed) {
                showNetWarning()
            } else {
                sendCode(R.string.net_error_warning)
                exitActivity()
            }
        }
    }

    fun exitActivity() {
        doExit()
    }

    //进入盘点模块按钮盘点页面
    fun openCheckModeAndFinish() {
        // Every open...AndFinish method sets RESULT_OK before finishing so the caller sees
        // success.
        ActivityLauncher.openCheckModeSelect(this)
        setResult(Activity.RESULT_OK)
        finish()
    }

    //进入队列参与与创建页面
    fun openGroupJoinOrCreateAndFinish() {
        ActivityLauncher.openGroupJoinOrCreate(this)
        setResult(Activity.RESULT_OK)
        finish()
    }

    //进入项目参与页面
    fun openProjectJoinPlan(plan: SyncStockTakingPlan) {
        // No finish here; the joined plan comes back through onActivityResult.
        ActivityLauncher.openProjectJoinDefault(this, plan)
    }

    fun openProgressAndFinish(plan: SyncStockTakingPlan) {
        ActivityLauncher.openProgressDefault(this, plan)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 189 with RESULT_OK reopens progress with the "plan" extra and true. The
        // activity finishes on any result for this code.
        if (requestCode == 189) {
            if (resultCode == Activity.RESULT_OK) {
                val currentPlan = data?.getSerializableExtra("plan")
                ActivityLauncher.openProgress(this, currentPlan as SyncStockTakingPlan, true)
            }
            finish()
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
}
