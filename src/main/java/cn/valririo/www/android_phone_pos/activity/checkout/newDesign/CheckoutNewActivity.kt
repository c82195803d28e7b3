/*
 * Runs the checkout screen for the sale held in RamStatic.shared. It loads pay methods into a
 * paged grid, lists discounts and recorded payments in a summary list, and collects guiders,
 * remarks, ticket tags, members, discounts and coupons through launched screens whose results
 * return in onActivityResult. Much of the state lives in CheckoutState, and its pay-amount map
 * holds every chosen payment. A change that affects price goes through refreshCheckoutTotals,
 * which asks the selling manager to recalculate; the answer comes back as a RefreshEvent of type
 * 19 to onRerunPromotion, which clears the payments and redraws through setPayData. Finishing runs
 * reloadCheckoutData, a chain of checks that may stop to start a screen or request and is called
 * again when that step completes. Network replies reach onHttpRespond only for tags registered
 * with addHandlerTag, and online pay progress reaches onLoadingEvent through tags built from
 * `tag`.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.OnlinePayStatusHandler
import cn.valririo.www.android_phone_pos.activity.comm.InputDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.settings.SettingsStore
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import jp.wasabeef.blurry.Blurry
import android.content.Intent
import android.widget.AdapterView
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.log.Logger
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.view.StaticListView
import java.math.BigDecimal
import android.app.Activity
import android.view.KeyEvent
import cn.valririo.www.android_phone_pos.view.PayMethodPagerAdapter
import cn.valririo.www.checkout.SellingManager
import kotlinx.android.synthetic.main.activity_checkout_new.*
import cn.valririo.www.android_phone_pos.PosConstants
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog
import android.os.Build
import cn.valririo.www.android_phone_pos.newland.R.id as ViewIds
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.customer.OnlinePayApi
import cn.valririo.www.hardware.payment_equipment.PaymentResult
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.ShoppingCardCost
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.vo.SdkCashier
import android.widget.ScrollView
import cn.valririo.www.app.CurrencyConfig
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutPayLauncher
import cn.valririo.www.customer.CustomerUtils
import cn.valririo.www.network.NetworkUtil
import cn.valririo.www.vo.CustomerPromotionCoupon
import android.text.TextUtils
import cn.valririo.www.checkout.CheckoutCallback
import cn.valririo.www.checkout.TicketSession
import cn.valririo.www.customer.OrderHelper
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.app.RequestQueue
import cn.valririo.www.manager.CheckoutHelper
import cn.valririo.www.otto.DeviceEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.otto.SaleEvent
import cn.valririo.www.otto.TakeOutPayEvent
import cn.valririo.www.vo.SdkShoppingCard
import com.squareup.otto.Subscribe
import cn.valririo.www.manager.HangLog
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.ClientDisplayEvent
import cn.valririo.www.service.net.EventService
import cn.valririo.www.service.net.LogWriter
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import cn.valririo.www.vo.SdkOnlinePayResult
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import cn.garravan.valririo.checkout.vo.ShoppingCard
import cn.valririo.www.util.StringUtils

/**
 * 收银界面的新设计
 */
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
  /** Third-party payment helper */
  private lateinit var payData: ThirdPayRequestBuilder
  /** Extended order data loaded from the intent */
  private lateinit var extData: WebOrderInfo
  /** Customer / member data helper */
  private lateinit var customerData: CheckoutBalanceHelper
  /** Payment status data helper */
  private lateinit var payState: PayState
  /**
   * Becomes true only after the pay pager is built and laid out (posted at the end of
   * buildPayPages); until then onKeyDown swallows keys and onRerunPromotion and onDeviceChange
   * ignore their events.
   */
  private var keyEnabled: Boolean = false
  /**
   * Tells resetPointRedeem what to continue with after a member logs in: 0 continues the code-2
   * payment through payRemaining, 1 opens the point exchange screen. onRerunPromotion sets it to
   * -1 after a balance refresh, which matches neither branch, and refreshCustomerInfo applies the
   * balance only while it is 0.
   */
  private var loginRequired: Int = 0
  /**
   * Set when the settings screen returns result 1; the next RefreshEvent of type 19 then finishes
   * this activity with result 1 and the launching intent.
   */
  private var finishWithResult: Boolean = false
  /**
   * Set to true when onRerunPromotion receives an event it does not handle because keys are still
   * disabled or the activity is finishing.
   */
  private var dataPendingRefresh: Boolean = false
  private var couponResetPending: Boolean = false
  /**
   * Set by completeCheckout. While CheckoutState.isPaying() is true, the title back button and
   * reloadCheckoutData leave the screen only after this becomes true.
   */
  private var canExit: Boolean = false
  /**
   * True between the user confirming the network warning in retryOnlinePay and the next device
   * event that resolves it in onDeviceChange.
   */
  private var netErrorShown: Boolean = false
  /**
   * Kept so retryOnlinePay can see whether a warning is already attached and avoid showing a
   * second one.
   */
  private var netWarningDialog: NetWarningDialog? = null
  /**
   * Time in milliseconds at which the network warning was confirmed; onDeviceChange gives up
   * waiting for the network once more than 5 * 60 * 1000 ms have passed since then.
   */
  private var orderTime: Long = 0
  /**
   * Filled from the first third-party payment of a device payment result only on one device model;
   * submitCheckout then writes these into every ticket payment instead of the method's own code
   * and api name.
   */
  private var thirdPayCode: Int = 0
  private var thirdPayName: String? = null
  // Holds the loading dialog shown while an online payment is running
  private var payStatusHandler: OnlinePayStatusHandler? = null
  /**
   * Input dialog that asks for a trade number to force-complete an online payment; if an online
   * pay success arrives while it is attached, it is dismissed and the checkout continues as paid.
   */
  private var forceCompleteDialog: InputDialogFragment? = null
  /**
   * Header row of the summary list showing the product total, or the due amount for takeout
   * orders; setPayData adds it to the list only when the list has no header yet.
   */
  private lateinit var header: View
  /**
   * Copy of SettingsLoader.isQueueEnabled taken just before the settings screen opens; on return
   * (request 219) a difference means the pay grid and payments must be rebuilt.
   */
  private var queueEnabled = false
  /** 订单备注  */
  private var remarks: String? = null
  /** 选择的支付方式  */
  private var selectedPayMethod: SdkCustomerPayMethod? = null
  /**
   * The code-11 and code-13 methods taken out of the grid when both exist and the queue setting is
   * on; putPayItem records a combined payment under one of them, chosen by the pay order number.
   */
  private var firstPayMethod: SdkCustomerPayMethod? = null
  private var combinePayMethod: SdkCustomerPayMethod? = null
  /**
   * When true, the grid shows one placeholder method for both codes, the first pager page holds 9
   * methods instead of 12, and updatePagerHeight adds one row.
   */
  private var combinedPayEnabled: Boolean = false
  /**
   * Methods in grid order; onPayMethodClick turns a page and cell index into an index of this
   * list, so its order and any filler entries must match the pages built by buildPayPages.
   */
  private var payMethods: MutableList<SdkCustomerPayMethod> = ArrayList()
  private val fragments: MutableList<Fragment> = ArrayList()
  /**
   * Rows of the summary list, rebuilt from scratch by every setPayData call. Types set there: 0
   * discount composites, 2 point exchange, 3 recorded payments, 4 pass products, 5 surcharge.
   */
  private var items: MutableList<DiscountResultItem> = ArrayList()
  /**
   * Set right before a recalculation is requested so that onRerunPromotion, after it has cleared
   * the payments, replays onPayMethodClick for selectedPayMethod.
   */
  private var payMethodReapplyPending: Boolean = false
  /**
   * Chosen in finishWithCode from SettingsLoader.isPayWithProducts; it then decides which
   * OnlinePayApi call submits, queries and cancels the payment and how onHttpRespond handles the
   * replies.
   */
  private var payWithProducts: Boolean = false
  /**
   * Starts from the logged-in cashier's permission for this auth id; a successful AuthDialog on
   * the discount button sets it so later taps open the discount screen directly.
   */
  private var discountAuthorized: Boolean = RamStatic.hasAuth(1356752344715408820L)
  /** 服务员  */
  private var guiders: MutableList<SdkGuider>? = null

  /**
   * Runs while the activity is constructed, before onCreate: the sale's current guider, when there
   * is one, becomes the only preselected guider; otherwise guiders stays null.
   */
  init {
    // Start with the guider already chosen for the current sale, if any
    if (RamStatic.shared != null && RamStatic.shared.sellingData != null
        && RamStatic.shared.sellingData.guider != null) {
      guiders = ArrayList()
      guiders!!.add(RamStatic.shared.sellingData.guider)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // A restored instance returns here before any view or lateinit field is set up, so nothing
    // below may be assumed to have run in that case.
    if (restored) return
    setContentView(R.layout.activity_checkout_new)
    // Registers this activity for the bus events handled by the @Subscribe methods below.
    registerBus()

    var view = findViewById<TextView>(R.id.single_pay_tv)
    view.isSelected = true

    findViewById<ImageView>(R.id.right_iv).setImageResource(R.drawable.ic_settting)

    // Must run first: it creates extData, customerData, payState and payData and fills
    // CheckoutState, which every later step reads.
    initViewData()

    initGuiderAndLabels()
    // Builds the pay grid; it reads extData and CheckoutState.isRefund(), so it must follow
    // initViewData.
    initViews()
    setListeners()
    // The header must exist before setPayData below, which may attach it to the summary list.
    initHeaderView()
    findViewById<TextView>(R.id.real_take_tv).text = NumberUtils
        .formatDefault(CheckoutState.getDiscountAmount())
    setPayData()

    // Handler for online pay progress: a status query resubmits the payment with after 10 and the
    // selected method's code, a finished payment posts the success message, and a pending one asks
    // for the order status by local order number.
    payStatusHandler = object : OnlinePayStatusHandler(this) {
      override fun queryPayResult(respondTag: String) {
        val code = CheckoutState.getSelectedPayMethod()!!.code
        submitOnlinePay(10, code, respondTag)
      }

      override fun onPayFinished(respondTag: String) {
        postResourceEvent(respondTag, R.string.pay_success)
      }

      override fun onPayPending(tag: String?) {
        // localOrderNo must be set by now; it comes from the online pay reply handled in
        // onHttpRespond.
        sendOrderNotice(payData.localOrderNo!!, tag!!)
      }
    }
  }

  override fun shouldInit(): Boolean {
    // First use: blurs the root layout and opens the guide; when the guide returns (request 226)
    // the blur is removed, the count raised and resetPayDefaults run. Later uses reset the pay
    // defaults at once.
    if (SettingsStore.getBlurCount() < 1) {
      Blurry.with(this)
          .radius(25)
          .sampling(2)
          .animate(500)
          .async()
          .onto(findViewById<RelativeLayout>(R.id.root_rl))
      ActivityLauncher.openCheckoutGuide(this)
    } else {
      resetPayDefaults()
    }
    return super.shouldInit()
  }

  private fun initViews() {
    // loadPayMethods must come first, because updatePagerHeight counts payMethods to size the
    // pager.
    loadPayMethods()
    buildPayPages(updatePagerHeight())
  }

  private fun initGuiderAndLabels() {
    // The hint flag is the inverse of the receipt printing setting.
    CheckoutState.setShowHint(!SettingsLoader.isPrintReceipt)

    run {
      val isShowBalance = SettingsLoader.isShowBalance
      // The guider row is shown and refreshed only when isShowBalance is set; the remark row below
      // follows isWeightLabel in the same way.
      findViewById<LinearLayout>(R.id.guider_ll).visibility = if (isShowBalance) View.VISIBLE else View.GONE

      if (isShowBalance) {
        refreshGuider()
      }
    }

    run {
      val isWeightLabel = SettingsLoader.isWeightLabel
      findViewById<LinearLayout>(R.id.remark_ll).visibility = if (isWeightLabel) View.VISIBLE else View.GONE
      if (isWeightLabel) {
        refreshRemarkView()
      }
    }

    val groups = RamStatic.userTicketTagGroups
    // The label row appears only when tag groups and tags both exist; with either list empty it is
    // hidden.
    if (groups.isNotEmpty() && RamStatic.userTicketTags.isNotEmpty()) {
      findViewById<LinearLayout>(R.id.label_ll).visibility = View.VISIBLE

      refreshLabelView()
    } else {
      findViewById<LinearLayout>(R.id.label_ll).visibility = View.GONE
    }
  }

  private fun setListeners() {
    // Every row and button here goes to onClick, which sorts them by view id.
    findViewById<LinearLayout>(R.id.single_pay_ll).setOnClickListener(this)
    findViewById<LinearLayout>(R.id.combine_pay_ll).setOnClickListener(this)
    findViewById<Button>(R.id.discount_btn).setOnClickListener(this)
    findViewById<Button>(R.id.coupon_btn).setOnClickListener(this)
    findViewById<LinearLayout>(R.id.customer_ll).setOnClickListener(this)
    findViewById<LinearLayout>(R.id.guider_ll).setOnClickListener(this)
    findViewById<LinearLayout>(R.id.remark_ll).setOnClickListener(this)
    findViewById<LinearLayout>(R.id.label_ll).setOnClickListener(this)
    findViewById<Button>(R.id.print_btn).setOnClickListener(this)
    findViewById<Button>(R.id.finish_btn).setOnClickListener(this)
  }

  private fun initHeaderView() {
    // Inflated without a parent; setPayData attaches it to the summary list when there are rows to
    // show.
    header = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
        R.layout.adapter_pay_data_header, null)
  }

  /**
   * Starting pay state once the screen may be used: points are cleared, the member's pay method
   * is offered, and the pay summary is drawn.
   */
  private fun resetPayDefaults() {
    // May continue a member payment or open the point exchange screen for a newly logged-in member
    // before the summary is drawn.
    resetPointRedeem()
    setPayData()
  }

  /**
   * After a member change has been recalculated, the new total becomes the original amount and the
   * member's pay method or point exchange is offered again.
   */
  private fun refreshPayMode() {
    // Taking the recalculated due amount as the new original amount makes later lowest-price
    // checks measure from the member price.
    CheckoutState.setOriginalAmount(CheckoutState.getDiscountAmount().add(BigDecimal.ZERO))
    resetPointRedeem()
  }

  /**
   * A member pay method was chosen while no member is logged in, so the member search opens.
   * loginRequired tells the refresh afterwards which member method to continue with.
   */
  private fun requestCustomerLogin() {
    ActivityLauncher.openCustomerSearch(this)
  }


    // ===================================================================
    //  Initialization
    // ===================================================================

    private fun initViewData() {
        // Reads the web order data from the launching intent; takeout orders get no discount or
        // coupon buttons.
        extData = WebOrderInfo(intent).apply { loadFromIntent() }

        // Takeout orders hide discount and coupon buttons
        if (extData.isFromTakeout) {
            findViewById<Button>(R.id.discount_btn).visibility = View.GONE
            findViewById<Button>(R.id.coupon_btn).visibility = View.GONE
        }

        // Every getSellingManager()!! below relies on this being set first.
        CheckoutState.setSellingManager(RamStatic.shared)

        // Store selling data
        CheckoutState.setCheckoutSession(CheckoutState.getSellingManager()!!.sellingData)

        // Sell-mode flag
        CheckoutState.setRefund(CheckoutState.getSellingManager()!!.sellMode == 2)

        // Web order number
        CheckoutState.setTicketUid(extData.webOrderNo)

        Logger.debug("onCreateView preTicketUid = " + CheckoutState.getSellingManager()!!.externalOrderUid)

        // Mark number
        extData.loadMarkNo()

        // Customer data
        customerData = CheckoutBalanceHelper()
        // customerData must be created just before this call; it reloads the member and shopping
        // card state from the session and decides whether the balance is applied.
        refreshCustomerInfo()

        // Restaurant tables
        extData.loadRestaurantTables()

        Logger.debug("initData maxPoint = " + customerData.customerPoint)

        // Status data
        payState = PayState()

        // Lowest discount / lowest price of the logged-in cashier
        CheckoutState.setLowestDiscount(RamStatic.cashierData.getLoginCashier().getLowestDiscount())
        // These limits are checked in reloadCheckoutData and can be replaced by an authorizing
        // cashier's limits.
        CheckoutState.setLowestPrice(RamStatic.cashierData.getLoginCashier().getLowestPrice())

        // Third-party pay data
        payData = ThirdPayRequestBuilder().apply { calculateAmountAboutDiscount() }

        // Calculate totalAmount, originalAmount, discountAmount, roundDiscountAmount, payableAmount
        CheckoutState.setOriginalProductAmount(BigDecimal.ZERO)
        // Sums the original amount of every product, for example 10 and 5.5 give 15.5; the header
        // shows this total.
        for (product in CheckoutState.getCheckoutSession()!!.resultPlus) {
            CheckoutState.setOriginalProductAmount(CheckoutState.getOriginalProductAmount().add(product.getOriginalAmount()))
        }
        // Original and due amounts both start at the session amount; roundDiscountAmount may then
        // adjust the due amount, and the payable amount copies the result.
        CheckoutState.setOriginalAmount(CheckoutState.getCheckoutSession()!!.amount.add(BigDecimal.ZERO))
        CheckoutState.setDiscountAmount(CheckoutState.getCheckoutSession()!!.amount.add(BigDecimal.ZERO))
        payData.roundDiscountAmount()
        CheckoutState.setPayableAmount(CheckoutState.getDiscountAmount().add(BigDecimal.ZERO))
        // A discount of 100 means no whole-order discount.
        CheckoutState.setDiscount(NumberUtils.HUNDRED)

        // Route discount/coupon/points/payment items
        findViewById<StaticListView>(R.id.pay_data_sls).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Ignores repeated taps that come too quickly.
                if (KeyboardUtil.isFastClick()) return

                if (position > 0) {
                    // Position 0 is not a discount item, so list position n maps to
                    // items[n - 1].
                    val discountItem = items[position - 1]

                    // Type 0 whole-order discounts without a coupon open the discount screen,
                    // coupon-backed discounts and type 1 open coupon selection, types 2 and 3 open
                    // editors, and any other type does nothing.
                    when (discountItem.getType()) {
                        0 -> {
                            // A discount id of 0 marks a discount not tied to a coupon; such rows
                            // of types other than the whole-order discount do nothing.
                            if (discountItem.getDiscountId() == 0L) {
                                val discountType: DiscountType = discountItem.getDiscountType()
                                if (discountType == DiscountType.ENTIRE_DISCOUNT) {
                                    ActivityLauncher.openCheckoutDiscount(this@CheckoutNewActivity, CheckoutState.getDiscount())
                                }
                            } else {
                                ActivityLauncher.openCustomerCouponSelect(this@CheckoutNewActivity, false, null)
                            }
                        }

                        1 -> {
                            ActivityLauncher.openCustomerCouponSelect(this@CheckoutNewActivity, false, null)
                        }

                        2 -> {
                            // The point exchange row can be edited only while isQuickPay() is
                            // true; otherwise a message is shown.
                            if (CheckoutState.isQuickPay()) {
                                ActivityLauncher.openPointExMoneyNew(this@CheckoutNewActivity, customerData.exchangeRate,
                                    customerData.customerPoint, CheckoutState.getDiscountAmount())
                            } else {
                                sendCode(R.string.single_pay_can_not_mdf)
                            }
                        }

                        3 -> {
                            if (CheckoutState.isQuickPay()) {
                                // The pay method whose code matches the item index
                                val itemIndex: Int = discountItem.getIndex()
                                // setPayData stores the method code in the row index, so the code
                                // finds the payment this row shows.
                                val targetPm = payMethods.firstOrNull { it.getCode() == itemIndex }
                                if (targetPm != null) {
                                    // Maximum = discountAmount - sum of other payments
                                    var sumOthers = BigDecimal.ZERO
                                    // Example: due 100, cash 30 and this method 50 recorded;
                                    // sumOthers is 30, so the editor opens preset to 50 with a
                                    // maximum of 70.
                                    for ((payM, payAmt) in CheckoutState.getPayAmounts()) {
                                        if (payM.getCode() != targetPm.getCode()) {
                                            sumOthers = sumOthers.add(payAmt)
                                        }
                                    }
                                    // Payment rows store their amount negated, so negating again
                                    // gives the recorded amount.
                                    val result: BigDecimal = discountItem.getResult().negate()
                                    val total = CheckoutState.getDiscountAmount().subtract(sumOthers)
                                    ActivityLauncher.openPayInput(this@CheckoutNewActivity, targetPm, result, total)
                                } else {
                                    sendMessage(getString(R.string.payment_error))
                                }
                            } else {
                                sendCode(R.string.single_pay_can_not_mdf)
                            }
                        }
                    }
                }
            }
        }

        // Ticket tag check
        checkRequiredTicketTags()

        // Load ticket ids
        extData.loadTicketIds()
    }

    // ===================================================================
    //  Ticket tag check
    // ===================================================================

    private fun checkRequiredTicketTags() {
        // Starts true and becomes false at the first required group that has defined tags but no
        // selected tag in extData; required groups without any defined tag are skipped.
        CheckoutState.setTicketTagChecking(true)
        for (group: SyncUserTicketTagGroup in RamStatic.userTicketTagGroups) {
            if (group.getIsRequired() == 1.toShort()) {
                val tag = RamStatic.userTicketTags.firstOrNull { it.getGroupUid() == group.getUid() }
                if (tag != null) {
                    val targetTag = extData.userTicketTags.firstOrNull { it.getGroupUid() == group.getUid() }
                    if (targetTag == null) {
                        CheckoutState.setTicketTagChecking(false)
                        return
                    }
                }
            }
        }
    }

    // ===================================================================
    //  Pay remaining amount
    // ===================================================================

    private fun payRemaining(inputFinished: Boolean = false) {
        // Nothing is done when nothing is due or no member is logged in.
        if (CheckoutState.getDiscountAmount() <= BigDecimal.ZERO) return
        if (CheckoutState.getCheckoutSession()!!.loginMember == null) return

        // With device check on and guiders present, the guider screen opens with target 1; its
        // result replays onPayMethodClick with the code-2 method kept in selectedPayMethod.
        if (SettingsLoader.isDeviceCheck && ListUtil.isNotEmpty(guiders)) {
            selectedPayMethod = payMethods.find { it.getCode() == 2 }
            openGuiderSelect(1)
            return
        }

        // If the sale is not ready for payment, the label screen opens with target 1, and its
        // result replays the code-2 method the same way.
        if (!CheckoutState.isPayPrepared()) {
            selectedPayMethod = payMethods.find { it.getCode() == 2 }
            openLabelSelect(1)
            return
        }
        // Used by the balance dialog: on cancel with credit enabled, point pay is allowed and the
        // full due amount is offered or recorded for code 2; on result the member detail screen
        // opens with target 1.
        val callback = object : BaseDialogFragment.DialogCallback {
            override fun onCancelled() {
                if (customerData.isCreditEnabled()) {
                    customerData.setPointPayAllowed(true)
                    val pm = payMethods.find {
                        it.getCode() == 2
                    }
                    if (CheckoutState.isQuickPay()) {
                        ActivityLauncher.openPayInput(this@CheckoutNewActivity, pm, CheckoutState.getDiscountAmount(), CheckoutState.getDiscountAmount())
                    } else {
                        CheckoutState.getPayAmounts()[pm!!] = CheckoutState.getDiscountAmount()
                        setPayData()
                    }
                } else {
                    setPayData()
                }
            }

            override fun onResult(resultData: Intent?) {
                openCustomerTarget()
            }

            override fun onDismissed() {}
        }
        // Recomputes the card money before the balance check uses it.
        customerData.calculateEquivalentShoppingCardMoney()
        // Sum of the other payments; the balance payment or, if none, discountAmount minus the others
        var otherPayTotal = BigDecimal.ZERO
        // Example: due 100 and cash 30 recorded with no code-2 payment; pointPayedAmt stays 0 and
        // then becomes 100 - 30 = 70. With 50 already recorded for code 2, 50 is kept.
        var pointPayedAmt = BigDecimal.ZERO
        for ((payM, payAmt) in CheckoutState.getPayAmounts()) {
            if (payM.getCode() != null && payM.getCode() == 2) {
                pointPayedAmt = payAmt
            } else {
                otherPayTotal = otherPayTotal.add(payAmt)
            }
        }
        if (pointPayedAmt.compareTo(BigDecimal.ZERO) == 0) {
            pointPayedAmt = CheckoutState.getDiscountAmount().subtract(otherPayTotal)
        }
        // The helper decides whether the member can pay this amount and shows the dialog with the
        // callback when not; the payment goes ahead only on true.
        if (customerData.isBalanceEnough(this, pointPayedAmt, callback, inputFinished)) {
            if (CheckoutState.isQuickPay()) {
                val pm = payMethods.find {
                    it.getCode() == 2
                }
                // The editor is capped at what the other payments leave open, while combined mode
                // below records the whole due amount for code 2.
                val maxMoney = CheckoutState.getDiscountAmount().subtract(otherPayTotal)
                ActivityLauncher.openPayInput(this, pm, pointPayedAmt, maxMoney)
            } else {
                payMethods.find { it.getCode() == 2 }?.let {
                    CheckoutState.getPayAmounts()[it] = CheckoutState.getDiscountAmount()
                }
                setPayData()
            }
        }
    }

    /**
     * 重置用户选择
     */
    private fun resetSaleFlags() {
        // Clears both the stored setting and the loaded copy so they agree.
        SettingsStore.setUseTicketBox(false)
        SettingsLoader.isUseTicketBox = false
    }

    /**
     * 装载支付方式
     */
    private fun loadPayMethods() {
        // Order built: methods up to and including the first code-2 method, then the point method
        // (code 10) when enabled, then the rest. Example: codes 1, 2, 3 give 1, 2, 10, 3; without
        // a code-2 method, indexOfFirst gives -1, so the point method goes first.
        payMethods.clear()
        val methods = RamStatic.getPayMethods(CheckoutState.isRefund(), extData.isFromTakeout)
        var cashIndex = 0//现金支付方式的索引

        // region 组合支付处理
        combinedPayEnabled = false
        // Combined pay is offered only with the queue setting on and only when both the code-11
        // and code-13 methods exist.
        if (SettingsLoader.isQueueEnabled) {
            firstPayMethod = methods.firstOrNull { it.code == 11 }
            combinePayMethod = methods.firstOrNull { it.code == 13 }

            if (firstPayMethod != null && combinePayMethod != null) {
                combinedPayEnabled = true
                // Both originals leave the grid and one placeholder with code -999999999 takes the
                // first position; the fields keep the originals for putPayItem.
                methods.remove(firstPayMethod)
                methods.remove(combinePayMethod)

                val combinePayMethod = SdkCustomerPayMethod().apply {
                    code = -999999999
                    name = "支付宝+微信"
                    apiName = "支付宝+微信"
                    enable = 1
                }

                methods.add(0, combinePayMethod)
            } else {
                // Cleared so putPayItem never maps onto methods from an earlier load.
                firstPayMethod = null
                combinePayMethod = null
            }
        }
        // endregion

        cashIndex = methods.indexOfFirst { m -> m.code == 2 } + 1

        payMethods.addAll(methods.subList(0, cashIndex))

        // region 积分兑换的支付方式处理
        if (!CheckoutState.isRefund() && RamStatic.pointExchangeRule != null) {
            // The point method is added only when exchange is enabled with type 1 and either the
            // exchange amount is positive or exchange products exist; refunds never get it.
            if (RamStatic.pointExchangeRule.enablePointExchange == 1 && RamStatic.pointExchangeRule.pointExchangeType == 1
                && (RamStatic.pointExchangeRule.pointExchangeAmount.compareTo(BigDecimal.ZERO) > 0 || ListUtil.isNotEmpty(RamStatic.pointExchangeProducts))
            ) {
                val pointPayMethod = SdkCustomerPayMethod()
                pointPayMethod.code = 10
                pointPayMethod.name = getString(R.string.hys_customer_integral)
                pointPayMethod.apiName = getString(R.string.hys_customer_integral)
                pointPayMethod.enable = 1

                payMethods.add(pointPayMethod)
            }
        }
        // endregion

        payMethods.addAll(methods.subList(cashIndex, methods.size))
    }

    /**
     * 更新ViewPager的高度，并且返回行数
     */
    private fun updatePagerHeight(): Int {
        // Computes rows as payMethods.size divided by 3 rounded up, plus one row when combined pay
        // is on. Example: 10 methods give 4 rows, so the pager is 4 row heights plus a gap and
        // cannot scroll; 14 methods give 5 rows, capped at 4 row heights and scrollable. With no
        // methods the count is 0 and the capped scrollable branch is taken.
        val viewPagerSpace = resources.getDimensionPixelOffset(R.dimen.pay_method_rv_space)
        val singlePageHeight = resources.getDimensionPixelOffset(R.dimen.pay_method_height_new) + viewPagerSpace
        val pageSize = payMethods.size / 3 + (if (payMethods.size % 3 > 0) 1 else 0) + (if (combinedPayEnabled) 1 else 0)

        if (pageSize in 1..4) {
            svp.layoutParams.height = singlePageHeight * pageSize + viewPagerSpace
            svp.setScrollable(false)
        } else {
            svp.layoutParams.height = singlePageHeight * 4 + viewPagerSpace
            svp.setScrollable(true)
        }
        return pageSize
    }

    /**
     * 构建支付页面
     */
    private fun buildPayPages(pageSize: Int) {
        // region ViewPager初始化
        svp.pageMargin = resources.getDimensionPixelOffset(R.dimen.pay_method_rv_space)
        // The first page takes 9 methods when combined pay is on and 12 otherwise; every later
        // page takes 12.
        var preSize = if (combinedPayEnabled) 9 else 12
        var start = 0
        // Filler entries with code -999999998 pad the last page so the grid keeps its shape.
        val fillerMethod = SdkCustomerPayMethod().apply {
            code = -999999998
        }

        fragments.clear()
        while (start < payMethods.size) {
            val fragment: PayMethodFragment

            // A page that is not the last is a full 4-column page.
            if (start + preSize < payMethods.size) {
                // 未到最后一页
                fragment = PayMethodFragment.newInstance(ArrayList(payMethods.subList(start, start + preSize)), !CheckoutState.isQuickPay())
                fragment.setSpanCount(4)
                start += preSize
            } else {
                // 已经到了最后一页
                val leftMethods = payMethods.subList(start, payMethods.size)
                // When the only page is also the last, it is padded to rows * 3 cells, with the
                // combined row left out. Example: 7 methods and 3 rows give 2 fillers; combined, 5
                // methods and 3 rows give 2 * 3 - 5 = 1 filler.
                if (fragments.isEmpty()) {
                    // 剩下的显示行数不足，补齐
                    val count = (pageSize - if (combinedPayEnabled) 1 else 0) * 3 - leftMethods.size
                    // leftMethods is a view of payMethods, so the fillers are inserted into
                    // payMethods itself; the list index then still matches the cell index used by
                    // onPayMethodClick, and start reaches the list's end.
                    repeat(count) { leftMethods.add(fillerMethod) }
                } else {
                    // 补齐为一整页
                    val count = 12 - leftMethods.size
                    // A later last page is padded to a full 12 cells. Example: 15 methods give one
                    // page of 12 and a second page of 3 plus 9 fillers.
                    repeat(count) { leftMethods.add(fillerMethod) }
                }
                fragment = PayMethodFragment.newInstance(ArrayList(leftMethods), !CheckoutState.isQuickPay())
                start += leftMethods.size
                // A single page gets the row count as its span count; later pages get 4.
                fragment.setSpanCount(if (fragments.isEmpty()) pageSize else 4)
            }

            fragments.add(fragment)
            preSize = 12
        }

        val adapter = PayMethodPagerAdapter(fragmentManager, fragments)
        svp.adapter = adapter
        dots_indicator.setViewPager(svp)

        // Keys and events are enabled only after the pager has been laid out.
        svp.post { keyEnabled = true }
    }

    /**
     * 标题左边按钮的处理
     */
    override fun onTitleLeftClick(view: View) {
        // While the order is being paid the back button works only after completeCheckout has
        // allowed exit.
        if (CheckoutState.isPaying()) {
            if (canExit) {
                CheckoutState.reset()
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else {
            exitCheckout()
        }
    }

    /**
     * 结账设置
     */
    override fun onTitleRightClick(view: View?) {
        // Takeout orders cannot open checkout settings unless payment has started.
        if (extData.isFromTakeout && !CheckoutState.isPaying()) {
            // 外卖订单此时不能进入收银设置界面
            sendCode(R.string.takeout_order_checkout_back_tip)
            return
        }

        // Kept to detect on return whether the queue setting changed.
        queueEnabled = SettingsLoader.isQueueEnabled
        ActivityLauncher.openCheckoutSetting(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Keys are swallowed while loading, before the pager is ready, and while the selling
        // manager recalculates.
        if (loading || !keyEnabled || SellingManager.recalculating) {
            // 处于加载中的时候不处理
            return true
        }

        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                exitCheckout()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * 退出结账
     */
    private fun exitCheckout() {
        // Takeout orders cannot leave before payment starts. Otherwise the exit hook runs and the
        // state resets; a cancelled checkout ends with RESULT_CANCELED at once.
        if (extData.isFromTakeout && !CheckoutState.isPaying()) {
            // 外卖订单此时不能退出
            sendCode(R.string.takeout_order_checkout_back_tip)
            return
        }

        CheckoutHelper.onExit()
        CheckoutState.reset()
        if (RamStatic.isCheckoutCancelled()) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        val cart = CheckoutState.getSellingManager()!!
        // An initialized cart or a started payment ends with RESULT_OK; otherwise the whole-order
        // settings are cleared first and the result is RESULT_CANCELED.
        if (cart.initialized || CheckoutState.isPaying()) {
            setResult(Activity.RESULT_OK)
        } else {
            // 清除整单属性
            clearCheckoutData()
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    /**
     * 清除整单属性
     */
    private fun clearCheckoutData() {
        // Returns the whole-order discount to 100 and clears rounding, points, the whole-order
        // price and the shopping card.
        CheckoutState.getCheckoutSession()!!.entireDiscount = NumberUtils.HUNDRED
        CheckoutState.getCheckoutSession()!!.roundingAdjust = BigDecimal.ZERO
        CheckoutState.getCheckoutSession()!!.payPoint = BigDecimal.ZERO
        CheckoutState.getCheckoutSession()!!.entirePrice = null
        customerData.selectedShoppingCardCost = null
        CheckoutState.getCheckoutSession()!!.shoppingCard = null
        // With a member, the member discount becomes the pay amount again and card pay is
        // re-enabled before recalculating.
        if (CheckoutState.getCheckoutSession()!!.loginMember != null) {
            customerData.setPayAmount(customerData.customerDiscount)
            customerData.setCardPayFlag(true)
        }
        couponResetPending = false
        refreshCheckoutTotals()
    }

    fun onPayMethodClick(view: View?) {
        Logger.debug("dev", " onPayMethodClick()")
        // Taps are ignored until the activity is resumed and when they come too quickly.
        if (!resumed || KeyboardUtil.isFastClick()) {
            return
        }

        payState.payMode = 0
        // The view id is the cell index within its page. On page 0 it is used as is; on page p it
        // is offset by the first page size plus (p - 1) * 12. Example: combined pay, page 2, cell
        // 3 gives 9 + 12 + 3 = 24.
        val index = view!!.id
        val method = if (svp.currentItem == 0) {
            payMethods[index]
        } else {
            payMethods[(if (combinedPayEnabled) 9 else 12) + (svp.currentItem - 1) * 12 + index]
        }
        val methodCode = method.code
        // Codes 2, 10 and 19 need a member; without one the member search opens, and loginRequired
        // records 0 for code 2 and 1 otherwise so resetPointRedeem knows how to continue.
        if ((methodCode == 2 || methodCode == 10 || methodCode == 19) && CheckoutState.getCheckoutSession()!!.loginMember == null) {
            loginRequired = if (method.code == 2) 0 else 1
            requestCustomerLogin()
            return
        }

        when (methodCode) {
            2 -> {
                // In combined mode code 2 goes to the detailed handler; in single mode the balance
                // is applied and a recalculation started, after which onRerunPromotion replays
                // this method.
                if (!CheckoutState.isQuickPay()) {
                    onPayMethodClick(method, true)
                    return
                }

                customerData.applyBalance(true)
                // Must be set before refreshCheckoutTotals, because the replay happens when the
                // recalculation result arrives.
                payMethodReapplyPending = true
                customerData.onPayMethodChanged(method)
                selectedPayMethod = method
                refreshCheckoutTotals()
            }

            19 -> {
                // 购物券
                val costs = customerData.shoppingCardCostList
                // A single usable shopping card is selected directly; several open the chooser,
                // which returns as request 233.
                if (ListUtil.isNotEmpty(costs)) {
                    if (costs!!.size == 1) {
                        customerData.selectedShoppingCardCost = costs[0]
                        prepareShoppingCard()
                    } else {
                        ActivityLauncher.openShoppingCardChoose(this@CheckoutNewActivity, costs, customerData.selectedShoppingCardCost)
                    }
                } else {
                    sendCode(R.string.no_available_shopping_card)
                }
            }

            else -> {
                // Combined mode and takeout orders go straight to the detailed handler.
                if (!CheckoutState.isQuickPay() || extData.isFromTakeout) {
                    onPayMethodClick(method, true)
                    return
                }

                customerData.applyBalance(false)
                // The method's surcharge, or zero, is written to the session so the recalculation
                // includes it; the method is then replayed from onRerunPromotion.
                if (method.hasSurcharge()) {
                    CheckoutState.getCheckoutSession()!!.surcharge = method.surcharge
                } else {
                    CheckoutState.getCheckoutSession()!!.surcharge = BigDecimal.ZERO
                }
                payMethodReapplyPending = true
                selectedPayMethod = method
                customerData.onPayMethodChanged(method)
                refreshCheckoutTotals()
            }
        }
    }

    private fun onPayMethodClick(method: SdkCustomerPayMethod, pointExchangeAlert: Boolean = true) {
        // Stops here when a pass-product promotion needs a member and none is set; the warning
        // dialog is shown by that check.
        if (checkMemberRequired()) return
        if (!CheckoutState.getPayAmounts().isEmpty()) {
            // An online or device method cannot join existing payments that include another online
            // method with a different code or any device method. Example: online method A
            // recorded; tapping online method B is refused, tapping A again is not unless A is a
            // device method.
            if (method.isOnlinePay || method.code in RamStatic.devicePayMethodCodes) {
                val dupOnline = CheckoutState.getPayAmounts().keys.firstOrNull {
                    (it.isOnlinePay && it.code != method.code) || it.code in RamStatic.devicePayMethodCodes
                }
                if (dupOnline != null) {
                    sendCode(R.string.online_payment_can_not_combine)
                    return
                }
            }
        }

        // The guider and label screens open with target 1 and keep the method, so their results
        // call this method again with it.
        if (SettingsLoader.isDeviceCheck && ListUtil.isNotEmpty(guiders)) {
            selectedPayMethod = method
            openGuiderSelect(1)
            return
        }

        if (!CheckoutState.isPayPrepared()) {
            selectedPayMethod = method
            openLabelSelect(1)
            return
        }

        // Cleared once the gating checks pass, so later results do not replay it.
        selectedPayMethod = null
        // Combined mode: entries are summed until this method is found, so paidTotal covers only
        // payments recorded before it. Example: due 100, cash 30 and card 20 recorded; tapping
        // card gives preset 20 and cap 70, tapping a new method gives preset and cap 50.
        if (!CheckoutState.isQuickPay()) {
            var payAmount: BigDecimal? = null
            var paidTotal = BigDecimal.ZERO
            var remaining = BigDecimal.ZERO
            for ((payMethod, amount) in CheckoutState.getPayAmounts()) {
                if (payMethod == method) {
                    payAmount = amount
                    break
                }
                paidTotal = paidTotal.add(amount)
            }

            remaining = CheckoutState.getDiscountAmount().subtract(paidTotal)
            when (method.code) {
                // A shopping card payment is capped at the card's equivalent money.
                19 -> remaining = customerData.getEquivalentShoppingCardMoney()
                2 -> {
                    // The member's money plus card money caps the amount when it is at or below
                    // what is left; a zero or negative sum shows the balance message.
                    val moneyAmount = CheckoutState.getCheckoutSession()!!.loginMember.money
                        .add(customerData.getEquivalentShoppingCardMoney())
                    if (moneyAmount <= BigDecimal.ZERO) {
                        sendMessage(getString(R.string.hys_customer_balance_less) + NumberUtils.formatDefault(CheckoutState.getCheckoutSession()!!.loginMember.money))
                    } else if (moneyAmount <= remaining) {
                        remaining = moneyAmount
                    }
                }

                // In combined mode points open the exchange screen instead of the amount editor.
                10 -> {
                    if (CheckoutState.getCheckoutSession()!!.loginMember.point > BigDecimal.ZERO) {
                        ActivityLauncher.openPointExMoneyNew(this, customerData.exchangeRate, customerData.customerPoint, CheckoutState.getDiscountAmount())
                    } else {
                        sendCode(R.string.point_not_enough)
                    }
                    return
                }
            }

            ActivityLauncher.openPayInput(this, method, payAmount ?: remaining, remaining)
            return
        }

        when (method.code) {
            2, 10 -> {
                if (CheckoutState.getCheckoutSession()!!.loginMember == null) {
                    loginRequired = if (method.code == 2) 0 else 1

                    requestCustomerLogin()
                    return
                }
            }
        }

        // A selected shopping card must cover the whole due amount in single mode.
        if (customerData.getSelectedShoppingCardCost() != null) {
            if (customerData.getEquivalentShoppingCardMoney() < CheckoutState.getDiscountAmount()) {
                sendMessage(getString(R.string.shopping_card_amount_insufficient))
                return
            }
        }

        when (method.code) {
            1 -> {
                // Cash opens the editor preset to and capped at the full due amount.
                ActivityLauncher.openPayInput(this, method, CheckoutState.getDiscountAmount(), CheckoutState.getDiscountAmount())
            }

            -999999999, 11, 13 -> {
                // The combined placeholder and codes 11 and 13 go to the device pay screen, which
                // returns as request 220 or 221.
                ActivityLauncher.openCheckoutByDevice(this, method, CheckoutState.getDiscountAmount(), false)
            }

            10 -> {
                // The points must cover the whole due amount; then points are recorded, the
                // balance is dropped, loginRequired becomes 1 and a recalculation runs.
                if (CheckoutState.getCheckoutSession()!!.loginMember.point > BigDecimal.ZERO) {
                    val discountResult = CheckoutState.getCheckoutSession()!!.discountResult
                    val discountOptimization = discountResult.discountConfigurator
                    val optimizationResult = discountOptimization.resolvePointResult()
                    if (optimizationResult.appliedMoneyFromCustomerPoint < CheckoutState.getDiscountAmount()) {
                        sendCode(R.string.point_not_enough)
                        return
                    }

                    customerData.applyBalance(false)
                    CheckoutState.getCheckoutSession()!!.surcharge = BigDecimal.ZERO
                    CheckoutState.getCheckoutSession()!!.payPoint = optimizationResult.appliedCustomerPoint
                    CheckoutState.getCheckoutSession()!!.usePointEx = 1
                    loginRequired = 1
                    refreshCheckoutTotals()
                } else {
                    sendCode(R.string.point_not_enough)
                }
            }

            // The flag is passed on as payRemaining's inputFinished argument.
            2 -> payRemaining(pointExchangeAlert)
            else -> {
                // Any other method records the full due amount and redraws the summary.
                CheckoutState.getPayAmounts()[method] = CheckoutState.getDiscountAmount()
                setPayData()
            }
        }
    }

    fun payInfoClear(view: View?) {
        // The tapped view carries the summary row it removes; a null tag or a type other than 0, 2
        // or 3 does nothing.
        val discountResultItem = view?.tag as? DiscountResultItem
        when (discountResultItem?.type) {
            0 -> {
                when (discountResultItem.discountType) {
                    // Removing the whole-order discount sets it back to 100 and clears the
                    // whole-order price.
                    DiscountType.ENTIRE_DISCOUNT -> {
                        CheckoutState.setDiscount(NumberUtils.HUNDRED)
                        CheckoutState.getCheckoutSession()!!.entireDiscount = CheckoutState.getDiscount()
                        CheckoutState.getCheckoutSession()!!.entirePrice = null
                        refreshCheckoutTotals()
                    }

                    else -> {
                        // A coupon-backed row removes the coupon from CheckoutState and the
                        // session; a recalculation runs only when it was found in CheckoutState.
                        if (discountResultItem.discountId != 0L) {
                            val target = CheckoutState.getPromotionCoupons().find {
                                it.promotionCoupon.uid == discountResultItem.discountId
                            }

                            if (CheckoutState.getPromotionCoupons().remove(target)) {
                                CheckoutState.getCheckoutSession()!!.promotionCoupons.remove(
                                    CheckoutState.getCheckoutSession()!!.promotionCoupons.find {
                                        it.promotionCoupon.uid == discountResultItem.discountId
                                    }
                                )

                                refreshCheckoutTotals()
                            }
                        }
                    }
                }
            }

            2 -> {
                // Clears every point exchange value; in single mode the balance is applied again
                // with no surcharge.
                customerData.setExchangeRate(0F)
                CheckoutState.getCheckoutSession()!!.roundingAdjust = BigDecimal.ZERO
                CheckoutState.getCheckoutSession()!!.payPoint = BigDecimal.ZERO
                CheckoutState.getCheckoutSession()!!.usePointEx = 0
                if (CheckoutState.isQuickPay()) {
                    customerData.applyBalance(true)
                    CheckoutState.getCheckoutSession()!!.surcharge = BigDecimal.ZERO
                }

                refreshCheckoutTotals()
            }

            3 -> {
                // Payment rows hold the method code in their index; a row without a matching
                // payment is ignored.
                val targetPayItem = CheckoutState.getPayAmounts()
                    .entries.find { it.key.code == discountResultItem.index }
                    ?: return

                // Removing an online payment drops its local order number so a new one is used
                // next time.
                if (targetPayItem.key.isOnlinePay) {
                    payData.localOrderNo = null
                }

                CheckoutState.getPayAmounts().remove(targetPayItem.key)
                // In single mode outside takeout the balance is reapplied and totals recalculated;
                // otherwise a shopping card payment clears the card and recalculates, and any
                // other payment only redraws.
                if (CheckoutState.isQuickPay() && !extData.isFromTakeout) {
                    customerData.applyBalance(true)
                    CheckoutState.getCheckoutSession()!!.surcharge = BigDecimal.ZERO
                    refreshCheckoutTotals()
                    return
                }

                if (targetPayItem.key.code == 19) {
                    customerData.setSelectedShoppingCardCost(null)
                    CheckoutState.getCheckoutSession()!!.shoppingCard = null
                    refreshCheckoutTotals()
                } else {
                    setPayData()
                }
            }
        }
    }

    private fun refreshCheckoutTotals() {
        // Takeout orders are never recalculated here; for others the loading dialog shown here is
        // hidden in onRerunPromotion.
        if (extData.isFromTakeout) return

        showLoadingDefault()
        CheckoutState.getSellingManager()!!.recalculateDiscount()
    }

    private fun showWarning(message: String) {
        // One-button warning used for unconfirmed device payments.
        val dialog = WarningDialog.newInstanceWithMessage(message)
        dialog.setSingleButton(true)
        dialog.showFromActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // guider selection
        if (requestCode == 41) {
            if (resultCode == RESULT_OK) {
                // Request 41, guider screen: a missing extra leaves guiders null. Target 1 means
                // the screen was opened by a pay method flow, which is then replayed.
                guiders = data?.getSerializableExtra("sdkGuiders") as? MutableList<SdkGuider>
                refreshGuider()
                val needAddTag = data?.getIntExtra("target", 0)
                if (needAddTag == 1 && selectedPayMethod != null) {
                    onPayMethodClick(selectedPayMethod!!)
                }
            }
            return
        }

        // order remark
        if (requestCode == 42) {
            // Request 42, remark screen: OK stores the new remark, result 1 clears it, and any
            // other result keeps it.
            if (resultCode == RESULT_OK) {
                remarks = data?.getStringExtra("remark")
            } else if (resultCode == 1) {
                remarks = null
            }
            refreshRemarkView()
            return
        }

        // ticket tags
        if (requestCode == 225) {
            // Request 225, tag screen: OK replaces the selected tags and rechecks required groups;
            // result 1 clears them.
            if (resultCode == RESULT_OK) {
                extData.userTicketTags.clear()
                val tagsDatas = data?.getSerializableExtra("userTicketTagList")
                (tagsDatas as? ArrayList<Nothing>)?.let { extData.userTicketTags.addAll(it) }
                checkRequiredTicketTags()
                val needAddTag = data?.getIntExtra("target", 0)
                if (needAddTag == 1 && selectedPayMethod != null) {
                    onPayMethodClick(selectedPayMethod!!)
                }
            } else if (resultCode == 1) {
                extData.userTicketTags.clear()
                checkRequiredTicketTags()
            }
            refreshLabelView()
            return
        }

        if (requestCode == 27) {
            // Requests 27 and 28 reload the member and mark the balance as enabled, so the next
            // recalculation result runs refreshPayMode.
            refreshCustomerInfo()
            customerData.isBalanceEnabled = true
            refreshCheckoutTotals()
            return
        }
        if (requestCode == 28) {
            refreshCustomerInfo()
            customerData.isBalanceEnabled = true
            refreshCheckoutTotals()
            return
        }

        if (requestCode == 43) {
            if (resultCode == RESULT_OK) {
                // Request 43, member password: success turns off both the password and balance
                // checks, so the rerun checks pass that step.
                customerData.isPasswordRequired = false
                customerData.isBalanceCheckEnabled = false
                reloadCheckoutData()
            }
            return
        }

        // Request 218 is consumed here and not passed on.
        if (requestCode == 218) {
            return
        }

        // Result 1 ends the checkout. Any other result re-inits guiders and labels, and resets
        // payment only when the queue setting differs from queueEnabled.
        if (requestCode == 219) {
            if (resultCode == 1) {
                SettingsStore.setPendingPay(false)
                SettingsLoader.isPendingPay = false
                // The flag makes the recalculation started by clearCheckoutData end the activity
                // with result 1.
                finishWithResult = true
                clearCheckoutData()
            } else {
                initGuiderAndLabels()
                // Other results rebuild the grid and payments only when the queue setting changed
                // while settings were open.
                if (queueEnabled != SettingsLoader.isQueueEnabled) {
                    resetPayment()
                }
            }
            return
        }

        if (requestCode == 217) {
            val payMethod = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
            // Request 217, amount editor: OK records the amount and, for a shopping card, also
            // writes it into the selected card cost.
            if (resultCode == RESULT_OK) {
                val amount = data?.getSerializableExtra("amount") as? BigDecimal
                // 19: shopping card
                if (payMethod!!.code == 19) {
                    val selectedCost = customerData.selectedShoppingCardCost
                    selectedCost!!.amount = amount!!
                }
                val payItems = CheckoutState.getPayAmounts()
                payItems[payMethod] = amount!!
                setPayData()
            } else if (resultCode == 0) {
                // Cancelling a shopping card amount that was never recorded drops the selected
                // card and recalculates.
                if (payMethod!!.code == 19) {
                    if (!CheckoutState.getPayAmounts().containsKey(payMethod)) {
                        customerData.selectedShoppingCardCost = null
                        CheckoutState.getCheckoutSession()!!.shoppingCard = null
                        refreshCheckoutTotals()
                    }
                }
            }
            return
        }

        // third-party payment device result
        if (requestCode == 16841) {
            Logger.info("resultCode = " + resultCode)
            // Request 16841, device payment: without a result object nothing happens; the result
            // code becomes payMode, where 0 shows success, an error message is shown when present,
            // and otherwise the unconfirmed warning.
            val payResult = data?.getSerializableExtra("payResultData") as? PaymentResult ?: return
            payState.payMode = payResult.resultCode
            if (resultCode == RESULT_OK) {
                if (payState.payMode == 0) {
                    sendCode(R.string.pay_success)
                } else if (payResult.errorMsg != null) {
                    sendMessage(payResult.errorMsg)
                } else {
                    val guideWeb = getString(R.string.order_pay_unconfirm_warning)
                    showWarning(guideWeb)
                }
                payData.ticketPayment = data!!.getSerializableExtra("pay_type") as? SdkTicketPayment
                // Turning this off makes reloadCheckoutData skip its third-party pay step, so the
                // device is not started again.
                CheckoutState.setAllowModify(false)
                CheckoutState.setThirdPartyPayments(payResult.getThirdPartyPayments())
                if (ListUtil.isNotEmpty(CheckoutState.getThirdPartyPayments())) {
                    if ("WPOS-MINI" == Build.MODEL) {
                        thirdPayCode = CheckoutState.getThirdPartyPayments()!![0].payCode
                        thirdPayName = CheckoutState.getThirdPartyPayments()!![0].payName
                    }
                    val sn = CheckoutState.getThirdPartyPayments()!![0].sn

                    Logger.debug("jdoe", "thirdPaySn >>> $sn")

                    // The first third-party serial number is appended to the remark in brackets,
                    // for example remark "A" and number "X" give "A(X)".
                    remarks = if (remarks != null) {
                        "$remarks($sn)"
                    } else {
                        sn
                    }
                }

                CheckoutState.setOrderPaid(true)
                // The order is marked paid and the checks run again to finish the sale.
                reloadCheckoutData()
            } else {
                sendMessage(payResult.errorMsg)
                // On failure a new external order id is generated so the next attempt uses a fresh
                // id.
                CheckoutState.getSellingManager()!!.externalOrderUid = (NumberUtils.generateTimestampId())
            }
            return
        }

        if (requestCode == 220 || requestCode == 221) {
            if (resultCode == RESULT_OK) {
                // Requests 220 and 221: the returned pay order number and amount are recorded; OK
                // also reruns the checks, result 1 clears the order number and only records.
                payData.payOrderNo = data?.getStringExtra("data")
                val payMethod = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                val amount = data?.getSerializableExtra("amount") as? BigDecimal
                putPayItem(payMethod, amount!!)
                if (data!!.getBooleanExtra("canChange", false)) {
                    setPayData()
                }
                setPayData()
                reloadCheckoutData()
            } else if (resultCode == 1) {
                payData.payOrderNo = null
                val payMethod = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                val amount = data?.getSerializableExtra("amount") as? BigDecimal
                putPayItem(payMethod, amount!!)
                setPayData()
            }
            return
        }

        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                // Request 201, coupon selection: the session's coupons are copied into
                // CheckoutState and points are cleared when any coupon is used; totals are
                // recalculated for any result.
                val couponList = CheckoutState.getCheckoutSession()!!.promotionCoupons
                CheckoutState.setPromotionCoupons(ArrayList(couponList))
                if (ListUtil.isNotEmpty(CheckoutState.getPromotionCoupons())) {
                    CheckoutState.getCheckoutSession()!!.payPoint = (BigDecimal.ZERO)
                }
            }
            refreshCheckoutTotals()
            return
        }

        // points usage
        if (requestCode == 17) {
            // The exchange rate is reset to 0 first, so a missing usePoint extra means no points
            // are used.
            if (resultCode == RESULT_OK) {
                customerData.exchangeRate = (0.toFloat())
                if (data != null && data.hasExtra("usePoint")) {
                    customerData.exchangeRate = (data.getFloatExtra("usePoint", 0.toFloat()))
                }
                // The float goes through its string form, so 12.5f becomes exactly 12.5 in both
                // the rounding adjust and the payment points.
                CheckoutState.getCheckoutSession()!!.roundingAdjust = (BigDecimal(customerData.exchangeRate.toString()))
                CheckoutState.getCheckoutSession()!!.payPoint = (BigDecimal(customerData.exchangeRate.toString()))
                CheckoutState.getCheckoutSession()!!.usePointEx = (if (customerData.exchangeRate > 0) 1 else 0)
                refreshCheckoutTotals()
            }
            return
        }

        if (requestCode == 226) {
            // Request 226, guide closed: removes the blur, counts the guide as seen and applies
            // the starting pay state.
            Blurry.delete(findViewById<RelativeLayout>(ViewIds.root_rl))
            SettingsStore.setBlurCount(SettingsStore.getBlurCount() + 1)
            resetPayDefaults()
            return
        }

        if (requestCode == 233 && resultCode == RESULT_OK) {
            // Request 233, shopping card chooser: the chosen cost is selected and prepared; this
            // branch does not return, so super also sees the result.
            customerData.selectedShoppingCardCost = (data?.getSerializableExtra("shoppingCardSelect") as ShoppingCardCost?)
            prepareShoppingCard()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun resetPayment() {
        // Called when the pay mode or queue setting changes. The grid is rebuilt first because
        // combined pay may have changed, then payments, surcharge, points and shopping card are
        // cleared and totals recalculated.
        RamStatic.shared.sellingData.payPoint = (BigDecimal.ZERO)
        RamStatic.shared.sellingData.usePointEx = (0)
        initViews()
        CheckoutState.getPayAmounts().clear()
        customerData.applyBalance(!CheckoutState.isFullyPaid())
        CheckoutState.getCheckoutSession()!!.surcharge = (BigDecimal.ZERO)
        customerData.selectedShoppingCardCost = null
        CheckoutState.getCheckoutSession()!!.shoppingCard = null
        refreshCheckoutTotals()
    }

    private fun putPayItem(payMethod: SdkCustomerPayMethod?, amount: BigDecimal) {
        // With combined pay on and a pay order number set, only the placeholder's result is
        // accepted; it is recorded under the code-11 method when OnlinePayApi's order-number check
        // returns true and under the code-13 method otherwise.
        if (combinedPayEnabled && payData.payOrderNo.isNullOrEmpty().not()) {
            // -999999999: combined payment
            if (payMethod!!.code != -999999999) {
                return
            }
            val payItems = CheckoutState.getPayAmounts()
            for (temp in CheckoutState.getPayAmounts().keys) {
                if (temp?.code == -999999999) {
                    payItems.remove(temp)
                    break
                }
            }

            if (OnlinePayApi.isUnionPayCode(payData.payOrderNo)) {
                CheckoutState.getPayAmounts()[firstPayMethod!!] = amount
            } else {
                CheckoutState.getPayAmounts()[combinePayMethod!!] = amount
            }
            return
        }
        // Any other case records the amount under the method itself; a null method fails here.
        CheckoutState.getPayAmounts()[payMethod!!] = amount
    }

    private fun refreshGuider() {
        // With guiders the row is activated with a 4 dp left padding and a visible marker;
        // without, 12 dp and no marker.
        findViewById<TextView>(ViewIds.guider_tv).isActivated = ListUtil.isNotEmpty(guiders)
        val paddingLeft = if (ListUtil.isNotEmpty(guiders)) ViewHelper.dpToPx(4) else ViewHelper.dpToPx(12)
        findViewById<TextView>(ViewIds.guider_tv).setPadding(paddingLeft, 0, ViewHelper.dpToPx(12), 0)
        findViewById<RelativeLayout>(ViewIds.guider_stick_rl).visibility = if (ListUtil.isNotEmpty(guiders)) View.VISIBLE else View.GONE
    }

    private fun resetPointRedeem() {
        // Clears any point exchange; the rest runs only for a new sale (sellTicketUid 0) with a
        // member.
        customerData.exchangeRate = 0f
        CheckoutState.getCheckoutSession()!!.appliedMoneyFromCustomerPoint = BigDecimal.ZERO

        val sellingData = CheckoutState.getSellingManager()
        if (sellingData!!.sellTicketUid == 0L) {
            if (CheckoutState.getCheckoutSession()!!.loginMember != null) {
                Logger.log("loginRequired = $loginRequired")
                // loginRequired 0 continues the code-2 payment; 1 opens point exchange when the
                // member has points and shows a message otherwise.
                if (loginRequired == 0) {
                    payRemaining()
                } else if (loginRequired == 1) {
                    val customer = CheckoutState.getCheckoutSession()!!.loginMember
                    val point = customer.getPoint().compareTo(BigDecimal.ZERO)

                    if (point > 0) {
                        ActivityLauncher.openPointExMoneyNew(this, customerData.exchangeRate, customerData.customerPoint, CheckoutState.getDiscountAmount())
                    } else {
                        sendCode(R.string.point_not_enough)
                    }
                }
            }
        }
    }


    private var payItemList: List<PayItem>? = null

    private fun refreshLabelView() {
        // Same layout rule as refreshGuider: activated, 4 dp padding and marker when tags are
        // selected; 12 dp and no marker when none are.
        val tags = extData.userTicketTags
        if (tags.isNullOrEmpty()) {
            label_tv.setActivated(false)
            label_tv.setPadding(ViewHelper.dpToPx(12), 0, ViewHelper.dpToPx(12), 0)
            label_stick_rl.setVisibility(View.GONE)
        } else {
            label_tv.setActivated(true)
            label_tv.setPadding(ViewHelper.dpToPx(4), 0, ViewHelper.dpToPx(12), 0)
            label_stick_rl.setVisibility(View.VISIBLE)
        }
    }

    private fun refreshRemarkView() {
        // Same layout rule for the remark: an empty or null remark shows the plain row.
        if (remarks.isNullOrEmpty()) {
            remark_tv.setActivated(false)
            remark_tv.setPadding(ViewHelper.dpToPx(12), 0, ViewHelper.dpToPx(12), 0)
            remark_stick_rl.setVisibility(View.GONE)
        } else {
            remark_tv.setActivated(true)
            remark_tv.setPadding(ViewHelper.dpToPx(4), 0, ViewHelper.dpToPx(12), 0)
            remark_stick_rl.setVisibility(View.VISIBLE)
        }
    }

    private fun refreshCustomerInfo() {
        // Reloads the member state from the session, card money, password rule and coupons, and
        // clears payment points.
        customerData.init()
        customerData.calculateEquivalentShoppingCardMoney()
        customerData.checkPasswordRequired()
        customerData.refreshPromotionCoupons()

        RamStatic.shared.sellingData.payPoint = BigDecimal.ZERO

        // Shows the member name and active row, or the login text and default picture when no
        // member is set.
        if (CheckoutState.getCheckoutSession()!!.loginMember != null) {
            customer_name_tv.setText(CheckoutState.getCheckoutSession()!!.loginMember.name)
            customer_ll.setActivated(true)
        } else {
            customer_name_tv.setText(getString(R.string.customer_login))
            customer_iv.setImageDrawable(resources.getDrawable(R.drawable.customer_pic_state))
            customer_ll.setActivated(false)
        }
        // Balance is applied only in single payment mode with a logged-in member and
        // loginRequired 0.
        customerData.applyBalance(CheckoutState.isQuickPay() && CheckoutState.getCheckoutSession()!!.loginMember != null && loginRequired == 0)

        // Lets each pay page redraw its items for the new member state; during onCreate the list
        // is still empty.
        fragments.forEach { it ->
            if (it is PayMethodFragment) {
                it.refreshPayItems()
            }
        }
    }

    private fun finishWithCode(after: Int) {
        // Nothing is sent without a selected online method; after is passed to the request and the
        // loading dialog.
        val activePayMethod = CheckoutState.getSelectedPayMethod()

        activePayMethod?.run {
            payWithProducts = SettingsLoader.isPayWithProducts

            // payWithProducts takes SettingsLoader.isPayWithProducts. Only when that is false and
            // the method is a general open pay does the callback request run; every other case goes
            // through submitOnlinePay.
            if (!payWithProducts && isGeneralOpenPay) {
                payWithProducts = false
                val tag = "${tag}generalCodeCheckRequest"
                OnlinePayApi.posScanClientPay(CheckoutState.getSellingManager()!!.externalOrderUid,
                    CheckoutState.getOnlinePayAmount(),
                    name,
                    payData.payOrderNo, tag, ApiRequest.defaultRetryPolicy())
                // Registering the tag lets onHttpRespond accept the reply.
                addHandlerTag(tag)
                showLoading(after, tag)
            } else {
                val tag = "${tag}onlinePay"
                submitOnlinePay(after, activePayMethod!!.code.toInt(), tag)
                showLoading(after, tag)
            }
        }
    }

    private fun submitOnlinePay(after: Int, payMethodCode: Int, tag: String) {
        // Payment with products sends the product list without after; otherwise the ticket call
        // receives after as well.
        if (payWithProducts) {
            OnlinePayApi.payOnlineWithProducts(CheckoutState.getSellingManager()!!.externalOrderUid,
                payData.payOrderNo,
                CheckoutState.getOnlinePayAmount(),
                payMethodCode, CheckoutState.getCheckoutSession()!!.resultPlus, tag)
        } else {
            OnlinePayApi.payOnlineByTicket(CheckoutState.getSellingManager()!!.externalOrderUid,
                payData.payOrderNo,
                CheckoutState.getOnlinePayAmount(),
                payMethodCode,
                after,
                CheckoutState.getCheckoutSession()!!.resultPlus,
                tag)
        }
        addHandlerTag(tag)
    }

    private fun showLoading(after: Int, tag: String) {
        // An attached loading dialog is kept; otherwise a new one with count 3 and after is shown.
        if (payStatusHandler?.loadingView != null && payStatusHandler?.loadingView!!.isAdded) {
            return
        } else {
            payStatusHandler?.loadingView = LoadingDialog.newInstanceWithCount(tag, ViewHelper.getString(R.string.online_pay_ing), 3, after)
            payStatusHandler?.loadingView!!.showFromActivity(this)
        }
    }

    override fun onClick(v: View?) {
        // Clicks are ignored while the activity is inactive and when they come too quickly.
        if (!isActive || KeyboardUtil.isFastClick()) {
            return
        }

        when (v?.id) {
            R.id.discount_btn -> {
                // Discounts need a positive payable amount; without permission a cashier must
                // authorize, after which the button is clicked again and this branch repeats.
                if (CheckoutState.getPayableAmount().compareTo(BigDecimal.ZERO) > 0) {
                    if (discountAuthorized) {
                        ActivityLauncher.openCheckoutDiscount(this, CheckoutState.getDiscount())
                    } else {
                        val authDialog = AuthDialog.newInstance(1356752344715408820L)
                        authDialog.setCallback(object : AuthDialog.AuthCallback {
                            override fun onAuthorized(cashier: SdkCashier) {
                                discountAuthorized = true
                                discount_btn.performClick()
                            }

                            override fun onCancel() {
                            }

                        })
                        authDialog.showFromActivity(this)
                    }
                } else {
                    sendCode(R.string.order_can_not_change_amount)
                }
            }
            R.id.single_pay_ll -> {
                // Switching between single and combined mode resets all payments, but only when
                // the mode actually changes.
                if (!CheckoutState.isQuickPay()) {
                    CheckoutState.setQuickPay(true)
                    combine_pay_tv.isSelected = false
                    single_pay_tv.isSelected = true
                    resetPayment()
                }
            }
            R.id.combine_pay_ll -> {
                if (CheckoutState.isQuickPay()) {
                    CheckoutState.setQuickPay(false)
                    single_pay_tv.isSelected = false
                    combine_pay_tv.isSelected = true
                    resetPayment()
                }
            }

            R.id.customer_ll -> onCustomerClick()

            R.id.guider_ll -> openGuiderSelect(0)

            R.id.remark_ll -> ActivityLauncher.openCheckoutRemark(this, remarks)

            R.id.label_ll -> openLabelSelect(0)
            R.id.coupon_btn -> {
                ActivityLauncher.openCustomerCouponSelect(this, false, null)
            }
            R.id.print_btn -> {
            }
            R.id.finish_btn -> {
                // The finish button starts the full check chain that ends in submitting the sale.
                reloadCheckoutData()
            }
        }

    }

    private fun openGuiderSelect(after: Int) {
        // after is 0 from the row and 1 from pay method flows, whose results replay the pending
        // method.
        ActivityLauncher.openGuiderChoose(this, guiders, true, after)
    }

    private fun openLabelSelect(after: Int) {
        ActivityLauncher.openCheckoutLabel(this, extData.userTicketTags, after)
    }

    fun openCustomerTarget() {
        // Target 1 opens member details without passing the member.
        val intent = Intent(this, CustomerDetailActivityNew::class.java)
        intent.putExtra("target", 1)
        ActivityLauncher.startForResult107(this, intent)
    }

    fun onCustomerClick() {
        // With a member, details open with target 0 and loginRequired is reset; without one, the
        // member search opens.
        if (CheckoutState.getCheckoutSession()!!.loginMember != null) {
            val intent = Intent(this, CustomerDetailActivityNew::class.java)
            intent.putExtra("sdkCustomer", CheckoutState.getCheckoutSession()!!.loginMember)
            intent.putExtra("target", 0)
            ActivityLauncher.startForResult107(this, intent)
            // loginRequired is set to 0 here; openCustomerTarget sends target 1 and leaves
            // the field as it is.
            loginRequired = 0
        } else {
            ActivityLauncher.openCustomerSearch(this)
        }
    }

    fun getPayItems(): List<PayItem>? = payItemList

    /**
     * 设置需要显示的一些存储数据
     */
    private fun setPayData() {
        // Rebuilds the summary rows from the session's discount result, point exchange and
        // recorded payments, then shows either the pay grid or the finish view depending on how
        // much is paid.
        Logger.debug("setPayData amount = ${CheckoutState.getCheckoutSession()!!.amount}")
        items.clear()

        var usePassProductAmount = BigDecimal.ZERO
        CheckoutState.getCheckoutSession()!!.discountResult?.let { discountResult ->
            val surcharge = CheckoutState.getCheckoutSession()!!.discountResult?.getAdditionalRateMoney("surcharge")
            // A nonzero surcharge adds a type-5 row, with one label for positive amounts and
            // another for negative ones.
            if (surcharge != null && surcharge.compareTo(BigDecimal.ZERO) != 0) {
                items.add(DiscountResultItem().apply {
                    name = if (surcharge > BigDecimal.ZERO) "支付附加费" else "支付优惠"
                    result = surcharge
                    type = 5
                })
            }

            // Unused coupons are dropped before rows are built, so no row names a coupon that no
            // longer applies.
            retainUsedCoupons()

            // 生成UI的显示
            val basketItemDiscounts = discountResult.basketItemDiscounts
            if (!basketItemDiscounts.isNullOrEmpty()) {
                for (basketItemDiscount in basketItemDiscounts) {
                    if (basketItemDiscount.discountComposites.isNullOrEmpty()) {
                        continue
                    }

                    for (discountComposite in basketItemDiscount.discountComposites) {
                        // Composites at 100 percent change nothing and are skipped.
                        if (discountComposite == null || discountComposite.discount.compareTo(NumberUtils.HUNDRED) == 0) {
                            continue
                        }

                        //查找所有兑换券
                        val couponUid = discountComposite.discountCompositeGroup.discountModel.promotionRuleConfiguration.promotionCoupon.uid
                        val promotionCoupon =
                            if (couponUid != 0L) CheckoutState.getPromotionCoupons().find {
                                it.promotionCouponUid == couponUid
                            } else {
                                null
                            }

                        // Rows are merged by discount type and coupon id (0 when not
                        // coupon-backed).
                        var foundSameDiscountItem: DiscountResultItem? = items.firstOrNull {
                            it.type == 0 && it.discountType == discountComposite.discountType && if (promotionCoupon != null) {
                                it.discountId == promotionCoupon.promotionCoupon.uid
                            } else {
                                it.discountId == 0L
                            }
                        }

                        if (foundSameDiscountItem != null) {
                            // Each merged composite subtracts price times quantity. Example: two
                            // items with discount price 2 and quantity 3 give -6 then -12; the
                            // percentage text comes from the first composite.
                            foundSameDiscountItem.result =
                                foundSameDiscountItem.result.subtract(discountComposite.discountPrice.multiply(basketItemDiscount.quantity))
                            continue
                        }

                        foundSameDiscountItem = DiscountResultItem().apply {
                            info = "${NumberUtils.formatDefault(discountComposite.discount)}%"
                            result =
                                discountComposite.discountPrice.negate().multiply(basketItemDiscount.quantity)
                            type = 0
                            discountType = discountComposite.discountType
                            if (promotionCoupon != null) {
                                couponName = promotionCoupon.promotionCoupon.name
                                discountId = promotionCoupon.promotionCoupon.uid
                            }
                        }

                        when (discountComposite.discountType) {
                            DiscountType.ENTIRE_DISCOUNT -> {
                                foundSameDiscountItem.name = getString(R.string.entire_discount)
                            }

                            DiscountType.CUSTOMER_DISCOUNT -> {
                                if (SettingsLoader.isShowNetWeight) {
                                    foundSameDiscountItem.name =
                                        getString(R.string.customer_discount_only)
                                } else {
                                    foundSameDiscountItem.name =
                                        getString(R.string.customer_discount)
                                }
                            }

                            DiscountType.PROMOTION_GIFT -> {
                                foundSameDiscountItem.name = getString(R.string.promotion_gift)
                            }

                            DiscountType.PROMOTION_PRODUCT_REDEMPTION -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.promotion_product_redemption)
                            }

                            DiscountType.PROMOTION_CASH_BACK -> {
                                foundSameDiscountItem.name = getString(R.string.promotion_cash_back)
                            }

                            DiscountType.PROMOTION_PRODUCT_DISCOUNT -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.takeout_order_checkout_total_discount)
                            }

                            DiscountType.ITEM_MANUAL_DISCOUNT -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.item_manual_discount)
                            }

                            DiscountType.PROMOTION_PRODUCT_HALF_PRICE -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.promotion_product_half_price)
                            }

                            DiscountType.PROMOTION_COMBO -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.promotion_combo)
                            }

                            DiscountType.PROMOTION_GRADIENT_DISCOUNT -> {
                                foundSameDiscountItem.name = getString(R.string.promotion_gradient)
                            }

                            DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT -> {
                                // Point money exchange composites get no row here; the point row
                                // is built after the loop from payPoint.
                                continue
                            }

                            DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.customer_point_exchange_product_discount)
                                // Product exchange rows become type 2, so the point row below is
                                // not added a second time.
                                foundSameDiscountItem.type = 2
                            }

                            DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT -> {
                                foundSameDiscountItem.name =
                                    getString(R.string.promotion_pass_product)
                                usePassProductAmount = CheckoutState.getCheckoutSession()!!.passProductAmount
                            }

                            else -> {
                            }
                        }

                        items.add(foundSameDiscountItem)
                    }
                }
            }
        }

        // Used pass products add a type-4 row with their count and negated amount.
        if (usePassProductAmount != null && usePassProductAmount.compareTo(
                BigDecimal.ZERO
            ) > 0
        ) {
            items.add(DiscountResultItem().apply {
                name = getString(R.string.use_pass_product)
                info = getString(R.string.pass_product_times, CheckoutState.getCheckoutSession()!!.passProducts.size)
                result = usePassProductAmount.negate()
                type = 4
            })
        }

        // 积分兑换，可能会兑换相同数量的商品，需要单独处理
        if (CheckoutState.getCheckoutSession()!!.payPoint != null && CheckoutState.getCheckoutSession()!!.payPoint.compareTo(BigDecimal.ZERO) > 0) {
            // A positive payPoint adds a point money row only when no product exchange row exists.
            var discount =
                items.find { it.discountType == DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT }

            if (discount == null) {
                discount = DiscountResultItem().apply {
                    name = getString(R.string.customer_point_exchange_money_discount)
                    info =
                        getString(
                            R.string.customer_point_used,
                            NumberUtils.formatDefault(CheckoutState.getCheckoutSession()!!.payPoint)
                        )
                    result = CheckoutState.getCheckoutSession()!!.appliedMoneyFromCustomerPoint.negate()
                    type = 2
                }
                items.add(discount)
            }
        }

        // Each payment becomes a type-3 row with its code as index, which onItemClick and
        // payInfoClear use to find it again.
        for (pair in CheckoutState.getPayAmounts()) {
            val payMethod = DiscountResultItem()
            payMethod.name = pair.key.showName ?: pair.key.displayName
            payMethod.info = ""
            payMethod.result = pair.value.negate()
            payMethod.type = 3
            payMethod.index = pair.key.code
            items.add(payMethod)
        }

        // With rows, the board turns white, the header shows the product total (or due amount for
        // takeout) and the list scrolls to the bottom after layout.
        if (items.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.summary_board_ll).setBackgroundColor(ViewHelper.getColor(R.color.white))
            if (extData.isFromTakeout) {
                header.findViewById<TextView>(R.id.result_tv).text =
                    NumberUtils.formatDefault(CheckoutState.getDiscountAmount())
            } else {
                header.findViewById<TextView>(R.id.result_tv).text =
                    NumberUtils.formatDefault(CheckoutState.getOriginalProductAmount())
            }
            findViewById<View>(R.id.result_ll_dv).visibility = View.VISIBLE

            if (findViewById<StaticListView>(R.id.pay_data_sls).headerViewsCount == 0) {
                findViewById<StaticListView>(R.id.pay_data_sls).addHeaderView(header)
            }
            findViewById<StaticListView>(R.id.pay_data_sls).adapter = PayDataAdapter(this, items)

            findViewById<ScrollView>(R.id.sv).post {
                findViewById<ScrollView>(R.id.sv).fullScroll(View.FOCUS_DOWN)
            }
        } else {
            // Without rows, the header and adapter are removed and the card background is
            // restored.
            findViewById<LinearLayout>(R.id.summary_board_ll).background =
                resources.getDrawable(R.drawable.checkout_card_ll_bg)
            findViewById<View>(R.id.result_ll_dv).visibility = View.GONE
            findViewById<StaticListView>(R.id.pay_data_sls).removeHeaderView(header)
            findViewById<StaticListView>(R.id.pay_data_sls).adapter = null
        }

        // The shown remainder is due minus all payments. Example: due 100, payments 60 and 50 give
        // -10, and the finish view shows 110 paid with 10 change.
        val amount = CheckoutState.getDiscountAmount()
        var usePayMethodAmount = BigDecimal.ZERO
        for (pay in CheckoutState.getPayAmounts()) {
            usePayMethodAmount = usePayMethodAmount.add(pay.value)
        }
        findViewById<TextView>(R.id.real_take_tv).text = NumberUtils.formatDefault(amount.subtract(usePayMethodAmount))

        if (usePayMethodAmount >= amount) {
            showFinishWithChange(usePayMethodAmount, amount)
        } else {
            showSummary(amount)
        }
    }

    private fun showFinishWithChange(actualPayAmount: BigDecimal, change: BigDecimal) {
        // actualPayAmount is the total paid and change is the due amount; a difference above zero
        // is shown as change, otherwise only the paid total.
        pay_method_ll.visibility = View.GONE
        finish_ll.visibility = View.VISIBLE

        if (actualPayAmount > change) {
            val data = arrayOf(
                    CurrencyConfig.currencySymbol + NumberUtils.formatAmount(actualPayAmount),
                    CurrencyConfig.currencySymbol + NumberUtils.formatAmount(actualPayAmount - change),
            )
            finish_tv.text = getString(R.string.real_take_with_change_info, *data)
            finish_result_ll.isActivated = true
        } else {
            finish_tv.text = getString(R.string.real_take_info, CurrencyConfig.currencySymbol + NumberUtils.formatAmount(actualPayAmount))
            finish_result_ll.isActivated = false
        }

        summary_board_ll.visibility = View.GONE
        finish_result_ll.visibility = View.VISIBLE
    }

    private fun showSummary(actualPayAmount: BigDecimal) {

        // Shows the board and pay grid and hides the finish views.
        finish_result_ll.visibility = View.GONE
        summary_board_ll.visibility = View.VISIBLE

        pay_method_ll.visibility = View.VISIBLE
        finish_ll.visibility = View.GONE
    }

    /**
     * Runs the checks that must pass before the payment is started: locked order,
     * temporary hang order, lowest discount and lowest price limits, member required,
     * payment total, guiders, customer verification and balance, credit limit,
     * third-party pay, online pay and promotion coupons.
     *
     * @return true if a customer refresh or the customer password step was started,
     * false otherwise
     */
    private fun reloadCheckoutData(): Boolean {
        // Order locked
        if (CheckoutState.isPaying()) {
            // While payment runs, the screen closes only after completeCheckout allowed it;
            // otherwise the call does nothing.
            if (canExit) {
                CheckoutState.reset()
                setResult(Activity.RESULT_OK)
                finish()
                postTakeOutPayEvent()
                return false
            }
            return false
        }

        // Temporary hang order: delete it first
        if (cn.valririo.www.util.ListUtil.isNotEmpty(extData.ticketIds)) {
            // Temporary hang orders are deleted one at a time; each success in onHttpRespond
            // removes the first id and continues, and the checks rerun when none are left.
            showLoadingLogged("删除挂单中...")
            val delTag = tag + "delHangOrderTemp"
            HangLog.deleteHangOrderTemp(extData.ticketIds!![0], delTag)
            addHandlerTag(delTag)
            return false
        }

        // Lowest discount limit check
        var discount = CheckoutState.getDiscount().add(BigDecimal.ZERO)
        // With no whole-order discount set, the first ENTIRE_DISCOUNT composite below 100 in the
        // discount result is used instead.
        if (discount.compareTo(NumberUtils.HUNDRED) == 0) {
            val checkoutData = CheckoutState.getCheckoutSession()!!
            val discountResult = checkoutData.discountResult
            if (discountResult != null) {
                val basketItemDiscounts = discountResult.getBasketItemDiscounts()
                if (basketItemDiscounts != null && !basketItemDiscounts.isNullOrEmpty()) {
                    outer@ for (basketItemDiscount in basketItemDiscounts) {
                        val composites = basketItemDiscount.getDiscountComposites()
                        if (composites.isNullOrEmpty()) continue
                        for (composite in basketItemDiscount.getDiscountComposites()) {
                            if (composite != null && composite.getDiscount().compareTo(NumberUtils.HUNDRED) != 0
                                && composite.getDiscountType() == DiscountType.ENTIRE_DISCOUNT
                            ) {
                                discount = composite.getDiscount()
                                break@outer
                            }
                        }
                    }
                }
            }
        }
        if (discount.compareTo(NumberUtils.HUNDRED) < 0) {
            // Example: lowest 90 and discount 85 need authorization; an authorizing cashier's
            // limit replaces the current one and the checks run again.
            if (CheckoutState.getLowestDiscount() != null && BigDecimal(CheckoutState.getLowestDiscount()!!).compareTo(discount) > 0) {
                val message = getString(
                    R.string.lowest_discount_warning,
                    CheckoutState.getLowestDiscount().toString(),
                    NumberUtils.formatMoney(NumberUtils.normalize(discount))
                )
                sendMessage(message)
                val dialog = AuthDialog.newInstance(222222L)
                dialog.setThresholdAmount(discount)
                dialog.setCallback(object : AuthDialog.AuthCallback {
                    override fun onAuthorized(authenticatedCashier: SdkCashier) {
                        CheckoutState.setLowestDiscount(authenticatedCashier.getLowestDiscount())
                        reloadCheckoutData()
                    }
                    override fun onCancel() {}
                })
                dialog.showFromActivity(this)
                return false
            }
        }

        // Lowest price limit check
        if (CheckoutState.getCheckoutSession()!!.entirePrice != null && CheckoutState.getLowestPrice() != null) {
            if (CheckoutState.getLowestPrice()!!.compareTo(BigDecimal.ZERO) > 0) {
                // The reduction is the original amount minus the whole-order price. Example: 200
                // and 150 give 50, so a limit of 30 needs authorization and a rerun.
                val reducedAmount = CheckoutState.getOriginalAmount()
                    .subtract(CheckoutState.getCheckoutSession()!!.entirePrice)
                if (CheckoutState.getLowestPrice()!!.compareTo(reducedAmount) < 0) {
                    val message = getString(
                        R.string.lowest_price_warning,
                        CheckoutState.getLowestPrice().toString(),
                        NumberUtils.formatMoney(NumberUtils.normalize(reducedAmount))
                    )
                    sendMessage(message)
                    val dialog = AuthDialog.newInstance(222223L)
                    dialog.setThresholdAmount(reducedAmount)
                    dialog.setCallback(object : AuthDialog.AuthCallback {
                        override fun onAuthorized(authenticatedCashier: SdkCashier) {
                            CheckoutState.setLowestPrice(authenticatedCashier.getLowestPrice())
                            reloadCheckoutData()
                        }
                        override fun onCancel() {}
                    })
                    dialog.showFromActivity(this)
                    return false
                }
            }
        }

        // Member required check
        val payItems = CheckoutState.getPayAmounts()
        // A code-2 payment requires a member; without one the member search opens.
        var isHaveOpenTypeCustomerPayMethod = false
        for (key in payItems.keys) {
            if (key.getCode() == 2) {
                isHaveOpenTypeCustomerPayMethod = true
                break
            }
        }
        if (isHaveOpenTypeCustomerPayMethod) {
            if (CheckoutState.getSellingManager()!!.sellingData!!.loginMember == null) {
                ActivityLauncher.openCustomerSearch(this)
                return false
            }
        }

        // Minimum order check
        if (CheckoutState.getDiscount().compareTo(BigDecimal.ZERO) < 0) {
            // A negative discount stops the sale with the minimum-order message.
            sendMessage(ViewHelper.getString(R.string.order_can_not_less_than) + NumberUtils.formatMoney(CheckoutState.getCashAmount()))
            return false
        }

        // Calculate payment total
        var totalPayMoney = BigDecimal.ZERO
        val entries = CheckoutState.getPayAmounts().entries.iterator()
        while (entries.hasNext()) {
            val next = entries.next()
            totalPayMoney = totalPayMoney.add(next.value)
        }

        // Insufficient payment
        val shouldPayMoney = CheckoutState.getDiscountAmount().subtract(totalPayMoney)
        // Example: due 100 and payments of 90 leave 10, so the sale stops with a message.
        if (shouldPayMoney.signum() == 1) {
            sendCode(R.string.ticket_money_less)
            return false
        }

        // Guider required
        if (SettingsLoader.isDeviceCheck && cn.valririo.www.util.ListUtil.isEmpty(guiders)) {
            // With device check on, a guider must be chosen first.
            openGuiderSelect(0)
            return false
        }

        // PayMethod check
        if (!CheckoutState.isPayPrepared()) {
            // The label screen opens with target 0 when the sale is not ready for payment.
            openLabelSelect(0)
            return false
        }

        // Customer verification
        var customerPayAmount = BigDecimal.ZERO
        // Member payment means a code-2 payment, whose first amount is checked; without one, a
        // product with a pass-product discount also counts, with amount 0.
        var hasCustomerPayMethod = false
        val customerPayMethods = LinkedHashMap<SdkCustomerPayMethod, BigDecimal>()
        for (entry in CheckoutState.getPayAmounts().entries) {
            if (entry.key.getCode() == 2) {
                customerPayMethods[entry.key] = entry.value
            }
        }
        if (customerPayMethods.isNotEmpty()) {
            hasCustomerPayMethod = true
            customerPayAmount = customerPayMethods.values.elementAt(0)
        } else {
            for (sdkProduct in CheckoutState.getCheckoutSession()!!.resultPlus) {
                if (sdkProduct.discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                    hasCustomerPayMethod = true
                    break
                }
            }
        }
        // A sale that is not a refund re-reads the member first; the reply sets the member, turns
        // card pay off so this step is skipped, and reruns the checks.
        if (!CheckoutState.isRefund() && hasCustomerPayMethod && customerData.isCardPayAllowed()) {
            // Need refresh customer data
            showLoadingRes(R.string.customer_refrush)
            CustomerUtils.queryCustomerByUid(
                CheckoutState.getCheckoutSession()!!.loginMember.uid.toString(),
                tag + "searchCustomers"
            )
            addHandlerTag(tag + "searchCustomers")
            KeyboardUtil.hideKeyboard()
            return true
        }
        if (hasCustomerPayMethod) {
            // A positive member amount without point pay passes only when the balance helper says
            // it is enough; cancelling with credit enabled allows point pay and reruns.
            if (customerPayAmount.compareTo(BigDecimal.ZERO) > 0 && !customerData.isPointPayAllowed()) {
                val callback: BaseDialogFragment.DialogCallback =
                    object : BaseDialogFragment.DialogCallback {
                        override fun onResult(intent: Intent) {
                            openCustomerTarget()
                        }
                        override fun onCancelled() {
                            if (customerData.isCreditEnabled()) {
                                customerData.setPointPayAllowed(true)
                                reloadCheckoutData()
                            }
                        }
                        override fun onDismissed() {}
                    }
                val dialog = customerData.isBalanceEnough(this, customerPayAmount, callback, true)
                if (!dialog) {
                    return false
                }
            }
        }
        // Credit sales need credit 1, and arrears plus the first code -600 payment may not exceed
        // the credit limit. Example: limit 500, arrears 420, payment 100 give 520, so the sale
        // stops.
        if (RamStatic.isCreditLimitChecked()) {
            val loginMember = CheckoutState.getCheckoutSession()!!.loginMember
            if (loginMember != null) {
                if (loginMember.credit != 1) {
                    sendMessage(getString(R.string.hang_not_allowed))
                    return false
                }
                val map = LinkedHashMap<SdkCustomerPayMethod, BigDecimal>()
                for (entry in CheckoutState.getPayAmounts().entries) {
                    if (entry.key.getCode() == -600) {
                        map[entry.key] = entry.value
                    }
                }
                if (map.isNotEmpty()) {
                    var amount = BigDecimal.ZERO
                    if (loginMember.amountInArrear != null) {
                        amount = amount.add(loginMember.amountInArrear)
                    }
                    amount = amount.add(map.values.elementAt(0))
                    if (loginMember.creditLimit.compareTo(amount) < 0) {
                        val creditLimit = NumberUtils.formatMoney(loginMember.creditLimit)
                        val amountInArrear = NumberUtils.formatMoney(loginMember.amountInArrear)
                        sendMessage(
                            getString(R.string.hanging_credit_notice, creditLimit, amountInArrear)
                        )
                        return false
                    }
                }
            }
        }
        // The password screen returns as request 43; the keyed fast-click check keeps it from
        // opening twice.
        if (customerData.isPasswordRequired() && hasCustomerPayMethod) {
            if (KeyboardUtil.isFastClick("customerPassword")) {
                return true
            }
            ActivityLauncher.openCustomerPassword(this, CheckoutState.getCheckoutSession()!!.loginMember)
            return true
        } else {
            // With the phone setting and balance check on, a member without a code-2 payment is
            // also asked for the password.
            if (SettingsLoader.isShowPhone && customerData.isBalanceCheckEnabled()
                && !customerPayMethods.isNotEmpty() && CheckoutState.getCheckoutSession()!!.loginMember != null
            ) {
                if (KeyboardUtil.isFastClick("customerPassword")) {
                    return true
                }
                ActivityLauncher.openCustomerPassword(this, CheckoutState.getCheckoutSession()!!.loginMember)
                return true
            }
        }

        // Third party payment
        if (CheckoutState.isAllowModify()) {
            // Runs only while modification is allowed; a device result turns that off.
            val thirdPayItems = CheckoutState.getPayAmounts()
            val thirdPayMethods =
                LinkedHashMap<SdkCustomerPayMethod, BigDecimal>()
            for (entry in thirdPayItems.entries) {
                val code = entry.key.getCode()
                // Code 3 counts as third-party pay except for one company setting; codes listed in
                // RamStatic.devicePayMethodCodes always count.
                if ((code != null && code == 3 && SettingsLoader.company != "sunmi")
                    || RamStatic.devicePayMethodCodes.contains(code)
                ) {
                    thirdPayMethods[entry.key] = entry.value
                }
            }
            // Only with PosConstants.flagSl set and a logged-in cashier; the first third-party
            // payment starts the device, and order data is built for one company setting only.
            if (thirdPayMethods.isNotEmpty() && PosConstants.flagSl) {
                if (!checkLoginOrPrompt()) {
                    return false
                }
                val amount = thirdPayMethods.values.elementAt(0)
                var orderInfo: String? = null
                if (SettingsLoader.company == "landiERP") {
                    orderInfo =
                        payData.buildThirdPayJson(thirdPayMethods.keys.elementAt(0))
                    Logger.info("chl", "orderInfo = $orderInfo")
                }
                val warehouseMan = CheckoutState.getSellingManager()
                CheckoutPayLauncher.startPayment(
                    this, warehouseMan!!.externalOrderUid, amount,
                    thirdPayMethods.keys.elementAt(0), remarks, orderInfo, 16842
                )
                return false
            }
        }

        // Online pay handling
        CheckoutState.setSelectedPayMethod(null)
        // The first online payment becomes the selected method and amount.
        CheckoutState.setOnlinePayAmount(BigDecimal.ZERO)
        val everyPayItems = CheckoutState.getPayAmounts()
        val onlinePayMethods =
            LinkedHashMap<SdkCustomerPayMethod, BigDecimal>()
        for (entry in everyPayItems.entries) {
            if (entry.key.isOnlinePay) {
                onlinePayMethods[entry.key] = entry.value
            }
        }
        if (onlinePayMethods.isNotEmpty()) {
            CheckoutState.setSelectedPayMethod(onlinePayMethods.keys.elementAt(0))
            CheckoutState.setOnlinePayAmount(onlinePayMethods.values.elementAt(0))
        }
        Logger.info("chl", "onlinePayAmount >>>>> " + CheckoutState.getOnlinePayAmount())
        val method = CheckoutState.getSelectedPayMethod()
        // Skipped once the card is applied, which online success and force completion set before
        // rerunning.
        if (method != null && !CheckoutState.isCardApplied()) {
            // Online payment needs a positive payable amount.
            if (CheckoutState.getPayableAmount().compareTo(BigDecimal.ZERO) <= 0) {
                sendCode(R.string.online_pay_more_than_zero)
                return false
            }
            if (NetworkUtil.isNetworkAvailable()) {
                // Card-swiping methods open the swiping screen; without a pay order number the
                // device screen opens, otherwise the payment is submitted with after 10.
                if (method.needSwipingCard()) {
                    ActivityLauncher.openSwipingCard(this@CheckoutNewActivity as Activity)
                } else {
                    if (payData.getPayOrderNo().isNullOrEmpty()) {
                        ActivityLauncher.openCheckoutByDevice(
                            this, CheckoutState.getSelectedPayMethod(),
                            CheckoutState.getOnlinePayAmount(), false
                        )
                    } else {
                        finishWithCode(10)
                    }
                }
            } else {
                val netWarningDialog = NetWarningDialog.newInstance()
                netWarningDialog.showFromActivity(this)
            }
            // Every online branch returns; the sale continues from the screen or reply it started.
            return false
        }

        // Promotion coupon
        if (cn.valririo.www.util.ListUtil.isNotEmpty(CheckoutState.getPromotionCoupons())
            && !CheckoutState.isCouponApplied()
        ) {
            // Coupons are used one at a time, first the head of the list; each success removes it
            // and sends the next, and an empty list marks coupons applied and reruns.
            if (cn.valririo.www.util.ListUtil.isNotEmpty(CheckoutState.getPromotionCoupons())) {
                if (!resumed) {
                    // When not resumed, the request is posted with a 30 ms delay.
                    findViewById<cn.valririo.www.view.StaticListView>(R.id.pay_data_sls)
                        .postDelayed(object : Runnable {
                            override fun run() {
                                CustomerUtils.usePromotionCoupon(
                                    CheckoutState.getPromotionCoupons()[0],
                                    tag + "use-coupon"
                                )
                            }
                        }, 30)
                } else {
                    CustomerUtils.usePromotionCoupon(
                        CheckoutState.getPromotionCoupons()[0],
                        tag + "use-coupon"
                    )
                }
                addHandlerTag(tag + "use-coupon")
                return false
            }
        }

        // Submit checkout
        CheckoutState.setPaying(true)
        // Paying was set just above, so later calls stop at the first check; inputs stay disabled
        // until a failed wait re-enables them.
        disableInputs()
        submitCheckout(payData.getTicketPayment())
        return false
    }

    // Keeps only the coupons the discount result still uses; the others are dropped and reported.
    private fun retainUsedCoupons() {
        // Only a non-empty used-code list filters; with an empty list every coupon is kept.
        if (CheckoutState.getCheckoutSession()!!.discountResult != null) {
            val discountResult = CheckoutState.getCheckoutSession()!!.discountResult
            val usedCouponList = discountResult.usedCouponCodes
            Logger.log("chl", "getUsedCouponCodes size========= " + usedCouponList.size)
            if (ListUtil.isNotEmpty(usedCouponList)) {
                // Example: coupons A and B with only A used keep A, remove B from the session and
                // report B.
                val keepList = ArrayList<CustomerPromotionCoupon>(usedCouponList.size)
                for (coupon in CheckoutState.getPromotionCoupons()) {
                    if (usedCouponList.contains(coupon.code)) {
                        keepList.add(coupon)
                    } else {
                        CheckoutState.getCheckoutSession()!!.promotionCoupons.remove(coupon)
                        sendMessage(getString(R.string.coupon_can_not_use, coupon.code))
                    }
                }
                CheckoutState.getPromotionCoupons().clear()
                CheckoutState.getPromotionCoupons().addAll(keepList)
            }
        }
    }

    private fun disableInputs() {
        (findCachedView(R.id.customer_ll) as LinearLayout).isEnabled = false
        (findCachedView(R.id.guider_ll) as LinearLayout).isEnabled = false
        (findCachedView(R.id.remark_ll) as LinearLayout).isEnabled = false
        (findCachedView(R.id.discount_btn) as Button).isEnabled = false
        (findCachedView(R.id.coupon_btn) as Button).isEnabled = false
        (findCachedView(R.id.print_btn) as Button).isEnabled = false
        (findCachedView(R.id.finish_btn) as Button).isEnabled = false
    }

    private fun enableInputs() {
        (findCachedView(R.id.customer_ll) as LinearLayout).isEnabled = true
        (findCachedView(R.id.guider_ll) as LinearLayout).isEnabled = true
        (findCachedView(R.id.remark_ll) as LinearLayout).isEnabled = true
        (findCachedView(R.id.discount_btn) as Button).isEnabled = true
        (findCachedView(R.id.coupon_btn) as Button).isEnabled = true
        (findCachedView(R.id.print_btn) as Button).isEnabled = true
        (findCachedView(R.id.finish_btn) as Button).isEnabled = true
    }

    private fun submitCheckout(dueMethod: SdkTicketPayment?) {
        // Products are deep-copied on the calling thread before the background work starts.
        val resultPlus = CheckoutState.getCheckoutSession()!!.resultPlus
        CheckoutState.setProducts(ArrayList(resultPlus.size))
        for (product in CheckoutState.getCheckoutSession()!!.resultPlus) {
            val productClone = product.deepCopy()

            // Takeout orders with a member get the pass-product uid for each product.
            if (extData.isFromTakeout) {
                val loginMember = CheckoutState.getCheckoutSession()!!.loginMember
                if (loginMember != null) {
                    productClone.promotionPassProductUid = OrderHelper.findPassProductUid(productClone.sdkProduct.uid)
                }
            }
            CheckoutState.getProducts()!!.add(productClone)
        }
        val runnable = Runnable {
            // The remainder text is read back and negated to give the change. Example: due 100 and
            // cash 110 show -10, so change is 10.
            val realTake = NumberUtils.parseOrZero((findCachedView(R.id.real_take_tv) as TextView).text.toString())
            val change = realTake.negate()

            val payMethods = ArrayList<SdkTicketPayment>(2)
            // Without a device payment, every recorded payment becomes a ticket payment.
            if (dueMethod == null) {
                for ((realPayMethod, value) in CheckoutState.getPayAmounts()) {
                    val payment = SdkTicketPayment()
                    payment.apply {
                        payMethod = realPayMethod.apiName
                        name = realPayMethod.name
                        // On the WPOS-MINI model, when a third-party pay name exists, that name and
                        // code replace the method's api name and code.
                        if ("WPOS-MINI" == Build.MODEL && thirdPayName != null){
                            payMethodCode = thirdPayCode
                            payMethod = thirdPayName
                        }else{
                            payMethodCode = realPayMethod.code
                        }

                        var payAmount = value
                        // code 1 is cash: the change is taken off its amount
                        if (realPayMethod.code == 1) {
                            // Cash pays less the change, so 110 cash with 10 change records 100.
                            payAmount = payAmount.subtract(change)
                        }
                        amount = payAmount

                        if (isNeedDeductWxCouponFee) {
                            // When the flag is set the coupon fee from the online reply is copied.
                            couponFee = extData.couponFee
                        }
                        payMethods.add(this)
                    }
                }
            } else {
                // A device result supplies the only ticket payment.
                payMethods.add(dueMethod)
            }

            // A sale without payments gets one zero payment using the first loaded method's name
            // and code.
            if (payMethods.isEmpty()) {
                val nullPayMethod = RamStatic.payMethods[0]
                val sdkTicketPayment = SdkTicketPayment().apply {
                    payMethod = nullPayMethod.name
                    payMethodCode = nullPayMethod.code
                    amount = BigDecimal.ZERO
                }

                payMethods.add(sdkTicketPayment)
            }

            val externalOrderUid = CheckoutState.getSellingManager()!!.externalOrderUid
            // The ticket session keeps the external id, amounts, change and payments.
            CheckoutState.setTicketSession(TicketSession(externalOrderUid, CheckoutState.getOriginalAmount(), CheckoutState.getCardAmount(), CheckoutState.getDiscountAmount(), change, payMethods))

            val ticket = CheckoutState.getTicketSession()!!
            ticket.setRefund(CheckoutState.isRefund())
            ticket.setReversed(false)
            ticket.setProducts(CheckoutState.getProducts())
            ticket.setThirdPartyPayments(CheckoutState.getThirdPartyPayments())
            ticket.setSkipKitchenPrint(extData.isFromTakeout)
            ticket.setWebOrderNo(extData.webOrderNo)
            ticket.setReservationTime(extData.reservationTime)

            // With exactly one third-party payment, its amount is recorded as the change-pay
            // amount of the ticket.
            if (ListUtil.isNotEmpty(payMethods) && payMethods.size == 1) {
                // Applies only when OnlinePayApi recognizes the single payment's code.
                if (OnlinePayApi.isLandiErpPayMethod(payMethods[0].payMethodCode!!)) {
                    CheckoutState.getTicketSession()!!.setChangePay(payMethods[0].amount)
                }
            }

            val loginMember = CheckoutState.getCheckoutSession()!!.loginMember
            if (loginMember != null) {
                var customerCopy: SdkCustomer? = null

                try {
                    // The member is cloned; a failed clone leaves no member data on the ticket.
                    customerCopy = CheckoutState.getCheckoutSession()!!.loginMember.clone() as SdkCustomer
                } catch (e: CloneNotSupportedException) {
                    e.printStackTrace()
                }

                customerCopy?.also {
                    // Rounding adjust and point money go into the ticket's member data with the
                    // other values at zero.
                    val roundingAdjust = CheckoutState.getCheckoutSession()!!.roundingAdjust.add(BigDecimal.ZERO)
                    val pointMoney = CheckoutState.getCheckoutSession()!!.appliedMoneyFromCustomerPoint.add(BigDecimal.ZERO)
                    CheckoutState.getTicketSession()!!.setCustomerInfo(it, BigDecimal.ZERO, roundingAdjust, BigDecimal.ZERO, pointMoney)
                }
            }

            ticket.setRestaurantTables(extData.restaurantTables)
            ticket.setGuiderList(guiders)
            ticket.setSdkTicketDeliveryType(extData.sdkTicketDeliveryType)

            // The mark number is the start number followed by the order's mark number. "0"
            // is used only when both parts are empty.
            var markNOStr = SettingsLoader.startNumber + extData.markNo
            Logger.log("dev", "markNOStr == $markNOStr")
            // Example: start number "A" and mark number "12" give "A12"; only both empty gives
            // "0".
            if (markNOStr == "") {
                markNOStr = "0"
            }

            ticket.setMarkNO(markNOStr)
            ticket.setUseQueuePrint(SettingsLoader.isUseScanner)
            ticket.setHangReceipt(CheckoutState.getSellingManager()!!.initialized)
            ticket.setSkipCheckout(CheckoutState.getSellingManager()!!.fromTicket)
            ticket.setSkipReceipt(CheckoutState.getSellingManager()!!.isHangTicket)
            // View work is posted to the UI thread because this runs on a background thread.
            runOnUiThread { refreshGuider() }
            // Example: source remark "src", remark "note" and an outer customer mobile m give "src
            // note[m]".
            var remark = if (!TextUtils.isEmpty(extData.sourceRemark)) {
                extData.sourceRemark + if (remarks == null) "" else "  " + remarks
            } else {
                remarks
            }

            customerData.outerCustomer?.let { remark = if (remark != null) "${remark}[${it.mobile}]" else "[${it.mobile}]" }

            ticket.setRemark(remark)

            ticket.setSellTicketUid(CheckoutState.getSellingManager()!!.sellTicketUid)

            if (CheckoutState.getCheckoutSession()!!.discountResult != null) {
                ticket.setTaxFee(CheckoutState.getCheckoutSession()!!.discountResult.taxFee)
                ticket.setServiceFee(CheckoutState.getCheckoutSession()!!.discountResult.serviceFee)
                ticket.setRounding(CheckoutState.getCheckoutSession()!!.discountResult.rounding)
            }

            // Only the uids of the selected tags are stored.
            ticket.setUserTicketTagUids(extData.userTicketTags.map { it.uid })

            ticket.setSentMode(payState.payMode)
            ticket.setUseFixedSn(payState.isEnabled)
            ticket.setPrePay(payState.prePay)
            ticket.setStockFlowType(extData.stockFlowType)
            ticket.setWarehouseUserName(extData.warehouseUserName)
            ticket.setWarehouseUserId(extData.warehouseUserId)
            ticket.setOrderSource(extData.orderSource)
            ticket.setShippingFee(extData.shippingFee)
            ticket.setLocalOrderNo(payData.localOrderNo)

            val shoppingCardCost = customerData.selectedShoppingCardCost
            if (shoppingCardCost != null) {
                val scList = ArrayList<ShoppingCardCost>(1)
                scList.add(shoppingCardCost)
                CheckoutState.getTicketSession()!!.setShoppingCardCosts(scList)
            }

            // The ticket is checked out here; the pre-pay flag is then cleared.
            CheckoutState.getTicketSession()!!.checkout()
            payState.prePay = 0

            // A pending online payment shows a waiting dialog and submits; the callback posts the
            // waitPay loading event, status 1 on success and 2 on error, which onLoadingEvent
            // handles.
            if (CheckoutState.getTicketSession()!!.isPendingOnlinePay) {
                runOnUiThread {
                    if (payStatusHandler != null) {
                        payStatusHandler?.loadingView =
                                LoadingDialog.newInstanceWithMsg(tag + "waitPay", if (CheckoutState.isRefund()) getString(R.string.refunding) else getString(R.string.paying))
                    }

                    payStatusHandler?.loadingView!!.showFromActivity(this@CheckoutNewActivity)
                }

                CheckoutState.getTicketSession()!!.submit(object : CheckoutCallback {
                    override fun onFinished() {
                        runOnUiThread {
                            if (payStatusHandler?.loadingView != null) {
                                val event = LoadingEvent()
                                event.tag = tag + "waitPay"
                                event.status = 1
                                event.msg = ViewHelper.getString(R.string.pay_success)
                                BusProvider.getInstance().post(event)
                            }
                        }
                    }

                    override fun error() {
                        runOnUiThread {
                            if (payStatusHandler?.loadingView != null) {
                                val event = LoadingEvent()
                                event.tag = tag + "waitPay"
                                event.status = 2
                                event.msg = if (NetworkUtil.isNetworkAvailable()) {
                                    ViewHelper.getString(R.string.pay_fail)
                                } else {
                                    ViewHelper.getString(R.string.net_error_warning)
                                }
                                BusProvider.getInstance().post(event)
                            }
                        }
                    }
                })
            } else {
                // Otherwise the sale is finished at once.
                completeCheckout()
            }
        }

        // The ticket is built and submitted on a new thread.
        Thread(runnable).start()
    }


    /**
     * Receives the recalculation result: type 19 is handled only once keys are enabled and the
     * activity is not finishing; otherwise dataPendingRefresh is set.
     */
    @Subscribe
    fun onRerunPromotion(event: RefreshEvent) {
        Logger.debug("CheckoutActivity onRerunPromotion type = ${event.type}")
        if (keyEnabled && event.type == 19 && !isFinishing) {
            hideLoading()
            // The settings screen asked to end the sale, so the activity finishes with result 1.
            if (finishWithResult) {
                finishWithResult = false
                setResult(1, intent)
                finish()
            }
            Logger.debug("onRerunPromotion sellingData!!.amount = ${CheckoutState.getCheckoutSession()!!.amount}")
            // Every recalculation resets the due and payable amounts and clears all payments,
            // which is why pending pay methods are replayed below.
            CheckoutState.setDiscountAmount(CheckoutState.getCheckoutSession()!!.amount)

            payData.roundDiscountAmount()
            Logger.debug("onRerunPromotion discountAmount = ${CheckoutState.getDiscountAmount()}")
            CheckoutState.setPayableAmount(CheckoutState.getDiscountAmount().add(BigDecimal.ZERO))
            CheckoutState.getPayAmounts().clear()

            val loginMember = CheckoutState.getCheckoutSession()!!.loginMember
            if (loginMember != null && ListUtil.isNotEmpty(CheckoutState.getCheckoutSession()!!.sdkShoppingCards)) {
                // With the setting on, only the selected card is costed; with it off, the card
                // cost is calculated from all products.
                if (SettingsLoader.isShowTicketTime) {
                    if (customerData.selectedShoppingCardCost != null) {
                        val selectedShoppingCards = ArrayList<SdkShoppingCard>(1)
                        val shoppingCard = SdkShoppingCard()
                        shoppingCard.uid = customerData.selectedShoppingCardCost!!.uid
                        shoppingCard.balance = customerData.selectedShoppingCardCost!!.balance
                        shoppingCard.enable = 1
                        shoppingCard.shoppingCardRuleUid = customerData.selectedShoppingCardCost!!.shoppingCardRuleUid
                        shoppingCard.startUseDateTime = customerData.selectedShoppingCardCost!!.startUseDateTime
                        shoppingCard.expireDateTime = customerData.selectedShoppingCardCost!!.expireDateTime
                        selectedShoppingCards.add(shoppingCard)
                        val shoppingCardCost = TicketSession.calcShoppingCardCostAmount(CheckoutState.getOriginalProductAmount(), CheckoutState.getCheckoutSession()!!.resultPlus, selectedShoppingCards, true)
                        customerData.equivalentShoppingCardMoney = shoppingCardCost.costAmount
                        customerData.selectedShoppingCardCost!!.amount = customerData.equivalentShoppingCardMoney
                    } else {
                        customerData.equivalentShoppingCardMoney = BigDecimal.ZERO
                    }
                } else {
                    val selectedShoppingCard = TicketSession.calcShoppingCardCost(CheckoutState.getOriginalProductAmount(), CheckoutState.getCheckoutSession()!!.resultPlus, true)
                    customerData.equivalentShoppingCardMoney = selectedShoppingCard.costAmount
                }
            }
            Logger.debug("onRerunPromotion equivalentShoppingCardMoney = ${customerData.equivalentShoppingCardMoney}")
            Logger.debug("onRerunPromotion appliedMoneyFromCustomerPoint = ${CheckoutState.getCheckoutSession()!!.appliedMoneyFromCustomerPoint}")

            runOnUiThread {
                // One follow-up runs, in priority order: replay the pending method, refresh the
                // member balance, finish point exchange, or just redraw.
                if (payMethodReapplyPending) {
                    payMethodReapplyPending = false
                    onPayMethodClick(selectedPayMethod!!, true)
                } else if (customerData.isBalanceEnabled) {
                    customerData.isBalanceEnabled = false
                    refreshPayMode()
                    setPayData()
                    loginRequired = -1
                } else if (customerData.isPointExchangeEnabled) {
                    customerData.isPointExchangeEnabled = false
                    setPayData()
                    if (customerData.isSellingLocked) {
                        customerData.checkBalance(this@CheckoutNewActivity)
                    }
                } else {
                    setPayData()
                }
            }
        } else {
            dataPendingRefresh = true
        }
    }

    private fun postTakeOutPayEvent() {
        // Posted when the sale finishes or the screen closes during payment.
        val event = TakeOutPayEvent()
        BusProvider.getInstance().post(event)
    }

    private fun retryOnlinePay() {
        // Only one warning at a time; cancel or dismiss resubmits with after 10.
        if (netWarningDialog != null && netWarningDialog!!.isAdded) {
            return
        }
        netErrorShown = false
        netWarningDialog = NetWarningDialog.newInstance()
        netWarningDialog!!.setCallback(object : BaseDialogFragment.DialogCallback {
            override fun onCancelled() {
                finishWithCode(10)
            }

            override fun onResult(intent: Intent?) {
                // Confirming cancels every pending request, records the time and waits for a
                // network event in onDeviceChange.
                for (tag in handlerTags) {
                    Logger.debug("showNetError tag = $tag")
                    RequestQueue.getRequestQueue().cancelAll(tag)
                }
                handlerTags.clear()
                netErrorShown = true
                orderTime = System.currentTimeMillis()
                netWarningDialog!!.dismiss()
                showLoadingRes(R.string.checking_network)
            }

            override fun onDismissed() {
                finishWithCode(10)
            }
        })
        netWarningDialog!!.showFromActivity(this)
    }

    @Subscribe
    fun onDeviceChange(event: DeviceEvent) {
        Logger.debug("onDeviceChange event = $event")
        // Only device 5 events count. Type 1 after a confirmed warning resubmits; any other type
        // more than five minutes after it reports failure and shows a new warning.
        if (event.device == 5) {
            val type = event.type
            runOnUiThread {
                if (keyEnabled) {
                    if (type == 1) {
                        if (netErrorShown) {
                            hideLoading()
                            netErrorShown = false
                            finishWithCode(10)
                        }
                    } else if (netErrorShown) {
                        if (System.currentTimeMillis() - orderTime > 5 * 60 * 1000) {
                            hideLoading()
                            sendCode(R.string.online_pay_fail)
                            if (keyEnabled) {
                                retryOnlinePay()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun handleCancelAction(tag: String) {
        // Cancel or dismiss drops the request and resubmits with after 0; a result replaces the
        // remark with the force-completed text, marks the card applied and reruns.
        forceCompleteDialog = InputDialogFragment()
        forceCompleteDialog!!.apply {
            setTitle(this@CheckoutNewActivity.getString(R.string.history_order_pay_input_trade_no))
            setEmptyMessage(this@CheckoutNewActivity.getString(R.string.history_order_pay_input_trade_no_warning))
            setHint(this@CheckoutNewActivity.getString(R.string.history_order_pay_force_complete_confirm_warning))
            setCallback(object : BaseDialogFragment.DialogCallback {
                override fun onCancelled() {
                    RequestQueue.getRequestQueue().cancelAll(tag)
                    handlerTags.remove(tag)
                    finishWithCode(0)
                }

                override fun onResult(intent: Intent?) {
                    if (intent != null) {
                        this@CheckoutNewActivity.sendCode(R.string.pay_success)
                        val result = intent.getStringExtra("input_result")
                        remarks = this@CheckoutNewActivity.getString(R.string.history_order_pay_force_completed_remark, result)
                        CheckoutState.setCardApplied(true)
                        reloadCheckoutData()
                    }
                }

                override fun onDismissed() {
                    RequestQueue.getRequestQueue().cancelAll(tag)
                    handlerTags.remove(tag)
                    finishWithCode(0)
                }
            })
            showFromActivity(this@CheckoutNewActivity)
        }
    }

    private fun buildRemarksFromTags() {
        // Example: remark "a" and tags x and y give "a;x、y"; without a remark, "x、y".
        if (extData.userTicketTags.isNotEmpty()) {
            remarks = if (remarks != null) {
                "$remarks;"
            } else {
                ""
            }
            for ((index, tag) in extData.userTicketTags.withIndex()) {
                remarks += tag.name
                if (index != extData.userTicketTags.size - 1) {
                    remarks += "、"
                }
            }
        }
    }

    private fun completeCheckout() {
        // May run on the background thread, so finishing and resetting are posted to the UI
        // thread.
        CheckoutHelper.reset()
        canExit = true
        runOnUiThread {
            CheckoutState.getPromotionCoupons().clear()
            CheckoutState.reset()
            setResult(RESULT_OK)
            finish()
            postTakeOutPayEvent()
        }
    }

    private fun handleCouponFailure() {
        // Drops all coupons and payment points, posts a sale event of type 3 and recalculates.
        Logger.debug("resetCoupon")
        couponResetPending = false
        CheckoutState.getPromotionCoupons().clear()
        CheckoutState.getCheckoutSession()!!.promotionCoupons = null
        CheckoutState.getCheckoutSession()!!.payPoint = BigDecimal.ZERO
        val event = SaleEvent()
        event.setType(3)
        BusProvider.getInstance().post(event)
        refreshCheckoutTotals()
    }

    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val respondTag = data.getTag()
        Logger.debug("PayFragment respondTag = $respondTag")
        // Replies with unregistered tags are ignored; the loading dialog is hidden before
        // dispatch.
        if (!handlerTags.contains(respondTag)) return
        Logger.debug("data.isSuccess() = ${data.isSuccess}")
        hideLoading()
        if (data.isSuccess) {
            if (respondTag == tag + "use-coupon") {
                // Coupon success removes the head and sends the next; when none are left, coupons
                // are marked applied and the checks rerun.
                if (CheckoutState.getPromotionCoupons().isNotEmpty()) {
                    CheckoutState.getPromotionCoupons().removeAt(0)
                }
                if (CheckoutState.getPromotionCoupons().isNotEmpty()) {
                    CustomerUtils.usePromotionCoupon(CheckoutState.getPromotionCoupons()[0], respondTag)
                } else {
                    couponResetPending = false
                    CheckoutState.setCouponApplied(true)
                    reloadCheckoutData()
                }
                return
            } else if (respondTag == tag + "onlinePay" || respondTag == tag + "generalCodeCheckRequest") {
                if (data.getResult() != null) {
                    LogWriter.getInstance().log("在线支付返回成功：${JsonUtil.getInstance().toJson(data.getResult())}")
                    if (respondTag == tag + "onlinePay") {
                        val res: SdkOnlinePayResult? = data.getResult() as SdkOnlinePayResult?
                        if (res != null) {
                            // Online success records the coupon fee and local order number.
                            extData.couponFee = res.getCouponFee()
                            payData.setLocalOrderNo(res.getLocalOrderNo())
                        }
                    }
                } else {
                    LogWriter.getInstance().log("在线支付返回成功：${data.getRaw()}")
                }
                // While payWithProducts is set, the result goes to payStatusHandler with status 0,
                // and the dialog and reload steps below are skipped.
                if (payWithProducts) {
                    payStatusHandler?.handlePayStatus(data, respondTag, 0)
                    return
                }
                // If the input dialog is still attached, it is closed and checkout reloads as
                // paid. Otherwise success is reported through payStatusHandler only.
                if (forceCompleteDialog != null && forceCompleteDialog!!.isAdded()) {
                    forceCompleteDialog?.dismissAllowingStateLoss()
                    CheckoutState.setCardApplied(true)
                    reloadCheckoutData()
                } else {
                    payStatusHandler?.postResourceEvent(respondTag, R.string.pay_success)
                }
                return
            } else if (respondTag == tag + "waitOnlinePayStatus") {
            } else if (respondTag == tag + "searchCustomers") {
                // A found member becomes the session member with card pay off and the member
                // discount applied, then the checks rerun.
                hideLoading()
                val result: Any? = data.getResult()
                val customer: SdkCustomer? = result as? SdkCustomer
                if (customer == null) {
                    hideLoading()
                    sendCode(R.string.search_no_customers)
                } else {
                    CheckoutState.getCheckoutSession()!!.loginMember = (customer)
                    customerData.setCardPayAllowed(false)
                    customerData.applyCustomerDiscount(CheckoutState.getCheckoutSession()!!.loginMember)
                    reloadCheckoutData()
                }
                return
            } else if (respondTag == tag + "onlinePayCancel") {
                handlerTags.remove(respondTag)
                // Payment with products hands the cancel result to the handler with status 1 and
                // clears both order numbers.
                if (payWithProducts) {
                    payStatusHandler?.handlePayStatus(data, respondTag, 1)
                    payData.setLocalOrderNo(null)
                    payData.setPayOrderNo(null)
                    return
                }
                val result: Any? = data.getResult()
                val cancelResult: SdkOnlinePayCancelResult? = result as? SdkOnlinePayCancelResult
                Logger.debug("cancelResult = $cancelResult")
                if (cancelResult != null) {
                    LogWriter.getInstance().log("取消支付的结果：${JsonUtil.getInstance().toJson(cancelResult)}")
                    // A paid cancel result reports success; otherwise, or without a result,
                    // cancellation is reported.
                    if (cancelResult.isPayed()) {
                        payStatusHandler?.postSuccessEvent(respondTag, ViewHelper.getString(R.string.pay_success_already))
                    } else {
                        payStatusHandler?.postResourceEvent(respondTag, R.string.pay_cancel_already)
                    }
                } else {
                    LogWriter.getInstance().log("取消支付的结果：${getString(R.string.pay_cancel_already)}")
                    payStatusHandler?.postResourceEvent(respondTag, R.string.pay_cancel_already)
                }
                return
            } else if (respondTag == tag + "delHangOrderTemp") {
                // Deletion continues with the next hang order id or reruns the checks when none
                // are left.
                if (extData.ticketIds!!.size > 0) {
                    extData.ticketIds?.removeAt(0)
                }
                if (extData.ticketIds!!.size > 0) {
                    showLoadingLogged("删除挂单中...")
                    HangLog.deleteHangOrderTemp(extData.ticketIds!![0] as Long, tag + "delHangOrderTemp")
                    addHandlerTag(tag + "delHangOrderTemp")
                } else {
                    reloadCheckoutData()
                }
                return
            }
        } else {
            // Any failure clears pre-pay.
            payState.setPrePay(0)
            val error: VolleyError? = data.getVolleyError()
            Logger.debug("volleyError = $error")
            if (error != null) {
                if (respondTag == tag + "onlinePay" || respondTag == tag + "generalCodeCheckRequest") {
                    LogWriter.getInstance().log("在线支付返回失败：ticketUid: ${RamStatic.shared.externalOrderUid}, VolleyError")
                }
                // A timeout while waiting for status polls again with the same tag; any other
                // error posts a display event of type 6.
                if (respondTag == tag + "waitOnlinePayStatus") {
                    payStatusHandler?.loadingView?.dismissAllowingStateLoss()
                    if (error.javaClass == TimeoutError::class.java) {
                        OnlinePayApi.waitOnlinePayStatus( payData.getLocalOrderNo(), tag + "waitOnlinePayStatus")
                        addHandlerTag(tag + "waitOnlinePayStatus")
                    } else {
                        val e = ClientDisplayEvent(6)
                        BusProvider.getInstance().post(e)
                        EventService.post(e)
                    }
                } else {
                    Logger.debug("loadingDialog dismiss")
                    hideLoading()
                    payStatusHandler?.loadingView?.dismissAllowingStateLoss()
                    // 使用优惠券出错的处理
                    if (respondTag == tag + "use-coupon") {
                        // A failed coupon with the card applied drops the coupons and reruns;
                        // otherwise coupons reset and totals recalculate.
                        if (CheckoutState.isCardApplied()) {
                            CheckoutState.getPromotionCoupons().clear()
                            CheckoutState.getCheckoutSession()!!.promotionCoupons = null
                            reloadCheckoutData()
                            return
                        }
                        handleCouponFailure()
                    }
                    // When resumed, online pay failures offer a retry and others a plain warning;
                    // otherwise only a message is shown.
                    if (resumed) {
                        if (respondTag == tag + "onlinePay" || respondTag == tag + "generalCodeCheckRequest") {
                            retryOnlinePay()
                        } else {
                            NetWarningDialog.newInstance().showFromActivity(this)
                        }
                    } else {
                        sendCode(R.string.net_error_warning)
                    }
                }
            } else {
                // A reply error without a transport error: online pay tags log, restore the ticket
                // uid and send the error to the handler.
                handlerTags.remove(respondTag)
                if (respondTag == tag + "onlinePay" || respondTag == tag + "onlinePayCancel" || respondTag == tag + "generalCodeCheckRequest") {
                    if (respondTag == tag + "onlinePay" || respondTag == tag + "generalCodeCheckRequest") {
                        LogWriter.getInstance().log("在线支付返回失败：ticketUid: ${RamStatic.shared.externalOrderUid}, ${data.getAllErrorMessage()}")
                    }
                    if (respondTag == tag + "onlinePayCancel") {
                        LogWriter.getInstance().log("在线支付取消失败：ticketUid: ${RamStatic.shared.externalOrderUid}, ${data.getAllErrorMessage()}")
                    }
                    CheckoutState.setTicketUid(extData.webOrderNo)
                    payStatusHandler?.postErrorEvent(respondTag, data.getAllErrorMessage())
                    return
                }
                sendMessage(data.getAllErrorMessage())
                if (respondTag == tag + "use-coupon") {
                    if (CheckoutState.isCardApplied()) {
                        CheckoutState.getPromotionCoupons().clear()
                        CheckoutState.getCheckoutSession()!!.promotionCoupons = null
                        reloadCheckoutData()
                    } else {
                        handleCouponFailure()
                    }
                } else if (respondTag == tag + "waitOnlinePayStatus") {
                    val e = ClientDisplayEvent(6)
                    BusProvider.getInstance().post(e)
                    EventService.post(e)
                } else if (respondTag == tag + "searchCustomers") {
                    hideLoading()
                    return
                }
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {

        // Events are sorted by tag: waitPay, online pay and online pay cancel.
        val eventTag = event.getTag()
        Logger.debug("CheckoutActivity onLoadingEvent = $event")

        if (eventTag == tag + "waitPay") {
            // Waiting success saves and prints, then finishes; failure releases the ticket and
            // re-enables inputs.
            if (event.getCallBackCode() == 1) {
                CheckoutState.getTicketSession()!!.saveAndPrint()
                completeCheckout()
                return
            } else if (event.getCallBackCode() == 2) {
                CheckoutState.getTicketSession()!!.releaseTicket()
                CheckoutState.setPaying(false)
                enableInputs()
                return
            }
        } else if (eventTag == tag + "onlinePay" || eventTag == tag + "generalCodeCheckRequest") {
            // Online success marks the card applied and reruns the checks; failure clears the pay
            // order number and restores the ticket uid.
            if (event.getCallBackCode() == 1) {
                CheckoutState.setCardApplied(true)
                reloadCheckoutData()
                return
            } else if (event.getCallBackCode() == 2) {
                CheckoutState.setCardApplied(false)
                payData.setPayOrderNo(null)
                CheckoutState.setTicketUid(extData.webOrderNo)
                return
            } else if (event.getActionCode() == 3) {
                if (resumed) {
                    finishWithCode(10)
                } else {
                    CheckoutState.reset()
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                return
            } else if (event.getActionCode() == 5) {
                handleCancelAction(eventTag)
                return
            } else if (event.getActionCode() == 1) {
                // Cancel starts the cancel request with a new loading dialog; continue resubmits
                // with after 0.
                val warningDialog: WarningDialog = WarningDialog.newInstanceWithMessageRes(R.string.online_cancel_warning)
                warningDialog.setCloseVisible(false)
                warningDialog.setCancelText(getString(R.string.online_pay_cancel))
                warningDialog.setOkText(getString(R.string.online_pay_continue))
                warningDialog.setCallback(object : BaseDialogFragment.DialogCallback {
                    override fun onCancelled() {
                        RequestQueue.getRequestQueue().cancelAll(eventTag)
                        handlerTags.remove(eventTag)
                        val statusHandler = payStatusHandler
                        if (statusHandler != null) {
                            statusHandler.loadingView = LoadingDialog.newInstanceWithMsg(
                                tag + "onlinePayCancel", ViewHelper.getString(R.string.cancel)
                            )
                        }
                        val loadingView: LoadingDialog? = payStatusHandler?.loadingView
                        loadingView!!.showFromActivity(this@CheckoutNewActivity)
                        requestPayStatus()
                        addHandlerTag(tag + "onlinePayCancel")
                        LogWriter.getInstance().log("手动取消支付：${RamStatic.shared.externalOrderUid}")
                    }

                    override fun onResult(data: Intent) {
                        RequestQueue.getRequestQueue().cancelAll(eventTag)
                        handlerTags.remove(eventTag)
                        finishWithCode(0)
                    }

                    override fun onDismissed() {
                    } })
                warningDialog.showFromActivity(this)
                return
            }
        } else if (eventTag == tag + "onlinePayCancel") {
            Logger.debug("TAG_ONLINE_PAY_CANCEL = $event")
            // Cancel results: 4 treats the payment as done and reruns, 1 restores the ticket uid
            // and clears the order number, and 2 only clears the order number.
            when (event.getCallBackCode()) {
                4 -> {
                    CheckoutState.setCardApplied(true)
                    reloadCheckoutData()
                }
                1 -> {
                    CheckoutState.setTicketUid(extData.webOrderNo)
                    payData.setPayOrderNo(null)
                }
                2 -> payData.setPayOrderNo(null)
            }
        }
    }

    /**
     * 选中编码为 19 的支付方式，并以所选购物卡的全部余额抵扣
     */
    private fun prepareShoppingCard() {
        // The selected card is used up to its whole balance, and the code-19 method is replayed
        // after the recalculation.
        selectedPayMethod = payMethods.firstOrNull { it.code == 19 }

        val shoppingCard = ShoppingCard()
        shoppingCard.uid = customerData.selectedShoppingCardCost!!.uid
        shoppingCard.balance = customerData.selectedShoppingCardCost!!.balance
        shoppingCard.useAmount = customerData.selectedShoppingCardCost!!.balance
        shoppingCard.shoppingCardRuleUid = customerData.selectedShoppingCardCost!!.shoppingCardRuleUid
        shoppingCard.shoppingCardBasiss = customerData.selectedShoppingCardCost!!.shoppingCardBasiss
        CheckoutState.getCheckoutSession()!!.shoppingCard = shoppingCard

        payMethodReapplyPending = true
        refreshCheckoutTotals()
    }

    /**
     * 订单号非空时，按当前状态发起对应的请求
     */
    private fun sendOrderNotice(orderNo: String, customerUid: String) {
        // The second argument is passed on unchanged to the OnlinePayApi call.
        if (StringUtils.isNotEmpty(orderNo)) {
            if (payWithProducts) {
                OnlinePayApi.queryOnlinePayment(orderNo, customerUid)
            } else {
                OnlinePayApi.waitOnlinePayStatus(orderNo, customerUid)
            }
        }
    }

    private fun requestPayStatus() {
        // With products, the cancel goes by local order number when known and otherwise by
        // external id and method code; without products it goes by external id.
        if (payWithProducts) {
            if (payData.localOrderNo != null) {
                OnlinePayApi.cancelPaymentRecord(payData.localOrderNo, null, null, tag)
            } else {
                OnlinePayApi.cancelPaymentRecord(null, RamStatic.shared.externalOrderUid, CheckoutState.getSelectedPayMethod()!!.code, tag)
            }
        } else {
            val orderNo = "${CheckoutState.getSellingManager()!!.externalOrderUid}"
            OnlinePayApi.cancelOnlinePayment(orderNo, null, tag)
        }
    }

    /**
     * 检查是否必须指定会员
     */
    private fun checkMemberRequired(): Boolean {
        // Returns true only when a pass-product promotion needs a member and none is set; the
        // dialog's button clicks the member row.
        var toReturn = RamStatic.shared.hasPassProductPromotion()
        if (toReturn) {
            if (RamStatic.shared.sellingData.loginMember == null) { //没有设置会员
                val wDialog = WarningDialog.newInstanceWithResTitle(R.string.passproduct_customer_set_title, R.string.passproduct_customer_set_desc)
                wDialog.setOkText(getString(R.string.set_now))
                wDialog.setCallback(object : BaseDialogFragment.DialogCallback {
                    override fun onResult(dialogFragment: Intent?) {
                        val cllMember = findCachedView(R.id.customer_ll) as LinearLayout
                        cllMember.performClick()
                    }

                    override fun onCancelled() {}

                    override fun onDismissed() {}
                })
                wDialog.showFromActivity(this)
            } else {
                toReturn = false
            }
        }
        return toReturn
    }

    private var cache: HashMap<Int, View?>? = null

    /**
     * Views are looked up once and kept; a missing view is looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (cache == null) {
            cache = HashMap()
        }
        var v = cache!![id]
        if (v == null) {
            v = findViewById(id)
            cache!![id] = v
        }
        return v
    }

  companion object
}
