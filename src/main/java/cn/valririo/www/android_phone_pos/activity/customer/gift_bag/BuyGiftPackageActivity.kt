/*
 * Sells gift packages to the customer passed in the launching intent, from picking quantities
 * through payment to a printed receipt. Packages load on a background thread, the list adapter
 * keeps a quantity map and running totals, and the buy button opens a pay screen whose result
 * starts payment. Payment goes through a card device, an online pay flow that first collects a
 * code, or a direct purchase call. Every request carries this activity's tag plus a suffix, is
 * registered with addHandlerTag, and its bus response or loading-dialog event drives success,
 * cancellation or error handling.
 */
package cn.valririo.www.android_phone_pos.activity.customer.gift_bag

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.PosConstants
import cn.valririo.www.android_phone_pos.activity.OnlinePayStatusHandler
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutPayLauncher
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.customer.CustomerUtils
import cn.valririo.www.customer.OnlinePayApi
import cn.valririo.www.app.CurrencyConfig
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.RequestQueue
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.database.GiftPackageDao
import cn.valririo.www.hardware.payment_equipment.PaymentResult
import cn.valririo.www.hardware.receipt.GiftPackagePrint
import cn.valririo.www.hardware.receipt.LoadingSuccessEvent
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ExecutorHolder
import cn.valririo.www.http.HttpConfig
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.Logger
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.service.net.PrintService
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.GiftPackageSellInfo
import cn.valririo.www.vo.GiftPackageSellInfoItem
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGiftPackage
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import cn.valririo.www.vo.SdkTicketPayment
import com.squareup.otto.Subscribe
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import me.grantland.widget.AutofitTextView

class BuyGiftPackageActivity : BaseActivity(), android.view.View.OnClickListener {

    /**
     * Not a limit on selection; it is only passed as the count argument when the buy progress
     * dialog is built in showPayHelper.
     */
    private val MAX_SELECT_QTY = 10
    /**
     * Maps each chosen package to its quantity; a package with no entry counts as zero, and the
     * adapter removes entries instead of storing zero.
     */
    private lateinit var selectGiftPackageQtyMap: MutableMap<SdkGiftPackage, BigDecimal>
    /**
     * Payment code read from the checkout-by-device result; null means none has been collected
     * yet, which makes submitPayment open that checkout for online pay methods.
     */
    private var code: String? = null
    /**
     * Set from the pay screen result (default true) and read by finishLocalPurchase to choose
     * between a full receipt and the code-1 fallback job.
     */
    private var have2Print = true
    private lateinit var payMethod: SdkCustomerPayMethod
    private lateinit var customer: SdkCustomer
    /**
     * Created in onCreate; its pollEnabled flag, loading dialog and event posting are shared by
     * the submit, response and cancel paths.
     */
    private var payHelper: OnlinePayStatusHandler? = null
    private var sdkGuider: SdkGuider? = null
    /**
     * Null until the background query finishes, so the adapter reports zero rows until then.
     */
    private var giftPackages: MutableList<SdkGiftPackage>? = null
    private lateinit var giftPackageAdapter: GiftPackageAdapter
    /**
     * Sent as paymentId and used when cancelling. It is regenerated after a failed response or a
     * confirmed cancel, so the next attempt uses a new id.
     */
    private var uid = 0L
    /**
     * Recomputed from the whole map on each quantity change, not adjusted step by step.
     */
    private var totalAmount = BigDecimal.ZERO
    private var totalQty = BigDecimal.ZERO


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_gift_package)
        registerBus()
        val title_tv = findViewById<AutofitTextView>(R.id.title_tv)
        title_tv.setText(R.string.gift_package)

        loadGiftPackages()
        initViews()

        // When polling asks for the result, pollEnabled is cleared before resubmitting, so
        // submitPayment skips showPayHelper and no second dialog opens.
        payHelper = object : OnlinePayStatusHandler(this) {

            override fun queryPayResult(respondTag: String) {
                pollEnabled = false
                submitPayment(code)
            }

            override fun onPayFinished(respondTag: String) {
                postResourceEvent(this@BuyGiftPackageActivity.tag + TAG_BUY_GIFT_PACKAGE, R.string.buy_gift_package_success)
            }
        }
    }

    /**
     * Reads the customer and a fresh uid on the calling thread, then queries packages with a
     * positive sell price that are flagged for display. The adapter is created and attached only
     * after the query returns on the UI thread.
     */
    private fun loadGiftPackages() {
        uid = NumberUtils.generateTimestampId()
        selectGiftPackageQtyMap = HashMap<SdkGiftPackage, BigDecimal>()
        customer = intent.getSerializableExtra(CustomerDetailActivityNew.SDK_CUSTOMER_KEY) as SdkCustomer

        showLoadingDefault()

        ExecutorHolder.getExecutor().execute {

            giftPackages = GiftPackageDao.getInstance().query("sellPrice>0 AND showInRShop = 1", null)


            runOnUiThread(Runnable {
                hideLoading()
                giftPackageAdapter = GiftPackageAdapter()
                findViewById<ListView>(R.id.ls).setAdapter(giftPackageAdapter)
            })
        }

    }

    /**
     * Totals start at zero and the bottom bar is disabled until the adapter's click handler finds
     * a non-empty selection.
     */
    private fun initViews() {
        findViewById<Button>(R.id.buy_btn).setOnClickListener(this)
        var bottom_rl = findViewById<RelativeLayout>(R.id.bottom_rl)
        bottom_rl.isEnabled = false
        var amount_tv = findViewById<TextView>(R.id.amount_tv)
        amount_tv.text = CurrencyConfig.currencySymbol + "0.00"
        var cart_qty_tv = findViewById<TextView>(R.id.cart_qty_tv)
        cart_qty_tv.text = getString(R.string.gift_package_qty, "0")
        var ls = findViewById<ListView>(R.id.ls)
        // Indexes giftPackages directly, so the list position must match the loaded list order
        // that the adapter also uses.
        ls.setOnItemClickListener { _, _, position, _ ->
            ActivityLauncher.openGiftPackageDetail(this, giftPackages!![position]);
        }
    }

    /**
     * Pay methods whose code is in the device list go to the device launcher when flagSl is set;
     * all others are submitted directly with no code.
     */
    private fun startPayment() {
        val useCode = payMethod.code

        if (RamStatic.devicePayMethodCodes.contains(useCode) && PosConstants.flagSl) {
            CheckoutPayLauncher.startPayment(this, uid, totalAmount, payMethod, null, "购买礼包", TYPE_BUY_GIFT_PACKAGE_PAY_V2)
        } else {
            code = null
            submitPayment(code);
        }
    }

    /**
     * A two-pass method for codes 11, 12, 13 and general open pay: the first call, with no code,
     * only opens the device checkout, and onActivityResult calls it again with the code it
     * returns. Other methods build the sale record on the first call.
     */
    private fun submitPayment(code: String?) {
        val useCode = payMethod.code
        // pay methods 11, 13, 12 and general open pay go through the online payment flow
        val specialPay = useCode == 11 || useCode == 13 || useCode == 12
        if ((specialPay || payMethod.isGeneralOpenPay()) && StringUtils.isNullOrEmpty(code)) {
            ActivityLauncher.openCheckoutByDevice(this, payMethod, totalAmount, false)
            return
        }
        val giftPackageSellInfo = GiftPackageSellInfo()
        val sellInfoItems = ArrayList<GiftPackageSellInfoItem>(1);

        var item: GiftPackageSellInfoItem
        // One item per map entry, each priced as sellPrice times quantity; for example price 30
        // and quantity 2 gives an item total of 60.
        selectGiftPackageQtyMap.forEach { (giftPackage, qty) ->
            item = GiftPackageSellInfoItem()
            item.guiders = sdkGuider
            item.giftPackageSellInfoUid = NumberUtils.generateTimestampId()
            item.giftPackageSellPrice = giftPackage.sellPrice
            item.giftPackageSellQuantity = qty
            item.giftPackageUid = giftPackage.uid
            item.giftPackageUserId = giftPackage.userId
            item.totalAmount = giftPackage.sellPrice.multiply(item.giftPackageSellQuantity)
            sellInfoItems.add(item)
        }

        giftPackageSellInfo.cashierUid = RamStatic.cashierData.getLoginCashier().getUid()
        giftPackageSellInfo.customerUid = customer.uid
        giftPackageSellInfo.dateTime = DateUtils.getDateTimeString()
        giftPackageSellInfo.payMethodCode = payMethod.code
        giftPackageSellInfo.uid = NumberUtils.generateTimestampId()
        giftPackageSellInfo.items = sellInfoItems
        // The header total is the adapter's running total, which equals the sum of the item totals
        // built above.
        giftPackageSellInfo.totalAmount = totalAmount

        val temTag = tag + TAG_BUY_GIFT_PACKAGE

        if (specialPay || payMethod.isGeneralOpenPay) {
            // The full sale record rides along as JSON extraData in both online branches, so the
            // server gets the purchase together with the payment.
            val params = HashMap<String, Any>(HttpConfig.defaultParams)
            params.put("giftPackageSellInfo", giftPackageSellInfo)
            // Outside point rule V2, the payment is posted to the unified scan endpoint, using the
            // method's name instead of apiName for general open pay; under V2 it goes through
            // OnlinePayApi with the same business type and extra data.
            if (!SettingsLoader.isPointRuleV2) {
                var apiName = payMethod.apiName
                if (payMethod.isGeneralOpenPay) {
                    apiName = payMethod.name
                }
                var url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/UnifiedPayment/PosScanClient");
                Logger.info("chl", "online url = $url");
                val param2 = HashMap<String, Any?>(HttpConfig.defaultParams)
                val paymentId = "" + uid
                param2.put("totalAmount", totalAmount)
                param2.put("paymentId", paymentId)
                param2.put("paymethod", apiName)
                param2.put("code", code)
                param2.put("extraData", JsonUtil.getInstance().toJson(params))
                param2.put("businessType", "giftpackage")
                if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
                    param2.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber())
                }
                param2.put("remark", KeyboardUtil.getSerialNumber())

                val request = ApiRequest<Any>(url, param2, null, temTag)
                request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
                RequestQueue.getRequestQueue().add(request)
            } else {
                val extraData = JsonUtil.getInstance().toJson(params)
                OnlinePayApi.payOnlineFull(uid, code, totalAmount, useCode, null, "giftpackage", extraData, temTag, ApiRequest.onlinePayPolicyVeryQuick())
            }

        } else {
            // Non-online methods skip the payment gateway and record the purchase with one call
            // under the same tag.
            CustomerUtils.buyGiftPackage(giftPackageSellInfo, temTag)
        }

        // Registering the tag lets onHttpResponse accept the reply; replies whose tags are not
        // registered are ignored there.
        addHandlerTag(temTag)
        if (payHelper!!.pollEnabled) {
            runOnUiThread {
                showPayHelper(useCode)
            }
        }

    }

    private fun showPayHelper(paymentCode: Int) {
        // Only codes 11 and 13 get a cancelable dialog; code 12 and general open pay get a
        // non-cancelable one.
        val cancelable = if (paymentCode == 11 || paymentCode == 13) 1 else 0
        payHelper?.loadingView = LoadingDialog.newInstanceWithCount(tag + TAG_BUY_GIFT_PACKAGE, getString(R.string.customer_detail_buy_gift_package), cancelable, MAX_SELECT_QTY)

        payHelper?.loadingView?.showFromActivity(this)
    }

    /**
     * Records the sale on the cashier data, then queues either the gift package receipt or, when
     * printing was declined, a success event only for pay method code 1.
     */
    private fun finishLocalPurchase() {
        val cdInstance = RamStatic.cashierData
        cdInstance.buyGiftPackage(totalAmount, payMethod)
        if (have2Print) {
            val gfPrint = GiftPackagePrint(selectGiftPackageQtyMap, payMethod, customer)
            PrintService.getInstance().addPrintJob(gfPrint)
        } else {
            if (payMethod.code == 1) {
                PrintService.getInstance().addPrintJob(LoadingSuccessEvent.create())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the device checkout opened by submitPayment: on RESULT_OK the code in the data
        // extra triggers the second pass; other result codes are ignored.
        if (requestCode == 220 || requestCode == 221) {

            when (resultCode) {
                RESULT_OK -> {
                    code = data!!.getStringExtra("data")
                    submitPayment(code)
                }
            }
        }
        if (requestCode == TYPE_BUY_GIFT_PACKAGE_PAY) {
            Logger.debug("resultCode = $resultCode")
            // A missing payResultData extra returns from the whole method, so no later branch
            // runs.
            val payResult = data?.getSerializableExtra("payResultData") as PaymentResult? ?: return
            if (RESULT_OK == resultCode) {
                if (payResult.resultCode == 0) {
                    sendCode(R.string.pay_success)
                    // The device may report which method actually paid; payMethod is then swapped
                    // for the configured method with that code, and the !! throws if none matches.
                    if (data!!.getSerializableExtra("pay_type") != null) {
                        val gateByTag = data!!.getSerializableExtra("pay_type") as SdkTicketPayment
                        val payMethodCode = gateByTag.payMethodCode;
                        payMethod = RamStatic.payMethods.find { p -> p.code == payMethodCode }!!;
                    }
                    // The device already took the money, so the code is cleared and, for a
                    // non-online method, submitPayment records the sale directly.
                    code = null;
                    submitPayment(code)
                } else {
                    if (payResult.errorMsg != null) {
                        sendMessage(payResult.errorMsg)
                    } else {
                        sendCode(R.string.pay_fail)
                    }
                }
            } else {
                sendMessage(payResult.errorMsg)
            }

        }
        // The pay info screen opened by the buy button returns the chosen method, optional guider
        // and print choice, then payment starts.
        if (requestCode == JUST_PAY_FOR_GIFT_PACKAGE && resultCode == RESULT_OK) {
            payMethod = data!!.getSerializableExtra("payType") as SdkCustomerPayMethod
            sdkGuider = data!!.getSerializableExtra("singleGuider") as SdkGuider?
            have2Print = data!!.getBooleanExtra("have2Print", true)
            startPayment()
        }
    }

    /**
     * Accepts only tags registered through addHandlerTag. On success, buy responses either hand
     * off to status polling or post the success event, and cancel responses report whether the
     * payment had already gone through.
     */
    @Subscribe
    fun onHttpResponse(response: ApiRespondData<*>) {
        val tag = response.getTag()
        if (handlerTags.contains(tag)) {
            if (response.isSuccess()) {
                if (tag.contains(TAG_BUY_GIFT_PACKAGE)) {
                    val paymentCode = payMethod.code
                    // Under point rule V2, a success for codes 11, 13 or general open pay only
                    // means the request was accepted, so the pay helper checks the status with
                    // mode 0 instead of reporting success.
                    if (SettingsLoader.isPointRuleV2 && (paymentCode == 11 || paymentCode == 13 || payMethod.isGeneralOpenPay)) {
                        payHelper?.handlePayStatus(response, tag, 0)
                        return;
                    }
                    payHelper?.postResourceEvent(this.tag + TAG_BUY_GIFT_PACKAGE, R.string.buy_gift_package_success)
                    return;
                }
                if (tag == this.tag + TAG_ONLINE_PAY_CANCEL) {
                    // The cancel tag is removed at once so any later reply with the same tag is
                    // ignored.
                    handlerTags.remove(tag)

                    if (SettingsLoader.isPointRuleV2) {
                        payHelper?.handlePayStatus(response, tag, 1)
                        return
                    }

                    val cancelResult = response.result as SdkOnlinePayCancelResult
                    Logger.debug("cancelResult = $cancelResult");
                    // A cancel that finds the order already paid completes the sale locally before
                    // the success message, so money and records stay in step.
                    if (cancelResult.isPayed) {
                        finishLocalPurchase()
                        payHelper?.postSuccessEvent(tag, ViewHelper.getString(R.string.pay_success_already))
                    } else {
                        payHelper?.postResourceEvent(tag, R.string.pay_cancel_already)
                    }
                }
            } else {
                // Network failures close the progress dialog and show a warning dialog only while
                // resumed, since a dialog cannot be shown otherwise; when not resumed a message is
                // sent instead.
                if (response.getVolleyError() != null) {
                    payHelper?.loadingView?.dismissAllowingStateLoss()
                    if (resumed) {
                        var warningDialog = NetWarningDialog.newInstance();
                        warningDialog.setCallback(object : BaseDialogFragment.DialogCallback {
                            override fun onResult(data: Intent) {

                            }

                            override fun onDismissed() {

                            }

                            override fun onCancelled() {

                            }
                        })
                        warningDialog.showFromActivity(this)
                    } else {
                        sendCode(R.string.net_error_warning)
                    }
                } else {
                    // A server-side rejection gets a new uid so a retry is sent with a different
                    // paymentId.
                    uid = NumberUtils.generateTimestampId();
                    payHelper?.postErrorEvent(tag, response.getAllErrorMessage())
                }
            }
        }
    }

    /**
     * Events from the buy dialog either complete the purchase (callback code 1) or start a cancel
     * (action code 1). A completed cancel dialog resets the uid.
     */
    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        val tag = event.getTag()
        if (tag.contains(TAG_BUY_GIFT_PACKAGE)) {
            if (event.getCallBackCode() == 1) {
                finishLocalPurchase()
                setResult(RESULT_OK);
                finish()
                return
            }

            if (event.actionCode == 1) {
                // Pending buy requests are dropped first, then a cancel dialog opens and the
                // cancel call is sent with the same uid that was used as paymentId.
                RequestQueue.getRequestQueue().cancelAll(this.tag + TAG_BUY_GIFT_PACKAGE)

                payHelper?.loadingView = LoadingDialog.newInstanceWithMsg(this.tag + TAG_ONLINE_PAY_CANCEL, getString(R.string.cancel))
                payHelper?.loadingView?.showFromActivity(this)
                payHelper?.cancelOnlinePayment(uid, payMethod.code)
                addHandlerTag(this.tag + TAG_ONLINE_PAY_CANCEL);
            }
        } else if (tag == this.tag + TAG_ONLINE_PAY_CANCEL) {
            Logger.debug("TAG_ONLINE_PAY_CANCEL = $event");
            if (event.getCallBackCode() == 1) {
                uid = NumberUtils.generateTimestampId()
            }
        }
    }

    /**
     * The pay screen gets the running total plus the current guider as a one-element list, or null
     * when none is set.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.buy_btn -> {
                if (selectGiftPackageQtyMap.isEmpty()) {
                    sendCode(R.string.select_gift_package_first)
                } else {
                    ActivityLauncher.openPayInfo(this, totalAmount, 3,true,if(sdkGuider != null) mutableListOf(sdkGuider) else null);
                }
            }
        }
    }

    /**
     * Acts as the click listener for every row's plus and minus buttons. Each button carries its
     * action under tag_action and its package as the default tag, and both are set again on every
     * bind so recycled rows point at the current package.
     */
    inner class GiftPackageAdapter : BaseAdapter(), android.view.View.OnClickListener {

        private val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        private val ADD_ACTION = 0
        private val SUB_ACTION = 1

        override fun getCount(): Int {
            giftPackages?.let {
                return it.size;
            }
            return 0;
        }

        override fun getItem(position: Int): Any {
            return getGiftPackageAt(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong();
        }

        /**
         * Standard view-holder reuse: a new row is inflated only when there is no convertView to
         * recycle, and the holder is stored as the row's tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var itemView = convertView
            var viewHolder: ViewHolder2
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.adapter_gift_package, parent, false)
                viewHolder = ViewHolder2(itemView)
                itemView.setTag(viewHolder)
            } else {
                viewHolder = itemView.getTag() as ViewHolder2
            }

            viewHolder.bind(position)
            return itemView!!
        }

        fun getGiftPackageAt(position: Int): SdkGiftPackage {
            return giftPackages!![position]
        }

        inner class ViewHolder2(itemView: View) {
            private val itemView: View = itemView

            fun bind(position: Int) {
                val giftPackage = giftPackages!![position]
                itemView.findViewById<TextView>(R.id.name_tv).setText(giftPackage.name);
                itemView.findViewById<TextView>(R.id.price_tv).setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(giftPackage.sellPrice))

                val qty = selectGiftPackageQtyMap[giftPackage];
                // Rows with no selected quantity hide the minus button and count, so only plus is
                // shown until something is added.
                if (qty == null || qty == BigDecimal.ZERO) {
                    itemView.findViewById<ImageView>(R.id.sub_iv).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.qty_tv).text = "0"
                    itemView.findViewById<TextView>(R.id.qty_tv).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(R.id.sub_iv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.qty_tv).text = NumberUtils.formatDefault(qty);
                    itemView.findViewById<TextView>(R.id.qty_tv).visibility = View.VISIBLE
                }

                itemView.findViewById<ImageView>(R.id.sub_iv).setTag(R.id.tag_action, SUB_ACTION);
                itemView.findViewById<ImageView>(R.id.add_iv).setTag(R.id.tag_action, ADD_ACTION);
                itemView.findViewById<ImageView>(R.id.sub_iv).setTag(giftPackage);
                itemView.findViewById<ImageView>(R.id.add_iv).setTag(giftPackage);


                itemView.findViewById<ImageView>(R.id.sub_iv).setOnClickListener(this@GiftPackageAdapter)
                itemView.findViewById<ImageView>(R.id.add_iv).setOnClickListener(this@GiftPackageAdapter)
            }

        }

        /**
         * Plus adds one, starting at 1 when there is no entry. Minus removes the entry at 1 or
         * below and otherwise subtracts one; minus on an unselected package changes nothing. For
         * example, quantities 2 and 1 at prices 30 and 15.5 give a total of 75.5 and a count of 3.
         */
        override fun onClick(view: View?) {
            if (view == null) {
                return;
            }
            val action = view.getTag(R.id.tag_action) as? Int
            if (action != null) {
                val sgp = view.getTag() as SdkGiftPackage;
                val selectQty = selectGiftPackageQtyMap.get(sgp);
                if(action == ADD_ACTION){
                    if(selectQty == null || selectQty == BigDecimal.ZERO){
                        selectGiftPackageQtyMap.put(sgp,BigDecimal.ONE);
                    }else{
                        selectGiftPackageQtyMap.put(sgp,selectGiftPackageQtyMap.get(sgp)!!.add(BigDecimal.ONE))
                    }
                }else if(selectQty != null){
                    if(selectQty <= BigDecimal.ONE){
                        selectGiftPackageQtyMap.remove(sgp);
                    }else{
                        selectGiftPackageQtyMap.put(sgp,selectGiftPackageQtyMap.get(sgp)!!.subtract(BigDecimal.ONE))
                    }
                }
                notifyDataSetChanged();
                // Both totals are reset and rebuilt from the whole map, so they cannot drift from
                // the selection.
                totalAmount = BigDecimal.ZERO;
                totalQty = BigDecimal.ZERO;
                if (selectGiftPackageQtyMap.isEmpty()) {
                    var amount_tv = findViewById<TextView>(R.id.amount_tv)
                    amount_tv.text = CurrencyConfig.currencySymbol + "0.00"
                    var cart_qty_tv = findViewById<TextView>(R.id.cart_qty_tv)
                    cart_qty_tv.text = getString(R.string.gift_package_qty, "0")
                    var bottom_rl = findViewById<RelativeLayout>(R.id.bottom_rl)
                    bottom_rl.isEnabled = false
                } else {
                    for ((gp,qty) in selectGiftPackageQtyMap) {
                        totalAmount = totalAmount.add(gp.sellPrice.multiply(qty))
                        totalQty = totalQty.add(qty);
                    }
                    var amount_tv = findViewById<TextView>(R.id.amount_tv)
                    amount_tv.text = CurrencyConfig.currencySymbol + NumberUtils.formatDefault(totalAmount)
                    var cart_qty_tv = findViewById<TextView>(R.id.cart_qty_tv)
                    cart_qty_tv.text = getString(R.string.gift_package_qty, NumberUtils.formatDefault(totalQty));
                    var bottom_rl = findViewById<RelativeLayout>(R.id.bottom_rl)
                    bottom_rl.isEnabled = true
                }
            }

        }
    }

    /**
     * Request codes for onActivityResult and tag suffixes. Each suffix is added to the activity
     * tag, so only this screen's requests and dialogs match.
     */
    companion object {
        private const val TYPE_BUY_GIFT_PACKAGE_PAY = 16841
        private const val JUST_PAY_FOR_GIFT_PACKAGE = 39

        private const val TAG_BUY_GIFT_PACKAGE = "buyGiftPackage"
        private const val TAG_ONLINE_PAY_CANCEL = "onlinePayCancel"

        private const val TYPE_BUY_GIFT_PACKAGE_PAY_V2 = 16842
    }

}
