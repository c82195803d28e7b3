/*
 * Shows one product's barcode, name, optional batch and stock, collects a counted quantity from a
 * number keyboard with an optional unit choice, and hands the edited product back to the caller
 * through setResult. Intent extras feed setProduct, which fills the views and picks the starting
 * quantity and unit. The keyboard writes into expression_tv, a text watcher turns that into
 * current_stock_tv, and the key action captures it into inputQty. It then either returns at once,
 * or first runs a chain of three tagged HTTP calls (create plan, query plans, join plan) handled
 * in onHttpRespond, sharing inputQty, dateTime and stockTakingPlan across those callbacks.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import cn.garravan.valririo.sync.entity.SyncProductBatch
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.app.RamStatic
import cn.valririo.www.customer.StockTakingRequest
import cn.valririo.www.database.StockTakingPlanProductBatchStockItemTable
import cn.valririo.www.database.StockTakingProductBatchItemTable
import cn.valririo.www.log.Logger
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.NewCheckEvent
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductUnit
import kotlinx.android.synthetic.main.dialog_multi_check.*
import java.math.BigDecimal
import java.util.Date

/**
 * 盘点弹窗,输入数量
 */
class PopMultiCheckActivity : BaseSlideActivity(), View.OnClickListener {

    /**
     * Filled from the intent and again by setProduct; returnResult overwrites its qty and unit
     * fields before sending this same object back.
     */
    private var product: Product? = null
    private lateinit var sdkProduct: SdkProduct
    /**
     * List row index passed through unchanged so the caller can locate the edited row; -1 when the
     * extra is missing.
     */
    private var position = -1
    /**
     * Read from the extra named "productBatchUid" although it holds the whole batch object; null
     * means the product is counted without a batch, and it is sent back under the same key.
     */
    private var productBatch: SyncProductBatch? = null

    // 上次输入的数量 (进入时的数量)
    private var lastInputQty: BigDecimal? = null

    /**
     * Value of the "from" extra; 1 switches the labels to adjust wording and, for batches, looks
     * up an already counted stock.
     */
    private var fromType: Int = 0

    /**
     * Decides whether stock_tv shows the real stock or "***"; it must be set before setProduct
     * runs, because setProduct reads it.
     */
    private var showStock = false

    private lateinit var keyboardFragment: NumberKeyboardFragment
    /**
     * Taken from sdkProduct in setProduct; the adapter, the popup click handler and the unit-row
     * check all read this list.
     */
    private var productUnits: List<SdkProductUnit>? = null
    /**
     * Chosen in setProduct from the last used unit, replaced by popup picks, and copied onto the
     * product in returnResult only when non-null.
     */
    private var selectedUnit: SdkProductUnit? = null
    private var unitPopup: PopupWindow? = null

    // 盘点计划
    private var stockTakingPlan: SyncStockTakingPlan? = null
    /**
     * Kept in a field rather than a local because returnResult may run only after the asynchronous
     * plan requests finish.
     */
    private var inputQty: String? = null

    /**
     * Set when the lack plan is requested; its formatted date is later compared with each child
     * plan's createTime to find the plan this request created.
     */
    private var dateTime: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_multi_check)
        registerBus()

        // All extras are read before the null check, so the check only needs to look at the
        // product.
        product = intent.getSerializableExtra("product") as Product
        position = intent.getIntExtra("position", -1)
        productBatch = intent.getSerializableExtra("productBatchUid") as? SyncProductBatch
        fromType = intent.getIntExtra("from", 0)
        if (product == null) {
            sendCode(R.string.product_not_exist)
            finish()
            return
        }
        sdkProduct = product!!.sdkProduct
        // Must precede setProduct, which uses showStock to choose between real figures and the
        // mask.
        showStock = RamStatic.hasAuth(1369619075620456481L)

        // Runs before the unit-row check below because it is what fills productUnits and
        // selectedUnit.
        setProduct(product!!)

        // The unit row appears only when the product has units and check-zero (stockLimitEnabled) is off.
        if (productUnits != null && productUnits!!.isNotEmpty() && !RamStatic.shared.stockLimitEnabled) {
            current_unit_tv.text = selectedUnit!!.syncProductUnit.name
            dv.visibility = View.VISIBLE
            unit_ll.visibility = View.VISIBLE
        } else {
            dv.visibility = View.GONE
            unit_ll.visibility = View.GONE
        }

        // The two setMode calls below sit under opposite stockLimitEnabled conditions, so exactly
        // one of mode 2 or mode 3 is applied.
        keyboardFragment = NumberKeyboardFragment.newInstance()

        if (RamStatic.shared.stockLimitEnabled) {
            keyboardFragment.setMode(2)
        }

        fragmentManager.beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.javaClass.name).commit()
        // Keys go into expression_tv; the text watcher below derives the value that the key action
        // later reads.
        keyboardFragment.setInputView(expression_tv)
        if (!RamStatic.shared.stockLimitEnabled) {
            keyboardFragment.setMode(3)
        }
        keyboardFragment.setKeyboardListener(object : NumberKeyboardFragment.KeyboardListener {
            override fun onKeyAction(key: String) {
                // Reads the computed result, not the raw expression, so typing "3+4" submits 7.
                inputQty = current_stock_tv.text.toString()
                if (StringUtils.isNullOrEmpty(inputQty)) {
                    sendCode(R.string.input_first)
                    return
                }

                // For a session plan whose planType is 2, the count is tied to a child plan; when
                // findFinalChildPlan finds none, one is created first and onHttpRespond continues
                // the flow, matching on the same tag suffix registered here.
                if (StockTakingSession.plan.planType == 2) {
                    stockTakingPlan = StockTakingSession.findFinalChildPlan(StockTakingSession.plan)
                    if (stockTakingPlan == null) {
                        dateTime = DateUtils.getDateTime()
                        StockTakingRequest.createLackCheckPlan(tag, StockTakingSession.plan.uid, dateTime)
                        addHandlerTag(tag + "createPlan")
                        showLoadingDefault()
                    } else {
                        returnResult()
                    }
                } else {
                    returnResult()
                }
            }
        })

        expression_tv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            // Splits on "+": "5" shows 5, "5+" still shows 5 because the second part is empty, and
            // "5+2.5" shows 7.5 via parseOrZero and formatDefault; a lone "+" leaves an empty
            // result, which the key action rejects with input_first.
            override fun afterTextChanged(editable: Editable) {
                val s = editable.toString()
                val numbers = s.split("+")
                if (numbers.size == 1 || (numbers.size == 2 && TextUtils.isEmpty(numbers[1]))) {
                    current_stock_tv.text = numbers[0]
                } else {
                    current_stock_tv.text = NumberUtils.formatDefault(NumberUtils.parseOrZero(numbers[0]).add(NumberUtils.parseOrZero(numbers[1])))
                }

                // The expression line shows only while a sum is being typed; INVISIBLE rather than
                // GONE keeps the layout from shifting.
                if (s.contains("+")) {
                    expression_tv.visibility = View.VISIBLE
                } else {
                    expression_tv.visibility = View.INVISIBLE
                }
            }
        })

        cancel_btn.setOnClickListener(this)
        current_stock_ll.setOnClickListener(this)
        unit_ll.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode()
        }
    }

    /**
     * Clicks the quantity row during init so it starts in the selected state.
     */
    override fun shouldInit(): Boolean {
        current_stock_ll.performClick()
        return super.shouldInit()
    }

    /**
     * Returns early while a popup is already open; otherwise each call builds a fresh PopupWindow.
     */
    private fun showUnitPopup() {
        if (unitPopup != null && unitPopup!!.isShowing) {
            return
        }

        unitPopup = PopupWindow(this)
        val v = View.inflate(this, R.layout.pop_discard_reason_selector, null)

        val reasonList = v.findViewById<View>(R.id.reason_list) as ListView
        reasonList.adapter = UnitAdapter()
        // The clicked index maps straight into productUnits because UnitAdapter lists the units in
        // the same order.
        reasonList.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, i, l ->
            selectedUnit = productUnits!![i]
            current_unit_tv.text = selectedUnit!!.syncProductUnit.name
            unitPopup!!.dismiss()
        }

        // Focusable plus outside-touchable lets a tap outside dismiss the 180dp-wide list, which
        // drops down under the unit row.
        unitPopup?.apply {
            contentView = v
            width = ViewHelper.dpToPx(180)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ContextCompat.getDrawable(this@PopMultiCheckActivity, R.drawable.white_rect))
            isOutsideTouchable = true
            isFocusable = true
            showAsDropDown(unit_ll)
        }
    }

    /**
     * parseOrZero turns a missing or unparsable inputQty into zero; unit name and uid are
     * overwritten only when a unit is selected, so products without units keep their existing unit
     * fields.
     */
    private fun returnResult() {
        val intent = Intent()
        val qty = NumberUtils.parseOrZero(inputQty)
        product!!.qty = qty
        Logger.log("PopCheckInputFragment qty = $qty")
        Logger.log("back selectedUnit = $selectedUnit")
        if (selectedUnit != null) {
            Logger.log("back selectedUnit.name = " + selectedUnit!!.syncProductUnit.name)
            product!!.productUnitName = selectedUnit!!.syncProductUnit.name
            product!!.productUnitUid = selectedUnit!!.syncProductUnit.uid
        }
        intent.putExtra("product", product)
        intent.putExtra("position", position)
        intent.putExtra("productBatchUid", productBatch)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Cancelling returns no data, so the caller's product stays as it was.
            R.id.cancel_btn -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            R.id.current_stock_ll -> {
                // Only marks the row selected; input itself comes from the keyboard.
                current_stock_ll.isSelected = true
            }

            R.id.unit_ll -> {
                showUnitPopup()
            }
        }
    }

    /**
     * Starting values come from the product's own qty and productUnitUid, but for a batch, a saved
     * row for this plan, participant, product and batch number overrides both.
     */
    fun setProduct(product: Product) {
        this.product = product
        sdkProduct = product.sdkProduct
        lastInputQty = product.qty
        Logger.logValues("PopProductCheck lastInputQty = ", (lastInputQty ?: "null"))
        Logger.log("PopProductCheck checkZero = " + RamStatic.shared.stockLimitEnabled)

        var productUnitUid: Long? = product.productUnitUid
        barcode_tv.text = sdkProduct.barcode
        name_tv.text = sdkProduct.name

        if (productBatch != null) {
            batch_no_tv.text = productBatch!!.batchNo

            // 查询上次盘点数量
            val items = StockTakingPlanProductBatchStockItemTable.getInstance().query(
                    "stockTakingPlanUid=? AND participantUid=? AND productUid=? AND productBatchNo=?",
                    arrayOf("" + StockTakingSession.plan.uid, "" + StockTakingSession.getParticipantUid(), "" + sdkProduct.uid, productBatch!!.batchNo))
            // Only the first matching row is used when several exist.
            if (ListUtil.isNotEmpty(items)) {
                productUnitUid = items[0].takingStockUnitUid
                lastInputQty = items[0].takingStock
            }

            batch_no_dv.visibility = View.VISIBLE
            batch_no_ll.visibility = View.VISIBLE
        } else {
            batch_no_dv.visibility = View.GONE
            batch_no_ll.visibility = View.GONE
        }

        // 默认显示上次输入单位
        productUnits = sdkProduct.sdkProductUnits
        if (productUnits != null && productUnits!!.isNotEmpty()) {
            Logger.logValues("productUnitUid = ", (productUnitUid ?: "null"))
            // A null or zero uid falls back to the base unit; otherwise the unit with that uid is
            // chosen, and if none matches (for example a stored uid of 42 not in the list) the
            // base unit is used again.
            if (productUnitUid == null || productUnitUid == 0L) {
                selectedUnit = sdkProduct.baseUnit
            } else {
                for (unit in productUnits!!) {
                    val uid = unit.syncProductUnit.uid
                    if (productUnitUid != null && uid == productUnitUid) {
                        selectedUnit = unit
                        break
                    }
                }

                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.baseUnit
                }
            }
        }

        Logger.log("selectedUnit = $selectedUnit")
        if (selectedUnit != null) {
            Logger.log("selectedUnit.name = " + selectedUnit!!.syncProductUnit.name)
        }

        // A null last quantity starts at "0"; expression_tv gets the same text so the watcher
        // recomputes current_stock_tv from it.
        val input = if (lastInputQty == null) "0" else NumberUtils.formatDefault(lastInputQty)
        Logger.log("input = $input")
        current_stock_tv.text = input
        expression_tv.text = input
        current_stock_tv.isActivated = true

        current_stock_str_tv.text = if (fromType == 1) {
            getString(R.string.adjust)
        } else {
            getString(R.string.check_item_cnt_str)
        }
        if (showStock) {
            if (productBatch != null) {
                // For adjustments, a counted row for this product and batch takes precedence: its
                // newStock is shown under the counted label and also written into
                // productBatch.currentStock, which goes back with the result.
                if (fromType == 1) {
                    // 查询已盘点的数量
                    val items = StockTakingProductBatchItemTable.getInstance().query("productUid=? AND productBatchNo=?", arrayOf(productBatch?.productUid.toString(), productBatch?.batchNo))
                    if (items.isNotEmpty()) {
                        stock_str_tv.text = getString(R.string.check_item_cnt_str)
                        stock_tv.text = NumberUtils.formatDefault(items[0].newStock)
                        productBatch!!.currentStock = items[0].newStock
                    } else {
                        stock_str_tv.text = getString(R.string.stock)
                        stock_tv.text = NumberUtils.formatDefault(productBatch!!.currentStock)
                    }
                } else {
                    stock_tv.text = NumberUtils.formatDefault(productBatch!!.currentStock)
                }
            } else {
                // Without a batch, an adjustType of 1 keeps the stock label and any other non-null
                // value uses the counted label; the value shown is sdkProduct.stock in both cases.
                if (fromType == 1 && product.adjustType != null) {
                    if (product.adjustType != 1) {
                        stock_str_tv.text = getString(R.string.check_item_cnt_str)
                    } else {
                        stock_str_tv.text = getString(R.string.stock)
                    }
                }
                stock_tv.text = NumberUtils.formatDefault(sdkProduct.stock)
            }
        } else {
            // Masked when the stock permission check failed in onCreate.
            stock_tv.text = "***"
        }
    }

    /**
     * Receives every ApiRespondData posted on the bus and acts only on this screen's tag plus a
     * suffix, stepping createPlan, then queryUnCompletePlan, then cashierJoinPlan, then
     * returnResult.
     */
    @com.squareup.otto.Subscribe
    fun onHttpRespond(httpResponse: ApiRespondData<*>) {
        val tag = httpResponse.tag
        if (tag == this.tag + "createPlan") {
            // 创建漏盘单
            if (httpResponse.isSuccess) {
                StockTakingRequest.queryUncompletePlans(this.tag)
                addHandlerTag(this.tag + "queryUnCompletePlan")
                showLoadingRes(R.string.get_stock_taking)
            } else {
                hideLoading()
                sendMessage(httpResponse.allErrorMessage)
            }
        } else if (tag == this.tag + "queryUnCompletePlan") {
            if (httpResponse.isSuccess) {
                // Only the first returned plan's children are examined.
                val plans = httpResponse.result as Array<SyncStockTakingPlan>
                if (plans != null && plans.isNotEmpty()) {
                    val childPlans = plans[0].childrenPlans
                    if (ListUtil.isNotEmpty(childPlans)) {
                        // 再判断指定记录是否符合, 找到继续走完选择盘点人员流程
                        for (childPlan in childPlans) {
                            val createCashierUid = childPlan.createCashierUid
                            // 检查创建人和当前操作人是否相同
                            if (createCashierUid == null || createCashierUid != RamStatic.cashierData.loginCashier.uid || childPlan.status != 1 || DateUtils.formatDateDefault(this.dateTime) != DateUtils.formatDateDefault(childPlan.createTime)) {
                                continue
                            }

                            this.stockTakingPlan = childPlan
                            if (this.stockTakingPlan != null) {
                                // The session switches to the new child plan and listeners are
                                // notified before the join request is sent.
                                StockTakingSession.setPlan(this.stockTakingPlan)
                                // 通知盘点计划发生变化
                                BusProvider.getInstance().post(NewCheckEvent())
                            }

                            // 加入盘点计划
                            StockTakingRequest.cashierJoinPlan(this.tag, this.stockTakingPlan!!.uid, RamStatic.cashierData.loginCashier.uid)
                            addHandlerTag(this.tag + "cashierJoinPlan")
                            showLoadingDefault()
                            return
                        }

                        // No child plan matched, so the user is told creation failed and the
                        // dialog stays open.
                        hideLoading()
                        sendCode(R.string.create_lack_project_fail)
                    } else {
                        hideLoading()
                        sendCode(R.string.create_lack_project_fail)
                    }
                } else {
                    hideLoading()
                    sendCode(R.string.create_lack_project_fail)
                }
            } else {
                // A failed query exits the screen, whereas the other failures here leave it open.
                hideLoading()
                sendMessage(httpResponse.allErrorMessage)
                doExit()
            }
        } else if (tag == this.tag + "cashierJoinPlan") {
            hideLoading()
            if (httpResponse.isSuccess) {
                // The participant is stored before returning, and returnResult uses the inputQty
                // captured when the key was pressed.
                StockTakingSession.participant = httpResponse.result as SyncStockTakingPlanParticipant
                this.returnResult()
            } else {
                sendMessage(httpResponse.allErrorMessage)
            }
        }
    }

    override fun onTitleRightClick(v: View) {

    }

    /**
     * Reads productUnits on every call, so it reflects whatever setProduct loaded.
     */
    inner class UnitAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return productUnits!!.size
        }

        override fun getItem(position: Int): Any {
            return productUnits!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var contentView = convertView
            if (contentView == null) {
                contentView = View.inflate(parent.context, R.layout.adapter_text, null)
            }
            var holder = contentView!!.tag as? ViewHolder2
            if (holder == null) {
                holder = ViewHolder2(contentView)
                contentView.tag = holder
            }

            // Rebinds only when a recycled row last showed a different position.
            if (holder.position != position) {
                holder.bindPosition(position)
            }
            return contentView
        }

        inner class ViewHolder2(itemView: View) {
            var position = -1
                private set

            private val textView: TextView

            init {
                textView = itemView.findViewById<View>(R.id.text_tv) as TextView
            }

            fun bindPosition(position: Int) {
                val productUnit = productUnits!![position]
                textView.text = productUnit.syncProductUnit.name
                this.position = position
            }
        }
    }

    companion object {
        /**
         * Request code exposed through getRequestCode.
         */
        private val requestCode = 103

        fun getRequestCode(): Int = requestCode
    }
}
