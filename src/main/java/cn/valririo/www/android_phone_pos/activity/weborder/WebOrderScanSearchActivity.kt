/*
 * Scans barcodes with the camera, finds a locally stored order whose order number or daily
 * sequence equals the scanned text, lists its items and enables only the action buttons its state
 * allows. Button taps post receive, ship or complete requests, each tagged with this activity's
 * tag plus an action suffix. Responses come back on the event bus through onHttpRespond, which
 * routes them by tag and then writes the returned state to the local store, to currentOrder and to
 * the buttons. Checkout first looks up the customer when the order has a customer number, then
 * completes. After each hit, scanning pauses and resumes after a delay.
 */
package cn.valririo.www.android_phone_pos.activity.weborder

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration
import cn.valririo.www.app.RequestQueue
import cn.valririo.www.app.RamStatic
import cn.valririo.www.customer.OrderHelper
import cn.valririo.www.database.CustomerCache
import cn.valririo.www.database.OrderDataManager
import cn.valririo.www.database.ProductDb
import cn.valririo.www.hardware.receipt.PrintTicketEvent
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.HttpConfig
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.Logger
import cn.valririo.www.mo.TicketCustomer
import cn.valririo.www.service.net.PrintService
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.Item
import cn.valririo.www.vo.OrderStateResult
import cn.valririo.www.vo.ProductOrderAndItems
import cn.valririo.www.vo.SdkCustomerSearch
import cn.valririo.www.vo.SdkTicketItem

import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.squareup.otto.Subscribe

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_web_order_scan.*

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Activity that connects the scanner view barcodeV to order lookup, the order action requests and
 * the bus responses that drive the buttons.
 */
class WebOrderScanSearchActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in initScanner before the scan callback is registered, so the first decoded barcode
     * always finds it initialized.
     */
    private lateinit var beepManager: BeepManager
    /**
     * Mirrors the torch state because the light button toggles it; it starts false, so the first
     * tap turns the torch on.
     */
    private var torchOn = false
    private lateinit var orderAdapter: OrderItemAdapter
    /**
     * Stays null until a scan matches an order. The button handlers force-unwrap it and rely on
     * every action button staying disabled until an order is loaded.
     */
    private var currentOrder: ProductOrderAndItems? = null
    /**
     * The same list instance is handed to the adapter, so loading an order clears and refills it
     * in place instead of replacing it.
     */
    private val orderItemList = ArrayList<Item>()
    /**
     * Each suffix is appended to the activity tag to build a request tag. onHttpRespond compares
     * the incoming tag with tag plus suffix to choose the branch.
     */
    private val cancelOrderTag = "cancelOrder"
    private val receivedOrderTag = "receivedOrder"
    private val deliveryOrderTag = "deliveryOrder"
    private val checkoutOrderTag = "checkoutOrder"
    private val memberInfoTag = "memberInfo"

    /**
     * A single callback instance is shared by initScanner and resumeScanAfter, so lastScanTime
     * survives each pause and resume.
     */
    private val scanCallback = object : BarcodeCallback {
        // Starts at zero, so the first scan after launch always passes the one-second check.
        private var lastScanTime = 0L
        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}

        override fun barcodeResult(result: BarcodeResult) {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated scans within one second
            if (currentTimeMillis - lastScanTime > 1000) {
                lastScanTime = currentTimeMillis
                // Pausing stops further decoding until resumeScanAfter runs. A scan at t=0 is
                // followed by the next possible read at about t=3000 ms, whatever the one-second
                // guard allows.
                barcodeV.pause()
                beepManager.playBeepSoundAndVibrate()
                val keyword = result.text
                // If nothing matches, the previous order, list and buttons stay as they were.
                loadOrderByKeyword(keyword)
                Logger.debug("scan", "keyCOde === $keyword")
                resumeScanAfter(3000)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first because barcodeV and the buttons are synthetic views taken
        // from it.
        setContentView(R.layout.activity_web_order_scan)
        registerBus()
        initScanner()
        initViews()
    }

    /**
     * Forces the camera configuration each time this is called, before deferring to the base class
     * for the result.
     */
    override fun shouldInit(): Boolean {
        configureCamera()
        return super.shouldInit()
    }

    /**
     * The beep manager is created before decodeContinuous so that a callback can never reach an
     * uninitialized lateinit field.
     */
    private fun initScanner() {
        beepManager = BeepManager(this)
        barcodeV.decodeContinuous(scanCallback)
        barcodeV.setStatusText("")
    }

    private fun initViews() {
        // Status and navigation bar colors can only be set from Lollipop on; older devices keep
        // the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = ViewHelper.getColor(R.color.web_order_search)
            window.navigationBarColor = ViewHelper.getColor(R.color.web_order_search)
        }

        cameraReverseIv.setOnClickListener(this)
        lightTv.setOnClickListener(this)
        orderReceiveTv.setOnClickListener(this)
        orderKdsTv.setOnClickListener(this)
        orderDeliveryTv.setOnClickListener(this)
        orderCheckoutTv.setOnClickListener(this)
        // Every action starts disabled, so no request can be sent before a scan has loaded
        // currentOrder.
        disableActionButtons()

        // The kitchen row and its arrow are shown only for the two listed industry values; for
        // every other user both are removed from the layout.
        if (RamStatic.sdkUser.industry == "餐饮行业" || RamStatic.sdkUser.industry == "烘焙行业") {
            orderKdsLl.visibility = View.VISIBLE
            orderKdsArrow.visibility = View.VISIBLE
        } else {
            orderKdsLl.visibility = View.GONE
            orderKdsArrow.visibility = View.GONE
        }

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        orderRv.layoutManager = layoutManager
        orderRv.addItemDecoration(ListDividerDecoration(1, ViewHelper.getDimen(R.dimen.main_product_padding)))
        // The adapter wraps orderItemList itself, which is why loadOrderByKeyword only has to
        // refill the list and notify.
        orderAdapter = OrderItemAdapter(orderItemList, orderRv)
        orderRv.adapter = orderAdapter
    }

    /**
     * Runs only on devices reporting more than one camera and forces camera id 0. The preview is
     * paused before the settings change and resumed afterwards so the new id takes effect.
     */
    private fun configureCamera() {
        if (KeyboardUtil.getCameraCount() > 1) {
            val cameraSettings = barcodeV.barcodeView.cameraSettings
            if (cameraSettings.requestedCameraId != 0) {
                cameraSettings.requestedCameraId = 0
            }
            if (barcodeV.barcodeView.isPreviewActive()) {
                barcodeV.pause()
            }
            barcodeV.barcodeView.setCameraSettings(cameraSettings)
            barcodeV.resume()
        }
    }

    /**
     * Queries with a limit of 1 and binds the same keyword to both orderNo and daySeq, so the
     * first stored match wins. Its items and state are force-unwrapped.
     */
    private fun loadOrderByKeyword(keyword: String) {
        val orders = OrderDataManager.getInstance().query(
            "orderNo=? OR daySeq=?", arrayOf(keyword, keyword), 1
        )
        if (orders.isNotEmpty()) {
            currentOrder = orders[0]
            orderItemList.clear()
            orderItemList.addAll(currentOrder?.orderItems!!)
            orderAdapter.setDataList(orderItemList)
            orderAdapter.notifyDataSetChanged()

            setOrderStateButtons(currentOrder?.state!!)
            // A deliveryType of 0 or 4 labels the button as delivery; any other value, including
            // null, labels it as in store.
            orderDeliveryTv.setText(
                when {
                    currentOrder?.deliveryType == 0 -> R.string.order_delivery
                    currentOrder?.deliveryType == 4 -> R.string.order_delivery
                    else -> R.string.instore
                }
            )
        }
    }

    @SuppressLint("CheckResult")
    private fun resumeScanAfter(delayMillis: Int) {
        Observable.timer(delayMillis.toLong(), TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Returning here leaves the scanner paused; onResume restarts it when the activity
                // comes back.
                if (isFinishing || !isResumed || activeInstance == null) {
                    return@subscribe
                }
                barcodeV.decodeContinuous(scanCallback)
                barcodeV.resume()
            }
    }

    public override fun onResume() {
        // Pairs with onPause so the camera is released while the activity is not in the
        // foreground.
        barcodeV.resume()
        super.onResume()
    }

    public override fun onPause() {
        barcodeV.pause()
        super.onPause()
    }

    private fun disableActionButtons() {
        orderReceiveTv.isEnabled = false
        orderKdsTv.isEnabled = false
        orderDeliveryTv.isEnabled = false
        orderCheckoutTv.isEnabled = false
    }

    /**
     * Every button is reset to a white background, gray text and disabled, and then only the
     * buttons for the given state are enabled. State 0 or 1 enables receive; 5 or 8 enables
     * kitchen and delivery; 100 enables the same two but relabels kitchen with the again text; 2
     * enables checkout. Any other value leaves everything disabled.
     */
    private fun setOrderStateButtons(state: Int) {
        val grayColor = ViewHelper.getColor(R.color.takeout_order_item_completed)
        val whiteColor = ViewHelper.getColor(R.color.white)

        orderReceiveTv.setBackgroundResource(R.color.white)
        orderReceiveTv.setTextColor(grayColor)
        orderKdsTv.setBackgroundResource(R.color.white)
        orderKdsTv.setTextColor(grayColor)
        orderDeliveryTv.setBackgroundResource(R.color.white)
        orderDeliveryTv.setTextColor(grayColor)
        orderCheckoutTv.setBackgroundResource(R.color.white)
        orderCheckoutTv.setTextColor(grayColor)
        disableActionButtons()

        when (state) {
            0, 1 -> {
                orderReceiveTv.setBackgroundResource(R.drawable.takeout_order_state_bg)
                orderReceiveTv.setTextColor(whiteColor)
                orderReceiveTv.isEnabled = true
            }
            5, 8 -> {
                orderKdsTv.setText(R.string.order_kds)
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg)
                orderKdsTv.setTextColor(whiteColor)
                orderKdsTv.isEnabled = true
                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg)
                orderDeliveryTv.setTextColor(whiteColor)
                orderDeliveryTv.isEnabled = true
            }
            100 -> {
                orderKdsTv.setText(R.string.takeout_order_kds_again)
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg)
                orderKdsTv.setTextColor(whiteColor)
                orderKdsTv.isEnabled = true
                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg)
                orderDeliveryTv.setTextColor(whiteColor)
                orderDeliveryTv.isEnabled = true
            }
            2 -> {
                orderCheckoutTv.setBackgroundResource(R.drawable.takeout_order_state_bg)
                orderCheckoutTv.setTextColor(whiteColor)
                orderCheckoutTv.isEnabled = true
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The loading indicator stays up until onHttpRespond handles the receivedOrder tag, or
            // until a failure response hides it.
            R.id.orderReceiveTv -> {
                showLoadingLogged(getString(R.string.takeout_order_receiving))
                postOrderAction(
                    HttpConfig.apiRoot + "pos/v1_02/order/neworderconfirm",
                    currentOrder?.orderNo!!,
                    tag + receivedOrderTag
                )
            }
            R.id.orderKdsTv -> {
                // The kitchen action asks for confirmation first; the OK text triggers onResult
                // and the cancel text does nothing.
                val dialog = WarningDialog.newInstanceWithResTitle(
                    R.string.takeout_order_kds_confirm, R.string.takeout_order_kds_confirm_desc
                )
                dialog.setCancelText(getString(R.string.takeout_order_kds_confirm_not))
                dialog.setOkText(getString(R.string.takeout_order_kds_confirm_yes))
                dialog.setCallback(object : BaseDialogFragment.DialogCallback {
                    override fun onCancelled() {}
                    override fun onResult(data: Intent?) {
                        // Only an order not already at state 100 is moved to 100, and that happens
                        // in the buttons, the local store and memory before dispatch. Repeated
                        // dispatches resend the order without rewriting its state.
                        if (currentOrder?.state == null || currentOrder!!.state != 100) {
                            setOrderStateButtons(100)
                            val orderId = currentOrder?.id!!
                            OrderDataManager.getInstance().updateState(orderId, 100)
                            currentOrder?.state = 100
                        }
                        OrderHelper.dispatchKitchenOrder(currentOrder)
                    }
                    override fun onDismissed() {}
                })
                dialog.showFromActivity(this)
            }
            R.id.orderDeliveryTv -> {
                showLoadingRes(R.string.takeout_order_deliverying)
                shipOrder(currentOrder?.orderNo!!)
            }
            R.id.orderCheckoutTv -> {
                showLoadingRes(R.string.takeout_order_checkout_online)
                // An order with a customer number goes through the customer lookup, whose response
                // handler calls completeOrder. An order without one completes at once.
                if (!currentOrder?.customerNumber.isNullOrEmpty()) {
                    searchCustomerByNumber(currentOrder?.customerNumber.orEmpty())
                } else {
                    completeOrder(currentOrder?.orderNo!!)
                }
            }
            R.id.cameraReverseIv -> switchCamera()
            // Toggles between off and on and keeps torchOn in step with the scanner.
            R.id.lightTv -> {
                if (torchOn) {
                    barcodeV.setTorchOff()
                    torchOn = false
                } else {
                    barcodeV.setTorchOn()
                    torchOn = true
                }
            }
        }
    }

    /**
     * Switches between ids 0 and 1: id 0 becomes 1 and any other id becomes 0. The preview is
     * paused before the settings are applied and resumed after.
     */
    private fun switchCamera() {
        val cameraSettings = barcodeV.barcodeView.cameraSettings
        if (barcodeV.barcodeView.isPreviewActive()) {
            barcodeV.pause()
        }
        if (cameraSettings.requestedCameraId == 0) {
            cameraSettings.requestedCameraId = 1
        } else {
            cameraSettings.requestedCameraId = 0
        }
        barcodeV.barcodeView.setCameraSettings(cameraSettings)
        barcodeV.resume()
    }

    private fun searchCustomerByNumber(customerKeyword: String) {
        val url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/queryCustomerPage")
        // A new HashMap is built from the default parameters, so adding number leaves
        // HttpConfig.defaultParams unchanged.
        val params = HashMap<String, Any?>(HttpConfig.defaultParams)
        params["number"] = customerKeyword
        val apiRequest = ApiRequest(url, params, SdkCustomerSearch::class.java, tag + memberInfoTag)
        RequestQueue.getRequestQueue().add(apiRequest)
        // Registers the tag so that onHttpRespond accepts the reply; replies with tags that were
        // never added are ignored there.
        addHandlerTag(tag + memberInfoTag)
    }

    private fun shipOrder(orderNo: String?) {
        postOrderAction(HttpConfig.apiRoot + "pos/v1_02/order/ship", orderNo, tag + deliveryOrderTag)
    }

    private fun completeOrder(orderNo: String?) {
        postOrderAction(HttpConfig.apiRoot + "pos/v1_02/order/complete", orderNo, tag + checkoutOrderTag)
    }

    /**
     * Shared by receive, ship and complete. A null or empty order number returns before any
     * request is built, so nothing is queued or registered.
     */
    private fun postOrderAction(action: String?, orderNo: String?, requestTag: String) {
        if (TextUtils.isEmpty(orderNo)) {
            return
        }
        val params = HashMap<String, Any?>(HttpConfig.defaultParams)
        params["orderNo"] = orderNo.orEmpty()
        val apiRequest = ApiRequest(action, params, OrderStateResult::class.java, requestTag)
        RequestQueue.getRequestQueue().add(apiRequest)
        addHandlerTag(requestTag)
    }

    /**
     * Receives every ApiRespondData posted on the bus and acts only on tags this activity
     * registered through addHandlerTag.
     */
    @Subscribe
    fun onHttpRespond(response: ApiRespondData<*>) {
        val responseTag = response.tag
        if (!handlerTags.contains(responseTag)) {
            return
        }
        val isMemberRequest = responseTag == tag + memberInfoTag
        // On success, the first returned customer whose number equals the order's customer number
        // is cached with the order number, and completion proceeds even when no customer matches.
        // On failure, loading is hidden, an error is shown and the order is not completed.
        if (isMemberRequest) {
            if (response.isSuccess) {
                val customerSearch = response.result as SdkCustomerSearch
                for (customer in customerSearch.sdkCustomers) {
                    if (customer.number == currentOrder?.customerNumber) {
                        val ticketCustomer = TicketCustomer(customer, currentOrder?.orderNo)
                        CustomerCache.getInstance().saveCustomer(ticketCustomer)
                        break
                    }
                }
                completeOrder(currentOrder?.orderNo!!)
            } else {
                hideLoading()
                sendCode(R.string.web_order_customer_error)
            }
            return
        }
        // A tag that contains this marker only shows the refund message and touches no order
        // state.
        if (responseTag.contains("web_order_refund")) {
            sendCode(R.string.refund_success)
            return
        }
        // Every remaining tag belongs to an order action on currentOrder, so its id is read once
        // here for the state updates below.
        val orderId = currentOrder?.id!!
        if (response.isSuccess) {
            val orderStateResult = response.result as OrderStateResult
            val orderState = orderStateResult.state
            val payType = currentOrder?.payType!!
            val isDirty = orderStateResult.isDirty
            when {
                // Cancel and receive share the same handling: the server state is applied to the
                // buttons, the store and memory.
                responseTag == tag + cancelOrderTag -> {
                    setOrderStateButtons(orderState)
                    OrderDataManager.getInstance().updateState(orderId, orderState)
                    currentOrder?.state = orderState
                    hideLoading()
                }
                responseTag == tag + receivedOrderTag -> {
                    setOrderStateButtons(orderState)
                    OrderDataManager.getInstance().updateState(orderId, orderState)
                    currentOrder?.state = orderState
                    hideLoading()
                }
                responseTag == tag + deliveryOrderTag -> {
                    // A ticket is submitted only for deliveryType 0 or 4, before the returned
                    // state is applied.
                    if (currentOrder?.deliveryType == 0) {
                        OrderHelper.submitOrderTicket(currentOrder)
                    } else if (currentOrder?.deliveryType == 4) {
                        OrderHelper.submitOrderTicket(currentOrder)
                    }
                    setOrderStateButtons(orderState)
                    OrderDataManager.getInstance().updateState(orderId, orderState)
                    currentOrder?.state = orderState
                    hideLoading()
                    // With payType 2, a successful shipment offers to check out straight away.
                    if (payType == 2) {
                        val warningDialog = WarningDialog.newInstanceWithResTitle(
                            R.string.takeout_order_checkout_warning, R.string.takeout_order_checkout_warning_desc
                        )
                        warningDialog.setCancelText(RequestQueue.getInstance().resources.getString(R.string.takeout_order_checkout_warning_not))
                        warningDialog.setOkText(RequestQueue.getInstance().resources.getString(R.string.takeout_order_checkout_warning_yes))
                        warningDialog.setCallback(object : BaseDialogFragment.DialogCallback {
                            override fun onCancelled() {
                                Logger.debug("scan", "发货成功 下次再说")
                            }

                            override fun onResult(data: Intent?) {
                                Logger.debug("scan", "发货成功，收银单据")
                                // Clicking the checkout button runs the same path as a user tap,
                                // including the customer lookup when the order has a customer
                                // number.
                                orderCheckoutTv.performClick()
                            }

                            override fun onDismissed() {}
                        })
                        warningDialog.showFromActivity(this)
                    }
                }
                responseTag == tag + checkoutOrderTag -> {
                    hideLoading()
                    setOrderStateButtons(orderState)
                    OrderDataManager.getInstance().updateState(orderId, orderState)
                    currentOrder?.state = orderState
                    hideLoading()
                    // Only an isDirty value of 0 continues the checkout; any other value shows the
                    // already-checked-out message after the state has been applied.
                    if (isDirty == 0) {
                        if (payType == 2) {
                            val ticketList = ArrayList<SdkTicketItem>()
                            // The ticket is built once before the dialog opens, so the print
                            // button reuses it instead of rebuilding it when tapped.
                            val ticket = OrderHelper.buildTicketWithItems(currentOrder, ticketList, false)
                            val warningDialog = WarningDialog.newInstanceWithResTitle(
                                R.string.takeout_order_online, R.string.takeout_order_checkout_complete_desc
                            )
                            warningDialog.setCancelText(RequestQueue.getInstance().resources.getString(R.string.takeout_order_checkout_print))
                            warningDialog.setOkText(RequestQueue.getInstance().resources.getString(R.string.takeout_order_checkout_completed))
                            warningDialog.setCallback(object : BaseDialogFragment.DialogCallback {
                                // The cancel side of this dialog carries the print label, so
                                // choosing it queues a print job built from the ticket and the
                                // order's products.
                                override fun onCancelled() {
                                    Logger.debug("scan", "收银成功！打印小票")
                                    val productItems = OrderHelper.buildProducts(currentOrder)
                                    PrintService.getInstance().addPrintJob(PrintTicketEvent(ticket, productItems, 0, null))
                                }

                                override fun onResult(data: Intent?) {
                                    Logger.debug("scan", "收银成功！直接完成")
                                }

                                override fun onDismissed() {}
                            })
                            warningDialog.showFromActivity(this)
                        } else {
                            // For any payType other than 2, the order is loaded into the cart and
                            // its detail screen is opened instead of showing a dialog.
                            OrderHelper.loadOrderIntoCart(currentOrder)
                            OrderQueryHelper.openOrderDetail(this, currentOrder)
                        }
                    } else {
                        sendCode(R.string.takeout_order_have_checkouted)
                    }
                }
            }
        } else {
            // Only the first server message is shown, and only when the list is non-null and
            // non-empty.
            response.messages?.takeIf { it.isNotEmpty() }?.let {
                sendMessage(it[0])
            }
            // A failed order action may carry a state in its result. When it does, the screen and
            // the local store follow that state so they do not show stale buttons.
            val orderStateResult = response.result as? OrderStateResult
            if (orderStateResult != null) {
                val orderState = orderStateResult.state
                setOrderStateButtons(orderState)
                OrderDataManager.getInstance().updateState(orderId, orderState)
                currentOrder?.state = orderState
            }
            hideLoading()
        }
    }

    /**
     * Closes the screen directly.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Renders the scanned order's items. It uses a single view type and binds only ItemViewHolder
     * instances.
     */
    inner class OrderItemAdapter(dataList: List<Item>, recyclerView: RecyclerView) :
        BaseRecyclerViewAdapter<Item>(dataList, recyclerView) {

        override fun getViewType(position: Int): Int = 1

        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
            val view = LayoutInflater.from(this@WebOrderScanSearchActivity).inflate(R.layout.adapter_takeout_detail, parent, false)
            return ItemViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ItemViewHolder) {
                holder.bind(mDataList[position])
            }
        }

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val nameTv = itemView.findViewById<TextView>(R.id.name_tv)
            private val remarkTv = itemView.findViewById<TextView>(R.id.remark_tv)
            private val qtyTv = itemView.findViewById<TextView>(R.id.qty_tv)

            @SuppressLint("SetTextI18n")
            fun bind(orderItem: Item) {
                val productName = orderItem.productName
                val quantity = orderItem.productQuantity
                var displayName = productName
                // For the listed industry value, the enabled product's two attributes are appended
                // when present. For example, name Shirt with attribute1 Red and an empty
                // attribute2 gives Shirt(Red). If no enabled product is found, the plain name is
                // kept.
                if (RamStatic.sdkUser.industry == "服装鞋帽") {
                    val product = ProductDb.getInstance().getEnabledProductByUid(orderItem.productUid)
                    if (product != null) {
                        val attr1 = product.attribute1
                        val attr2 = product.attribute2
                        displayName = when {
                            !TextUtils.isEmpty(attr1) && !TextUtils.isEmpty(attr2) -> "$productName($attr1,$attr2)"
                            !TextUtils.isEmpty(attr1) -> "$productName($attr1)"
                            !TextUtils.isEmpty(attr2) -> "$productName($attr2)"
                            else -> productName
                        }
                    }
                }
                nameTv.text = displayName
                val remark = OrderHelper.joinAttributeNames(orderItem.attributes, orderItem.comment)
                // The remark is explicitly hidden when empty, because a recycled holder could
                // otherwise keep a remark from an earlier row.
                if (!TextUtils.isEmpty(remark)) {
                    remarkTv.visibility = View.VISIBLE
                    remarkTv.text = remark
                } else {
                    remarkTv.visibility = View.GONE
                }
                qtyTv.text = ("x" + quantity.toInt())
            }
        }
    }
}
