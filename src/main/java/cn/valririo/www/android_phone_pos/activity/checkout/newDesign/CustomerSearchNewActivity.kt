/*
 * Lets the cashier find a customer by typed keyword, on-screen number pad, scanner or card input,
 * or an NFC card tap, and then opens that customer's detail screen. Every input path ends in
 * search(). search() either sends a long input to a validation endpoint or sends the keyword
 * straight to a customer search. Replies arrive on the event bus in onHttpResponse, which accepts
 * only tags that were registered with addHandlerTag. A validation reply leads to a keyword search,
 * and a search reply fills the list. When exactly one customer matches, the detail screen opens at
 * once. An OK result from that screen, or a customer event of type 0, finishes this activity with
 * RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.NfcA
import android.app.PendingIntent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import butterknife.ButterKnife

import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.DeviceModeHelper
import cn.valririo.www.android_phone_pos.app2.NfcCardHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.android_phone_pos.view.TextHighlighter
import cn.valririo.www.app.CurrencyConfig
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.app.RequestQueue
import cn.valririo.www.customer.CustomerUtils
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.HttpConfig
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.network.NetworkUtil
import cn.valririo.www.log.Logger
import cn.valririo.www.mo.CashierData
import cn.valririo.www.otto.CustomerEvent
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.ByteUtils
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerSearch

import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.activity_customer_search_new.*

import me.grantland.widget.AutofitTextView

import java.io.IOException

class CustomerSearchNewActivity : BaseActivity(), View.OnClickListener {

    /**
     * The current search result. Each adapter is built on this same list, so clear() here also
     * empties the list on screen. A new search reply replaces the reference and builds a new
     * adapter.
     */
    private var sdkCustomers: MutableList<SdkCustomer>? = ArrayList()
    private var customerAdapter: CustomerSearchAdapter? = null
    lateinit var keyboardFragment: GenNumberKeyboardFragment

    private var nfcPendingIntent: PendingIntent? = null
    private var nfcIntentFilters: Array<IntentFilter>? = null
    private var nfcTechLists: Array<Array<String>>? = null
    /**
     * The last card value read through NFC. It is shared by onNewIntent and readMifareId and is
     * captured by their UI-thread blocks.
     */
    private var data: String? = null

    /**
     * The time of the last accepted scanner or card input event, in milliseconds. onInputEvent
     * uses it to drop repeats that arrive within 500 ms.
     */
    private var lastInputTime: Long = 0
    private var nfcAdapter: NfcAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_search_new)
        ButterKnife.bind(this)

        registerBus()

        title_bar.findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.select_customer)
        title_bar.findViewById<ImageView>(R.id.right_iv).setImageResource(R.drawable.scanner_icon)

        keyword_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    clear_iv.visibility = View.VISIBLE
                } else {
                    clear_iv.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // A hardware Enter key fires both a down and an up event. Acting only when there is no
        // event or on ACTION_DOWN makes one key press trigger one search.
        keyword_et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if ((event == null || event.action == KeyEvent.ACTION_DOWN) && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)) {
                    search()
                    return true
                }

                return false
            }
        })

        keyboardFragment = GenNumberKeyboardFragment()
        fragmentManager
                .beginTransaction()
                .add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.javaClass.name)
                .commit()
        // Several keys on this pad work through onInputEvent instead: OK, DEL, "." and ALL_DEL.
        // Its action key searches only when the field is not empty. The "SYSTEM_KEYBOARD" action
        // selects the text and brings up the soft keyboard.
        keyboardFragment.applyMode(7)
        keyboardFragment.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            override fun onAction(actionData: String) {
                if (actionData == "SYSTEM_KEYBOARD") {
                    keyword_et.selectAll()
                    KeyboardUtil.showKeyboard(keyword_et)
                } else {
                    if (keyword_et.length() > 0) {
                        search()
                    } else {
                        sendCode(R.string.input_first)
                    }
                }
            }
        })

        keyboardFragment.setInputView(keyword_et)

        val cashierData: CashierData = RamStatic.cashierData
        // Without this cashier permission the number pad stays hidden, and the field is set to
        // TYPE_NULL so no soft keyboard is raised for it. Input then comes from scanner, card or
        // NFC events.
        if (cashierData.getLoginCashier().hasAuth(1369619075620577562L)) {
            keyboard_fl.visibility = View.VISIBLE
        } else {
            keyboard_fl.visibility = View.GONE
            keyword_et.inputType = InputType.TYPE_NULL
        }

        keyword_ll.setOnClickListener(this)
        clear_iv.setOnClickListener(this)

        customer_ls.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> openCustomerDetail(position) }

        cardReaderEnabled = true
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        if (nfcAdapter != null) {
            // SINGLE_TOP sends a discovered tag back to this running instance through onNewIntent
            // instead of starting a new activity. Each inner tech array is a separate alternative,
            // so either a MifareClassic tag or an NfcA tag matches.
            nfcPendingIntent = PendingIntent.getActivity(this, 0, Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)
            nfcIntentFilters = arrayOf(IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED).apply { addCategory("*/*") })
            nfcTechLists = arrayOf(arrayOf(MifareClassic::class.java.name), arrayOf(NfcA::class.java.name))
        }

        // If the current sale already has a customer, a shortcut is offered. Tapping it fills in
        // that customer's number, hides the shortcut and searches.
        if (RamStatic.shared.sellingData.customer != null) {
            recent_customer_tv.visibility = View.VISIBLE
            recent_customer_tv.text = String.format(getString(R.string.recent_login_customer), RamStatic.shared.sellingData.customer.name)
            recent_customer_tv.setOnClickListener {
                keyword_et.setText(RamStatic.shared.sellingData.customer.number)
                recent_customer_tv.visibility = View.GONE
                search()
            }
        } else {
            recent_customer_tv.visibility = View.GONE
        }
    }

    /**
     * The raw input is posted as qrCodeData. Its success reply is a string, and onHttpResponse
     * feeds that string into a customer search. The tag is registered so the reply is not ignored.
     */
    private fun validateQrCode(inputStr: String) {
        val url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/validateqrcode")
        val reqParams = HashMap(HttpConfig.defaultParams)
        reqParams["qrCodeData"] = inputStr
        val request = ApiRequest(url, reqParams, String::class.java, tag + "validateCustomer")
        RequestQueue.getRequestQueue().add(request)

        addHandlerTag(tag + "validateCustomer")
    }

    /**
     * Without a network, only the warning dialog is shown. Otherwise the old results are dropped
     * and the list detached before the request, so stale rows do not stay visible while it loads.
     */
    private fun search() {
        if (!NetworkUtil.isNetworkAvailable()) {
            NetWarningDialog.newInstance().showFromActivity(this)
            return
        }

        val inputStr = StringUtils.normalizeKeyword(keyword_et.text.toString())
        Logger.debug("inputStr = $inputStr")
        if (inputStr != null && inputStr != "") {
            sdkCustomers?.clear()
            customer_ls.adapter = null

            // Inputs longer than 32 characters go to validation first. Shorter ones are written
            // back in normalized form, with the cursor at the end, and are searched directly.
            if (inputStr.length > 32) {    // 二维码
                showLoadingDefault()
                validateQrCode(inputStr)
            } else {
                keyword_et.setText(inputStr)
                keyword_et.setSelection(keyword_et.length())
                showLoadingDefault()

                val loadingTag = tag + "searchCustomers"
                CustomerUtils.searchCustomers(inputStr, loadingTag)
                addHandlerTag(loadingTag)
            }
        } else {
            sendCode(R.string.input_before_search)
        }
    }


    /**
     * The choose button in each row stores its row position in its tag. This listener reads that
     * position and opens the detail screen with target 2, while a row tap uses target 0.
     */
    val chooseClickListener = View.OnClickListener { v ->
        val position = v.tag as Int
        go2CustomerDetail(position, 2)
    }

    /**
     * A repeated fast click is ignored. A customer whose enable flag is 0 is refused, and so is
     * one whose expiry string sorts before the current date-time string, for example "2020-01-01
     * 00:00:00" before "2024-05-01 10:00:00". An empty expiry never expires. This depends on both
     * strings having the same sortable format.
     */
    private fun go2CustomerDetail(position: Int, target: Int) {
        Logger.debug("go2CustomerDetail, position = $position , target = $target")
        if (KeyboardUtil.isFastClick()) {
            return
        }

        val sdkCustomer = sdkCustomers!![position]
        val enable = sdkCustomer.getEnable() != 0
        if (!enable) {
            sendCode(R.string.customer_disable)
            return
        }

        val expiryDate = sdkCustomer.getExpiryDate()
        var expired = false
        if (!StringUtils.isNullOrEmpty(expiryDate)) {
            val now = DateUtils.getDateTimeString()
            expired = expiryDate.compareTo(now) < 0
        }

        if (expired) {
            sendCode(R.string.customer_expired)
            return
        }

        val intent = Intent(this, CustomerDetailActivityNew::class.java)
        intent.putExtra("sdkCustomer", sdkCustomers!![position])
        intent.putExtra("target", target)
        // The result comes back to onActivityResult under request code 28, and RESULT_OK closes
        // this screen as well.
        ActivityLauncher.startForResult28(this, intent)
    }

    private fun openCustomerDetail(position: Int) {
        go2CustomerDetail(position, 0)
    }

    private fun isNfcEnabled(): Boolean {
        // This gates NFC dispatch and teardown alike. It is false without an adapter, with
        // NFC switched off, or for one configured company value.
        return nfcAdapter != null && nfcAdapter!!.isEnabled && SettingsLoader.company != "chinaums"
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            // The result list and keyboard are cleared, and both the pad fragment and its
            // container are shown again. onHttpResponse hid them when it showed results.
            R.id.clear_iv -> {
                sdkCustomers?.clear()
                customerAdapter?.notifyDataSetChanged()
                keyboardFragment.clear()
                keyboardFragment.view.visibility = View.VISIBLE
                keyboard_fl.visibility = View.VISIBLE
            }

            // Tapping the field area brings back the pad and points it at the keyword field again.
            R.id.keyword_ll -> {
                keyboardFragment.view.visibility = View.VISIBLE
                keyboard_fl.visibility = View.VISIBLE
                keyboardFragment.setInputView(keyword_et)
            }
        }
    }

    override fun onTitleLeftClick(v: View) {
        KeyboardUtil.hideKeyboard(keyword_et)

        super.onTitleLeftClick(v)
    }

    override fun onTitleRightClick(v: View) {
        super.onTitleRightClick(v)

        DeviceModeHelper.dispatchDeviceAction(this, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A request-58 result only fills the field with its "qrCode" extra and searches. The early
        // return keeps it away from the request-28 check below.
        if(requestCode == 58) {
            if (resultCode == RESULT_OK) {
                keyword_et.setText(data?.getStringExtra("qrCode"))
                keyword_et.setSelection(keyword_et.length())
                search()
            }

            return
        }

        if (requestCode == 28 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Reads positions straight from the list it was given, so getItem expects a valid index into a
     * non-null list.
     */
    internal inner class CustomerSearchAdapter(private val sdkCustomers: List<SdkCustomer>?) : BaseAdapter() {
        private val inflater: LayoutInflater

        init {
            inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return sdkCustomers?.size ?: 0
        }

        override fun getItem(position: Int): Any {
            return sdkCustomers!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Views are recycled. A row is rebound only when its holder shows a different customer
         * object, compared by identity. The enabled state and the choose-button position are
         * refreshed on every call, because a reused view may have held another row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_search_customer_new, parent, false)
            }

            var viewHolder: ViewHolder? = null
            if (convertView!!.tag != null) {
                viewHolder = convertView.tag as ViewHolder
            }
            if (viewHolder == null) {
                viewHolder = ViewHolder(convertView)
                convertView.tag = viewHolder
            }

            val sdkCustomer = sdkCustomers!![position]
            if (viewHolder.boundCustomer == null || viewHolder.boundCustomer !== sdkCustomer) {
                viewHolder.bind(sdkCustomer)
            }

            // The same disabled-or-expired rule as go2CustomerDetail. Here it only greys out the
            // row.
            var invalid = sdkCustomer.getEnable() == 0
            val expiryDate = sdkCustomer.getExpiryDate()
            if (!StringUtils.isNullOrEmpty(expiryDate)) {
                val now = DateUtils.getDateTimeString()
                if (expiryDate.compareTo(now) < 0) {
                    invalid = true
                }
            }

            convertView.isEnabled = !invalid
            convertView.tag = viewHolder
            val choose_tv = convertView.findViewById<TextView>(R.id.choose_tv)
            choose_tv.tag = position
            convertView.findViewById<TextView>(R.id.choose_tv).setOnClickListener(chooseClickListener)

            return convertView
        }

        internal inner class ViewHolder(private val convertView: View) {
            var boundCustomer: SdkCustomer? = null
                private set

            fun bind(sdkCustomer: SdkCustomer) {
                // The name and phone have the current keyword highlighted by HTML markup and are
                // parsed back with Html.fromHtml. A row bound before the keyword changed keeps its
                // old highlight until it is rebound.
                convertView.findViewById<TextView>(R.id.name_tv).text = Html.fromHtml(TextHighlighter.highlightKeyword(sdkCustomer.name, keyword_et.text.toString(), R.color.pp_blue))
                convertView.findViewById<TextView>(R.id.value_tv).text = Html.fromHtml(TextHighlighter.highlightKeyword(sdkCustomer.tel, keyword_et.text.toString(), R.color.pp_blue))
                convertView.findViewById<TextView>(R.id.balance_tv).text = getString(R.string.customer_list_money, CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkCustomer.money))
                convertView.findViewById<TextView>(R.id.point_tv).text = getString(R.string.customer_list_point, NumberUtils.formatDefault(sdkCustomer.point))
                convertView.findViewById<TextView>(R.id.coupon_tv).setText("")
                boundCustomer = sdkCustomer
            }
        }
    }

    @Subscribe
    fun onInputEvent(event: InputEvent) {
        // Bus events can arrive while the screen is in the background or closing. Those events are
        // ignored.
        if (!resumed || isFinishing) {
            return
        }

        val data = event.data
        Logger.debug("onInputEvent data = $data")

        // Types 1, 5 and 0 carry a whole value, such as scanner or card input. They are dropped
        // while the card reader is paused, and within 500 ms of the last accepted one. For
        // example, events at 1000 and 1300 ms keep only the first, while one at 1600 ms is
        // accepted. A value equal to the field's text is not searched again.
        if (event.type == 1 || event.type == 5 || event.type == 0) {
            if (cardReaderPaused) {
                return
            }

            if (System.currentTimeMillis() - lastInputTime < 500) {
                return
            }
            else
            {
                lastInputTime = System.currentTimeMillis()
            }

            if (data != "" && data != null) {
                if (keyword_et.text.toString() != data) {
                    runOnUiThread {
                        keyword_et.setText(data)
                        keyword_et.setSelection(keyword_et.length())
                        search()
                    }
                }
            }

            return
        }

        // Other types are single key presses from the pad. "OK" searches, "DEL" removes the last
        // character, "." is ignored and "ALL_DEL" clears the pad. Any other value is appended to
        // the field with the cursor at the end.
        when (data) {
            "OK" -> {
                // 搜索
                search()
                return
            }

            "DEL" -> {
                // 删除
                if (keyword_et.length() > 0) {
                    keyword_et.setText(keyword_et.text.subSequence(0, keyword_et.length() - 1))
                    keyword_et.setSelection(keyword_et.length())
                }

                return
            }

            "." -> return
            "ALL_DEL" -> {
                // 清空
                keyboardFragment.clear()
                keyboardFragment.view.visibility = View.VISIBLE
                return
            }
        }

        val inputText = keyword_et.text.toString() + data
        Logger.debug("inputText = $inputText")
        keyword_et.setText(inputText)
        keyword_et.setSelection(keyword_et.length())
    }

    override fun onPause() {
        super.onPause()

        // Foreground dispatch must be turned off before the activity leaves the foreground. The
        // same gate as in onResume keeps enable and disable paired.
        if (isNfcEnabled()) {
            nfcAdapter!!.disableForegroundDispatch(this)
        }
    }

    override fun onResume() {
        super.onResume()

        if (isNfcEnabled()) {
            nfcAdapter?.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, nfcTechLists)
        }
    }

    public override fun onNewIntent(intent: Intent) {
        Logger.info("onNewIntent", "NFC onNewIntent!")
        super.onNewIntent(intent)
        // Tag intents arrive here through the pending intent set up in onCreate. With the "PDA"
        // company setting, the card's hardware ID is used. Otherwise NfcCardHelper reads the
        // card's data. A non-empty value that differs from the field is searched on the UI thread.
        if (NfcAdapter.ACTION_TECH_DISCOVERED == intent.action || NfcAdapter.ACTION_TAG_DISCOVERED == getIntent().action) {
            val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)

            if ("PDA" == SettingsLoader.company) {
                readMifareId(tag!!, intent)
            } else{
                data = NfcCardHelper.readCardData(tag)

                if (!TextUtils.isEmpty(data)) {
                    Logger.info("onNewIntent", "data=$data")
                    if (keyword_et.text.toString() != data) {
                        runOnUiThread {
                            keyword_et.setText(data)
                            keyword_et.setSelection(keyword_et.length())
                            search()
                        }
                    }
                }
            }
        }
    }

    /**
     * Only tags that list a MifareClassic tech are read. The ID from EXTRA_ID is parsed as hex
     * into 32 bits and byte-reversed, then printed as an unsigned decimal left-padded with zeros
     * to 10 digits. For example, 04A1B2C3 becomes C3B2A104, which is 3283263748. An ID that
     * reverses to 0x00000001 gives "0000000001".
     */
    private fun readMifareId(tag: Tag, intent: Intent) {
        val techList = tag.techList
        var isTechOK = false

        for (str in techList) if (str.indexOf("MifareClassic") >= 0) {
            isTechOK = true
            break
        }

        if (!isTechOK) {
            Logger.info("chl", "不支持MifareClassic")
            return
        }

        // Any failure while connecting or parsing is only logged. The finally block always tries
        // to close the connection.
        var mfc: MifareClassic? = MifareClassic.get(tag)
        try {
            mfc!!.connect()
            val c = ByteUtils.bytesToHex(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID))
            var b = java.lang.Long.valueOf(c, 16).toInt()

            Logger.info("chl", "before === $b")
            // reverse the byte order of the card id
            val data1: Int = (b shl 24 and 0x00ffffff.inv()) or
                    ((b shr 24 and 0x000000ff) or
                            (b shr 8 and 0x0000ff00) or
                            (b shl 8 and 0x00ff0000))

            data = "" + java.lang.Long.parseLong(Integer.toHexString(data1), 16)
            val convert_length = 10
            val convert_pad = '0'

            if (data!!.length < convert_length) {
                val sb = StringBuilder()
                for (i in 0 until convert_length - data!!.length) {
                    sb.append(convert_pad)
                }

                data = sb.toString() + data
            }

            if (!TextUtils.isEmpty(data)) {
                Logger.info("onNewIntent", "data=$data")
                if (keyword_et.text.toString() != data) {
                    runOnUiThread {
                        keyword_et.setText(data)
                        keyword_et.setSelection(keyword_et.length())
                        search()
                    }
                }
            }

            Logger.info("chl", "data === " + data)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                mfc?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    @Subscribe
    fun onHttpResponse(response: ApiRespondData<*>) {
        // Only replies whose tag this screen registered are handled. Replies for other screens on
        // the shared bus are skipped.
        if (!handlerTags.contains(response.tag)) {
            return
        }

        if (response.isSuccess) {
            // A successful validation starts the keyword search with the returned string, so the
            // list fills on the following reply.
            if (response.tag == tag + "validateCustomer") {
                CustomerUtils.searchCustomers(response.result as String, tag + "searchCustomers")
                addHandlerTag(tag + "searchCustomers")
            }

            if (response.tag == tag + "searchCustomers") {
                KeyboardUtil.hideKeyboard(keyword_et)
                val sdkCustomerSearch = response.result as SdkCustomerSearch
                if (sdkCustomerSearch == null) {
                    hideLoading()
                    sendCode(R.string.search_no_customers)
                    return
                }

                // A null result or an empty list shows "no customers" and leaves the previous
                // screen state in place. Otherwise the pad is hidden, a new adapter is attached
                // and the recent-customer shortcut is removed.
                sdkCustomers = sdkCustomerSearch.sdkCustomers
                if (sdkCustomers == null || sdkCustomers!!.size == 0) {
                    hideLoading()
                    sendCode(R.string.search_no_customers)
                    return
                }

                keyboardFragment.view.visibility = View.GONE
                keyboard_fl.visibility = View.GONE
                customerAdapter = CustomerSearchAdapter(sdkCustomers)
                customer_ls.adapter = customerAdapter
                hideLoading()

                recent_customer_tv.visibility = View.GONE

                // A single match opens its detail screen immediately with target 2.
                // go2CustomerDetail may still refuse it as disabled or expired.
                if (sdkCustomers!!.size == 1) {
                    go2CustomerDetail(0, 2)
                }
            }
        } else {
            hideLoading()

            // A reply without a Volley error carries a server error message, which is shown. A
            // network error shows the dialog only while resumed, and a short message otherwise.
            if (response.volleyError == null) {
                sendMessage(response.getAllErrorMessage())
            } else if (resumed) {
                NetWarningDialog.newInstance().showFromActivity(this)
            } else {
                sendCode(R.string.net_error_warning)
            }
        }
    }

    @Subscribe
    fun onCustomerEvent(event: CustomerEvent) {
        // Type 0 ends this screen with RESULT_OK. Type 7 replaces the first listed customer that
        // equals the event's customer, so a refreshed balance shows without a new search.
        if (event.type == 0) {
            setResult(RESULT_OK)
            finish()
        } else if (event.type == 7) {
            Logger.debug("TYPE_REFRUSH sdkCustomers = $sdkCustomers")
            if (ListUtil.isNotEmpty(sdkCustomers)) {
                val sdkCustomer = event.sdkCustomer
                Logger.debug("sdkCustomer.uid = " + sdkCustomer.getUid())
                var size = sdkCustomers!!.size
                var i = 0
                while (i < size) {
                    val checkCustomer = sdkCustomers!![i]
                    Logger.debug("checkCustomer.uid = " + checkCustomer.getUid())
                    if (checkCustomer == sdkCustomer) {
                        Logger.debug("sdkCustomer.money = " + sdkCustomer.money)
                        sdkCustomers!!.set(i, sdkCustomer)
                        customerAdapter!!.notifyDataSetChanged()
                        break
                    }
                    i++
                }
            }
        }
    }

    companion object

}
