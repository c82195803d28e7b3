/*
 * Shows one member at the checkout: header details and photo, a summary of balance, points, valid
 * coupons, own pass products and shopping cards, a list of profile rows, custom archive attributes
 * and tags, plus buttons that open child screens or pick the member for the sale. onCreate takes
 * the member from the intent or from the sale's selected member. shouldInit then either reuses the
 * sale's cached lists in RamStatic.shared.sellingData or sends HTTP requests whose responses come
 * back over the Otto bus into onHttpResponse, filtered by the handler tags registered when each
 * request is sent. Child screens report back through onActivityResult by request code; their
 * results update the local lists and, when the shown member is also the sale's member, are copied
 * into sellingData. The static lastUpdateTime, shared by every instance of this screen, decides
 * whether cached data is fresh, and the value -1 forces a reload on the next onResume.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import cn.garravan.valririo.checkout.promotion.PassProduct
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.activity.customer.v2.PassProductHelper
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.app.CurrencyConfig
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.RequestQueue
import cn.valririo.www.customer.CustomerUtils
import cn.valririo.www.database.CustomerPassProductDao
import cn.valririo.www.database.CustomerTagDao
import cn.valririo.www.database.DatabaseHelper
import cn.valririo.www.database.GuiderDao
import cn.valririo.www.database.UserCustomerAttributeDao
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.HttpConfig
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.Logger
import cn.valririo.www.mo.CheckedPassProduct
import cn.valririo.www.mo.CustomerAttachedInfo
import cn.valririo.www.mo.CustomerCoupon
import cn.valririo.www.mo.CustomerTagMapping
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.CustomerEvent
import cn.valririo.www.manager.PriceChangeLogger
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerCategory
import cn.valririo.www.vo.SdkCustomerSearch
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkShoppingCard
import cn.valririo.www.vo.ValidateCustomerPassProduct
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_customer_detail_new.*
import kotlinx.android.synthetic.main.adapter_customer_data.view.*
import java.io.Serializable
import java.math.BigDecimal

/**
 * Implements View.OnClickListener so that bindEvents can register this activity on every clickable
 * view, and onClick then dispatches on the view id.
 */
class CustomerDetailActivityNew : BaseActivity(), View.OnClickListener {

    /**
     * Member being shown. It is replaced by edit and recharge results and by the full-info
     * response, and most methods force-unwrap it, so it must be non-null once onCreate has
     * finished.
     */
    private var sdkCustomer: SdkCustomer? = null
    /**
     * Pass products with their usability flags, rebuilt from each attached-info load or replaced
     * by pass-product screen results. Null means none, and the summary then shows 0.
     */
    private var checkedPassProducts: MutableList<CheckedPassProduct>? = null
    /**
     * Matched and sorted pass products kept between the attached-info response and the validation
     * response, which builds the checked entries from this list.
     */
    private var originalPassProducts: List<PassProduct>? = null
    private var shoppingCards: List<SdkShoppingCard>? = null
    private var coupons: List<CustomerCoupon>? = null
    /**
     * Kept as one list object and refilled in place with clear and addAll. The same object is
     * handed to the tag edit screen and read by refreshTagView.
     */
    private val customerTagMappings = mutableListOf<CustomerTagMapping>()
    /**
     * Guiders whose uid equals the member's guiderUid, loaded only in guider mode. The guider row
     * shows the name of the first entry.
     */
    private var belongToGuiders: ArrayList<SdkGuider>? = null
    private var infoAdapter: CustomerInfoAdapter? = null
    private var attributeAdapter: AttributeAdapter? = null
    /**
     * Decides both which labels go into listHeader and how row positions map to fields in
     * InfoViewHolder.bind, so the two must stay in step.
     */
    private var isGuiderMode = false
    /**
     * Set in showCustomer from the local tag table. When it is false, the attached-info response
     * leaves tags untouched.
     */
    private var isTagEnabled = false
    /**
     * The layout's own recharge label, captured once so that it can be put back after the label
     * was switched to the refund text.
     */
    private var rechargeLabel: CharSequence? = null

    /**
     * Taken from the intent in onCreate. TARGET_RECHARGE opens recharge as soon as shouldInit
     * runs, and TARGET_CHOOSE hides the page and presses the choose button once the data has
     * loaded.
     */
    private var target = TARGET_DEFAULT
    /**
     * Row labels for CustomerInfoAdapter: 9 entries normally and 11 in guider mode, where the
     * arrears and guider rows sit at positions 2 and 3. The position numbers in
     * InfoViewHolder.bind follow the order of the add calls in onCreate.
     */
    private val listHeader = ArrayList<String>(10)

    /**
     * Message what value for the delayed coupon reload. The handler does not check it, so any
     * message reloads.
     */
    private var REFRESH_MESSAGE_ID = 4396

    // Reloads the member's coupons after a delayed message
    private val refreshHandler = object : Handler() {
        // Runs on the looper of the thread that created the activity. It reads sdkCustomer at
        // delivery time, so a member replaced during the 500 ms delay set in onActivityResult gets
        // its coupons loaded instead.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            loadCustomerCoupons(sdkCustomer!!.uid)
        }
    }

    /**
     * Lets the authorization callback in onClick read the card list as it stands when
     * authorization succeeds.
     */
    fun getShoppingCards(): List<SdkShoppingCard>? = shoppingCards

    companion object {
        private const val DEFAULT_TARGET_UNUSED = 28

        val SDK_CUSTOMER_KEY = "sdkCustomer"
        private val TARGET_KEY = "target"
        private val TARGET_DEFAULT = 0
        private val TARGET_RECHARGE = 1
        private val TARGET_CHOOSE = 2

        /**
         * 5 * 60 * 1000 = 300000 ms, so cached sale data counts as fresh for five minutes after
         * the last successful load.
         */
        private val UPDATE_INTERVAL = 5 * 60 * 1000

        val ATTACHED_INFO_KEY = "customerAttachedInfo"

        /**
         * Lives in the companion, so one value is shared by every instance of this screen. The
         * initial 0 makes the first freshness check fail, a successful load stores the current
         * time, and -1 marks the data stale; both the cache test and onResume react to -1.
         */
        private var lastUpdateTime: Long = 0
    }

    /**
     * Either fills the fields from the sale's cached lists or sends the network requests; in both
     * paths it then handles TARGET_RECHARGE. The member comparison uses equals, and with
     * lastUpdateTime at -1 the time difference is always past the interval, so a forced reload
     * never takes the cache path.
     */
    override fun shouldInit(): Boolean {
        // The logged-in member's cached data is reused while it is still fresh
        if (sdkCustomer == RamStatic.shared.sellingData.loginMember && System.currentTimeMillis() - lastUpdateTime <= UPDATE_INTERVAL) {
            // Pass products and cards keep the very list objects held by sellingData; empty or
            // null cached lists become new empty lists, so the summary shows 0 rather than leaving
            // the counts unset.
            checkedPassProducts = if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.passProducts)) RamStatic.shared.sellingData.passProducts else ArrayList<CheckedPassProduct>(0)
            shoppingCards = if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.sdkShoppingCards)) RamStatic.shared.sellingData.sdkShoppingCards else ArrayList<SdkShoppingCard>(0)
            // Coupons are copied element by element into a new list of the same coupon objects, so
            // the screen's list object differs from the cached one.
            coupons = if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.customerCoupons)) {
                val size = RamStatic.shared.sellingData.customerCoupons.size
                val temp = ArrayList<CustomerCoupon>(size)
                for (i in 0 until size) {
                    val coupon = RamStatic.shared.sellingData.customerCoupons[i]
                    temp.add(coupon)
                }
                temp
            } else {
                ArrayList<CustomerCoupon>(0)
            }
            // Tag mappings are replaced only when the cache holds a list; with null, the mappings
            // already on screen stay.
            if (RamStatic.shared.sellingData.customerTagMappings != null) {
                customerTagMappings.clear()
                customerTagMappings.addAll(RamStatic.shared.sellingData.customerTagMappings)
                infoAdapter?.notifyDataSetChanged()
            }

            updateSummary()

            // Builds the attribute rows from the member's archives; it needs a fresh adapter
            // because AttributeAdapter reads the archives once when constructed.
            if (sdkCustomer!!.customerArchives != null) {
                attributeAdapter = AttributeAdapter()
                attr_list.adapter = attributeAdapter
            } else {
                attr_list.adapter = null
            }

            if (sdkCustomer!!.customerArchives == null || sdkCustomer!!.customerArchives.size == 0) {
                footer_v.visibility = View.GONE
            } else {
                footer_v.visibility = View.VISIBLE
            }
        } else {
            // Full member info is requested when the arrears amount is missing or a reload was
            // forced. The full-info handler sets arrears to zero on an empty result, so an
            // ordinary repeat of shouldInit does not ask again.
            if (sdkCustomer!!.amountInArrear == null || lastUpdateTime == -1L) {
                val fullInfoTag = tag + "getCustomerFullInfo"
                CustomerUtils.queryCustomerByUid(sdkCustomer!!.uid.toString() + "", fullInfoTag)
                addHandlerTag(fullInfoTag)
            }
            // Always sent on this path; its response fills cards, coupons, tags, attributes and
            // pass products and then stores lastUpdateTime.
            requestAttachedInfo(sdkCustomer!!.uid)
        }

        // Runs right after the requests are sent, not after their responses, so the recharge
        // screen receives whatever shoppingCards holds at this moment.
        if (target == TARGET_RECHARGE) {
            onClick(recharge_ll)
        }

        return super.shouldInit()
    }

    /**
     * Writes the five summary counters from the current fields, with a null list showing 0. It is
     * called again after every change to coupons, cards or pass products.
     */
    private fun updateSummary() {
        balance_tv.text = CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkCustomer!!.money)
        point_tv.text = NumberUtils.formatDefault(sdkCustomer!!.point)
        if (coupons == null) {
            coupon_tv.text = "0"
        } else {
            // Only coupons that CustomerUtils counts as valid are shown, so this can be lower than
            // coupons.size.
            coupon_tv.text = CustomerUtils.countValidCoupons(coupons!!).toString()
        }
        if (checkedPassProducts == null) {
            pass_product_tv.text = "0"
        } else {
            Logger.log("chl", "aaaaaaaaaownPassProducts ===" + checkedPassProducts!!.size)

            // The count shown is that of the filtered list PassProductHelper returns for the
            // argument 2, not the size of checkedPassProducts.
            val ownPassProducts = PassProductHelper.filterPassProducts(checkedPassProducts!!, 2)

            pass_product_tv.text = ownPassProducts.size.toString()
        }

        if (shoppingCards == null) {
            shopping_card_tv.text = "0"
        } else {
            shopping_card_tv.text = shoppingCards!!.size.toString()
        }
    }

    /**
     * Refreshes everything that depends on the member object itself. New adapters are created on
     * each call so that the rows read the replaced member.
     */
    private fun showCustomer(sdkCustomer: SdkCustomer) {
        card_num_tv.text = sdkCustomer.number
        customer_name_tv.text = sdkCustomer.name
        customer_tel_tv.text = sdkCustomer.tel

        infoAdapter = CustomerInfoAdapter()
        detail_list.adapter = infoAdapter
        if (sdkCustomer.customerArchives != null && sdkCustomer.customerArchives.size > 0) {
            attributeAdapter = AttributeAdapter()
            attr_list.adapter = attributeAdapter
            if (sdkCustomer.customerArchives.size == 0) {
                footer_v.visibility = View.GONE
            } else {
                footer_v.visibility = View.VISIBLE
            }
        } else {
            attr_list.adapter = null
            footer_v.visibility = View.GONE
        }

        // A member on credit with a negative balance can also get a refund
        if (rechargeLabel == null) {
            // Captured before the label is first changed, so a member moved out of arrears gets
            // the original text back. For example, credit 1 and money -20 shows the refund label,
            // and a later money of 10 restores the captured one.
            rechargeLabel = recharge_tv.text
        }
        if (sdkCustomer.credit == 1 && BigDecimal.ZERO > sdkCustomer.money) {
            recharge_tv.setText(R.string.customer_refund_or_recharge)
        } else {
            recharge_tv.text = rechargeLabel
        }

        // The tag section and its dividers are shown only when the local customertag table has at
        // least one row.
        val tagCount = DatabaseHelper.countRows("customertag", null, null)
        isTagEnabled = tagCount > 0
        tag_rl.visibility = if (isTagEnabled) View.VISIBLE else View.GONE

        if (!isTagEnabled) {
            tag_dv_1.visibility = View.GONE
            tag_dv_2.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (restored) {
            return
        }

        // Must come before bindEvents and any access to the synthetic view properties, which look
        // the views up in this layout.
        setContentView(R.layout.activity_customer_detail_new)

        registerBus()

        // The passed target controls the screen's behaviour: TARGET_CHOOSE keeps the root
        // invisible while the data loads, because the choose button is pressed automatically
        // afterwards.
        target = intent.getIntExtra(TARGET_KEY, TARGET_DEFAULT)

        if (target == TARGET_CHOOSE) {
            root_ll.visibility = View.INVISIBLE
        }

        bindEvents()


        isGuiderMode = RamStatic.isGuiderMode()

        // The order of these labels defines the row positions used by InfoViewHolder.bind, and
        // they are all added before showCustomer attaches CustomerInfoAdapter.
        listHeader.add(getString(R.string.customer_detail_level))
        listHeader.add(getString(R.string.customer_detail_discount))
        if (isGuiderMode) {
            listHeader.add(getString(R.string.amount_in_arrear))
            listHeader.add(getString(R.string.belong_guider))
        }
        listHeader.add(getString(R.string.customer_detail_birthday))
        listHeader.add(getString(R.string.customer_detail_credit))
        listHeader.add(getString(R.string.customer_detail_start_date))
        listHeader.add(getString(R.string.customer_detail_end_date))
        listHeader.add(getString(R.string.customer_detail_email))
        listHeader.add(getString(R.string.customer_detail_address))
        listHeader.add(getString(R.string.remark))

        val tem = intent.getSerializableExtra(SDK_CUSTOMER_KEY)
        // A missing extra or one of another type yields null here, which leads to the fallback
        // below.
        sdkCustomer = tem as? SdkCustomer

        // Without a passed member, the logged-in member is shown
        if (sdkCustomer == null) {
            sdkCustomer = RamStatic.shared.sellingData.loginMember
        }

        // Needs either a passed member or a selected sale member; with both null this cast throws.
        showCustomer(sdkCustomer as SdkCustomer)

        // Any already selected member turns the button into cancel-selection, and choose_btn then
        // clears the selection instead of setting it.
        if (RamStatic.shared.sellingData.loginMember != null) {
            choose_btn.setText(R.string.cancel_selection)
            choose_btn.isActivated = true
        }

        // Guider mode needs the arrears amount and the owning guider, so it loads full info and
        // queries the local guider table by the member's guiderUid.
        if (sdkCustomer != null && isGuiderMode) {
            loadCustomerFullInfo(sdkCustomer!!.uid)
            belongToGuiders = GuiderDao.getInstance().query("uid=?", arrayOf(sdkCustomer!!.guiderUid.toString()))
        }


        // The default icon shows while loading, on error and when no photo path exists, which is
        // when null is passed as the URL.
        customer_iv.setDefaultImageResId(R.drawable.customer_detail_icon)
        customer_iv.setErrorImageResId(R.drawable.customer_detail_icon)
        if (sdkCustomer != null && sdkCustomer!!.photoPath != null && sdkCustomer!!.photoPath.length > 0) {
            // The member's photoPath is appended to a fixed image base to form the URL.
            val imgUrl = "http://imgw.example" + sdkCustomer!!.photoPath
            customer_iv.setImageUrl(imgUrl, RequestQueue.getImageLoader())
        } else {
            customer_iv.setImageUrl(null, RequestQueue.getImageLoader())
        }
    }

    /**
     * Request codes are compared as literal numbers. Several branches copy the result into
     * sellingData only when the shown member's uid equals that of the sale's member, so results
     * for another member never touch the sale.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Result of editing the member. A missing extra makes the cast below throw.
            30 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val tem = data?.getSerializableExtra(SDK_CUSTOMER_KEY)
                    sdkCustomer = tem as? SdkCustomer

                    // Uses equals against the sale's member; when they match, the sale takes the
                    // edited object.
                    if (sdkCustomer == RamStatic.shared.sellingData.loginMember) {
                        RamStatic.shared.sellingData.loginMember = sdkCustomer
                    }

                    showCustomer(sdkCustomer as SdkCustomer)
                }
            }

            // Result of tag editing. The returned list replaces the mappings in place, and the tag
            // area or the empty hint is shown depending on whether any remain.
            45 -> {
                if (resultCode == Activity.RESULT_OK) {
                    customerTagMappings.clear()
                    customerTagMappings.addAll(data?.getSerializableExtra("customerTags") as MutableList<CustomerTagMapping>)
                    refreshTagView()
                    tag_pl.visibility = if (customerTagMappings.isNotEmpty()) View.VISIBLE else View.GONE
                    empty_tag_ll.visibility = if (customerTagMappings.isNotEmpty()) View.GONE else View.VISIBLE
                }
            }

            // Result of a recharge: coupons are reloaded 500 ms later through refreshHandler, and
            // the returned member and cards replace the shown ones.
            31 -> {
                if (resultCode == Activity.RESULT_OK) {
                    refreshHandler.sendEmptyMessageDelayed(REFRESH_MESSAGE_ID, 500)

                    sdkCustomer = data?.getSerializableExtra(SDK_CUSTOMER_KEY) as SdkCustomer
                    shoppingCards = data?.getSerializableExtra("shoppingCard") as? MutableList<SdkShoppingCard>
                    showCustomer(sdkCustomer as SdkCustomer)
                    Logger.log("sdkCustomer.money = " + sdkCustomer!!.money)
                    updateSummary()

                    // When this member is the selected one, the sale's member and cards are
                    // overwritten with this recharge result.
                    if (RamStatic.shared.sellingData.loginMember?.uid == sdkCustomer!!.uid) {
                        RamStatic.shared.sellingData.loginMember = sdkCustomer
                        RamStatic.shared.sellingData.sdkShoppingCards = shoppingCards
                    }
                }
                // Outside the result check, so a screen opened only to recharge closes for any
                // result code, cancelled ones included.
                if (target == TARGET_RECHARGE) {
                    onTitleLeftClick(null)
                }
            }
            // Pass products changed in a child screen; the returned list replaces the checked
            // list.
            32 -> {
                if (resultCode == Activity.RESULT_OK) {
                    checkedPassProducts = data?.getSerializableExtra("passProducts") as? MutableList<CheckedPassProduct>
                    updateSummary()

                    if (RamStatic.shared.sellingData.loginMember?.uid == sdkCustomer!!.uid) {
                        RamStatic.shared.sellingData.passProducts = checkedPassProducts
                    }
                }
            }
            // Result of PassProductActivity, started with startForResult33 from onClick. Apart
            // from the normal update, the result code 1 below picks this member for the sale and
            // closes the screen.
            33 -> {
                if (resultCode == Activity.RESULT_OK) {
                    checkedPassProducts = data?.getSerializableExtra("passProducts") as? MutableList<CheckedPassProduct>
                    updateSummary()

                    if (RamStatic.shared.sellingData.loginMember?.uid == sdkCustomer!!.uid) {
                        RamStatic.shared.sellingData.passProducts = checkedPassProducts
                    }
                } else if (resultCode == 1) {
                    // An existing sale member is kept, but the sale's customer and pass products
                    // are always overwritten with this member's.
                    if (RamStatic.shared.sellingData.loginMember == null) {
                        RamStatic.shared.sellingData.loginMember = sdkCustomer
                    }
                    RamStatic.shared.sellingData.customer = sdkCustomer
                    RamStatic.shared.sellingData.passProducts = checkedPassProducts
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            // Same handling as 38 for a returned card list, plus a coupon reload after 500 ms.
            37 -> {
                if (resultCode == Activity.RESULT_OK) {
                    refreshHandler.sendEmptyMessageDelayed(REFRESH_MESSAGE_ID, 500)


                    shoppingCards = data?.getSerializableExtra("shoppingCard") as? MutableList<SdkShoppingCard>
                    updateSummary()

                    if (RamStatic.shared.sellingData.loginMember?.uid == sdkCustomer!!.uid) {
                        RamStatic.shared.sellingData.sdkShoppingCards = shoppingCards
                    }
                }
            }
            38 -> {
                if (resultCode == Activity.RESULT_OK) {
                    shoppingCards = data?.getSerializableExtra("shoppingCard") as? MutableList<SdkShoppingCard>
                    updateSummary()

                    if (RamStatic.shared.sellingData.loginMember?.uid == sdkCustomer!!.uid) {
                        RamStatic.shared.sellingData.sdkShoppingCards = shoppingCards
                    }
                }
            }

            // Selects this member for the sale like choose_btn, but only when none is selected
            // yet; either way the screen closes with RESULT_OK.
            201 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (RamStatic.shared.sellingData.loginMember == null) {
                        RamStatic.shared.sellingData.loginMember = sdkCustomer
                        RamStatic.shared.sellingData.passProducts = checkedPassProducts
                        RamStatic.shared.sellingData.sdkShoppingCards = shoppingCards
                        RamStatic.shared.sellingData.customerCoupons = coupons
                        RamStatic.shared.sellingData.usePointEx = 0
                        RamStatic.shared.sellingData.usePassProductOption = 0
                        RamStatic.shared.sellingData.pointMode = 0
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

            // Only marks the data stale; the reload happens in onResume, which Android calls after
            // onActivityResult when the screen comes back.
            241 -> {
                if (resultCode == Activity.RESULT_OK) {
                    lastUpdateTime = -1
                }
            }

            else -> {

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // After result 241 set the timestamp to -1, this reruns shouldInit, which then takes the
        // network path and requests full member info again.
        if (lastUpdateTime == -1L) {
            shouldInit()
        }
    }

    private fun bindEvents() {
        back_ll.setOnClickListener(this)
        deposit_product_ll.setOnClickListener(this)
        history_order_ll.setOnClickListener(this)
        edit_tv.setOnClickListener(this)
        recharge_ll.setOnClickListener(this)
        buy_pass_product_ll.setOnClickListener(this)
        buy_shopping_card_ll.setOnClickListener(this)
        buy_gift_bag_ll.setOnClickListener(this)
        choose_btn.setOnClickListener(this)
        point_ll.setOnClickListener(this)
        coupon_ll.setOnClickListener(this)
        pass_product_ll.setOnClickListener(this)
        shopping_card_ll.setOnClickListener(this)
        deposit_product_ll.setOnClickListener(this)
        tag_rl.setOnClickListener(this)
    }

    /**
     * Dispatches every registered view. The guarded actions share one pattern: if the logged-in
     * cashier holds the auth code, the screen opens directly; otherwise an AuthDialog asks for
     * authorization and opens it from onAuthorized, while cancelling does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_ll -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            R.id.buy_pass_product_ll -> {
                val authCode = 1376285462371437378L
                if (RamStatic.cashierData.loginCashier.hasAuth(authCode)) {
                    ActivityLauncher.openBuyPassProduct(this, sdkCustomer)
                } else {
                    val dialog = AuthDialog.newInstance(authCode)
                    dialog.setCallback(object : AuthDialog.AuthCallback {
                        override fun onAuthorized(cashier: SdkCashier) {
                            ActivityLauncher.openBuyPassProduct(this@CustomerDetailActivityNew, sdkCustomer)
                        }

                        override fun onCancel() {

                        }
                    })
                    dialog.showFromActivity(this)
                }
            }

            R.id.buy_shopping_card_ll -> {
                val authCode = 1376285462371437378L
                if (RamStatic.cashierData.loginCashier.hasAuth(authCode)) {
                    ActivityLauncher.openBuyShoppingCard(this, sdkCustomer)
                } else {
                    val dialog = AuthDialog.newInstance(authCode)
                    dialog.setCallback(object : AuthDialog.AuthCallback {
                        override fun onAuthorized(cashier: SdkCashier) {
                            ActivityLauncher.openBuyShoppingCard(this@CustomerDetailActivityNew, sdkCustomer)
                        }

                        override fun onCancel() {

                        }
                    })
                    dialog.showFromActivity(this)
                }
            }

            R.id.buy_gift_bag_ll -> ActivityLauncher.openBuyGiftPackage(this, sdkCustomer)

            R.id.recharge_ll -> {
                // Same refund test as in showCustomer, so the button's action matches its label.
                if (sdkCustomer!!.credit == 1 && BigDecimal.ZERO > sdkCustomer!!.money) {
                    // Refund the arrears of a member on credit
                    val arrear = NumberUtils.formatDefault(sdkCustomer!!.money.negate())
                    // The amount passed to the refund screen is the negated balance, so a balance
                    // of -35.5 is formatted from 35.5.
                    val authCode = 1376285462371437378L
                    if (RamStatic.cashierData.loginCashier.hasAuth(authCode)) {
                        ActivityLauncher.openCustomerRefund(this, sdkCustomer, arrear)
                    } else {
                        val dialog = AuthDialog.newInstance(authCode)
                        dialog.setCallback(object : AuthDialog.AuthCallback {
                            override fun onAuthorized(cashier: SdkCashier) {
                                ActivityLauncher.openCustomerRefund(this@CustomerDetailActivityNew, sdkCustomer, arrear)
                            }

                            override fun onCancel() {
                            }
                        })
                        dialog.showFromActivity(this)
                    }
                } else {
                    val authCode = 1376285462371437378L
                    if (RamStatic.cashierData.loginCashier.hasAuth(authCode)) {
                        // The direct path passes the field and the dialog path reads it through
                        // getShoppingCards when authorization succeeds, so both pass the list
                        // current at that time.
                        ActivityLauncher.openCustomerRecharge(this, sdkCustomer, shoppingCards)
                    } else {
                        val dialog = AuthDialog.newInstance(authCode)
                        dialog.setCallback(object : AuthDialog.AuthCallback {
                            override fun onAuthorized(cashier: SdkCashier) {
                                ActivityLauncher.openCustomerRecharge(this@CustomerDetailActivityNew, sdkCustomer, getShoppingCards())
                            }

                            override fun onCancel() {
                            }
                        })
                        dialog.showFromActivity(this)
                    }
                }
            }

            R.id.history_order_ll -> ActivityLauncher.openCustomerHistoryOrderList(this, sdkCustomer)

            R.id.edit_tv -> {
                // The global setting is checked before the cashier's own authorization; when it is
                // off, only a message is shown.
                if (!SettingsLoader.allowEditCustomer) {
                    sendMessage(getString(R.string.has_no_auth))
                    return
                }

                val authCode = 1369619075620716937L
                if (RamStatic.cashierData.loginCashier.hasAuth(authCode)) {
                    ActivityLauncher.openCustomerEdit(this, sdkCustomer)
                } else {
                    val dialog = AuthDialog.newInstance(authCode)
                    dialog.setCallback(object : AuthDialog.AuthCallback {
                        override fun onAuthorized(cashier: SdkCashier) {
                            ActivityLauncher.openCustomerEdit(this@CustomerDetailActivityNew, sdkCustomer)
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.showFromActivity(this)
                }
            }

            R.id.choose_btn -> {
                // Select this member for the sale, or clear the current selection
                if (RamStatic.shared.sellingData.loginMember == null) {
                    // Selecting resets the sale's point and pass-product options to 0 and clears
                    // promotion coupons, so nothing chosen for an earlier member carries over.
                    RamStatic.shared.sellingData.loginMember = sdkCustomer
                    RamStatic.shared.sellingData.passProducts = checkedPassProducts
                    RamStatic.shared.sellingData.sdkShoppingCards = shoppingCards
                    RamStatic.shared.sellingData.customerCoupons = coupons
                    RamStatic.shared.sellingData.promotionCoupons = null
                    RamStatic.shared.sellingData.usePointEx = 0
                    RamStatic.shared.sellingData.usePassProductOption = 0
                    RamStatic.shared.sellingData.pointMode = 0
                    RamStatic.shared.sellingData.customer = sdkCustomer
                    setResult(Activity.RESULT_OK)
                } else {
                    // Clearing also removes the tag mappings and pets, which selecting does not
                    // set here; the point and pass-product options are left as they are.
                    RamStatic.shared.sellingData.loginMember = null
                    RamStatic.shared.sellingData.passProducts = null
                    RamStatic.shared.sellingData.sdkShoppingCards = null
                    RamStatic.shared.sellingData.customerCoupons = null
                    RamStatic.shared.sellingData.customerTagMappings = null
                    RamStatic.shared.sellingData.customerPets = null
                    RamStatic.shared.sellingData.promotionCoupons = null
                    setResult(Activity.RESULT_OK)
                }

                // Runs for both selecting and clearing, with RESULT_OK set before it.
                finish()
            }

            R.id.point_ll -> ActivityLauncher.openPointMallMain(this, sdkCustomer!!.point)

            // Opens the coupon screen only when coupons exist; a null or empty list shows a notice
            // instead.
            R.id.coupon_ll ->
                if (ListUtil.isNotEmpty(coupons)) {
                    ActivityLauncher.openCustomerCouponSelect(this, true, coupons)
                } else {
                    sendCode(R.string.coupon_none)
                }

            // The list and the member go in as Serializable extras. startForResult33 makes the
            // result arrive in branch 33 of onActivityResult.
            R.id.pass_product_ll ->
                if (ListUtil.isNotEmpty(checkedPassProducts)) {
                    val intent = Intent(this, PassProductActivity::class.java)
                    intent.putExtra("passProducts", checkedPassProducts as Serializable?)
                    intent.putExtra(SDK_CUSTOMER_KEY, sdkCustomer as Serializable?)
                    ActivityLauncher.startForResult33(this, intent)
                } else {
                    sendCode(R.string.no_pass_product)
                }

            R.id.shopping_card_ll -> {
                if (ListUtil.isNotEmpty(shoppingCards)) {
                    ActivityLauncher.openShoppingCard(this, sdkCustomer, shoppingCards)
                } else {
                    sendCode(R.string.no_shopping_card)
                }
            }

            // Passes the live mapping list together with the member.
            R.id.tag_rl -> ActivityLauncher.openCustomerTagEdit(this, sdkCustomer, customerTagMappings)

            else -> {

            }
        }
    }

    private fun requestAttachedInfo(uid: Long) {
        CustomerUtils.requestAttachedInfoSimple(tag, uid)

        // onHttpResponse drops unregistered tags, so this must match the tag CustomerUtils gives
        // the attached-info response.
        addHandlerTag(tag + ATTACHED_INFO_KEY)
        // The loading indicator shown here is hidden by the attached-info or validation response,
        // or by the failure branch.
        showLoadingDefault()
    }

    /**
     * The uid is force-unwrapped, so a null uid throws before any request is sent. The response is
     * handled in the getCustomerFullInfo branch of onHttpResponse.
     */
    private fun loadCustomerFullInfo(uid: Long?) {
        val t = tag + "getCustomerFullInfo"
        CustomerUtils.queryCustomerByUid(uid!!.toString() + "", t)
        addHandlerTag(t)
        showLoadingDefault()
    }

    private fun loadCustomerCoupons(customerUid: Long) {
        var url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/promotionCoupon/queryCustomerCouponCode")
        // Starts from a copy of the default parameters, so adding customerUid does not change the
        // shared defaults.
        val params = HashMap<String, Any?>(HttpConfig.defaultParams)
        params["customerUid"] = customerUid
        // The response is parsed as an array of coupons and tagged with tag + "getCoupon", the tag
        // registered below.
        val request = ApiRequest(url, params, Array<CustomerCoupon>::class.java, tag + "getCoupon")
        RequestQueue.getRequestQueue().add(request)
        addHandlerTag(tag + "getCoupon")
    }

    /**
     * Receives every ApiRespondData posted on the bus, including responses meant for other
     * screens. Only tags registered through addHandlerTag are processed, and the branches are
     * chosen by comparing tags in the order written.
     */
    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val respTag = data.tag
        if (!handlerTags.contains(respTag)) {
            return
        }

        Logger.log("data.tag = $respTag, isSuccess = ${data.isSuccess}")

        if (data.isSuccess) {
            when {
                // Uses the first customer of a search result, shows it and posts a CustomerEvent
                // with type 7 carrying that member. Results without customers show a notice and
                // stop.
                respTag == tag + "searchCustomers" -> {
                    hideLoading()

                    val result = data.result as SdkCustomerSearch
                    if (result == null) {
                        hideLoading()
                        sendCode(R.string.search_no_customers)

                        return
                    }

                    val customers = result.sdkCustomers
                    if (customers == null || customers.size == 0) {
                        hideLoading()
                        sendCode(R.string.search_no_customers)

                        return
                    }

                    sdkCustomer = customers.get(0)
                    showCustomer(sdkCustomer!!)

                    val event = CustomerEvent()
                    event.type = 7
                    event.sdkCustomer = sdkCustomer
                    BusProvider.getInstance().post(event)
                }

                // Main load of the member's attached data. When no pass product needs server
                // validation, it finishes by updating the summary, hiding loading and storing
                // lastUpdateTime; otherwise those steps wait for the validation response.
                respTag == tag + ATTACHED_INFO_KEY -> {
                    val r = data.result as CustomerAttachedInfo

                    val sdkShoppingCards = r.sdkShoppingCards
                    Logger.log("sdkShoppingCards.szie = $sdkShoppingCards")
                    // A null or empty card list becomes null, which the summary shows as 0.
                    if (ListUtil.isNotEmpty(sdkShoppingCards)) {
                        CustomerUtils.sortShoppingCards(sdkShoppingCards)
                        shoppingCards = sdkShoppingCards
                    } else {
                        shoppingCards = null
                    }

                    coupons = r.customerCoupons

                    if (isTagEnabled) {
                        if (ListUtil.isNotEmpty(r.customerTagMappings)) {
                            val tem = r.customerTagMappings
                            customerTagMappings.clear()
                            customerTagMappings.addAll(tem)
                            // The sale's cached tag mappings get a new list holding a copy of
                            // these mappings.
                            RamStatic.shared.sellingData.customerTagMappings = ArrayList<CustomerTagMapping>()
                            RamStatic.shared.sellingData.customerTagMappings.addAll(customerTagMappings)

                            refreshTagView()

                            tag_pl.visibility = View.VISIBLE
                            empty_tag_ll.visibility = View.GONE
                        } else {
                            // Old tag views are removed so that no tags of an earlier load remain
                            // visible.
                            tag_pl.removeAllViews()
                            tag_pl.visibility = View.GONE
                            empty_tag_ll.visibility = View.VISIBLE
                        }
                    }

                    infoAdapter?.notifyDataSetChanged()

                    // Only string values stored under "attribute..." keys are shown
                    val attributeMap = HashMap<String, String>(30)
                    if (r.customerArchives != null && r.customerArchives.size > 0) {
                        Logger.log("attributeMap: ")
                        for ((key, value) in r.customerArchives) {
                            // For example, archives {"attribute3": "red", "tel": "123",
                            // "attribute5": 7} keep only "attribute3", because "tel" has no
                            // attribute in its key and 7 is not a String.
                            if (key.contains("attribute") && value is String) {
                                attributeMap[key] = value
                            }
                        }
                    }
                    // The filtered map replaces the member's archives before the adapter is built,
                    // because AttributeAdapter reads them from sdkCustomer in its constructor.
                    sdkCustomer!!.customerArchives = attributeMap
                    attributeAdapter = AttributeAdapter()
                    attr_list.adapter = attributeAdapter
                    if (attributeMap.size == 0) {
                        footer_v.visibility = View.GONE
                    } else {
                        footer_v.visibility = View.VISIBLE
                    }

                    val passProducts = r.passProducts
                    // A null or empty pass-product list sets checkedPassProducts to null, which
                    // the summary shows as 0.
                    if (ListUtil.isNotEmpty(passProducts)) {
                        val products = arrayOfNulls<SyncCustomerPassProduct>(passProducts.size)
                        val customerPassProductDao = CustomerPassProductDao.getInstance()
                        for (i in 0 until passProducts.size) {
                            val pass = passProducts[i]
                            products[i] = pass
                            // Each pass product is also saved through CustomerPassProductDao while
                            // being copied into the array for matching.
                            customerPassProductDao.save(pass)
                        }
                        originalPassProducts = CustomerUtils.matchPassProducts(products)
                        CustomerUtils.sortPassProducts(originalPassProducts!!)

                        // Starts empty. Either the loop below fills it, or the validation response
                        // appends to it.
                        checkedPassProducts = ArrayList<CheckedPassProduct>(originalPassProducts!!.size)

                        // Pass products with usage limits are validated by the server first
                        val limitedPassProductUids = CustomerUtils.collectLimitedPassProductUids(originalPassProducts!!)
                        if (ListUtil.isNotEmpty(limitedPassProductUids)) {
                            // The validation response is tagged with tag +
                            // "VALIDATE_CUSTOMER_PASS_PRODUCT" and continues in the endsWith
                            // branch below.
                            CustomerUtils.validateCustomerPassProducts(tag, sdkCustomer!!.uid, limitedPassProductUids)
                            addHandlerTag(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT")

                            // Returns early, so the summary, hiding the loading indicator,
                            // lastUpdateTime and the automatic choose all happen in the validation
                            // branch instead.
                            return
                        } else {
                            // With no limited products, every pass product is marked usable.
                            for (passProduct in originalPassProducts as List<PassProduct>) {
                                val checked = CheckedPassProduct()
                                checked.passProduct = passProduct
                                checked.canUse = 1

                                checkedPassProducts!!.add(checked)
                            }
                        }
                    } else {
                        checkedPassProducts = null
                    }


                    // The summary is updated for any list, also a non-null but empty one (for example
                    // when matchPassProducts matches none). A null list updates the count to 0.
                    updateSummary()

                    hideLoading()
                    lastUpdateTime = System.currentTimeMillis()

                    // After a full load, a screen opened to choose a member selects it
                    // automatically, which also finishes the screen.
                    if (target == TARGET_CHOOSE) {
                        choose_btn.performClick()
                    }
                }
                respTag == tag + "getCoupon" -> {
                    val r = data.result as Array<CustomerCoupon>
                    // The returned array replaces the coupon list, and the valid-coupon count is
                    // recomputed from it.
                    coupons = ArrayList(r.asList())
                    updateSummary()



                    hideLoading()

                    lastUpdateTime = System.currentTimeMillis()
                }
                respTag == tag + "getCustomerFullInfo" -> {
                    val customerResult = data.result as? SdkCustomer
                    // A non-null result replaces the member and redraws it. An empty result sets
                    // arrears to zero, so that shouldInit, which requests full info while arrears
                    // is null, does not ask again.
                    if (customerResult != null) {
                        sdkCustomer = customerResult
                        showCustomer(sdkCustomer as SdkCustomer)
                    } else {
                        sdkCustomer!!.amountInArrear = BigDecimal.ZERO
                    }
                }
                // Rebuilds the checked entries in the order of originalPassProducts and appends
                // them to the empty list made in the attached-info branch.
                respTag.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT") -> {
                    val result = data.result as Array<ValidateCustomerPassProduct>

                    for (passProduct in originalPassProducts as List<PassProduct>) {
                        val checked = CheckedPassProduct()
                        checked.passProduct = passProduct

                        // Products without a usage limit are usable at once, while limited ones
                        // take canUse and the usage counters from the validation entry with the
                        // same customer pass product uid. If no entry matches, the entry keeps
                        // CheckedPassProduct's initial values.
                        if (passProduct.usageLimitType != 0) {
                            for (validate in result) {
                                // For example, a limited product whose customerPassProductUid is
                                // 88 takes the values of the entry with customerPassproductUid 88;
                                // any other entry is skipped.
                                if (validate.customerPassproductUid != passProduct.customerPassProductUid.toLong()) {
                                    continue
                                }

                                checked.canUse = validate.canUse
                                checked.countStartTime = validate.countStartTime
                                checked.useTimesFromCountStartTime = validate.useTimesFromCountStartTime
                                break
                            }
                        } else {
                            checked.canUse = 1
                        }

                        checkedPassProducts!!.add(checked)
                    }

                    updateSummary()



                    hideLoading()

                    lastUpdateTime = System.currentTimeMillis()

                    // Same as at the end of the attached-info branch: the load is now complete, so
                    // a screen opened to choose a member selects it.
                    if (target == TARGET_CHOOSE) {
                        choose_btn.performClick()
                    }
                }
                respTag == tag + "getCustomerFullInfo" -> {
                    val customerResult = data.result as SdkCustomer
                    if (customerResult != null) {
                        sdkCustomer = customerResult
                    } else {
                        sdkCustomer!!.amountInArrear = BigDecimal.ZERO
                        PriceChangeLogger.write("\u4f1a\u5458\u8be6\u60c5\u8fd4\u56denull\uff0c\u8fd4\u56de\uff1a" + data.raw)
                    }
                }
            }
        } else {
            // Any failure hides the loading indicator, whichever request failed.
            hideLoading()

            // A network error on a resumed screen shows a warning dialog, and whichever way it
            // closes, the screen finishes only when the failed request was the attached-info load.
            // A screen that is not resumed finishes at once for any failed tag.
            if (data.volleyError != null) {
                if (resumed) {
                    val warningDialog = NetWarningDialog.newInstance()
                    val that = this@CustomerDetailActivityNew
                    warningDialog.setCallback(object : BaseDialogFragment.DialogCallback {
                        override fun onCancelled() {
                            if (respTag.contains(ATTACHED_INFO_KEY)) {
                                setResult(Activity.RESULT_CANCELED)
                                finish()
                            }
                        }

                        override fun onResult(data: Intent?) {
                            if (respTag.contains(ATTACHED_INFO_KEY)) {
                                setResult(Activity.RESULT_CANCELED)
                                finish()
                            }
                        }

                        override fun onDismissed() {
                            if (respTag.contains(ATTACHED_INFO_KEY)) {
                                setResult(Activity.RESULT_CANCELED)
                                finish()
                            }
                        }
                    })
                    warningDialog.showFromActivity(that)
                } else {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            } else {
                // Failures that are not network errors only show the response's error messages,
                // and the screen stays open.
                sendMessage(data.allErrorMessage)
            }
        }
    }

    /**
     * Rows for the fixed profile fields: one row per label in listHeader, with the values taken
     * from sdkCustomer when each row is bound.
     */
    inner class CustomerInfoAdapter : BaseAdapter() {
        private val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return listHeader.size
        }

        override fun getItem(position: Int): Any {
            return listHeader[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: View? = convertView
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_customer_data, parent, false)
            }

            // A holder that has just been created has position -1, so bind always runs for it; a
            // holder whose recorded position already matches the requested one is not bound again.
            var vh: InfoViewHolder? = view!!.tag as? InfoViewHolder
            if (vh == null) {
                vh = InfoViewHolder(view)
            }

            if (vh.position != position) {
                vh.bind(position)
            }

            return view
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        inner class InfoViewHolder(val itemView: View) {
            var position = -1

            /**
             * Maps the row position to a member field. Guider mode inserts arrears and guider at
             * positions 2 and 3, so birthday is at 4 there and at 2 otherwise.
             */
            fun bind(position: Int) {
                itemView.name_tv.text = listHeader[position]

                var sdkCustomerCategory: SdkCustomerCategory? = sdkCustomer!!.sdkCustomerCategory
                // The arrears and guider rows exist only in guider mode
                if (isGuiderMode) {
                    when (position) {
                        0 -> itemView.value_tv.text = if (sdkCustomerCategory == null) ViewHelper.getString(R.string.null_str) else sdkCustomerCategory!!.name
                        // A category's discount overrides the member's own discount, and the
                        // member's discount is used only when there is no category.
                        1 -> itemView.value_tv.text = if (sdkCustomerCategory == null) NumberUtils.formatDefault(sdkCustomer!!.discount) else NumberUtils.formatDefault(sdkCustomerCategory!!.discount)
                        2 -> itemView.value_tv.text = if (sdkCustomer!!.amountInArrear == null) "0" else NumberUtils.formatDefault(sdkCustomer!!.amountInArrear)
                        3 -> {
                            var guiderStr = getString(R.string.null_str)
                            if (belongToGuiders != null && belongToGuiders!!.size > 0) {
                                guiderStr = belongToGuiders!![0].name
                            }
                            itemView.value_tv.text = guiderStr
                        }
                        4 -> {
                            var birthdayStr = sdkCustomer!!.birthday
                            // Only the first 10 characters are kept, for example "1990-05-01
                            // 00:00:00" becomes "1990-05-01". Shorter or empty values are shown
                            // unchanged.
                            if (StringUtils.isNotEmpty(birthdayStr) && birthdayStr.length > 10) {
                                birthdayStr = birthdayStr.substring(0, 10)
                            }
                            itemView.value_tv.text = birthdayStr
                        }
                        5 -> itemView.value_tv.text = if (sdkCustomer!!.credit == 1) ViewHelper.getString(R.string.allow) else ViewHelper.getString(R.string.not_allow)

                        6 -> {
                            // Only the date part of the creation time is shown
                            val createdDate = sdkCustomer!!.createdDate
                            if (createdDate != null) {
                                // Keeps the text before the first space, for example "2020-01-02
                                // 10:00:00" becomes "2020-01-02". A value without spaces is shown
                                // whole.
                                itemView.value_tv.text = createdDate.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                            } else {
                                itemView.value_tv.text = ""
                            }
                        }

                        7 -> {
                            var expiryDate = sdkCustomer!!.expiryDate
                            if (!StringUtils.isNullOrEmpty(expiryDate) && expiryDate.length > 10) {
                                expiryDate = expiryDate.substring(0, 10)
                            }
                            itemView.value_tv.text = expiryDate
                        }
                        8 -> itemView.value_tv.text = sdkCustomer!!.email
                        9 -> itemView.value_tv.text = sdkCustomer!!.address
                        10 -> itemView.value_tv.text = sdkCustomer!!.remarks
                        else -> {
                        }
                    }
                } else {
                    when (position) {
                        0 -> itemView.value_tv.text = if (sdkCustomerCategory == null) ViewHelper.getString(R.string.null_str) else sdkCustomerCategory!!.name
                        1 -> itemView.value_tv.text = if (sdkCustomerCategory == null) NumberUtils.formatDefault(sdkCustomer!!.discount) else NumberUtils.formatDefault(sdkCustomerCategory!!.discount)
                        2 -> {
                            var birthdayStr = sdkCustomer!!.birthday
                            if (StringUtils.isNotEmpty(birthdayStr) && birthdayStr.length > 10) {
                                birthdayStr = birthdayStr.substring(0, 10)
                            }
                            itemView.value_tv.text = birthdayStr
                        }
                        3 -> itemView.value_tv.text = if (sdkCustomer!!.credit == 1) ViewHelper.getString(R.string.allow) else ViewHelper.getString(R.string.not_allow)

                        4 -> {
                            val createdDate = sdkCustomer!!.createdDate
                            if (createdDate != null) {
                                itemView.value_tv.text = createdDate.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                            } else {
                                itemView.value_tv.text = ""
                            }
                        }

                        5 -> {
                            var expiryDate = sdkCustomer!!.expiryDate
                            if (!StringUtils.isNullOrEmpty(expiryDate) && expiryDate.length > 10) {
                                expiryDate = expiryDate.substring(0, 10)
                            }
                            itemView.value_tv.text = expiryDate
                        }
                        6 -> itemView.value_tv.text = sdkCustomer!!.email
                        7 -> itemView.value_tv.text = sdkCustomer!!.address
                        8 -> itemView.value_tv.text = sdkCustomer!!.remarks
                        else -> {
                        }
                    }
                }

                // Recorded after the fields are set, so getView skips binding when this holder is
                // asked for the same row again.
                this.position = position

                // The arrow is shown on the birthday row when a birthday is set
                if (isGuiderMode) {
                    // The birthday row's position depends on the mode, the same shift as in the
                    // when blocks above.
                    if (position == 4 && StringUtils.isNotEmpty(sdkCustomer!!.birthday)) {
                        itemView.right_iv.visibility = View.VISIBLE
                    } else {
                        itemView.right_iv.visibility = View.GONE
                    }
                } else {
                    if (position == 2 && StringUtils.isNotEmpty(sdkCustomer!!.birthday)) {
                        itemView.right_iv.visibility = View.VISIBLE
                    } else {
                        itemView.right_iv.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Rows for the member's custom attributes, built once from sdkCustomer's archives when
     * constructed; new archives therefore need a new adapter, which is what showCustomer,
     * shouldInit and the attached-info response create.
     */
    inner class AttributeAdapter : BaseAdapter() {
        private val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        /**
         * The member's archive map as it was at construction, used to look up each row's value.
         */
        private val customerArchives: HashMap<String, String>
        /**
         * Numeric suffixes of the archive keys that have a local attribute definition, sorted
         * ascending, with one row for each.
         */
        private val attributeIds: ArrayList<Int>
        /**
         * Label for each attribute id, taken from the local definition's attributeValue.
         */
        private val attributeValues: HashMap<Int, String>

        init {
            attributeIds = ArrayList<Int>(30)
            attributeValues = HashMap<Int, String>(30)
            customerArchives = sdkCustomer!!.customerArchives
            for (key: String in customerArchives.keys) {
                Logger.log(key + "->" + customerArchives[key])
                // Looks up the attribute definition whose attributeKey equals the archive key;
                // keys without a definition produce no row.
                val results = UserCustomerAttributeDao.getInstance().queryCustomerAttributes("attributeKey=?", arrayOf(key))
                if (ListUtil.isNotEmpty(results)) {
                    val attribute = results.get(0)
                    val value = attribute.attributeValue
                    try {
                        // The number after "attribute" in the key orders the rows
                        val id = Integer.parseInt(key.replace("attribute", ""))
                        // The id is added only after parsing succeeds, so a key whose remainder is
                        // not a number produces no row instead of a broken one.
                        attributeIds.add(id)
                        attributeValues[id] = value
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }

            // Numeric sort, so "attribute2" comes before "attribute12", as in 2 < 12, whereas a
            // sort on the key text would put 12 first.
            attributeIds.sort()
        }

        override fun getCount(): Int {
            return attributeIds.size
        }

        /**
         * Rows are built from attributeIds directly, so no item object is returned.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: View? = convertView
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_customer_data, parent, false)
            }

            var vh: AttributeViewHolder? = view!!.tag as? AttributeViewHolder
            if (vh == null) {
                vh = AttributeViewHolder(view)
            }

            if (vh.position != position) {
                vh.bind(position)
            }

            return view
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        inner class AttributeViewHolder(val itemView: View) {
            var position = -1

            fun bind(position: Int) {
                // The label comes from the definition and the value from the member's archive,
                // looked up again by "attribute" plus the id, for example "attribute12".
                itemView.name_tv.text = attributeValues[attributeIds[position]]
                itemView.value_tv.text = customerArchives["attribute" + attributeIds[position]]

                this.position = position
            }
        }
    }


    /**
     * Redraws the tag area from customerTagMappings, adding one view per mapping whose tag uid is
     * found in the local CustomerTagDao. Mappings whose tag is not stored locally are skipped.
     */
    private fun refreshTagView() {
        // Cleared first, so that calling it again after the mappings change does not add duplicate
        // tag views.
        tag_pl.removeAllViews()
        if (customerTagMappings.isNotEmpty()) {
            for (mapping: CustomerTagMapping in customerTagMappings) {
                // Inflated without a parent; the view is attached by addView only when the tag is
                // found.
                val view = LayoutInflater.from(this).inflate(R.layout.adapter_customer_tag_new, null)
                val tagTv = view.findViewById<TextView>(R.id.tag_tv)
                val tagsInDb = CustomerTagDao.getInstance().query("uid=?", arrayOf(mapping.customerTagUid.toString()))
                if (tagsInDb.size > 0) {
                    val tag = tagsInDb.get(0)
                    tagTv.text = tag.name

                    tag_pl.addView(view)
                }

            }
        }
    }

}
