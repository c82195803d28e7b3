/*
 * Binds a pass product's name, usage count and validity period into a list row, and filters
 * checked pass products into expired, used-up or usable groups. Also resolves cashier and guider
 * names from their uids. useComboPassProduct validates a combo promotion rule before opening combo
 * selection, and buildComboProducts adds pass-product items to the current sale. Both of those set
 * usePassProductOption to 1 on the shared selling data, and buildComboProducts records each pass's
 * customerPassProductUid in RamStatic before adding the products.
 */
package cn.valririo.www.android_phone_pos.activity.customer.v2

import android.content.Context
import android.text.TextUtils
import cn.garravan.valririo.checkout.discount3.CronMatcher
import cn.garravan.valririo.checkout.promotion.PassProduct
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.RequestQueue
import cn.valririo.www.database.CashierDao
import cn.valririo.www.database.GuiderDao
import cn.valririo.www.database.ProductDb
import cn.valririo.www.database.PromotionComboGroupDao
import cn.valririo.www.database.PromotionComboGroupManager
import cn.valririo.www.mo.CheckedPassProduct
import cn.valririo.www.mo.Product
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.StringUtils
import cn.valririo.www.view.CommonAdapter.ViewHolder
import cn.valririo.www.vo.SdkPromotionCombo
import cn.valririo.www.vo.SdkPromotionComboGroup
import java.math.BigDecimal
import java.util.ArrayList

/**
 * PassProductHelper
 * 将 PassProduct 相关的 UI 绑定、过滤、套餐使用逻辑集中到一处
 */
class PassProductHelper {

    companion object {

        /** 绑定 PassProduct 到 ViewHolder */
        @JvmStatic
        fun bindPassProductView(context: Context?, holder: ViewHolder?, passProduct: PassProduct?) {
            // Passes simple=false, so the validity text comes from label and validStartTime, not
            // from timeLimitType.
            bindPassProductViewDetail(context, holder, passProduct, false)
        }

        /** 绑定 PassProduct 到 ViewHolder，simple 为 true 时按时间限制类型显示有效期 */
        @JvmStatic
        fun bindPassProductViewDetail(context: Context?, holder: ViewHolder?, passProduct: PassProduct?, simple: Boolean) {
            holder?.setText(R.id.name_tv, passProduct?.description)
            // A null timeLimitable falls into the else branch and shows a times count; any
            // non-null value other than 1 shows the unlimited-times text.
            if (passProduct?.timeLimitable != null && passProduct.timeLimitable != 1) {
                holder?.setText(R.id.info_msg_tv, "${passProduct.productName} ${context?.getString(R.string.not_limit_times)}")
                holder?.setText(R.id.remain_time_tv, context?.getString(R.string.not_limit_times))
            } else {
                holder?.setText(R.id.info_msg_tv, "${passProduct?.productName} x ${passProduct?.times}${context?.getString(R.string.times)}")
                holder?.setText(R.id.remain_time_tv, context?.getString(R.string.remain_time, passProduct?.availableTimes))
            }
            val expDate = passProduct?.label
            var availExpDate: String?
            if (simple) {
                // timeLimitType 0 means no expiry. Type 1 is a relative period, type 2 a fixed
                // range starting at limitBeginDateTime, and any other value leaves the text blank.
                when (passProduct?.timeLimitType) {
                    0 -> availExpDate = context?.getString(R.string.exp_unlimited)
                    1 -> {
                        val beginTime = if (TextUtils.isEmpty(passProduct?.validStartTime)) DateUtils.getDateTimeString() else passProduct?.validStartTime
                        // When label is empty, the end is beginTime plus durationInDays days; a
                        // null duration adds 0, so the end equals the start.
                        val endTime = if (TextUtils.isEmpty(passProduct?.label)) DateUtils.addDaysToDate(beginTime, passProduct?.durationInDays ?: 0) else passProduct?.label
                        // substring(0, 10) keeps only the leading date part, so both strings need
                        // at least ten characters; dashes become slashes in the displayed range.
                        availExpDate = "${beginTime?.substring(0, 10)?.replace("-", "/")} — ${endTime?.substring(0, 10)?.replace("-", "/")}"
                    }
                    2 -> {
                        // A missing begin time shows the null_str text in place of a date.
                        val beginDate = if (passProduct?.limitBeginDateTime == null) context?.getString(R.string.null_str) as String else passProduct?.limitBeginDateTime.toString().substring(0, 10).replace("-", "/")
                        val endDate = expDate
                        availExpDate = "$beginDate — ${endDate?.substring(0, 10)?.replace("-", "/")}"
                    }
                    else -> availExpDate = ""
                }
            } else {
                // In non-simple mode an empty label alone decides that the period is unlimited,
                // whatever timeLimitType holds.
                if (StringUtils.isNullOrEmpty(expDate)) {
                    availExpDate = context?.getString(R.string.exp_unlimited)
                } else {
                    val startTime = if (passProduct?.validStartTime == null) context?.getString(R.string.null_str) as String else passProduct?.validStartTime.toString().substring(0, 10).replace("-", "/")
                    val endTime = expDate
                    availExpDate = "$startTime — ${endTime?.substring(0, 10)?.replace("-", "/")}"
                }
            }
            // Every branch above assigns availExpDate, so the row's expiry text is always
            // overwritten.
            holder?.setText(R.id.exp_date_tv, availExpDate)
        }

        /** 根据筛选方式过滤 PassProduct 列表 */
        @JvmStatic
        fun filterPassProducts(checkedPassProducts: List<CheckedPassProduct>?, filterType: Int): List<CheckedPassProduct> {
            // filterType 0 keeps expired passes with uses left, 1 keeps used-up passes and 2 keeps
            // usable passes. Any other value, or a null list, yields an empty list.
            val result = mutableListOf<CheckedPassProduct>()
            checkedPassProducts?.forEach { checkedPass ->
                val passProduct = checkedPass.passProduct
                val expDate = passProduct.label
                // label and now are compared as strings, so the order is only chronological when
                // both share the same date-time format.
                val nowStr = DateUtils.getDateTimeString()
                when (filterType) {
                    // Expired: a non-empty label earlier than now while availableTimes is still
                    // above 0. enable is not checked here.
                    0 -> if (!StringUtils.isNullOrEmpty(expDate) && expDate < nowStr && passProduct.availableTimes > 0) result.add(checkedPass)
                    // Used up is judged on availableTimes alone, whatever the dates or enable
                    // flag.
                    1 -> if (passProduct.availableTimes <= 0) result.add(checkedPass)
                    // Usable: enable non-zero, uses left, and either no expiry or one not yet
                    // passed. A disabled, unexpired pass with uses left therefore matches none of
                    // the three filters.
                    2 -> if (passProduct.enable != 0 && passProduct.availableTimes > 0 && (StringUtils.isNullOrEmpty(expDate) || expDate >= nowStr)) result.add(checkedPass)
                }
            }
            return result
        }

        /** 根据ID查询员工姓名 */
        fun getCashierName(context: Context, uid: Long?): String {
            val notExistStr = context.getString(R.string.null_str)
            // A uid of null or 0 returns the null_str text without querying.
            if (uid == null || uid == 0L) return notExistStr
            val cashierList = CashierDao.getInstance().query("uid=?", arrayOf(uid.toString()))
            if (cashierList.isEmpty()) return notExistStr
            // With several matching rows, the first one's name is used.
            return cashierList[0].name
        }

        /** 根据ID列表查询导购员姓名（换行分隔） */
        fun getGuiderNames(context: Context, uids: List<Long>?): String {
            // A null list returns the null_str text; an empty list is still passed to queryByUids.
            if (uids == null) return context.getString(R.string.null_str)
            val guiderList = GuiderDao.getInstance().queryByUids(uids)
            if (guiderList.isEmpty()) return context.getString(R.string.null_str)
            val names = mutableListOf<String?>()
            guiderList.forEach { names.add(it.name) }
            // guiderList is non-empty at this point, so names is too and the newline-joined string
            // is what is returned.
            return if (ListUtil.isNotEmpty(names)) names.joinToString("\n") else ""
        }

        /** 校验套餐规则后打开套餐选择界面 */
        @JvmStatic
        fun useComboPassProduct(activity: BaseActivity, usePassProduct: PassProduct) {
            var sdkPromotionComboGroup: SdkPromotionComboGroup? = null
            var sdkPromotionCombos: MutableList<SdkPromotionCombo>? = null
            val comboRuleUid = usePassProduct.promotionRuleUid
            val groupManager = PromotionComboGroupManager.getInstance()
            // Without a combo group for this rule every check is skipped, and the null group below
            // reports combo_product_not_exist.
            val groups = groupManager.query("promotionRuleUid=?", arrayOf(comboRuleUid.toString()))
            if (ListUtil.isNotEmpty(groups)) {
                val comboDao = PromotionComboGroupDao.getInstance()
                sdkPromotionCombos = comboDao.query("promotionRuleUid=?", arrayOf(comboRuleUid.toString()))
                // The checks run in order: combos exist, rule exists, rule enabled, inside the
                // start/end window, cron schedule matches, every combo product is enabled. The
                // first failure sends its message code and returns before any sale state changes.
                if (sdkPromotionCombos.size == 0) {
                    RequestQueue.getInstance().sendCode(R.string.combo_product_not_exist)
                    return
                }
                val sdkPromotionRule = groups[0].sdkPromotionRule
                if (sdkPromotionRule == null) {
                    RequestQueue.getInstance().sendCode(R.string.combo_rule_not_exist)
                    return
                }
                if (sdkPromotionRule.enable == 0) {
                    RequestQueue.getInstance().sendCode(R.string.combo_disable)
                    return
                }
                val beginTime = sdkPromotionRule.startDatetime
                val endTime = sdkPromotionRule.endDatetime
                val nowStr = DateUtils.getDateTimeString()
                // A rule whose start is still in the future is reported with the same
                // combo_expired code as one that has ended.
                if (beginTime != null && beginTime.compareTo(nowStr) > 0) {
                    RequestQueue.getInstance().sendCode(R.string.combo_expired)
                    return
                }
                if (endTime != null && endTime.compareTo(nowStr) < 0) {
                    RequestQueue.getInstance().sendCode(R.string.combo_expired)
                    return
                }
                val cronExpression = sdkPromotionRule.cronExpression
                val excludeDateTime = sdkPromotionRule.excludeDateTime
                // The schedule is tested against the current moment, with the rule's excluded
                // date-times passed in as well.
                if (!CronMatcher.matchesSchedule(java.util.Date(), cronExpression, excludeDateTime)) {
                    RequestQueue.getInstance().sendCode(R.string.combo_not_in_time)
                    return
                }
                for (combo in sdkPromotionCombos) {
                    // One missing or disabled product in the combo blocks the whole combo.
                    if (combo.sdkProduct == null || combo.sdkProduct.enable == 0) {
                        RequestQueue.getInstance().sendCode(R.string.combo_can_not_use)
                        return
                    }
                }
                // The group is assigned only after every check passes, so a non-null group means
                // validation succeeded.
                sdkPromotionComboGroup = groups[0]
            }
            if (sdkPromotionComboGroup == null) {
                RequestQueue.getInstance().sendCode(R.string.combo_product_not_exist)
                return
            }
            // The pass-product flag is set only after validation, just before the combo selection
            // screen opens with the combo's name, items and price range.
            RamStatic.shared.sellingData.usePassProductOption = 1
            ActivityLauncher.openComboSelect(activity, sdkPromotionComboGroup.comboName, sdkPromotionCombos, sdkPromotionComboGroup.comboPrice, sdkPromotionComboGroup.comboPriceMax, -1)
        }

        /** 从 CheckedPassProduct 列表构建组合产品列表 */
        @JvmStatic
        fun buildComboProducts(checkedPassProducts: List<CheckedPassProduct>, comboPassproductPlus: List<Product>) {
            val comboProductUids = ArrayList<Long>(checkedPassProducts.size)
            // Counts how many checked passes point at each product: two passes for the same
            // productUid give that product a quantity of 2.
            val comboProductCnt = hashMapOf<Long, BigDecimal>()
            for (checkedPassProduct in checkedPassProducts) {
                val passProduct = checkedPassProduct.passProduct
                val productUid = passProduct.productUid
                // The uid list keeps duplicates; the per-product quantity comes from
                // comboProductCnt, not from this list.
                comboProductUids.add(productUid)
                if (comboProductCnt[productUid] == null) {
                    comboProductCnt[productUid] = BigDecimal.ONE
                } else {
                    comboProductCnt[productUid] = comboProductCnt[productUid]!!.add(BigDecimal.ONE)
                }
                // Each pass's customerPassProductUid is recorded once per checked entry, before
                // the products are looked up.
                RamStatic.shared.addCustomerPassProductUid(checkedPassProduct.passProduct.customerPassProductUid)
            }
            // A productUid with no stored product adds no line, although its pass uid was already
            // recorded above.
            val sdkProducts = ProductDb.getInstance().getProductsByUids(comboProductUids)
            val currentProducts = java.util.ArrayList<Product>()
            sdkProducts.forEach {
                currentProducts.add(Product(it, comboProductCnt[it.uid]))
            }
            if (!comboPassproductPlus.isEmpty()) {
                // The extra products are appended unchanged, keeping their own quantities.
                currentProducts.addAll(comboPassproductPlus)
            }
            RamStatic.shared.sellingData.usePassProductOption = 1
            // The flag is set before the products are added to the shared sale.
            RamStatic.shared.addProducts(currentProducts)
        }
    }
}
