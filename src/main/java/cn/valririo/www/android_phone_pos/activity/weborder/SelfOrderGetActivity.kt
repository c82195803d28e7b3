/*
 * Shows the locally stored self-service orders that have a table name, one at a time, and turns
 * the chosen one into cart products or into a hung table order. At init, loadSelfServiceOrders
 * fills the order list plus two maps (items by order number, attributes by item id), which
 * showOrder, the item adapter and submitOrderItems all read. Edit and hang both set addToCart and
 * then either submit at once or first look the customer up over HTTP, in which case onHttpResponse
 * stores the customer and submits. In cart mode the products go into the shared RamStatic data and
 * the result is returned when a type 19 RefreshEvent arrives. Otherwise discounts are calculated
 * and handleCheckoutResult hangs the order on its table.
 */
package cn.valririo.www.android_phone_pos.activity.weborder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItemAttribute
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration
import cn.valririo.www.app.RamStatic
import cn.valririo.www.checkout.CheckoutSession
import cn.valririo.www.checkout.DiscountCalculator
import cn.valririo.www.customer.CustomerUtils
import cn.valririo.www.customer.OrderHelper
import cn.valririo.www.database.ProductAttributeDao
import cn.valririo.www.database.ProductDb
import cn.valririo.www.database.SelfOrderRepository
import cn.valririo.www.database.SelfServiceOrderItemAttributeSqlDao
import cn.valririo.www.database.SelfServiceOrderItemSqlDao
import cn.valririo.www.manager.CheckoutHelper
import cn.valririo.www.manager.HangLog
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerGet
import cn.valririo.www.vo.SdkProductAttribute
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.TicketItemPackage
import com.squareup.otto.Subscribe
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_self_order_get.*

class SelfOrderGetActivity : BaseActivity(), View.OnClickListener {

    // TAG_CUSTOMER_GET is appended to the activity tag to form the lookup request tag, which
    // onHttpResponse matches with contains; ARGS_CUSTOMER is the extra key for the customer in the
    // result intent.
    companion object {
        private val TAG_CUSTOMER_GET = "customerGet"
        private val ARGS_CUSTOMER = "args_customer"
    }

    // List order fixes each order's index, which drives the previous/next navigation and the
    // "n/size" counter.
    private lateinit var selfServiceOrders: ArrayList<SyncSelfServiceOrder>
    // Only orders with at least one item get an entry, so a lookup by orderNo can return null.
    private lateinit var selfServiceOrderItemMap: HashMap<String, ArrayList<SyncSelfServiceOrderItem>>
    // Only items with at least one attribute get an entry, so null here means the item has no
    // attributes and a stored list is never empty.
    private lateinit var selfServiceOrderItemAttributeMap: HashMap<Long, ArrayList<SyncSelfServiceOrderItemAttribute>>
    // Assigned only when at least one order exists; every path that reads it is reached only after
    // a size check or from showOrder.
    private lateinit var selectedServiceOrder: SyncSelfServiceOrder
    // Assigned only in searchCustomer; dismissLoading uses it only once customerLoaded is true,
    // which happens after a lookup.
    private lateinit var loadingDialog: LoadingDialog
    // Chooses between adding to the cart (true) and hanging on the table (false); set by the edit
    // and hang handlers and read again in onRefreshEvent.
    private var addToCart: Boolean = false
    // Set to true on the first successful customer lookup and never reset; it tells dismissLoading
    // which loading UI is showing.
    private var customerLoaded: Boolean = false
    // Stays null when the order has no customer number or the lookup returned no data; it is used
    // in the discount calculation, the checkout session and the result intent.
    private var sdkCustomer: SdkCustomer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_order_get)
        // The bus is registered before the views so the @Subscribe handlers below receive HTTP and
        // refresh events.
        registerBus()
        initViews()
    }

    // Loads the orders and shows the first one. With no orders nothing is shown and both buttons
    // are disabled. This size check runs after showOrder, so with exactly one order it turns off
    // the next button that showOrder enabled for index 0.
    override fun shouldInit(): Boolean {
        loadSelfServiceOrders()
        if (selfServiceOrders.size > 0) {
            selectedServiceOrder = selfServiceOrders[0]
            showOrder(selectedServiceOrder, 0)
        }
        if (selfServiceOrders.size <= 1) {
            findViewById<TextView>(R.id.tv_previous_order).setEnabled(false)
            findViewById<TextView>(R.id.tv_next_order).setEnabled(false)
        }
        return true
    }

    // Reads only orders whose restaurantTableName is not null, then runs one item query per order
    // and one attribute query per item. The two maps are created only when at least one order
    // exists.
    private fun loadSelfServiceOrders() {
        selfServiceOrders = SelfOrderRepository.getInstance().query("restaurantTableName IS NOT NULL", null)

        if (selfServiceOrders.size > 0) {
            selfServiceOrderItemMap = HashMap()
            selfServiceOrderItemAttributeMap = HashMap()
            for (order in selfServiceOrders) {
                val items = SelfServiceOrderItemSqlDao.getInstance().query("orderNo=?", arrayOf(order.orderNo))
                if (items.size > 0) {
                    selfServiceOrderItemMap.put(order.orderNo, items)

                    for (item in items) {
                        val attrs = SelfServiceOrderItemAttributeSqlDao.getInstance().query("productOrderItemId=?", arrayOf(item.id.toString()))
                        if (attrs.size > 0) {
                            selfServiceOrderItemAttributeMap.put(item.id, attrs)
                        }
                    }
                }
            }
        }
    }

    // Routes every clickable view to onClick and gives the item list a vertical layout with a
    // divider.
    private fun initViews() {
        left_iv.setOnClickListener(this)
        right_iv.setOnClickListener(this)
        btn_edit.setOnClickListener(this)
        btn_hang.setOnClickListener(this)
        tv_previous_order.setOnClickListener(this)
        tv_next_order.setOnClickListener(this)

        title_tv.text = getString(R.string.self_order)
        right_iv.setImageResource(R.drawable.setting_icon)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_order_item.layoutManager = linearLayoutManager
        rv_order_item.addItemDecoration(ListDividerDecoration(DividerItemDecoration.VERTICAL, 0))
    }

    override fun onClick(v: View?) {
        // 防止快速点击
        if (KeyboardUtil.isFastClick()) return;
        // left_iv closes without a result and right_iv opens the settings screen. Edit and hang
        // share the submit path and differ only in the addToCart flag they set.
        when (v?.id) {
            R.id.left_iv -> finish()
            R.id.right_iv -> {
                startActivity(Intent(this, SelfOrderSettingActivity::class.java))
            }
            R.id.btn_edit -> {
                onEditOrder()
            }
            R.id.btn_hang -> {
                onHangOrder()
            }
            R.id.tv_previous_order -> {
                switchOrder(true)
            }
            R.id.tv_next_order -> {
                switchOrder(false)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showOrder(selectedOrder: SyncSelfServiceOrder, index: Int) {
        val tableSb = StringBuilder()
        tableSb.append(selectedOrder.restaurantAreaName).append(" ")
        tableSb.append(selectedOrder.restaurantTableName)
        // The people count is added only when it is positive, so with zero people the header is
        // just area and table.
        if (selectedOrder.peopleNum > 0) {
            tableSb.append(" ")
                    .append(getString(R.string.self_order_people_num, selectedOrder.peopleNum))
        }
        tv_table_name.text = tableSb.toString()
        tv_customer_info.text = "${selectedOrder.customerName} ${selectedOrder.customerTel}"
        if (selectedOrder.comment != null) {
            tv_customer_remark.text = selectedOrder.comment
        } else {
            tv_customer_remark.text = getString(R.string.no_remark)
        }

        // The total quantity is the sum of productQuantity, e.g. items of 1 and 2.5 give 3.5. With
        // no items for this order the total stays zero and the adapter is left as it was.
        val items = selfServiceOrderItemMap.get(selectedOrder.orderNo)
        var totalQty = BigDecimal.ZERO
        if (items != null) {
            for (orderItem in items) {
                totalQty = totalQty.add(orderItem.productQuantity)
            }
            rv_order_item.adapter = OrderItemAdapter(items, rv_order_item)
        }

        // The time shown is createTime from its twelfth character onward.
        tv_datetime_and_order_subtotal.text = getString(R.string.self_datetime_order_subtotal, selectedOrder.createTime.substring(11), items?.size, NumberUtils.formatQuantity(totalQty))
        // Counter is 1-based: the second of five orders shows "2/5".
        tv_current_order_cnt.text = "" + (selfServiceOrders.indexOf(selectedOrder) + 1) + "/" + selfServiceOrders.size

        // Index 0 is tested first, so at the first order only next is enabled and at the last only
        // previous is enabled. Every other position enables both.
        if (index == 0) {
            findViewById<TextView>(R.id.tv_previous_order).setEnabled(false)
            findViewById<TextView>(R.id.tv_next_order).setEnabled(true)
        } else if (index == selfServiceOrders.size - 1) {
            findViewById<TextView>(R.id.tv_previous_order).setEnabled(true)
            findViewById<TextView>(R.id.tv_next_order).setEnabled(false)
        } else {
            findViewById<TextView>(R.id.tv_previous_order).setEnabled(true)
            findViewById<TextView>(R.id.tv_next_order).setEnabled(true)
        }
    }

    // Runs after a local hang. It deletes the self-service order, posts a type 33 refresh and
    // shows "area table" plus the success text. It then finishes with result code 1, which differs
    // from the RESULT_OK used when returning to the cart.
    private fun onHangSuccess() {
        OrderHelper.deleteSelfServiceOrder(selectedServiceOrder);
        postRefreshEvent();
        sendMessage(
                selectedServiceOrder.restaurantAreaName + " " + selectedServiceOrder.restaurantTableName + " " + getString(R.string.hang_myself_success));
        setResult(1);
        finish();
    }

    // Moves one step from the current order's position and slides the content in from the left for
    // previous or from the right for next.
    private fun switchOrder(toPrev: Boolean) {
        var currentOrderIndex = selfServiceOrders.indexOf(selectedServiceOrder)
        if (toPrev) {
            --currentOrderIndex
        } else {
            ++currentOrderIndex
        }
        if (toPrev) {
            val slideInLeft = AnimationUtils.loadAnimation(activeInstance, R.anim.slide_in_left)
            ll_order_content.startAnimation(slideInLeft)
        } else {
            val slideInRight = AnimationUtils.loadAnimation(activeInstance, R.anim.slide_in_right)
            ll_order_content.startAnimation(slideInRight)
        }
        // There is no bounds check here; the index stays within 0..size-1 only because showOrder
        // disables the button at each end.
        selectedServiceOrder = selfServiceOrders[currentOrderIndex]
        showOrder(selectedServiceOrder, currentOrderIndex)
    }

    // Does nothing when there are no orders. Without a customer number it shows the default
    // loading and submits at once; with one, submitOrderItems runs later from onHttpResponse.
    private fun onEditOrder() {
        if (selfServiceOrders.size > 0) {
            addToCart = true
            val customerNumber = selectedServiceOrder.customerNumber
            if (customerNumber.isNullOrEmpty()) {
                showLoadingDefault()

                submitOrderItems()
            } else {
                searchCustomer(customerNumber)
            }
        }
    }

    // Same flow as onEditOrder, but addToCart is false, so submitOrderItems hangs the order on its
    // table instead of filling the cart.
    private fun onHangOrder() {
        if (selfServiceOrders.size > 0) {
            addToCart = false
            val customerNumber = selectedServiceOrder.customerNumber
            if (customerNumber.isNullOrEmpty()) {
                showLoadingDefault()

                submitOrderItems()
            } else {
                searchCustomer(customerNumber)
            }
        }
    }

    // Builds one Product per merged item and either adds them all to the shared cart or prices and
    // hangs them. The result can hold fewer products than there are items.
    private fun submitOrderItems() {
        val items = selfServiceOrderItemMap.get(selectedServiceOrder.orderNo)
        // A missing or empty item list only closes the loading UI; nothing is added or hung.
        if (items == null || items.isEmpty()) {
            dismissLoading()
            return
        }
        val itemsForSubmit = mergePackageItems(items)
        val products = ArrayList<Product>(itemsForSubmit.size)
        // One batch id per call, so all package products from this submission share the same
        // groupBatchUId.
        val groupBatchUid = NumberUtils.generateTimestampId()
        for ((item, quantity) in itemsForSubmit) {
            val sdkProduct = ProductDb.getInstance().getEnabledProductByUid(item.productUid)
            // Items whose product uid has no enabled product are skipped without notice.
            if (sdkProduct == null) {
                continue
            }
            val product = Product(sdkProduct, quantity)
            // add tags
            val productAttributes = selfServiceOrderItemAttributeMap.get(item.id)
            if (productAttributes != null && productAttributes.isNotEmpty()) {
                val tags = ArrayList<SdkProductAttribute>(productAttributes.size)
                for (attr in productAttributes) {
                    val tag = SdkProductAttribute(attr.productAttributeUid)
                    // packageUid stays 0 when no product attribute row has this uid; otherwise the
                    // first matching row's packageUid is used.
                    var packageUid = 0L;
                    var sdkProductAttributeList = ProductAttributeDao.getInstance().query("uid=?", arrayOf(attr.productAttributeUid.toString()))
                    if (sdkProductAttributeList != null && !sdkProductAttributeList.isEmpty()) {
                        packageUid = sdkProductAttributeList[0].packageUid
                    }
                    tag.attributeGroup = attr.attributeGroup
                    tag.attributeName = attr.attributeName
                    tag.attributeValue = attr.attributeValue
                    tag.originalAttributeValue = attr.attributeValue
                    tag.uid = attr.productAttributeUid
                    tag.packageUid = packageUid
                    tags.add(tag)
                }
                product.tags = tags
            }
            // 组合
            if (item.packeageNo != 0L) {
                // Package items get the package's group uid, the shared batch id and a ticket
                // package built from the package uid, group uid and count.
                product.groupUid = item.packeageGroupUid
                product.groupBatchUId = groupBatchUid
                product.ticketItemPackage = TicketItemPackage.createTicketItemPackage(item.packageUid, item.packeageGroupUid, item.packeageCount)
            }
            products.add(product)
        }
        // The cart branch neither dismisses loading nor finishes. onRefreshEvent does both when a
        // type 19 event arrives, returning the table and customer.
        if (addToCart) {
            val shared = RamStatic.shared;
            shared.addProducts(products)
        } else {
            val calculator = DiscountCalculator.getInstance(1)
            // The customer's discount is written into the shared checkout session only for this
            // calculation. setDefaultDiscount then puts back NumberUtils.HUNDRED, so
            // later use of the session does not inherit it.
            setDiscountFromCustomer(sdkCustomer)
            val discountResult = calculator.calculateDiscountDefault(products, sdkCustomer, false)
            setDefaultDiscount()
            // The summary supplies resultPlus and amount to the session that handleCheckoutResult
            // builds.
            val summary = CheckoutHelper.createSummary(discountResult, products)
            handleCheckoutResult(discountResult, summary)
            dismissLoading()
        }
    }

    // customerLoaded means the customer lookup dialog is showing, so that dialog is closed.
    // Otherwise hideLoading closes the default loading started by showLoadingDefault.
    private fun dismissLoading() {
        if (customerLoaded) {
            loadingDialog.dismissAllowingStateLoss()
        } else {
            hideLoading()
        }
    }

    // Package items with the same product uid and package number become one item: the first one
    // seen, paired with the sum of their quantities. The items themselves are not changed. For
    // example, uid 12 in package 3 with quantities 1 and 2 gives key "12_3" and quantity 3. Items
    // without a package keep their order and quantity and come first. The merged package items
    // follow in HashMap order.
    private fun mergePackageItems(items: ArrayList<SyncSelfServiceOrderItem>): ArrayList<Pair<SyncSelfServiceOrderItem, BigDecimal>> {
        val packageItemMap = HashMap<String, Pair<SyncSelfServiceOrderItem, BigDecimal>>()
        val mergedItems = ArrayList<Pair<SyncSelfServiceOrderItem, BigDecimal>>()
        for (item in items) {
            if (item.packeageNo > 0) {
                // The key pairs product uid and package number, so the same product in two
                // different packages stays two separate entries.
                val key = item.productUid.toString() + "_" + item.packeageNo.toString()
                Logger.debug("dev", "key ==" + key);
                val merged = packageItemMap[key]
                if (merged != null) {
                    packageItemMap[key] = Pair(merged.first, merged.second.add(item.productQuantity))
                } else {
                    packageItemMap[key] = Pair(item, item.productQuantity)
                }
            } else {
                mergedItems.add(Pair(item, item.productQuantity))
            }
        }
        // Only the merged pairs are appended; the key is not used.
        for ((key, value) in packageItemMap.entries) {
            mergedItems.add(value)
        }
        return mergedItems
    }

    // The request tag is the activity tag plus TAG_CUSTOMER_GET. The tag is added to handlerTags
    // so onHttpResponse accepts the reply, which arrives later through the bus.
    private fun searchCustomer(customerNumber: String?) {
        val customerTag = tag + TAG_CUSTOMER_GET
        loadingDialog = LoadingDialog.newInstanceWithMsg(customerTag, getString(R.string.search_customer_info))
        loadingDialog.showFromActivity(this)
        CustomerUtils.getCustomerByNumber(customerNumber, customerTag)
        addHandlerTag(customerTag)
    }

    @Subscribe
    fun onRefreshEvent(refreshEvent: RefreshEvent) {
        // Only type 19 events are handled. The work runs on the UI thread because it touches
        // dialogs and may finish the activity.
        if (refreshEvent.type == 19) {
            runOnUiThread {
                dismissLoading()
                if (addToCart) {
                    returnCustomerResult(sdkCustomer)
                }
            }
        }
    }

    // Finds the table by area name and table name. If no table matches, nothing is hung and the
    // activity stays open. Otherwise it puts the prices, customer, remark, table and order into a
    // new CheckoutSession and acts on the table's showState.
    private fun handleCheckoutResult(discountResult: BasketDiscountCalculator, summary: CheckoutHelper.CheckoutSummary) {
        val areas = OrderHelper.findAreasByName(selectedServiceOrder.restaurantAreaName)
        val table = OrderHelper.findTableByName(selectedServiceOrder.restaurantTableName, areas)
        if (table != null) {
            val checkoutTables = ArrayList<SdkRestaurantTable>()
            checkoutTables.add(table)
            val session = CheckoutSession()
            session.discountResult = discountResult
            session.resultPlus = summary.resultPlus
            session.amount = summary.amount
            session.loginMember = sdkCustomer
            session.remark = selectedServiceOrder.comment
            session.sdkRestaurantTables = checkoutTables
            session.selfServiceOrder = selectedServiceOrder

            // Passed as the first argument to both hangLocal calls.
            val excepted = "0"
            val showState = table.showState
            val people = selectedServiceOrder.peopleNum

            // State 0 hangs a new local order and marks the self-service order as state 2 in
            // HangLog. State 2 hangs the same way without that update.
            if (showState == 0) {
                CheckoutHelper.hangLocal(excepted, session, people, checkoutTables, false, true)
                HangLog.updateOrderState(selectedServiceOrder.orderNo, 2)
                onHangSuccess()
            } else if (showState == 3) { // 拼台
                // The combined-table state is rejected with a message; the order is kept and the
                // activity stays open.
                sendCode(R.string.combined_can_not_split)
            } else if (showState == 1) {
                // State 1 appends to the table's first existing hang receipt. If the table has
                // none, nothing happens and the order is kept.
                val leftRes = HangLog.queryHangReceipts(table)
                if (ListUtil.isNotEmpty(leftRes)) {
                    CheckoutHelper.addToHangLocal(leftRes[0], session, true)
                    HangLog.updateOrderState(selectedServiceOrder.orderNo, 2)
                    onHangSuccess()
                }
            } else if (showState == 2) {
                CheckoutHelper.hangLocal(excepted, session, people, checkoutTables, false, true)
                onHangSuccess()
            }
        }
    }

    // Posts a type 33 refresh on the bus; called only from onHangSuccess.
    private fun postRefreshEvent() {
        val event = RefreshEvent()
        event.setType(33);
        BusProvider.getInstance().post(event)
    }

    // Used in cart mode only. It writes the table, self-service order and remark into the shared
    // selling data, then finishes with RESULT_OK and adds the customer extra only when one was
    // found. If no table matches, the activity stays open.
    private fun returnCustomerResult(customer: SdkCustomer?) {
        val areas = OrderHelper.findAreasByName(selectedServiceOrder.restaurantAreaName)
        val table = OrderHelper.findTableByName(selectedServiceOrder.restaurantTableName, areas)
        if (table != null) {
            val checkoutTables = ArrayList<SdkRestaurantTable>()
            checkoutTables.add(table)
            RamStatic.shared.sellingData.sdkRestaurantTables = checkoutTables
            RamStatic.shared.sellingData.selfServiceOrder = selectedServiceOrder
            RamStatic.shared.sellingData.remark = selectedServiceOrder.comment

            val data = Intent()
            if (customer != null) {
                data.putExtra(ARGS_CUSTOMER, customer)
            }
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    @Subscribe
    fun onHttpResponse(httpRespondEvent: ApiRespondData<*>) {
        val tag = httpRespondEvent.tag
        if (!handlerTags.contains(tag)) {
            return
        }
        if (httpRespondEvent.isSuccess) {
            if (tag.contains(TAG_CUSTOMER_GET)) {
                val data = httpRespondEvent.getRaw()
                // Empty raw data leaves sdkCustomer null, and the order is still submitted without
                // a customer.
                if (!data.isNullOrEmpty()) {
                    val response = JsonUtil.getInstance().fromJson(data, SdkCustomerGet::class.java)
                    sdkCustomer = response.sdkCustomer
                }
                // Must be set before submitOrderItems, so that its dismissLoading closes the
                // lookup dialog instead of calling hideLoading.
                customerLoaded = true
                submitOrderItems()
            }
        } else {
            if (tag.contains(TAG_CUSTOMER_GET)) {
                // With no volleyError, the error message is posted as a LoadingEvent (status 2,
                // type 0) for the dialog with this tag. With a volleyError, the dialog is closed
                // and a network warning appears only while the activity is resumed. In both cases
                // nothing is submitted.
                if (httpRespondEvent.volleyError == null) {
                    val loadingEvent = LoadingEvent()
                    loadingEvent.tag = tag
                    loadingEvent.status = 2
                    loadingEvent.type = 0
                    loadingEvent.msg = httpRespondEvent.getAllErrorMessage()

                    BusProvider.getInstance().post(loadingEvent)
                } else {
                    loadingDialog.dismissAllowingStateLoss()
                    if (resumed) {
                        NetWarningDialog.newInstance().showFromActivity(this)
                    }
                }
            }
        }
    }

    // A category with a non-zero uid takes precedence over the customer's own discount. With no
    // customer the discount is set to zero, and customer prices are enabled in every case.
    private fun setDiscountFromCustomer(customer: SdkCustomer?) {
        RamStatic.shared.sellingData.customerPriceEnabled = true
        if (customer != null) {
            val category = customer.sdkCustomerCategory
            if (category != null && category.uid != 0L) {
                RamStatic.shared.sellingData.customerDiscount = category.discount
            } else {
                RamStatic.shared.sellingData.customerDiscount = customer.discount
            }
        } else {
            RamStatic.shared.sellingData.customerDiscount = BigDecimal.ZERO
        }
    }

    private fun setDefaultDiscount() {
        RamStatic.shared.sellingData.customerPriceEnabled = true
        // customerPriceEnabled is also left true here, matching setDiscountFromCustomer.
        RamStatic.shared.sellingData.customerDiscount = NumberUtils.HUNDRED
    }

    // Lists the order's items unmerged, one row each, all with the same view type and the
    // adapter_hang_product layout.
    inner class OrderItemAdapter : BaseRecyclerViewAdapter<SyncSelfServiceOrderItem> {

        constructor(dataList: List<SyncSelfServiceOrderItem>, recyclerView: RecyclerView) : super(dataList, recyclerView)

        override fun getViewType(position: Int): Int {
            return 1;
        }

        override fun createHolder(viewGroup: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return OrderItemViewHolder(LayoutInflater.from(this@SelfOrderGetActivity).inflate(R.layout.adapter_hang_product, viewGroup, false));
        }

        override fun bindHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            if (viewHolder is OrderItemViewHolder) {
                viewHolder.bindItem(mDataList[position])
            }
        }


        /**
         * Finds the three TextViews once per row view so that bindItem only sets their text.
         */
        inner class OrderItemViewHolder : RecyclerView.ViewHolder {

            private val nameTv: TextView
            private val qtyTv: TextView
            private val remarkTv: TextView

            constructor(itemView: View) : super(itemView) {
                nameTv = itemView.findViewById(R.id.name_tv)
                qtyTv = itemView.findViewById(R.id.qty_tv)
                remarkTv = itemView.findViewById(R.id.remark_tv)
            }

            /**
             * A row whose product is not enabled in ProductDb is blanked with its remark hidden,
             * matching the items that submitOrderItems skips.
             */
            fun bindItem(orderItem: SyncSelfServiceOrderItem) {
                val sdkProduct = ProductDb.getInstance().getEnabledProductByUid(orderItem.productUid)
                if (sdkProduct != null) {
                    nameTv.text = orderItem.productName
                    qtyTv.text = "x" + NumberUtils.formatQuantity(orderItem.productQuantity)
                    val attrs = selfServiceOrderItemAttributeMap.get(orderItem.id)
                    // The remark is hidden only when the item has neither attributes nor a
                    // comment.
                    if (attrs == null && orderItem.comment == null) {
                        remarkTv.visibility = View.GONE
                    }
                    else {
                        remarkTv.visibility = View.VISIBLE
                        val attrRemarkSb = StringBuilder()
                        if (attrs != null) {
                            for (attr in attrs) {
                                attrRemarkSb.append(attr.attributeName)
                                val extraPrice = attr.attributeValue
                                if (!extraPrice.isNullOrEmpty()) {
                                    val priceNum = NumberUtils.parseOrZero(extraPrice)
                                    // Positive prices show "(+n)", negative prices show "(n)" and
                                    // zero adds nothing. For example, attributes "Large" priced 2
                                    // and "No ice" priced 0 with comment "hot" give "Large(+2),No
                                    // ice,hot", with the number as formatDefault renders it.
                                    if (priceNum.signum() == 1) {
                                        attrRemarkSb.append("(+").append(NumberUtils.formatDefault(priceNum)).append(")")
                                    } else if (priceNum.signum() == -1) {
                                        attrRemarkSb.append("(").append(NumberUtils.formatDefault(priceNum)).append(")")
                                    }
                                }
                                attrRemarkSb.append(",")
                            }
                        }
                        if (orderItem.comment != null) {
                            attrRemarkSb.append(orderItem.comment).append(",")
                        }
                        var remarkStr = attrRemarkSb.toString()
                        // Drops the trailing comma. At least one comma is always present here,
                        // because a stored attribute list is never empty and otherwise the comment
                        // added one.
                        remarkStr = remarkStr.substring(0, attrRemarkSb.toString().length - 1)
                        remarkTv.text = remarkStr;
                    }
                }
                else {
                    // Clears the reused row so it shows nothing from a previously bound item.
                    nameTv.text = "";
                    qtyTv.text = "";
                    remarkTv.visibility = View.GONE
                }
            }
        }

    }

}
