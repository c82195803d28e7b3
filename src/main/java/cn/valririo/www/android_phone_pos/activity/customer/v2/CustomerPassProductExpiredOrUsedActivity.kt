/*
 * Lists a member's pass products that have either expired (type 0) or been used up (type 1),
 * taking the list and the type from the launching intent. onCreate sets the title for the type
 * and, if the list is not empty, hands it to showProducts. showProducts narrows the list with
 * PassProductHelper.filterPassProducts for the current type and binds the result to the list view.
 * Tapping a row opens the usage screen for that card's customerPassProductUid. The filtered list
 * is kept in a field so the click listener can map a row position back to its product.
 */
package cn.valririo.www.android_phone_pos.activity.customer.v2

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.mo.CheckedPassProduct
import cn.valririo.www.util.ListUtil
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder
import me.grantland.widget.AutofitTextView

/**
 * @description 会员已过期、已使用的次卡
 */
class CustomerPassProductExpiredOrUsedActivity : BaseActivity() {

    /**
     * The filtered list is shared by the adapter and the click listener, so positions in one index
     * the other directly.
     */
    private var filteredProducts: List<CheckedPassProduct>? = null
    //次卡类型 0：已过期
    //        1：已用完
    private var passProductType = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_pass_product_expired_or_used)

        // The cast is unchecked. If the extra is absent the value is null and the cast to a
        // non-null List throws here.
        val passProductTypes = intent.getSerializableExtra("passProducts") as List<CheckedPassProduct>
        passProductType = intent.getIntExtra("passProductsType", 0)

        lateinit var titleStr: String
        // The type must be 0 or 1. For any other value titleStr is never assigned, and reading the
        // unassigned lateinit local throws.
        when (passProductType) {
            0 -> {
                titleStr = getString(R.string.expired_pass_product)
            }
            1 -> {
                titleStr = getString(R.string.used_pass_product)
            }
        }
        findViewById<View>(R.id.title_bar).findViewById<AutofitTextView>(R.id.title_tv).text = titleStr
        findViewById<View>(R.id.title_bar).findViewById<TextView>(R.id.right_tv).visibility = View.INVISIBLE

        if (ListUtil.isNotEmpty(passProductTypes)) {
            showProducts(passProductTypes)
        }

    }


    private fun showProducts(cashierPromotions: List<CheckedPassProduct>) {
        filteredProducts = PassProductHelper.filterPassProducts(cashierPromotions, passProductType)

        // When filtering leaves nothing, no adapter or click listener is installed and the list
        // stays blank.
        if (!ListUtil.isNotEmpty(filteredProducts)) {
            return
        }

        val passProductLvAdapter = object : CommonAdapter<CheckedPassProduct>(activeInstance, filteredProducts, R.layout.adapter_pass_product_expired_or_used) {
            override fun convert(holder: ViewHolder?, t: CheckedPassProduct?, position: Int) {
                bindItem(holder, t, position)
            }

            fun bindItem(holder: ViewHolder?, checkedPassProduct: CheckedPassProduct?, position: Int) {
                val passProduct = checkedPassProduct?.passProduct

                //设置通用的信息
                PassProductHelper.bindPassProductView(activeInstance, holder, passProduct)

                lateinit var actionStr: String
                // This applies the same 0 or 1 rule as the title. actionStr is only assigned for
                // those two values.
                when (passProductType) {
                    0 -> {
                        //过期
                        actionStr = getString(R.string.expired_str)
                    }
                    1 -> {
                        //已用完
                        actionStr = getString(R.string.used_str2)
                        // Used-up cards hide the remaining-time field. Every row in one screen
                        // shares one type, so recycled rows never need it shown again.
                        holder?.setVisible(R.id.remain_time_tv, View.GONE)
                    }
                }

                holder?.setText(R.id.action_tv, actionStr)
            }
        }
        findViewById<ListView>(R.id.pass_product_lv).adapter = passProductLvAdapter
        findViewById<ListView>(R.id.pass_product_lv).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Passes false so the usage screen opened from here is only for viewing.
                ActivityLauncher.openPassProductUsage(activeInstance, filteredProducts?.get(position)?.passProduct?.customerPassProductUid, false)
            }
        }
    }
}
