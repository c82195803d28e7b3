/*
 * Lets the user choose which of the current customer's coupons to apply to the sale in the shared
 * selling data, and add more coupons by typed or scanned code. initData gathers the raw coupons
 * and classifies them into validCoupons, then pre-selects coupons already on the sale; initViews
 * binds that list to CouponAdapter. Codes are sent through CustomerUtils.validatePromotionCoupon,
 * and the answer comes back over the Otto bus to onHttpRespond, which puts the new coupon at the
 * top of the list. Selecting a coupon needs a matching enabled row in the local promotionrule
 * table. Confirming writes selectedCoupons back to the sale and finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.DeviceModeHelper
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.customer.CustomerUtils
import cn.valririo.www.database.DatabaseHelper
import cn.valririo.www.log.Logger
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.CustomerCoupon
import cn.valririo.www.mo.CustomerCouponStatus
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.StringUtils
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.CustomerPromotionCoupon
import cn.valririo.www.vo.SdkPromotionCoupon
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_checkout_coupon.*
import me.grantland.widget.AutofitTextView

/**
 * Acts as its own click listener; onClick routes by view id for the code field, scan icon, check
 * button, confirm button and top-right icon.
 */
class CustomerCouponSelectActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created in initViews; it stays null until then, so adapter calls made earlier would do
     * nothing.
     */
    private var couponAdapter: CouponAdapter? = null

    // 传递的上个页面的参数
    private var fromCustomerCenter = 0
    /**
     * The list shown on screen. The adapter is handed this object, and bind reads it by position,
     * so additions must go here and then be followed by an adapter notify. initData may replace it
     * once, before the adapter exists.
     */
    private var validCoupons: ArrayList<CustomerPromotionCoupon> = ArrayList() // 有效优惠券
    /**
     * Membership is tested with contains, so equality of CustomerPromotionCoupon decides
     * duplicates. On confirm, this list object itself becomes the sale's promotionCoupons.
     */
    private val selectedCoupons = ArrayList<CustomerPromotionCoupon>() // 已经选择的优惠券

    /**
     * Raw coupons for the customer, used only to build validCoupons and by shouldInit's empty
     * check.
     */
    private val customerCoupons = ArrayList<CustomerCoupon>() // 用户优惠券
    /**
     * Built when the activity is constructed but attached to keyboardFl only in initViews.
     */
    private val numberKeyboardFragment: NumberKeyboardFragment = NumberKeyboardFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_coupon)
        // Registered first so onHttpRespond can receive the validation replies started later.
        registerBus()
        // Must run before initViews, because initViews gives the adapter whatever list
        // validCoupons refers to after initData has possibly replaced it.
        initData()
        initViews()
    }

    override fun onDestroy() {
        // The disabled and expired lists go with the screen; the next open fills new ones.
        lastSelectedCoupons = null
        lastValidCoupons = null
        super.onDestroy()
    }

    override fun shouldInit(): Boolean {
        // With no coupons at all and the keyboard hidden, the keyboard is opened so the user can
        // type a code right away; the base result is returned unchanged.
        if (ListUtil.isEmpty(customerCoupons) && ListUtil.isEmpty(validCoupons) && keyboardFl.visibility == View.GONE) {
            keyboardFl.visibility = View.VISIBLE
        }
        return super.shouldInit()
    }

    /**
     * 数据初始化
     */
    private fun initData() {
        // 初始化上个页面传递的参数
        fromCustomerCenter = intent.getIntExtra("fromCustomerCenter", 0)
        // The shared selling data takes priority; the intent extra is read only when that list is
        // null or empty.
        if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.customerCoupons)) {
            customerCoupons.addAll(RamStatic.shared.sellingData.customerCoupons)
        } else {
            // 使用android组件在页面之间传递参数
            val bundle = intent
            val list = bundle.getSerializableExtra("customerCoupons")
            // 判断是否传递成功
            list?.let {
                // The extra is expected to be an ArrayList of CustomerCoupon; any other
                // Serializable type would fail this cast with ClassCastException.
                customerCoupons.addAll(it as ArrayList<CustomerCoupon>) // 传值
            }
        }
        // 处理优惠券数据
        lastValidCoupons = ArrayList()
        lastSelectedCoupons = ArrayList()
        if (customerCoupons.isNotEmpty()) {
            // classifyCoupons is given the raw coupons and both companion lists, and its returned
            // list becomes validCoupons. With no raw coupons, validCoupons stays the empty list
            // from its initializer.
            validCoupons = CustomerUtils.classifyCoupons(customerCoupons, lastValidCoupons, lastSelectedCoupons) as ArrayList<CustomerPromotionCoupon>
        }
        // 选择的优惠券
        if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.promotionCoupons)) {
            // Coupons already applied to the sale start out selected, so reopening the screen
            // keeps the earlier choices.
            selectedCoupons.addAll(RamStatic.shared.sellingData.promotionCoupons)
        }
        // Runs after classification, so the coupons it inserts are not lost when validCoupons is
        // replaced.
        addManualCoupons()
    }

    private fun addManualCoupons() {
        RamStatic.shared.sellingData.promotionCoupons?.forEach {
            // A coupon on the sale that is missing from the list is added if it was added by hand,
            // or if the sale has no logged-in member. Each one goes to index 0, so if sale coupons
            // A then B qualify, the list starts B, A.
            if (!validCoupons.contains(it) && (it.isManualAdd || RamStatic.shared.sellingData.loginMember == null)) {
                validCoupons.add(0, it)
            }
        }
    }

    private fun initViews() {
        // A value of 1 from the caller hides the whole code-entry row.
        if (fromCustomerCenter == 1) {
            inputLl.visibility = View.GONE
        }
        // The scan icon is shown only when at least one camera is reported.
        scanIv.visibility = if (KeyboardUtil.getCameraCount() > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Keeps the system keyboard away so input comes only from the number keyboard fragment.
        ViewHelper.disableSoftInput(inputEt)
        title_tv.text = getString(R.string.coupon)
        right_iv.setImageResource(R.drawable.ic_disable_coupon)
        val layoutManager = LinearLayoutManager(this@CustomerCouponSelectActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        couponRecyclerView.layoutManager = layoutManager
        couponRecyclerView.addItemDecoration(CouponItemDecoration())

        couponAdapter = CouponAdapter(this@CustomerCouponSelectActivity, validCoupons, couponRecyclerView)
        couponAdapter!!.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Tapping a selected coupon always deselects it. Selecting it needs at least one
                // promotionrule row with its uid, enable=1 and forRShop=1; with none, the
                // coupon_not_valid message is shown and the coupon stays unselected.
                val coupon: CustomerPromotionCoupon? = validCoupons[position]
                if (coupon != null) {
                    if (selectedCoupons.contains(coupon)) {
                        selectedCoupons.remove(coupon)
                    } else {
                        val rPromotionCoupon = coupon.promotionCoupon
                        val count = DatabaseHelper.countRows("promotionrule",
                                "promotionCouponUid=? AND enable=1 AND forRShop=1",
                                arrayOf(rPromotionCoupon.uid.toString()))
                        if (count > 0) {
                            selectedCoupons.add(coupon)
                        } else {
                            sendCode(R.string.coupon_not_valid)
                        }
                    }
                    // Redraws just this row so its select icon picks up the new activated state.
                    couponAdapter?.notifyItemChanged(position)
                } else {
                    sendCode(R.string.coupon_not_valid)
                }
            }
        })
        couponRecyclerView.adapter = couponAdapter

        // 显示数字键盘
        numberKeyboardFragment.setInputView(inputEt)
        numberKeyboardFragment.setMode(8)
        // Puts the keyboard fragment into the keyboardFl container, tagged with its class name.
        fragmentManager.beginTransaction().add(R.id.keyboardFl, numberKeyboardFragment as Fragment, numberKeyboardFragment.javaClass.name).commit()
        numberKeyboardFragment.setKeyboardListener(object : NumberKeyboardFragment.KeyboardListener {
            override fun onKeyAction(action: String?) {
                Logger.info("kmz", "合券！！！！！！")
                // CLOSE only hides the keyboard. OK runs the same non-empty query as the check
                // button. Any other action does nothing here.
                if ("CLOSE" == action) {
                    keyboardFl.visibility = View.GONE
                } else if ("OK" == action) {
                    if (inputEt.text.toString().isNotEmpty()) {
                        queryCoupon(inputEt.text.toString())
                    }
                }

            }
        })
        // Starts hidden; tapping the code field, or shouldInit with no coupons, shows it.
        keyboardFl.visibility = View.GONE
        // The check button stays disabled until the text watcher below sees non-empty input.
        checkCouponTv.isActivated = false
        checkCouponTv.isEnabled = false
        checkCouponTv.setOnClickListener(this)
        inputEt.setOnClickListener(this)
        inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                checkCouponTv.isActivated = inputEt.text.toString().isNotEmpty()
                checkCouponTv.isEnabled = inputEt.text.toString().isNotEmpty()
            }
        })
        confirmBtn.setOnClickListener(this)
        scanIv.setOnClickListener(this)
        right_iv.setOnClickListener(this)
    }

    private fun queryCoupon(couponNo: String) {
        // The tag combines the activity's tag with a suffix. Registering it lets onHttpRespond
        // accept only this reply, and the loading view stays up until that reply arrives.
        val tag = "${tag}valid-coupon"
        CustomerUtils.validatePromotionCoupon(couponNo, tag)
        addHandlerTag(tag)
        showLoadingDefault()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.inputEt -> {
                // Tapping the code field reopens the keyboard if it was closed.
                if (keyboardFl.visibility == View.GONE) {
                    keyboardFl.visibility = View.VISIBLE
                }
            }
            R.id.scanIv -> DeviceModeHelper.dispatchDefaultAction(this@CustomerCouponSelectActivity)
            R.id.checkCouponTv -> {
                if (inputEt.text.toString().isNotEmpty()) {
                    queryCoupon(inputEt.text.toString())
                }
            }
            R.id.confirmBtn -> {
                // Hands the selection list over by reference, then returns RESULT_OK to the
                // caller.
                RamStatic.shared.sellingData.promotionCoupons = selectedCoupons
                setResult(Activity.RESULT_OK)
                finish()
            }
            R.id.right_iv -> ActivityLauncher.openCustomerCouponInvalid(this@CustomerCouponSelectActivity)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The first back press only closes an open keyboard; with the keyboard hidden, back is
        // handled by the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardFl.visibility == View.VISIBLE) {
            keyboardFl.visibility = View.GONE
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // For request 58, an OK result with a non-empty qrCode extra fills the field, puts the
            // cursor at the end and clicks the check button, which starts the same query as manual
            // entry.
            58 -> {
                if (resultCode == Activity.RESULT_OK) {
                    var scanCode: String? = null
                    if (data != null) {
                        scanCode = data.getStringExtra("qrCode")
                    }
                    if (!StringUtils.isNullOrEmpty(scanCode)) {
                        inputEt.setText(scanCode)
                        inputEt.setSelection(scanCode!!.length)
                        checkCouponTv.performClick()
                    }
                }
            }
            // For request 202, an OK result carrying an args_coupon that is not already selected
            // is added to the selection. The whole list is then redrawn, and a repeat coupon is
            // ignored.
            202 -> if (resultCode == Activity.RESULT_OK) {
                val coupon: CustomerPromotionCoupon? = (data?.getSerializableExtra("args_coupon")) ?.let {
                    it as CustomerPromotionCoupon
                }
                if (coupon != null && !selectedCoupons.contains(coupon)) {
                    selectedCoupons.add(coupon)
                    couponAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        // Replies that carry a tag this activity did not register are skipped, since other
        // receivers share the bus.
        if (!handlerTags.contains(data.tag)) return
        hideLoading()
        if (data.isSuccess) {
            if (keyboardFl.visibility == View.VISIBLE) {
                keyboardFl.visibility = View.GONE
            }
            // 创建优惠券对象
            val sdkPromotionCoupon = data.result as SdkPromotionCoupon
            Logger.info("kmz", "sdkPromotionCoupon  ====== " + sdkPromotionCoupon.name)
            // The code is read from the field before the keyboard input is cleared further down.
            val couponCode = inputEt.text.toString()
            // 用户自己添加的优惠券
            val coupon = CustomerPromotionCoupon.Builder(true, couponCode, sdkPromotionCoupon).create()
            val rPromotionCoupon = coupon.promotionCoupon
            val count = DatabaseHelper.countRows("promotionrule",
                    "promotionCouponUid=? AND enable=1 AND forRShop=1",
                    arrayOf(rPromotionCoupon.uid.toString()))
            // Uses the same rule check as selecting a coupon. With a matching rule, the detail
            // screen opens with VALID status; without one, a message is shown. Either way the
            // coupon is still added to the list below.
            if (count > 0) {
                ActivityLauncher.openCouponDetail(this@CustomerCouponSelectActivity, coupon, CustomerCouponStatus.VALID)
            } else {
                sendCode(R.string.coupon_not_valid)
            }
            // 清空数字
            numberKeyboardFragment.clear()
            // A new coupon goes to the top, and setting the adapter again forces a full rebind. A
            // coupon already listed (by equals) is not added again; the list scrolls to it
            // instead.
            if (!validCoupons.contains(coupon)) {
                validCoupons.add(0, coupon)
                couponAdapter!!.setDataList(validCoupons)
                couponRecyclerView.adapter = couponAdapter
                couponAdapter?.notifyDataSetChanged()
            } else {
                val index = validCoupons.indexOf(coupon)
                if (index != -1) {
                    couponRecyclerView.smoothScrollToPosition(index)
                }
            }
        } else {
            numberKeyboardFragment.clear()
            // A network-level error gets a generic warning; otherwise the server's combined error
            // messages are shown.
            if (data.volleyError != null) {
                sendCode(R.string.net_error_warning)
            } else {
                sendMessage(data.allErrorMessage)
            }
        }
    }

    // 优惠券列表数据适配器
    inner class CouponAdapter(
            private val context: Context,
            dataList: List<CustomerPromotionCoupon>,
            recyclerView: RecyclerView
    ) : BaseRecyclerViewAdapter<CustomerPromotionCoupon>(dataList, recyclerView) {
        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val couponView = LayoutInflater.from(context).inflate(R.layout.adapter_checkout_coupon, parent, false)
            return ViewHolder(couponView)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as ViewHolder).bind(position)
        }

        /**
         * Every row uses this one constant view type, so all rows share a holder layout.
         */
        override fun getViewType(position: Int): Int {
            return 1100
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val rootLl = itemView.findViewById<RelativeLayout>(R.id.root_ll)
            private val selectIv = itemView.findViewById<ImageView>(R.id.selectIv)
            private val codeLl = itemView.findViewById<LinearLayout>(R.id.code_ll)
            private val codeTv = itemView.findViewById<TextView>(R.id.codeTv)
            private val codeDv = itemView.findViewById<View>(R.id.code_dv)
            private val nameTv = itemView.findViewById<AutofitTextView>(R.id.nameTv)
            private val dateTimeTv = itemView.findViewById<TextView>(R.id.dateTimeTv)
            private val detailTv = itemView.findViewById<TextView>(R.id.detailTv)
            private val scopeTv = itemView.findViewById<TextView>(R.id.scopeTv)

            fun bind(position: Int) {
                // Reads the activity's validCoupons rather than the adapter's own copy, so the two
                // must stay the same object, as they are after setDataList(validCoupons).
                val coupon = validCoupons[position]
                val rPromotionCoupon = coupon.promotionCoupon
                codeTv.text = coupon.code
                val validity = CustomerUtils.formatCouponValidity(coupon)
                if (rPromotionCoupon != null) {
                    // The appended fraction is there because validity is judged by plain string
                    // comparison, which follows time order only if now, startDate and
                    // createdDateTime share one fixed-width format.
                    val now = DateUtils.getDateTimeString() + ".0"
                    var startDate = rPromotionCoupon.startDate
                    // 如果coupon model中有createdDateTime数据，比较起始时间，取更晚的时间
                    val createdDateTime = coupon.createdDateTime
                    if (!StringUtils.isNullOrEmpty(createdDateTime)) {
                        // The effective start is the later of the rule's startDate and the
                        // coupon's own createdDateTime, when that is present.
                        if (createdDateTime > startDate) {
                            startDate = createdDateTime
                        }
                    }
                    val name = StringBuilder()

                    // A coupon that has not started yet gets the invalid label before its name, a
                    // disabled row, and hidden select and detail controls.
                    val invalidCoupon = startDate > now
                    if (invalidCoupon) {
                        name.append("[").append(getString(R.string.invalid)).append("] ")
                    }
                    name.append(rPromotionCoupon.name)
                    itemView.isEnabled = !invalidCoupon
                    selectIv.visibility = if (invalidCoupon) View.INVISIBLE else View.VISIBLE
                    detailTv.visibility = if (invalidCoupon) View.INVISIBLE else View.VISIBLE

                    selectIv.isActivated = selectedCoupons.contains(coupon)
                    nameTv.text = name.toString()
                    val beginTime = rPromotionCoupon.avaliableBeginTime
                    val endTime = rPromotionCoupon.avaliableEndTime
                    // Shows only the validity text unless both daily time bounds exist; then it
                    // appends "begin -- end" after two spaces.
                    val deadline = if (beginTime == null || endTime == null) {
                        validity
                    } else {
                        "$validity  $beginTime -- $endTime"
                    }
                    dateTimeTv.text = deadline

                    // 优惠券详情界面
                    detailTv.setOnClickListener {
                        Logger.info("kmz", "详情")
                        ActivityLauncher.openCouponDetail(this@CustomerCouponSelectActivity, coupon, CustomerCouponStatus.VALID)
                    }

                    // 优惠券适用范围
                    scopeTv.text = CustomerUtils.getCouponScopeText(rPromotionCoupon.uid)

                    // 判断券是否是手动添加的
                    if (coupon.isManualAdd) {
                        // Only coupons added by hand show their code row and its divider.
                        codeLl.visibility = View.VISIBLE
                        codeDv.visibility = View.VISIBLE
                    } else {
                        codeLl.visibility = View.GONE
                        codeDv.visibility = View.GONE
                    }

                    // 没有可用促销规则的券以选中状态显示
                    val count = DatabaseHelper.countRows("promotionrule",
                            "promotionCouponUid=? AND enable=1 AND forRShop=1",
                            arrayOf(rPromotionCoupon.uid.toString()))
                    // This is the same query that tapping and validation use, so a row marked here
                    // will also refuse selection when tapped.
                    rootLl.isSelected = count == 0L
                } else {
                    // A coupon with no promotion data is shown as invalid, with no controls and
                    // the selected background.
                    selectIv.visibility = View.INVISIBLE
                    detailTv.visibility = View.INVISIBLE
                    nameTv.setText(R.string.coupon_invalid)
                    dateTimeTv.text = validity
                    codeLl.visibility = View.GONE
                    codeDv.visibility = View.GONE
                    rootLl.isSelected = true
                }
            }
        }
    }

    inner class CouponItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Every row gets 12dp on the left, right and bottom, and only the first row gets a top
            // offset, so the gap between rows stays at 12dp instead of 24dp.
            val offset = ViewHelper.getDimen(R.dimen.dp_12)
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = offset
            }
            outRect.left = offset
            outRect.right = offset
            outRect.bottom = offset
        }
    }

    /**
     * These lists are shared across all instances and are public. initData replaces them on each
     * open, and onDestroy sets them to null.
     */
    companion object {
        // 上次的有效优惠券
        var lastValidCoupons: ArrayList<CustomerPromotionCoupon>? = ArrayList()

        // 上次选中的优惠券
        var lastSelectedCoupons: ArrayList<CustomerPromotionCoupon>? = ArrayList()
    }
}
