/*
 * Shows the batches of one product in a list, with the product's name in the title bar. onCreate
 * reads the product uid and a source mode from the intent, picks the query that builds the batch
 * cursor for that mode, and hands the cursor to BatchAdapter, which binds each row's batch number
 * and quantity with unit. The activity owns the cursor: onDestroy detaches the adapter and then
 * closes it. Views are looked up through findCachedView, so each id is searched for once.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.batch

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.database.ParticipantStockTakingDao
import cn.valririo.www.database.ProductDb
import cn.valririo.www.database.StockTakingProductBatchItemTable
import me.grantland.widget.AutofitTextView

class CheckBatchProductActivity : BaseActivity() {

    companion object

    /**
     * Created on first use by findCachedView; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Holds the "from" extra; it selects which query fills batchCursor and, for mode 2, the label
     * of the value column.
     */
    private var sourceType = 0
    /**
     * Kept so onDestroy can close it; it stays null unless sourceType is 0, 1 or 2.
     */
    private var batchCursor: Cursor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_key_value_list)
        val productUid = intent.getLongExtra("productUid", 0L)
        sourceType = intent.getIntExtra("from", 0)
        // A missing "productUid" extra reads as 0, so 0 is treated as no product: report
        // product_error and leave before any query runs.
        if (productUid == 0L) {
            sendCode(R.string.product_error)
            doExit()
            return
        }

        val product = ProductDb.getInstance().getEnabledProductByUid(productUid)

        val titleBar: View = findCachedView(R.id.title_bar)!!
        (titleBar.findViewById<View>(R.id.title_tv) as AutofitTextView).text = product.name

        // Modes 1 and 2 run the same summary query, passing true only when the current session
        // plan's planType is 1; mode 2 also relabels the value header as adjusted quantity.
        when (sourceType) {
            0 -> {
                batchCursor = ParticipantStockTakingDao.getInstance().getBatchCursor(productUid)
            }
            1 -> {
                batchCursor = StockTakingProductBatchItemTable.getInstance()
                    .queryBatchSummary(productUid, StockTakingSession.plan.planType == 1)
            }
            2 -> {
                (findCachedView(R.id.value_str_tv) as TextView).text = getString(R.string.check_adjusted_qty)
                batchCursor = StockTakingProductBatchItemTable.getInstance()
                    .queryBatchSummary(productUid, StockTakingSession.plan.planType == 1)
            }
        }

        val lv = findCachedView(R.id.lv) as ListView
        // The non-null assertion means a "from" value other than 0, 1 or 2 stops here, since no
        // cursor was assigned.
        lv.adapter = BatchAdapter(this, batchCursor!!)
    }

    override fun onDestroy() {
        // Detach the adapter before closing the cursor so the list cannot bind rows from a closed
        // cursor.
        val lv = findCachedView(R.id.lv) as ListView
        lv.adapter = null
        batchCursor?.close()
        super.onDestroy()
    }

    /**
     * Searches the layout on the first request for an id and returns the stored view on later
     * requests.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * 批次列表适配器
     */
    inner class BatchAdapter(context: Context, c: Cursor) : CursorAdapter(context, c, false) {
        /**
         * The false passed to CursorAdapter turns off auto-requery; this activity only closes the
         * cursor and never refreshes it.
         */
        private val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            val view = inflater.inflate(R.layout.adapter_key_value, parent, false)
            // The Holder is stored in the tag so bindView can reuse it when the list recycles this
            // row.
            view.tag = Holder(view)
            return view
        }

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            // Rows are read by column position (0 batch number, 1 quantity, 2 unit, 4 plan
            // quantity), so every query feeding this adapter must return its columns in that
            // order; a null unit or plan quantity is passed on as null.
            val batchNo = cursor.getString(0)
            val quantity = cursor.getString(1)
            val unit: String? = if (cursor.isNull(2)) null else cursor.getString(2)
            val planQuantity: Int? = if (cursor.isNull(4)) null else cursor.getInt(4)
            val holder = view.tag as Holder
            holder.bind(batchNo, quantity, unit, planQuantity)
        }

        inner class Holder(private val itemView: View) {
            fun bind(batchNo: String, quantity: String?, unit: String?, planQuantity: Int?) {
                val keyTv = itemView.findViewById<View>(R.id.key_tv) as TextView
                keyTv.text = batchNo

                val valueTv = itemView.findViewById<View>(R.id.value_tv) as TextView
                valueTv.isSelected = false
                valueTv.isActivated = false

                val valueTv2 = itemView.findViewById<View>(R.id.value_tv) as TextView
                // Quantity and unit are joined with no space, e.g. "12" and "box" give "12box"; a
                // null unit gives just "12".
                valueTv2.text = "$quantity${unit ?: ""}"
            }
        }
    }
}
