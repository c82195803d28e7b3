/*
 * Lists one product's batches for a stock count from a database cursor and lets the user enter a
 * counted quantity for each batch. Tapping a row's edit icon stores that batch in productBatch and
 * opens the multi-check screen. When that screen returns OK, onActivityResult builds a batch stock
 * item from its product, writes it with replace, and reloads the list by swapping in a fresh
 * cursor. The close button, the back key and both doExit overloads return the product, while the
 * ok button returns the launching intent unchanged.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.batch

import android.annotation.SuppressLint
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
import cn.garravan.valririo.sync.entity.SyncProductBatch
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckActivity
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.database.ShopDataManager
import cn.valririo.www.database.StockTakingPlanProductBatchStockItemTable
import cn.valririo.www.database.StockTakingProductBatchItemTable
import cn.valririo.www.mo.Product
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.util.UnitConverter
import cn.valririo.www.vo.SdkProduct

class PopBatchEditSelectorActivity : BaseSlideActivity() {

    private lateinit var sdkProduct: SdkProduct
    private var fromSource: Int = 0
    /**
     * Owned by the activity: it is replaced after every save and closed in onDestroy, so it must
     * always hold the cursor the adapter currently shows.
     */
    private lateinit var cursor: Cursor
    private lateinit var adapter: PopBatchEditAdapter
    /**
     * Set when a row's edit icon is tapped and read when the multi-check result arrives; it stays
     * null until the first tap.
     */
    private var productBatch: SyncProductBatch? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_batch_product_selector)

        // The launcher must supply an SdkProduct under "sdkProduct", because this cast throws if
        // the extra is missing or of another type.
        sdkProduct = intent.getSerializableExtra("sdkProduct") as SdkProduct
        // Defaults to 0; it filters the batch cursor, is passed on to the multi-check screen, and
        // a value of 1 changes how old stock is derived in onActivityResult.
        fromSource = intent.getIntExtra("from", 0)

        findViewById<Button>(R.id.ok_btn).setOnClickListener {
            setResult(RESULT_OK, intent)
            finish()
        }
        findViewById<ImageButton>(R.id.close_ib).setOnClickListener {
            finishWithProduct()
        }
        findViewById<TextView>(R.id.title_tv).text = getString(R.string.choose_batch_product, sdkProduct.name)

        cursor = ShopDataManager.getInstance().getProductBatchCursor(sdkProduct.uid, StockTakingSession.getParticipantUid(), fromSource)
        // autoRequery is false, so the list changes only when onActivityResult swaps in a new
        // cursor.
        adapter = PopBatchEditAdapter(this, cursor, false)
        findViewById<ListView>(R.id.ls).adapter = adapter
    }

    override fun onDestroy() {
        cursor.close()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here, so leaving always goes through finishWithProduct
            // instead of the default back handling.
            finishWithProduct()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun finishWithProduct() {
        setResult(RESULT_OK,
                Intent().putExtra("sdkProduct", sdkProduct))
        finish()
    }

    override fun doExit() {
        finishWithProduct()
    }

    override fun doExit(view: View?) {
        finishWithProduct()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the multi-check screen is handled; cancels and other request
        // codes leave the list unchanged.
        if (requestCode == PopMultiCheckActivity.getRequestCode() && resultCode == RESULT_OK) {
            // The safe cast means a missing or wrongly typed "product" extra silently skips the
            // save.
            val product = data?.getSerializableExtra("product") as? Product
            product?.let {
                val item = SyncStockTakingPlanProductBatchStockItem()
                item.setStockTakingPlanUid(StockTakingSession.plan.uid)
                item.setParticipantUid(StockTakingSession.getParticipantUid())
                item.setProductUid(sdkProduct.uid)
                item.setProductBatchNo(productBatch?.batchNo)
                // With source 1, an existing batch item row for this product and batch supplies
                // the old stock from its newStock with adjust type 2; otherwise the batch's
                // current stock is used with adjust type 1. Other sources set only the old stock.
                if (fromSource == 1) {
                    val sList = StockTakingProductBatchItemTable.getInstance()
                            .query("productUid=? AND productBatchNo=?",
                                    arrayOf(productBatch?.productUid.toString(), productBatch?.batchNo))
                    if (sList.isNotEmpty()) {
                        item.setOldStock(sList[0].newStock)
                        item.setAdjustType(2)
                    } else {
                        item.setOldStock(productBatch?.currentStock)
                        item.setAdjustType(1)
                    }

                } else {
                    item.setOldStock(productBatch?.currentStock)
                }
                item.setTakingStock(product.qty)
                item.setTakingStockUnitUid(product.productUnitUid)
                // Converts the counted quantity from its chosen unit into the product's base unit,
                // so the stored base-unit stock matches the taking unit recorded above.
                item.setBaseUnitStock(UnitConverter.applyUnitExchange(sdkProduct.uid, item.takingStockUnitUid, item.getTakingStock()))
                StockTakingPlanProductBatchStockItemTable.getInstance().replace(item)
                // The field is reassigned before swapping, so onDestroy later closes this newest
                // cursor.
                cursor = ShopDataManager.getInstance().getProductBatchCursor(sdkProduct.uid, StockTakingSession.getParticipantUid(), fromSource)
                // swapCursor returns the previous cursor, which is closed here because the adapter
                // no longer uses it.
                adapter.swapCursor(cursor)?.close()
                adapter.notifyDataSetChanged()
            }
        }
    }

    inner class PopBatchEditAdapter (context: Context, cursor: Cursor, autoRequery: Boolean) : CursorAdapter (context, cursor, autoRequery) {

        /**
         * Runs on the outer activity, because this is an inner class.
         */
        private val mInflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
            val view = mInflater.inflate(R.layout.item_batch_product_edit, parent, false)
            val holder = BatchItemHolder(view)
            // The holder is kept in the tag so bindView can reuse it for recycled rows.
            view.tag = holder
            return view
        }

        override fun bindView(view: View?, context: Context?, cursor: Cursor) {
            // Columns are read by position, so this order (uid, batch no, dates, current stock,
            // taking unit, taking stock, unit, new stock, unit name) must match the cursor query's
            // select list.
            val batchUid = cursor.getLong(0)
            val batchNo = cursor.getString(1)
            val productionDate = cursor.getString(2)
            val expiryDate = cursor.getString(3)
            val currentStock = cursor.getString(4)
            val takingStockUnitUid = cursor.getLong(5)
            val takingStockStr = cursor.getString(6)
            val unitUid = cursor.getLong(7)
            val newStock = cursor.getString(8)
            // A null unit name becomes an empty string, which the holder uses as the fallback unit
            // label.
            val unitName = if (!cursor.isNull(9)) {
                            cursor.getString(9)
                        } else {
                            ""
                        }

            // The tag is always set in newView, so every recycled view carries a holder.
            val holder = view!!.tag as BatchItemHolder
            holder.bind(batchUid, batchNo, productionDate, expiryDate, currentStock, takingStockUnitUid, takingStockStr, unitUid, newStock, unitName)
        }
    }

    inner class BatchItemHolder (private var itemView: View) {

        @SuppressLint("SetTextI18n")
        fun bind(batchUid: Long, batchNo: String, productionDate: String?, expiryDate: String?, currentStock: String?, takingStockUnitUid: Long?
                 , takingStockStr: String?, unitUid: Long?, newStock: String?, unitName: String?) {
            itemView.findViewById<TextView>(R.id.batch_no_tv).text = getString(R.string.batch_no_ph, batchNo)

            // The date row is hidden only when both dates are missing; if only one is missing, its
            // text is blank.
            if (productionDate == null && expiryDate == null) {
                itemView.findViewById<LinearLayout>(R.id.date_ll).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.mfg_tv).text = if (productionDate == null) {
                            ""
                        } else {
                            // A value of 19 or more characters, such as a "yyyy-MM-dd HH:mm:ss"
                            // timestamp, is cut to its first 10 characters so that only the date
                            // part shows.
                            if (productionDate.length >= 19) getString(R.string.mfg_ph, productionDate.substring(0, 10))
                            else getString(R.string.mfg_ph, productionDate)
                        }
                itemView.findViewById<TextView>(R.id.exp_tv).text = if (expiryDate == null) {
                            ""
                        } else {
                            if (expiryDate.length >= 19) getString(R.string.exp_ph, expiryDate.substring(0, 10))
                            else getString(R.string.exp_ph, expiryDate)
                        }
                // The row must be made visible again because a recycled view may have been hidden
                // for an earlier batch.
                itemView.findViewById<LinearLayout>(R.id.date_ll).visibility = View.VISIBLE
            }

            if (currentStock != null) {
                // The unit name comes from the in-memory unit list matched on the taking unit uid
                // and falls back to the cursor's unit name, so a stock of "12" with unit "box"
                // shows as "12box".
                val unit = RamStatic.productUnits.firstOrNull { takingStockUnitUid != null && it.uid == takingStockUnitUid }
                itemView.findViewById<TextView>(R.id.check_num_tv).text = getString(R.string.check_num_ph, currentStock + if (null != unit) unit.name else unitName)
            } else {
                itemView.findViewById<TextView>(R.id.check_num_tv).text = ""
            }

            // When a counted quantity exists, the stock text is disabled and the count is shown
            // with the unit matched on the unit uid column.
            if (takingStockStr != null) {
                itemView.findViewById<TextView>(R.id.check_num_tv).isEnabled = false
                val unit = RamStatic.productUnits.firstOrNull { unitUid != null && it.uid == unitUid }
                itemView.findViewById<TextView>(R.id.adjust_num_tv).run {
                    text = takingStockStr + if (null != unit) {
                            unit.name
                        } else {
                            unitName
                        }
                    visibility = View.VISIBLE
                }
            } else {
                // Both views are reset so a recycled row does not keep an earlier batch's count.
                itemView.findViewById<TextView>(R.id.check_num_tv).isEnabled = true
                itemView.findViewById<TextView>(R.id.adjust_num_tv).run {
                    text = ""
                    visibility = View.GONE
                }
            }

            itemView.findViewById<ImageView>(R.id.edit_iv).setOnClickListener {
                // The batch is looked up by uid and the first match is kept for onActivityResult
                // to read.
                productBatch = ShopDataManager.getInstance().queryProductBatches("uid=?", arrayOf(batchUid.toString()))[0]
                // A null or empty newStock is passed as a null quantity; otherwise it is parsed
                // with NumberUtils.parseOrZero.
                ActivityLauncher.openMultiCheck(this@PopBatchEditSelectorActivity, Product(sdkProduct, if (newStock.isNullOrEmpty()) null else NumberUtils.parseOrZero(newStock))
                    , -1
                    , productBatch
                    , fromSource)
            }
        }
    }
}
