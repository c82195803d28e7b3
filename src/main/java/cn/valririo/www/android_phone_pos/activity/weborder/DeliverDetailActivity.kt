/*
 * Shows the delivery timeline for one order and runs the cancel and redeliver actions on it. The
 * order comes in as a serialized intent extra, and onCreate fills the header and asks for the
 * logistics detail. DeliverCallback then shows the timeline through DistributionAdapter and sets
 * actionState from the newest entry. The single button acts on actionState by opening a
 * cancel-reason picker or a delivery-type picker, and onActivityResult routes the picked item to a
 * cancel request, the package dialog, a cargo-type fetch or a new delivery order. A successful
 * cancel or create saves the order locally and fetches the detail again, so the button state
 * refreshes; leaving through the title or the back key hands the possibly changed order back.
 */
package cn.valririo.www.android_phone_pos.activity.weborder

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.RequestQueue
import cn.valririo.www.customer.OrderHelper
import cn.valririo.www.database.OrderDataManager
import cn.valririo.www.http.api.ApiCallback
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.Logger
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.vo.DeliverGoodsType
import cn.valririo.www.vo.DeliverOrderCancelReason
import cn.valririo.www.vo.LogisticsOrderDistributionInfo
import cn.valririo.www.vo.ProductOrderAndItems
import cn.valririo.www.vo.SingleItemSelectBean
import cn.valririo.www.vo.TakeoutDeliverOrder
import cn.valririo.www.vo.TakeoutDeliverOrderDetail
import kotlinx.android.synthetic.main.activity_deliver_detail.*
import java.math.BigDecimal

/**
 * desc:配送详细信息
 * 主要逻辑：
 * 1. 顺丰速运：创建配送单前，需要拉取货物类型（OrderHelper.queryPlatformConstants）并选择货物类型。
 * 2. 部分配送类型需要填写包裹数量、重量，并设置是否平台打包。
 */
class DeliverDetailActivity : BaseActivity() {

    /**
     * actionNone holds until the first usable detail response arrives, and the button click
     * ignores it. The five constants are only compared against actionState, so only their
     * distinctness matters.
     */
    private val actionNone = 0
    /** 重新配送 */
    private val actionRedeliver = 2
    /** 取消配送 */
    private val actionDeliver = 1
    /** 配送中，不可取消 */
    private val actionCancel = 3
    /** 已退货 */
    private val actionBack = 4
    /** 当前操作状态 */
    private var actionState = actionNone
    /**
     * Set only when the newest status is 10 or 100 and the timeline holds an entry with status 10.
     * It is never cleared, so a later refresh keeps the last number found. While it is null or
     * empty, tapping deliverIv does nothing.
     */
    private var tel: String? = null
    /**
     * Filled by requestDeliverGoodsTypes in the same order as the cargo-type picker list, so the
     * picked index from onActivityResult maps straight back to an entry.
     */
    private var cargoTypes: MutableList<DeliverGoodsType.CargoTypesBean>? = null
    /**
     * Filled by requestCancelReasons and kept in picker order; onActivityResult indexes it with
     * the returned position to get both the reason id and its text.
     */
    private var cancelReasons: Array<DeliverOrderCancelReason> = arrayOf()
    /**
     * Read from the intent in onCreate. The cancel, package, cargo-type and create flows all write
     * into this object, the local database is updated from it, and exit returns it to the caller.
     */
    private lateinit var productOrder: ProductOrderAndItems
    /**
     * Starts as the order's own uid. requestCreateDeliverOrder replaces it before sending, so
     * later detail queries and cancels use the new id; productOrder.logisticsOrderUid only follows
     * it on a successful create.
     */
    private var logisticsOrderUid: Long = 0

    /**
     * Returns the order under the same key it arrived with, using result code 1 rather than
     * RESULT_OK (-1), so callers must test for 1.
     */
    private fun exit() {
        val intent = Intent()
        intent.putExtra(EXTRA_DELIVER_ENTITY, productOrder)
        setResult(1, intent)
        finish()
    }

    /**
     * Setup runs in a fixed order: the bus is registered (and unregistered in onDestroy), the
     * header is filled from the order, the click handlers are attached, and only then is the
     * detail query sent, whose callback touches these views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deliver_detail)
        registerBus()
        title_tv.setText(R.string.title_deliver_detail)
        // The caller must put a ProductOrderAndItems under EXTRA_DELIVER_ENTITY.
        productOrder = intent.getSerializableExtra(EXTRA_DELIVER_ENTITY) as ProductOrderAndItems
        if (productOrder == null) {
            return
        }
        logisticsOrderUid = productOrder.logisticsOrderUid
        val logisticsPlatform = productOrder.logisticsPlatform
        val name = OrderHelper.getDeliverNameByPlatform(logisticsPlatform)
        // 图标
        val typeId = OrderHelper.getDeliverTypeCode(logisticsPlatform)
        // The logo is found by the numeric type code, the same lookup the redeliver picker uses
        // for each entry of RamStatic.deliverBeans.
        val logoRes = ViewHelper.getLogoRes(typeId)
        deliverTypeTv.text = name
        logoIv.setImageResource(logoRes)
        deliverOrderNo.text = productOrder.orderNo

        // Dials only once DeliverCallback has found a courier number; before that, or when it is
        // empty, the tap is dropped.
        deliverIv.setOnClickListener {
            if (TextUtils.isEmpty(tel)) {
                return@setOnClickListener
            }
            tel?.let {
                dialPhone(tel!!)
            }
        }

        // Clicks that come too fast are dropped by KeyboardUtil.isFastClick. Each state either
        // opens a picker, starts a request or only shows a message; the two disabled states never
        // send anything.
        btnCancel.setOnClickListener {
            if (KeyboardUtil.isFastClick()) {
                return@setOnClickListener
            }
            if (actionState == actionNone) {
                return@setOnClickListener
            }
            when (actionState) {
                actionRedeliver -> {
                    // 重新发货...
                    val selectList = ArrayList<SingleItemSelectBean>().apply {
                        // Entries are added in RamStatic.deliverBeans order, and onActivityResult
                        // depends on that order to turn the picked index back into a typeId.
                        RamStatic.deliverBeans.forEach {
                            val name = it.type
                            val logoRes = ViewHelper.getLogoRes(it.typeId)
                            add(SingleItemSelectBean(logoRes, name))
                        }
                    }
                    // The title given here is the key onActivityResult compares against to tell
                    // this picker's result from the other two.
                    ActivityLauncher.openSingleItemButtonSelect(activeInstance, getString(R.string.title_deliver_type), selectList, -1, getString(R.string.deliver))
                }
                actionDeliver -> {
                    // 获取配送单取消原因列表
                    requestCancelReasons()
                }
                actionCancel -> {
                    // 配送中，无法取消
                    sendCode(R.string.order_delivering_cancel_fail)
                }
                actionBack -> {
                    // 已经退货
                    sendCode(R.string.deliver_back)
                }
            }
        }

        // 拉取配送信息
        OrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, DeliverCallback())
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. Any exception from
     * startActivity, such as no app being able to handle it, is printed and the screen stays open.
     */
    fun dialPhone(phoneNum: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:$phoneNum")
            intent.data = data
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The loading view is hidden on every path. An unsuccessful or failed call reports only the
     * first server message, if there is one; an empty reason list shows can_not_get_message and
     * opens no picker.
     */
    private fun requestCancelReasons() {
        showLoadingLogged(ViewHelper.getString(R.string.loading))
        OrderHelper.queryCancelReasons(103, productOrder.logisticsPlatform, object : ApiCallback {
            override fun success(apiRespondData: ApiRespondData<*>) {
                hideLoading()
                if (!apiRespondData.isSuccess) {
                    val messages = apiRespondData.messages
                    Logger.log("chl", " error message : $messages")
                    if (messages.isNotEmpty()) {
                        RequestQueue.getInstance().sendMessage(messages[0])
                    }
                    return
                }

                // Stored before the emptiness check so the array is kept even when it is empty;
                // the picker is built from it in the same order.
                cancelReasons = apiRespondData.result as Array<DeliverOrderCancelReason>

                if (cancelReasons.isEmpty()) {
                    sendCode(R.string.can_not_get_message)
                    return
                }

                val typeList = ArrayList<SingleItemSelectBean>().apply {
                    cancelReasons.forEach {
                        add(SingleItemSelectBean(it.reason))
                    }
                }

                // The picker is opened through deliverLl.post, so it starts from the view's
                // message queue after this callback returns.
                deliverLl.post {
                    ActivityLauncher.openSingleItemButtonSelect(activeInstance, getString(R.string.title_cancel_reason), typeList, -1, getString(R.string.deliver_cancel))
                }
            }

            override fun error(apiRespondData: ApiRespondData<*>) {
                hideLoading()
                val messages = apiRespondData.messages
                Logger.log("chl", " error message : $messages")
                if (messages.isNotEmpty()) {
                    RequestQueue.getInstance().sendMessage(messages[0])
                }
            }

        })
    }

    /**
     * Only request code 215 with RESULT_OK is handled. The "title" extra picks one of three
     * branches by matching the picker titles used for cancel reasons, delivery types and cargo
     * types; any other title is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 215 && resultCode == RESULT_OK) {
            // 单个选择菜单点击
            val title = data!!.getStringExtra("title")
            if (title == getString(R.string.title_cancel_reason)) {
                // 取消配送
                showLoadingLogged(ViewHelper.getString(R.string.deliver_canceling))
                // The position defaults to -1 when absent and is used directly as the index into
                // cancelReasons.
                val defaultPosition = data.getIntExtra("defaultPosition", -1)
                // 取消配送，需要填写取消原因，来源于【获取配送单取消原因】接口
                val reasonId = cancelReasons[defaultPosition].id
                // On an unsuccessful response a single-button warning dialog shows the first
                // message, and nothing is shown when there is none. On success the order is
                // updated locally before the detail is fetched again, so exit returns the new
                // state even if that fetch fails.
                OrderHelper.cancelLogisticsOrder(logisticsOrderUid, reasonId, cancelReasons[defaultPosition].reason, 3, object : ApiCallback {
                    override fun success(apiRespondData: ApiRespondData<*>) {
                        hideLoading()
                        if (!apiRespondData.isSuccess) {
                            val messages = apiRespondData.messages
                            Logger.log("chl", " error message : $messages")
                            if (messages.isNotEmpty()) {
                                val dialog = WarningDialog.newInstance(ViewHelper.getString(R.string.title_cancel_deliver_fail), messages[0])
                                dialog.setSingleButton(true)
                                dialog.showFromActivity(activeInstance)
                            }
                            return
                        }

                        // 取消成功后同步订单配送状态和配送类型
                        productOrder.state = -1
                        productOrder.logisticsOrderType = 1
                        // Saving happens before the success message and the refetch; the new
                        // DeliverCallback will switch the button according to the refreshed
                        // timeline.
                        OrderDataManager.getInstance().updateOrder(productOrder)
                        sendMessage(ViewHelper.getString(R.string.cancel_success))

                        // 再拉取配送详情
                        OrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, DeliverCallback())
                    }

                    override fun error(apiRespondData: ApiRespondData<*>) {
                        hideLoading()
                        val messages = apiRespondData.messages
                        Logger.log("chl", " error message : $messages")
                        if (messages.isNotEmpty()) {
                            RequestQueue.getInstance().sendMessage(messages[0])
                        }
                    }
                })
            } else if (title == getString(R.string.title_deliver_type)) {
                // 重新配送
                val defaultPosition = data.getIntExtra("defaultPosition", -1)
                // The picker list was built from RamStatic.deliverBeans in the same order, so the
                // selected index maps straight back to a type.
                val typeId = RamStatic.deliverBeans[defaultPosition].typeId
                // 2 and 5 first ask for package quantity and weight, and 4 first fetches cargo
                // types; each of those paths ends in requestCreateDeliverOrder. 0 finishes with
                // RESULT_OK and no order extra, and every other type creates the order at once.
                when (typeId) {
                    2, 5 -> {
                        // 显示包装对话框
                        showPackageDialog(typeId)
                    }
                    4 -> {
                        // 先拉取配送货物类型
                        requestDeliverGoodsTypes()
                    }
                    0 -> {
                        // 不需要调用接口
                        setResult(RESULT_OK)
                        finish()
                    }
                    else -> {
                        // Creation is posted through btnCancel so it runs after onActivityResult
                        // returns, as in the cargo-type branch.
                        btnCancel.post {
                            // 创建配送单
                            requestCreateDeliverOrder()
                        }
                    }
                }
            } else if (title == getString(R.string.title_deliver_goods_type)) {
                // 商品类型选择
                val defaultPosition = data.getIntExtra("defaultPosition", -1)
                // cargoTypes was filled in picker order by requestDeliverGoodsTypes. The chosen
                // type is stored on productOrder because requestCreateDeliverOrder sends the whole
                // order.
                val type = cargoTypes!![defaultPosition].type
                productOrder.cargoType = type
                btnCancel.post {
                    requestCreateDeliverOrder()
                }
            }
        }
    }

    /**
     * No loading view is shown for this call. A null result or an empty cargo list shows
     * can_not_get_message and stops the redeliver flow.
     */
    private fun requestDeliverGoodsTypes() {
        OrderHelper.queryPlatformConstants("ShunFeng", 104, object : ApiCallback {
            override fun success(apiRespondData: ApiRespondData<*>) {
                if (!apiRespondData.isSuccess) {
                    val messages = apiRespondData.messages
                    Logger.log("chl", " error message : $messages")
                    if (messages.isNotEmpty()) {
                        RequestQueue.getInstance().sendMessage(messages[0])
                    }
                    return
                }

                val result: DeliverGoodsType? = apiRespondData.result as? DeliverGoodsType
                if (result == null || ListUtil.isEmpty(result.cargoTypes)) {
                    sendCode(R.string.can_not_get_message)
                    return
                }
                cargoTypes = result.cargoTypes
                if (cargoTypes == null) {
                    Logger.log("lucky", "xxx----->配送类型为空！！！！")
                    return
                }
                val typeList = ArrayList<SingleItemSelectBean>().apply {
                    cargoTypes?.forEach {
                        add(SingleItemSelectBean(it.typeName))
                    }
                }

                // Unlike the cancel-reason picker, this one is opened straight from the callback
                // without posting.
                ActivityLauncher.openSingleItemButtonSelect(activeInstance, getString(R.string.title_deliver_goods_type), typeList, -1, getString(R.string.deliver))
            }

            override fun error(apiRespondData: ApiRespondData<*>) {
                val messages = apiRespondData.messages
                Logger.log("chl", " error message : $messages")
                if (messages.isNotEmpty()) {
                    RequestQueue.getInstance().sendMessage(messages[0])
                }
            }

        })
    }

    /**
     * The fee helper gets the order's total quantity and the delivery name for typeId. The order
     * is only created when the confirmed quantity is above zero; a zero quantity closes the flow
     * with no request. For example, qty 3, weight 1.5 and platform packing on store cargoNum 3,
     * cargoWeight 1.5 and isNeedPackage 1, then create.
     */
    private fun showPackageDialog(typeId: Int) {
        DeliveryFeeHelper.requestDeliveryFee(this, productOrder.totalQuantity, OrderHelper.getDeliverName(typeId), object : DeliverPackageFragment.ConfirmListener {
            override fun onConfirm(qty: BigDecimal, weight: BigDecimal, isPlatformPackage: Boolean) {
                if (qty > NumberUtils.ZERO) {
                    Logger.logValues("打包信息：数量=", qty, "，重量=", weight, "，平台打包=", isPlatformPackage)
                    productOrder.cargoNum = qty
                    productOrder.cargoWeight = weight
                    productOrder.isNeedPackage = if (isPlatformPackage) 1 else 0
                    requestCreateDeliverOrder()
                }
            }
        })
    }

    /**
     * Sends productOrder with whatever cargo and package fields the earlier steps set. A fresh
     * timestamp id is assigned to logisticsOrderUid before the request, so the field changes even
     * when the request fails.
     */
    private fun requestCreateDeliverOrder() {
        showLoadingRes(R.string.deliver_loading)
        logisticsOrderUid = NumberUtils.generateTimestampId()
        OrderHelper.addLogisticsOrder(productOrder, logisticsOrderUid, 101, object : ApiCallback {
            override fun success(apiRespondData: ApiRespondData<*>) {
                hideLoading()
                if (!apiRespondData.isSuccess) {
                    val messages = apiRespondData.messages
                    Logger.log("chl", " error message : $messages")
                    if (messages.isNotEmpty()) {
                        val dialog = WarningDialog.newInstance(ViewHelper.getString(R.string.title_deliver_fail), messages[0])
                        dialog.setSingleButton(true)
                        dialog.showFromActivity(activeInstance)
                    }
                    return
                }

                // The platform is copied from the response, not from the picked type, before the
                // order is saved, the ticket is submitted and the detail is fetched again.
                val order: TakeoutDeliverOrder = apiRespondData.result as TakeoutDeliverOrder
                // 保存配送单号及状态
                productOrder.state = 101
                productOrder.logisticsOrderUid = logisticsOrderUid
                productOrder.logisticsOrderType = 0
                // 同步配送平台
                productOrder.logisticsPlatform = order.logisticsPlatform
                OrderDataManager.getInstance().updateOrder(productOrder)
                OrderHelper.submitOrderTicket(productOrder)
                // 再拉取配送详情
                OrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, DeliverCallback())
            }

            override fun error(apiRespondData: ApiRespondData<*>) {
                hideLoading()
                val messages = apiRespondData.messages
                Logger.log("chl", " error message : $messages")
                if (messages.isNotEmpty()) {
                    RequestQueue.getInstance().sendMessage(messages[0])
                }
            }
        })
    }

    /**
     * Shared by onCreate, the cancel success path and the create success path. It hides no loading
     * view. A null or empty timeline leaves the screen and actionState as they were.
     */
    inner class DeliverCallback : ApiCallback {

        override fun success(apiRespondData: ApiRespondData<*>) {
            if (!apiRespondData.isSuccess) {
                val messages = apiRespondData.messages
                Logger.log("chl", " error message : $messages")
                if (messages.isNotEmpty()) {
                    RequestQueue.getInstance().sendMessage(messages[0])
                }
                return
            }

            val detail: TakeoutDeliverOrderDetail = apiRespondData.result as TakeoutDeliverOrderDetail
            // 刷新界面
            if (detail.distributionInfos == null) {
                return
            }
            val distributionInfos = detail.distributionInfos
            if (distributionInfos.isEmpty()) {
                return
            }

            // 显示配送相关信息
            distributionInfos.reverse()

            // After the in-place reverse, the last element of the response is at index 0. For
            // example, statuses [1, 10, 100] become [100, 10, 1], so 100 decides the state. Each
            // refresh builds a new layout manager and adapter.
            recyclerview.layoutManager = LinearLayoutManager(activeInstance)
            val adapter = DistributionAdapter(distributionInfos)
            recyclerview.adapter = adapter
            adapter.notifyDataSetChanged()

            val lastInfo = distributionInfos[0]
            // Only the newest entry decides actionState, the button label and background, and
            // whether the courier row is shown.
            when (lastInfo.currentStatus) {
                1, 2, 5, 101 -> {
                    // 配送中，可取消
                    actionState = actionDeliver
                    btnCancel.text = ViewHelper.getString(R.string.cancel_deliver)
                    btnCancel.setBackgroundResource(R.drawable.blue_round_rectangle_btn_large)
                    dividerLine.visibility = View.GONE
                    deliverLl.visibility = View.GONE
                    // Of the cancellable statuses, only 101 also shows that entry's content as a
                    // message.
                    if (lastInfo.currentStatus == 101) {
                        sendMessage(lastInfo.content)
                    }
                }
                10, 100 -> {
                    // 配送员配送中，不可取消
                    actionState = actionCancel
                    btnCancel.text = ViewHelper.getString(R.string.cancel_deliver)
                    btnCancel.setBackgroundResource(R.drawable.round_rectangle_disable)
                    dividerLine.visibility = View.VISIBLE
                    deliverLl.visibility = View.VISIBLE
                    var tipInfo = ""

                    // Scanning from index 0 finds the status-10 entry that came last in the
                    // response. If none exists, the tip stays empty and tel keeps its earlier
                    // value.
                    for (item in distributionInfos) {
                        if (item.currentStatus == 10) {
                            tipInfo = ViewHelper.getString(R.string.delivering_info, item.deliverName, item.deliverTel)
                            tel = item.deliverTel
                            break
                        }
                    }

                    deliverTv.text = tipInfo
                }
                -1 -> {
                    // 已取消，可重新配送
                    actionState = actionRedeliver
                    btnCancel.text = ViewHelper.getString(R.string.re_deliver)
                    btnCancel.setBackgroundResource(R.drawable.blue_round_rectangle_btn_large)
                    dividerLine.visibility = View.GONE
                    deliverLl.visibility = View.GONE
                }
                else -> {
                    // 其他状态，不可操作
                    actionState = actionBack
                    btnCancel.text = ViewHelper.getString(R.string.cancel_deliver)
                    btnCancel.setBackgroundResource(R.drawable.round_rectangle_disable)
                    dividerLine.visibility = View.GONE
                    deliverLl.visibility = View.GONE
                }
            }
        }

        override fun error(apiRespondData: ApiRespondData<*>) {
            val messages = apiRespondData.messages
            Logger.log("chl", " error message : $messages")
            if (messages.isNotEmpty()) {
                RequestQueue.getInstance().sendMessage(messages[0])
            }
        }

    }

    /**
     * Keeps the reversed array itself, so row 0 is the newest entry.
     */
    inner class DistributionAdapter(private var infos: Array<LogisticsOrderDistributionInfo>): RecyclerView.Adapter<DistributionViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DistributionViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_deliver, parent, false)
            return DistributionViewHolder(view)
        }

        override fun getItemCount(): Int {
            return infos.size
        }

        override fun onBindViewHolder(holder: DistributionViewHolder, position: Int) {
            holder.typeTv.text = infos[position].content
            holder.timeTv.text = infos[position].updateTime

            // Both branches set color and bold because recycled holders keep the styling from
            // their last binding; only the top row is highlighted.
            if (position == 0) {
                holder.typeTv.setTextColor(ViewHelper.getColor(R.color.deliver_type_color))
                holder.typeTv.paint.isFakeBoldText = true
            } else {
                holder.typeTv.setTextColor(ViewHelper.getColor(R.color.deliver_order_no_color))
                holder.typeTv.paint.isFakeBoldText = false
            }

            // 最后一项隐藏底部横线
            holder.lineView.visibility = if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE
        }

    }

    /**
     * The title back button and the back key both go through exit, so the caller always gets the
     * order back.
     */
    override fun onTitleLeftClick(view: View?) {
        exit()
    }

    /**
     * exit sets the result and calls finish, and the key event is still passed to super
     * afterwards.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exit()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Pairs with registerBus in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterBus()
    }

    /**
     * The ids come from the item_deliver layout inflated in onCreateViewHolder.
     */
    inner class DistributionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val typeTv: TextView = itemView.findViewById(R.id.typeTv)
        val timeTv: TextView = itemView.findViewById(R.id.timeTv)
        val lineView: View = itemView.findViewById(R.id.line)
    }

    companion object {
        @JvmField var EXTRA_DELIVER_ENTITY = "KEY_DELIVER_ENTITY"
        @JvmField var requestCodeDeliver = 216
    }

}
