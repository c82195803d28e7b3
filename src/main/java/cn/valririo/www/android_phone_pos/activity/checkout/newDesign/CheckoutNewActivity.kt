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

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
  private lateinit var payData: ThirdPayRequestBuilder
  private lateinit var extData: WebOrderInfo
  private lateinit var customerData: CheckoutBalanceHelper
  private lateinit var statusData: PayState
  private var keyEnabled: Boolean = false
  private var loginRequired: Int = 0
  private var finishWithResult: Boolean = false
  private var dataPendingRefresh: Boolean = false
  private var couponResetPending: Boolean = false
  private var canExit: Boolean = false
  private var netErrorShown: Boolean = false
  private var commData: NetWarningDialog? = null
  private var orderTime: Long = 0
  private var statusCode: Int = 0
  private var tagName: String? = null
  private var callback: OnlinePayStatusHandler? = null
  private var dataHolder: InputDialogFragment? = null
  private lateinit var header: View
  private var isOnlinePayEnabled = false
  private var remarks: String? = null
  private var selectedPayMethod: SdkCustomerPayMethod? = null
  private var firstPayMethod: SdkCustomerPayMethod? = null
  private var combinePayMethod: SdkCustomerPayMethod? = null
  private var combinedPayEnabled: Boolean = false
  private var payMethods: List<SdkCustomerPayMethod> = ArrayList()
  private val fragments: MutableList<Fragment> = ArrayList()
  private var items: MutableList<DiscountResultItem> = ArrayList()
  private var isLabelShown: Boolean = false
  private var isRemarkShown: Boolean = false
  /**
   * Read once, when the activity is constructed; later changes to the feature flag do not affect
   * this screen.
   */
  private var isCouponShown: Boolean = RamStatic.isFeatureEnabled(1356752344715408820L)
  private var guiders: MutableList<SdkGuider>? = null

  init {
    // Start with the guider already chosen for the current sale, if any
    if (RamStatic.sellingMrg != null && RamStatic.sellingMrg.sellingData != null
        && RamStatic.sellingMrg.sellingData.selectedGuider != null) {
      // The list is created only when a guider is already selected, so guiders stays null
      // otherwise.
      guiders = ArrayList()
      guiders!!.add(RamStatic.sellingMrg.sellingData.selectedGuider)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // When restored is set, onCreate stops here, so no layout, bus registration, pay data or
    // online-pay callback is set up.
    if (restored) return
    setContentView(R.layout.activity_checkout_new)
    registerBus()

    // Single payment starts as the selected mode.
    var view = findViewById<TextView>(R.id.single_pay_tv)
    view.isSelected = true

    findViewById<ImageView>(R.id.right_iv).setImageResource(R.drawable.ic_settting)

    initViewData()

    initGuiderAndLabels()
    initViews()
    setListeners()
    initHeaderView()
    findViewById<TextView>(R.id.real_take_tv).text = NumberUtils
        .formatNumber(CheckoutState.getRealTakeAmount())
    buildPayData()

    // The handler methods use !! on their inputs, so a null online pay method, localOrderNo or tag
    // throws instead of being skipped.
    callback = object : OnlinePayStatusHandler(this) {
      override fun queryPayResult(respondTag: String) {
        val code = CheckoutState.getOnlinePayMethod()!!.code
        onPayResult(10, code, respondTag)
      }

      override fun onPayFinished(respondTag: String) {
        postResourceEvent(respondTag, R.string.pay_success)
      }

      override fun onPayPending(tag: String?) {
        // payData is lateinit, so this throws if a pending result arrives before payData has been
        // assigned.
        sendOrderNotice(payData.localOrderNo!!, tag!!)
      }
    }
  }

  override fun shouldInit(): Boolean {
    // Until the guide has been shown, the screen is blurred (radius 25, downsampled by 2, 500 ms
    // fade) and the guide is opened instead of resetting pay defaults.
    if (SettingsStore.getGuideShownTimes() < 1) {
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
    // The base check runs in both branches.
    return super.shouldInit()
  }

  private fun initViews() {
    loadPayMethods()
    buildPayPages(updatePagerHeight())
  }

  private fun initGuiderAndLabels() {
    CheckoutState.setNeedPrint(!SettingsLoader.isPrintReceipt)

    run {
      val isShowBalance = SettingsLoader.isShowBalance
      findViewById<LinearLayout>(R.id.guider_ll).visibility = if (isShowBalance) View.VISIBLE else View.GONE

      // refreshGuider runs only when the guider row is visible.
      if (isShowBalance) {
        refreshGuider()
      }
    }

    run {
      val isWeightLabel = SettingsLoader.isWeightLabel
      findViewById<LinearLayout>(R.id.remark_ll).visibility = if (isWeightLabel) View.VISIBLE else View.GONE
      // The remark panel is built only when its row is visible.
      if (isWeightLabel) {
        initRemarkPanel()
      }
    }

    val groups = RamStatic.userTicketTagGroups
    // The label row needs both tag groups and tags; if either is empty, the row is hidden and the
    // panel is not built.
    if (groups.isNotEmpty() && RamStatic.userTicketTags.isNotEmpty()) {
      findViewById<LinearLayout>(R.id.label_ll).visibility = View.VISIBLE

      initLabelPanel()
    } else {
      findViewById<LinearLayout>(R.id.label_ll).visibility = View.GONE
    }
  }

  private fun setListeners() {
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
    // With no parent, the header's root layout params are ignored until it is attached somewhere.
    header = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
        R.layout.adapter_pay_data_header, null)
  }

  companion object
}
