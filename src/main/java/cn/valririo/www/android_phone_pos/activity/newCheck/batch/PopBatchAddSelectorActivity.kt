/*
 * Shows a popup list of one product's batches for the current stock-taking participant and lets
 * the user add one counted unit to a batch with a tap. onCreate reads the product and a source
 * flag from the intent, queries the batch rows and hands the cursor to a CursorAdapter, whose view
 * holder fills each row. Each tap writes a stock item to the batch stock table, runs the query
 * again and swaps in the new cursor. OK, close, the back key and both doExit overloads all end
 * through finishWithResult.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.batch

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CursorAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.database.ShopDataManager
import cn.valririo.www.database.StockTakingPlanProductBatchStockItemTable
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.util.UnitConverter
import cn.valririo.www.vo.SdkProduct
import java.math.BigDecimal

class PopBatchAddSelectorActivity : BaseSlideActivity() {
    /**
     * Replaced on every add; the old cursor is closed by the swap, so onDestroy only has to close
     * the one held here.
     */
    private lateinit var cursor: Cursor
    private lateinit var adapter: BatchProductAdapter
    private lateinit var sdkProduct: SdkProduct
    /**
     * Defaults to 0 when the intent has no "from" extra, and is passed unchanged to every query so
     * reloads use the same filter as the first load.
     */
    private var sourceFrom: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_batch_product_selector)

        // The cast throws if the "sdkProduct" extra is missing, so callers must always supply it.
        sdkProduct = intent.getSerializableExtra("sdkProduct") as SdkProduct
        sourceFrom = intent.getIntExtra("from", 0)

        findViewById<Button>(R.id.ok_btn).setOnClickListener { finishWithResult() }
        findViewById<ImageButton>(R.id.close_ib).setOnClickListener { finishWithResult() }
        findViewById<TextView>(R.id.title_tv).text = getString(R.string.choose_batch_product, sdkProduct.name)

        cursor = ShopDataManager.getInstance().queryProductBatches(
            sdkProduct.uid,
            StockTakingSession.getParticipantUid(),
            sourceFrom
        )
        // autoRequery is false, so the list only refreshes through the manual cursor swap in the
        // add listener.
        adapter = BatchProductAdapter(this, cursor, false)
        findViewById<ListView>(R.id.ls).adapter = adapter
    }

    override fun onDestroy() {
        cursor.close()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed here so the activity always finishes through finishWithResult.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns RESULT_OK with the same product object read in onCreate.
     */
    private fun finishWithResult() {
        val intent = Intent()
        setResult(RESULT_OK, intent.putExtra("sdkProduct", sdkProduct))
        finish()
    }

    override fun doExit() = finishWithResult()

    override fun doExit(view: View) = finishWithResult()

    /**
     * Inner class so it can reach getString, sdkProduct and the activity's cursor and adapter
     * fields.
     */
    inner class BatchViewHolder(private val itemView: View) {
        fun bind(
            batchUid: Long,
            batchNo: String,
            mfgDate: String?,
            expDate: String?,
            takingStock: String?,
            takingStockUnitUid: Long?,
            newStock: String?,
            newStockUnitUid: Long?,
            oldStock: String?,
            defaultUnitName: String?,
            adjustType: Int?
        ) {
            itemView.findViewById<TextView>(R.id.batch_no_tv).text =
                getString(R.string.batch_no_ph, batchNo)

            // The date row is hidden only when both dates are null; if just one is present, the
            // other text view is left blank.
            if (mfgDate != null || expDate != null) {
                itemView.findViewById<TextView>(R.id.mfg_tv).text =
                    if (mfgDate != null) {
                        // A value of 19 or more characters, such as a date-time, keeps only its
                        // first 10 characters, the date part.
                        if (mfgDate.length >= 19) {
                            getString(R.string.mfg_ph, mfgDate.substring(0, 10))
                        } else {
                            getString(R.string.mfg_ph, mfgDate)
                        }
                    } else {
                        ""
                    }

                itemView.findViewById<TextView>(R.id.exp_tv).text =
                    if (expDate != null) {
                        if (expDate.length >= 19) {
                            getString(R.string.exp_ph, expDate.substring(0, 10))
                        } else {
                            getString(R.string.exp_ph, expDate)
                        }
                    } else {
                        ""
                    }

                itemView.findViewById<LinearLayout>(R.id.date_ll).visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.date_ll).visibility = View.GONE
            }

            if (takingStock != null) {
                // The unit name comes from RamStatic.productUnits by uid and falls back to
                // defaultUnitName when no unit matches; a count of "3" with a unit named "box"
                // appears as "3box" inside check_num_ph.
                val unitName = RamStatic.productUnits
                    .firstOrNull { takingStockUnitUid != null && it.uid == takingStockUnitUid }
                    .let { if (it == null) defaultUnitName else it.name }

                itemView.findViewById<TextView>(R.id.check_num_tv).text =
                    getString(R.string.check_num_ph, "$takingStock$unitName")
            } else {
                itemView.findViewById<TextView>(R.id.check_num_tv).text = ""
            }

            if (newStock != null) {
                // Once an adjusted amount exists, the counted number is shown disabled and the
                // adjusted amount appears in its own text view.
                itemView.findViewById<TextView>(R.id.check_num_tv).isEnabled = false
                val unitName = RamStatic.productUnits
                    .firstOrNull { newStockUnitUid != null && it.uid == newStockUnitUid }
                    .let { if (it == null) defaultUnitName else it.name }

                itemView.findViewById<TextView>(R.id.adjust_num_tv).text = "$newStock$unitName"
                itemView.findViewById<TextView>(R.id.adjust_num_tv).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.check_num_tv).isEnabled = true
                itemView.findViewById<TextView>(R.id.adjust_num_tv).text = ""
                itemView.findViewById<TextView>(R.id.adjust_num_tv).visibility = View.GONE
            }

            // Adds one to the batch's counted stock, saves it and reloads the list
            itemView.findViewById<ImageView>(R.id.add_iv).setOnClickListener {
                // A fresh item is built on every tap from the values captured when this row was
                // bound.
                val syncProductBatchStockItem = SyncStockTakingPlanProductBatchStockItem().apply {
                    stockTakingPlanUid = StockTakingSession.plan.uid
                    participantUid = StockTakingSession.getParticipantUid()
                    productUid = sdkProduct.uid
                    productBatchNo = batchNo
                    this.oldStock = NumberUtils.parseDecimal(oldStock, null)

                    // There are three cases. With no adjusted or counted amount, the count becomes
                    // 1 with adjustType 1. With a count but no adjusted amount, the count plus one
                    // is saved with adjustType 2, so "4" becomes 5. With an adjusted amount, that
                    // amount plus one is saved as the count and the row's adjustType is kept.
                    if (newStock.isNullOrEmpty()) {
                        if (takingStock.isNullOrEmpty()) {
                            this.takingStock = BigDecimal.ONE
                            this.adjustType = 1
                            // A unit uid of null or 0 is treated as the base unit: the base-unit
                            // amount equals the count, and the product's base unit uid is stored.
                            if (takingStockUnitUid != null && takingStockUnitUid != 0L) {
                                baseUnitStock = UnitConverter.applyUnitExchange(
                                    sdkProduct.uid,
                                    takingStockUnitUid,
                                    this.takingStock
                                )
                                this.takingStockUnitUid = takingStockUnitUid
                            } else {
                                baseUnitStock = this.takingStock
                                this.takingStockUnitUid = sdkProduct.baseUnit?.syncProductUnit?.uid
                            }

                            StockTakingPlanProductBatchStockItemTable.getInstance()
                                .replace(this)
                        } else {
                            val item = NumberUtils.parseOrZero(takingStock).add(BigDecimal.ONE)
                            this.takingStock = item
                            this.adjustType = 2
                            // The converted amount is taken from the incremented count with the
                            // row's unit uid as passed in, while the stored unit uid below falls
                            // back to the base unit for null or 0.
                            baseUnitStock = UnitConverter.applyUnitExchange(sdkProduct.uid, takingStockUnitUid, item)

                            this.takingStockUnitUid = if (takingStockUnitUid == null || takingStockUnitUid == 0L) {
                                sdkProduct.baseUnit?.syncProductUnit?.uid
                            } else {
                                takingStockUnitUid
                            }

                            StockTakingPlanProductBatchStockItemTable.getInstance()
                                .replace(this)
                        }
                    } else {
                        // The adjusted amount, not the counted one, is incremented here, so an
                        // adjusted "2" is saved as a count of 3.
                        val item = NumberUtils.parseOrZero(newStock).add(BigDecimal.ONE)
                        this.takingStock = item
                        this.adjustType = adjustType

                        this.takingStockUnitUid = if (newStockUnitUid == null || newStockUnitUid == 0L) {
                            sdkProduct.baseUnit?.syncProductUnit?.uid
                        } else {
                            newStockUnitUid
                        }

                        baseUnitStock = UnitConverter.applyUnitExchange(sdkProduct.uid, newStockUnitUid, item)

                        StockTakingPlanProductBatchStockItemTable.getInstance()
                            .replace(this)
                    }
                }

                // Queries again so the row shows the saved values; the field is reassigned so
                // onDestroy closes the newest cursor.
                cursor = ShopDataManager.getInstance().queryProductBatches(
                    sdkProduct.uid,
                    StockTakingSession.getParticipantUid(),
                    sourceFrom
                )
                // swapCursor returns the previous cursor, which is closed here; the safe call
                // skips the close when there was none.
                adapter.swapCursor(cursor)?.close()
                adapter.notifyDataSetChanged()
            }
        }
    }

    inner class BatchProductAdapter(
        context: Context,
        cursor: Cursor,
        autoRequery: Boolean
    ) : CursorAdapter(context, cursor, autoRequery) {
        private val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun newView(
            context: Context?,
            cursor: Cursor?,
            parent: ViewGroup?
        ): View {
            // attachToRoot is false because the ListView attaches the row itself.
            val view = inflater.inflate(R.layout.item_batch_product_add, parent, false)
            // The holder is kept in the view's tag, and bindView reads it back instead of building
            // a new one for each row.
            view.tag = BatchViewHolder(view)
            return view
        }

        override fun bindView(
            view: View?,
            context: Context?,
            cursor: Cursor
        ) {
            // Columns are read by position, so this order of 0 to 10 must match the column order
            // of the query in queryProductBatches.
            val batchUid = cursor.getLong(0)
            val batchNo = cursor.getString(1)
            val mfgDate = cursor.getString(2)
            val expDate = cursor.getString(3)
            val takingStock = cursor.getString(4)
            // Both unit uids are read with getLong, so the holder's nullable unit parameters are
            // given non-null values here; its checks for 0 cover rows without a unit.
            val takingStockUnitUid = cursor.getLong(5)
            val newStock = cursor.getString(6)
            val newStockUnitUid = cursor.getLong(7)
            val oldStock = cursor.getString(8)
            // A null default unit name becomes an empty string, so the count is then shown with no
            // unit text.
            val defaultUnitName = if (cursor.isNull(9)) "" else cursor.getString(9)
            val type = cursor.getInt(10)
            val holder = view!!.tag as BatchViewHolder

            holder.bind(
                batchUid,
                batchNo,
                mfgDate,
                expDate,
                takingStock,
                takingStockUnitUid,
                newStock,
                newStockUnitUid,
                oldStock,
                defaultUnitName,
                type
            )
        }
    }

    companion object
}
