/*
 * Lists the checks that the current participant has recorded in the current stock-taking plan. The
 * query is chosen by the hosting activity's stockTakingMode. Tapping a row either opens the
 * matching product batch or adds the product to the plan, as on the camera page. refreshList runs
 * when the view is created and each time the page becomes visible. Each call builds a fresh cursor
 * and adapter, attaches them, and only then closes the previous cursor.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckSimpleProductCursorAdapter
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.database.ShopDataManager
import cn.valririo.www.database.StockTakingCheckDao
import cn.valririo.www.util.ListUtil

class CheckSummaryFragment : BaseFragment() {

    /**
     * Replaced with a new instance on every refresh rather than reused.
     */
    private var simpleAdapter: CheckSimpleProductCursorAdapter? = null
    /**
     * Cursor behind the current adapter; it is closed when the next refresh replaces it or when
     * the view is destroyed.
     */
    private var mCursor: Cursor? = null

    private val productCheckDao = StockTakingCheckDao.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_check_summary, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val checkedList = view!!.findViewById<ListView>(R.id.checked_ls)
        checkedList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // The clicked row's id is looked up as a check id; if no check matches, the click
                // is ignored.
                val productCheckList = productCheckDao
                    .queryAllChecks("id=?", arrayOf("" + id))
                if (ListUtil.isNotEmpty(productCheckList)) {
                    val batch = v?.getTag(R.id.batch_no) as? String
                    // A non-empty batch_no tag marks a batch row, which opens that batch;
                    // otherwise the product is added to the plan.
                    if (!batch.isNullOrEmpty()) {
                        val product = productCheckList[0].convertToProduct()
                        val productBatches = ShopDataManager.getInstance().queryProductBatches(
                            "productUid=? AND batchNo=?",
                            arrayOf(product.sdkProduct.uid.toString(), batch)
                        )
                        // If no batch with this product uid and batch number exists, an error
                        // message is shown.
                        if (productBatches.isNotEmpty()) {
                            ActivityLauncher.openMultiCheck(
                                activity,
                                product,
                                -1,
                                productBatches[0],
                                (activity as CheckingModeActivity).stockTakingMode
                            )
                        } else {
                            sendMessage(getString(R.string.product_batch_error))
                        }
                    } else {
                        (activity as CheckingModeActivity).addProductToPlan(productCheckList[0].sdkProduct, true)
                    }
                }
            }
        }

        refreshList()
    }

    fun refreshList() {
        // Does nothing before the view exists or after it is gone, so calls from
        // setUserVisibleHint are harmless then.
        if (view?.findViewById<ListView>(R.id.checked_ls) != null) {
            val mode = (activity as CheckingModeActivity).stockTakingMode
            val oldCursor = mCursor
            // Mode 1 uses the per-product summary query and any other mode the per-batch query;
            // both are filtered by plan uid and participant uid.
            mCursor = if (mode == 1) {
                productCheckDao.queryCheckSummaryCursor(
                    "pc.planUid=? AND pc.participantUid=?",
                    arrayOf(
                        StockTakingSession.plan.uid.toString(),
                        StockTakingSession.getParticipantUid().toString()
                    )
                )
            } else {
                productCheckDao.queryCheckBatchCursor(
                    "pc.planUid=? AND pc.participantUid=?",
                    arrayOf(
                        StockTakingSession.plan.uid.toString(),
                        StockTakingSession.getParticipantUid().toString()
                    )
                )
            }
            simpleAdapter = CheckSimpleProductCursorAdapter(activity, mCursor, false)
            simpleAdapter?.setMode(mode)
            simpleAdapter?.setLayoutId(R.layout.adapter_check_simple_product)
            view!!.findViewById<ListView>(R.id.checked_ls).adapter = simpleAdapter
            // The old cursor is closed only after the new adapter is attached, so the list never
            // reads from a closed cursor.
            oldCursor?.close()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads only when the page becomes visible and its view exists.
        if (view?.findViewById<ListView>(R.id.checked_ls) != null && isVisibleToUser) {
            refreshList()
        }
    }

    override fun onDestroyView() {
        // Closes the cursor of the last refresh; the earlier ones were already closed by
        // refreshList.
        mCursor?.close()
        mCursor = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): CheckSummaryFragment = CheckSummaryFragment()
    }
}
