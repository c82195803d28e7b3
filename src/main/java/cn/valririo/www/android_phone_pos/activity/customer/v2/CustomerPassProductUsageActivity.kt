/*
 * Shows the usage history of one customer pass product, whose uid comes from the "passProducts"
 * long extra. onCreate registers on the event bus before sending the request, so the Otto callback
 * onHttpResponse can receive the reply. requestUsage asks for a single page of up to 1000 records
 * and records a tag for the request. onHttpResponse ignores events whose tag was not recorded. On
 * success it lists the records or reports that none exist. On failure it shows the server's error
 * text, or a network warning. The use button is shown only when "showUseBtn" is true, and it
 * returns result code 1 to the caller.
 */
package cn.valririo.www.android_phone_pos.activity.customer.v2

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RequestQueue
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.HttpConfig
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.util.ListUtil
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder
import cn.valririo.www.vo.CustomerPassProductUsage
import cn.valririo.www.vo.QueryCustomerPassUsageResult
import com.squareup.otto.Subscribe
import me.grantland.widget.AutofitTextView

/**
 * @description 次卡使用记录
 */
class CustomerPassProductUsageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_pass_product_usage)

        findViewById<View>(R.id.title_bar).findViewById<AutofitTextView>(R.id.title_tv).text = getString(R.string.pass_product_use_log)
        findViewById<View>(R.id.title_bar).findViewById<TextView>(R.id.right_tv).visibility = View.INVISIBLE

        registerBus()
        // The default 0 matches the guard in requestUsage, so a missing extra sends no request and
        // the list stays empty.
        requestUsage(intent.getLongExtra("passProducts", 0))

        if (intent.getBooleanExtra("showUseBtn", false)) {
            findViewById<LinearLayout>(R.id.action_ll).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.action_ll).visibility = View.GONE
        }

        findViewById<TextView>(R.id.use_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Result code 1 with no data is the only signal the caller gets that the user
                // chose to use the card.
                setResult(1, null)
                finish()
            }

        })

    }

    /**
     * 获取次卡使用记录
     * */
    private fun requestUsage(customerPassProductUid: Long) {
        // Zero is treated as "no card", and the method returns before any network call or tag
        // registration.
        if (customerPassProductUid == 0L) {
            return
        }
        val urlText = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/passProduct/queryCardUsagePage")
        // The defaults are copied into a new map, so adding the card-specific keys leaves
        // HttpConfig.defaultParams unchanged.
        val params = HashMap<String, Any>(HttpConfig.defaultParams)
        params["customerPassProductUid"] = customerPassProductUid
        params["currPage"] = 1
        // Only page 1 is requested. With a page size of 1000, records beyond the first 1000 are
        // not shown.
        params["pageSize"] = 1000
        val req = ApiRequest(urlText, params, QueryCustomerPassUsageResult::class.java, tag + "queryCustomerPassProductUsage")
        RequestQueue.getRequestQueue().add(req)
        // Registering the tag is what lets onHttpResponse accept this reply. Bus events carrying
        // other tags are dropped at its first check.
        addHandlerTag(tag + "queryCustomerPassProductUsage")
    }

    private fun showUsageList(usageList: List<CustomerPassProductUsage>) {
        val adapter = object : CommonAdapter<CustomerPassProductUsage>(activeInstance, usageList, R.layout.adapter_pass_product_used_log) {
            override fun convert(holder: ViewHolder?, t: CustomerPassProductUsage?, position: Int) {
                bindUsage(holder, t, position)
            }

            fun bindUsage(holder: ViewHolder?, customerPassProductUsage: CustomerPassProductUsage?, position: Int) {
                holder?.setText(R.id.use_datetime_tv, customerPassProductUsage?.costDate)
                holder?.setText(R.id.use_times_tv, customerPassProductUsage?.useTime.toString())
                holder?.setText(R.id.cashier_tv, PassProductHelper.getCashierName(activeInstance, customerPassProductUsage?.cashierUid))
                holder?.setText(R.id.guider_tv, PassProductHelper.getGuiderNames(activeInstance, customerPassProductUsage?.guiderUids))
            }

        }

        findViewById<ListView>(R.id.usage_lv).adapter = adapter
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        // Other screens' responses travel on the same bus, so the tag check keeps this activity
        // from reacting to them.
        if (!handlerTags.contains(data.tag)) {
            return
        }

        if (data.isSuccess) {
            if (data.tag == tag + "queryCustomerPassProductUsage") {
                hideLoading()
                val usageResult = data.result as QueryCustomerPassUsageResult
                val result = usageResult.result
                // An empty or null result list shows the "no usage" notice instead of an empty
                // list view.
                if (ListUtil.isNotEmpty(result)) {
                    //显示
                    showUsageList(result)
                } else {
                    sendCode(R.string.pass_product_usage_none)
                }
            }
        } else {
            hideLoading()
            val volleyError = data.volleyError
            // With no Volley error attached, the failure is reported with the response's own error
            // text.
            if (volleyError == null) {
                val errorMsg = data.allErrorMessage
                sendMessage(errorMsg)
            } else {
                // The dialog is shown only while the activity is resumed. Otherwise a plain
                // network-error message is sent instead.
                if (resumed) {
                    NetWarningDialog.newInstance().showFromActivity(this@CustomerPassProductUsageActivity)
                } else {
                    sendCode(R.string.net_error_warning)
                }
            }
        }
    }

    companion object

}
