/*
 * Shows a read-only summary of one stock-taking plan that arrives in the launching intent: its
 * name, creator and creation time, then either a progress row or a category-range row, chosen by
 * plan type. Each view lookup goes through a lazily built per-activity cache, so repeated lookups
 * of the same id reuse the first result. For type 2 plans the progress row becomes clickable and
 * hands off to the progress screen, closing this one.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.database.CashierDao
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.ListUtil
import me.grantland.widget.AutofitTextView

class PopCheckInfo : BaseSlideActivity() {
    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_check_detail)

        // The extra must be present and a SyncStockTakingPlan; a missing extra makes the non-null
        // cast throw, and every later step reads this field.
        plan = intent.getSerializableExtra("plan") as SyncStockTakingPlan
        (findCachedView(R.id.name_tv) as TextView).text = plan.planName
        // The `!!` throws when the plan has no creator uid. Only the first matching cashier is
        // shown, as "name(jobNumber)"; with no match the creator text keeps its layout default.
        val cashier = CashierDao.getInstance().query("uid=?", arrayOf("${plan.createCashierUid!!}"))
        if (ListUtil.isNotEmpty(cashier)) {
            (findCachedView(R.id.creator_tv) as TextView).text = "${cashier[0].name}(${cashier[0].jobNumber})"
        }
        (findCachedView(R.id.create_time_tv) as TextView).text = DateUtils.formatDateDefault(plan.createTime)

        // Plan types other than 1, 2 and 3 skip this whole block, so their rows keep the
        // visibility set in the layout.
        if (plan.planType == 1) {
            findCachedView(R.id.progress_dv)!!.visibility = View.GONE
            (findCachedView(R.id.progress_ll) as LinearLayout).visibility = View.GONE
            findCachedView(R.id.range_dv)!!.visibility = View.GONE
            (findCachedView(R.id.range_ll) as LinearLayout).visibility = View.GONE
        } else if (plan.planType == 2) {
            // 盘点进度
            val progressCounts = StockTakingSession.calcPlanProgress(plan)
            // The all-finished text needs at least one completed item and nothing pending or
            // unassigned; counts of 0/0/0 fall through to the formatted counts.
            if (progressCounts.completedCount > 0 && progressCounts.pendingCount == 0 && progressCounts.unassignedCount == 0) {
                (findCachedView(R.id.progress_tv) as AutofitTextView).setText(R.string.all_check_finish)
            } else {
                (findCachedView(R.id.progress_tv) as AutofitTextView).text = ViewHelper.getString(R.string.ctg_check_info_new, progressCounts.completedCount, progressCounts.pendingCount, progressCounts.unassignedCount)
            }

            findCachedView(R.id.progress_dv)!!.visibility = View.VISIBLE
            (findCachedView(R.id.progress_ll) as LinearLayout).visibility = View.VISIBLE
            findCachedView(R.id.range_dv)!!.visibility = View.GONE
            (findCachedView(R.id.range_ll) as LinearLayout).visibility = View.GONE
        } else if (plan.planType == 3) {
            // 盘点范围
            val sb = StringBuilder(256)

            if (ListUtil.isNotEmpty(plan.scopes)) {
                // Each scope key is checked against every category option by uid: a key matching
                // no option adds nothing, and one matching several adds each name.
                for (s in plan.scopes) {
                    val categoryUid = s.entityKey
                    for (c in StockTakingSession.categoryOptions) {
                        val sdkCategory = c.sdkCategory
                        if (sdkCategory.uid == categoryUid) {
                            sb.append(c.geteShopDisplayName()).append(", ")
                        }
                    }
                }
            } else {
                // Empty or missing scopes are shown as the all-categories label.
                sb.append(ViewHelper.getString(R.string.all_category)).append(", ")
            }
            // Drops the trailing ", ", so "A, B, " becomes "A, B". The guard avoids deleting from
            // an empty builder when no scope matched any option.
            if (sb.isNotEmpty()) {
                sb.deleteCharAt(sb.length - 1).deleteCharAt(sb.length - 1)
            }
            (findCachedView(R.id.range_tv) as TextView).text = sb.toString()

            findCachedView(R.id.progress_dv)!!.visibility = View.GONE
            (findCachedView(R.id.progress_ll) as LinearLayout).visibility = View.GONE
            findCachedView(R.id.range_dv)!!.visibility = View.VISIBLE
            (findCachedView(R.id.range_ll) as LinearLayout).visibility = View.VISIBLE
        }
        // Only type 2 gets a clickable progress row with an arrow; every other type clears the
        // background and hides the arrow.
        if (plan.planType == 2) {
            (findCachedView(R.id.progress_ll) as LinearLayout).setBackgroundResource(R.drawable.transparent_clickable)
            (findCachedView(R.id.progress_arrow_iv) as ImageView).visibility = View.VISIBLE
            (findCachedView(R.id.progress_ll) as LinearLayout).setOnClickListener {
                ActivityLauncher.openCtgCheckProgress(this, plan)
                // Finishing after the launch keeps this summary out of the back stack.
                finish()
            }
        } else {
            (findCachedView(R.id.progress_ll) as LinearLayout).setBackgroundResource(0)
            (findCachedView(R.id.progress_arrow_iv) as ImageView).visibility = View.GONE
        }
    }

    /**
     * Created on first lookup and kept for the activity's lifetime.
     */
    private var viewCache: HashMap<Int, View>? = null
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null from findViewById is stored too, but it reads back as null, so that id is looked
        // up again on the next call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    lateinit var plan: SyncStockTakingPlan
}
