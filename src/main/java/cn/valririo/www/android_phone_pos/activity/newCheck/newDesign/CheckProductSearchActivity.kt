/*
 * Lets a stock taker find products of the current stock-taking plan by keyword or barcode and add
 * one to the plan. The keyword reaches the field from a custom number keyboard fragment, from the
 * system keyboard, or from InputEvent messages on the event bus. Each text change restarts a short
 * timer, and the timer runs search(). search() queries ProductDb for plan products matching the
 * keyword and shows the resulting cursor in the list. Tapping a row, or getting exactly one match,
 * adds that product. onProductAdded then queries again with the same keyword so the list stays
 * current.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.CursorAdapter
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.database.ProductDb
import cn.valririo.www.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.util.KeyboardUtil
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_check_product_search.*
import java.util.Timer
import java.util.TimerTask

class CheckProductSearchActivity : StockTakingActivity() {

    private var cursor: Cursor? = null
    private val productQuery: ProductDb
    private var cursorAdapter: CursorAdapter? = null
    /**
     * Read from the "from" intent extra: 0 selects the category-style adapter, 1 or 2 the simple
     * adapter, and any other value assigns no adapter.
     */
    private var mode = 0
    /**
     * When null, queries pass a single 0 in place of the category filter array.
     */
    private var filterIds: LongArray? = null
    private lateinit var keyboardFragment: NumberKeyboardFragment
    /**
     * A cancelled Timer cannot schedule again, so each text change replaces this with a fresh
     * Timer.
     */
    private var searchTimer: Timer? = null
    private lateinit var onClickListener: View.OnClickListener
    /**
     * Time of the last accepted bus input, used to drop repeats that arrive within 500 ms.
     */
    private var lastEventTime: Long = 0

    init {
        this.productQuery = ProductDb.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_check_product_search)

        registerBus()

        mode = intent.getIntExtra("from", 0)
        filterIds = StockTakingSession.getCategoryUidArray(true)

        keyboardFragment = NumberKeyboardFragment()

        keyboardFragment.setInputType(1)
        keyboardFragment.setMode(7)
        // SYSTEM_KEYBOARD switches input to the soft keyboard and hides the custom keyboard's
        // container; OK searches at once.
        keyboardFragment.setKeyboardListener(object : NumberKeyboardFragment.KeyboardListener {
            override fun onKeyAction(operateCode: String?) {
                when (operateCode) {
                    "SYSTEM_KEYBOARD" -> {
                        keyword_et.isFocusable = true
                        keyword_et.isFocusableInTouchMode = true

                        keyword_et.requestFocusFromTouch()

                        KeyboardUtil.showKeyboard(keyword_et)

                        keyboard_fl.visibility = View.GONE
                    }
                    "OK" -> search()
                }
            }
        })

        fragmentManager.beginTransaction().add(R.id.keyboard_fl, keyboardFragment, "keyboardFragment").commit()

        keyboardFragment.setInputView(keyword_et)

        // The row id is the cursor's _id column, which is looked up again as an enabled product
        // before it is added to the plan.
        lv.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val product = productQuery.getEnabledProductByUid(id)
            if (product == null) {
                System.out.println("clickAddProduct product not found: $id")

                sendCode(R.string.product_not_found)
            } else {
                addProductToPlan(product, true)
            }
        }

        keyword_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // The clear icon is shown only while there is text; emptying the field also empties
            // the list.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    clear_iv.visibility = View.VISIBLE
                } else {
                    clear_iv.visibility = View.INVISIBLE
                    lv.adapter = null
                }
            }
        })

        keyword_et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, id: Int, event: KeyEvent?): Boolean {
                // Key-down events act, and so does a call with no event (an IME action).
                if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                    if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                        keyword_et.isFocusable = false
                        keyword_et.isFocusableInTouchMode = false

                        keyword_et.setOnClickListener(onClickListener)

                        KeyboardUtil.hideKeyboard(keyword_et)

                        search()

                        return true
                    }
                }

                return false
            }
        })

        searchTimer = Timer("timer-search")
        keyword_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // This debounces the search. If "690" is typed quickly, each keystroke cancels the
            // pending task, and search runs 200 ms after the last one. Texts of 1 or 2 characters
            // never search, and empty text searches at once, which clears the list.
            override fun afterTextChanged(s: Editable) {
                // restart the delayed search on every change
                searchTimer!!.cancel()
                searchTimer = Timer("timer-search")

                if (keyword_et.length() > 0) {
                    // Keeps the caret at the end after text is set programmatically.
                    keyword_et.setSelection(keyword_et.length())

                    if (keyword_et.length() > 2) {
                        searchTimer!!.schedule(object : TimerTask() {
                            override fun run() {
                                runOnUiThread { search() }
                            }

                        }, 200)
                    }
                } else {
                    search()
                }
            }
        })

        clear_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The fragment's own input buffer is cleared as well as the field. Setting empty
                // text then fires both watchers.
                if (keyboardFragment.isVisible) {
                    keyboardFragment.clear()
                }

                keyword_et.setText("")
            }

        })

        // This listener runs once per arming: it detaches itself, and only the editor action or
        // onPause attaches it again.
        onClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyword_et.setOnClickListener(null)
                keyboardFragment.clickNum00Button()
            }

        }

        // The field starts non-focusable so the soft keyboard stays hidden and taps reach
        // onClickListener.
        keyword_et.isFocusable = false
        keyword_et.isFocusableInTouchMode = false

        keyword_et.setOnClickListener(onClickListener)
    }

    /**
     * Puts the field back in its starting state, so resuming begins with the custom keyboard.
     */
    override fun onPause() {
        KeyboardUtil.hideKeyboard(keyword_et)

        keyword_et.isFocusable = false
        keyword_et.isFocusableInTouchMode = false

        keyword_et.setOnClickListener(onClickListener)

        super.onPause()
    }

    override fun onDestroy() {
        // Cancelling stops a pending delayed search from touching views after destroy.
        searchTimer?.cancel()
        releaseCursor()
        super.onDestroy()
    }

    /**
     * The adapter is detached before closing so the list never reads a closed cursor. The field is
     * set to null only when it held an open cursor.
     */
    private fun releaseCursor() {
        lv.adapter = null

        if (cursor != null) {
            if (!cursor!!.isClosed) {
                cursor!!.close()
                cursor = null
            }
        }
    }

    /**
     * Called only by search() after it gets a non-empty cursor.
     */
    private fun refreshAdapter() {
        if (mode == 0) {
            cursorAdapter = CheckCtgProductCursorAdapter(this, cursor, false)
            lv.adapter = cursorAdapter
        } else if (mode == 1 || mode == 2) {
            cursorAdapter = CheckSimpleProductCursorAdapter(this, cursor, false)
            lv.adapter = cursorAdapter
        }

        // a single match is selected right away
        if (cursor!!.count == 1) {
            runOnUiThread {
                cursor!!.moveToFirst()
                lv.performItemClick(null, 0, cursor!!.getLong(cursor!!.getColumnIndex("_id")))
            }
        }
    }


    /**
     * Runs on the UI thread, either directly or through runOnUiThread from the timer. The list is
     * made visible on every path.
     */
    private fun search() {
        var keyword = keyword_et.text.toString()

        Logger.debug("searchProduct keyword = $keyword")

        if (keyword.isNotEmpty()) {
            // for this company, 19-character codes are cut to their first 13 characters
            if (SettingsLoader.company == "ump" && keyword.length == 19) {
                keyword = keyword.substring(0, 13)
            }

            lv.adapter = null

            // The previous cursor is closed before it is replaced, so only one query cursor stays
            // open.
            releaseCursor()

            cursor = if (filterIds != null) {
                // The query is scoped to the plan and participant, and the category filter ids are
                // spread as varargs.
                productQuery.queryPlanProductsByBarcode(StockTakingSession.plan.uid, StockTakingSession.getParticipantUid(), keyword, *filterIds!!)
            } else {
                productQuery.queryPlanProductsByBarcode(StockTakingSession.plan.uid, StockTakingSession.getParticipantUid(), keyword, 0)
            }

            if (cursor != null && cursor!!.count != 0) {
                refreshAdapter()
            } else {
                sendCode(R.string.product_not_found)
            }
        } else {
            lv.adapter = null
        }

        lv.visibility = View.VISIBLE
    }

    /**
     * Runs the query again with the current text and swaps the result into the existing adapter.
     * CursorAdapter.changeCursor closes the old cursor. If no adapter exists yet, the new cursor
     * is only stored.
     */
    override fun onProductAdded(product: Product?, manual: Boolean) {
        cursor = if (filterIds != null) {
            productQuery.queryPlanProductsByBarcode(StockTakingSession.plan.uid, StockTakingSession.getParticipantUid(), keyword_et.text.toString(), *filterIds!!)
        } else {
            productQuery.queryPlanProductsByBarcode(StockTakingSession.plan.uid, StockTakingSession.getParticipantUid(), keyword_et.text.toString(), 0)
        }

        cursorAdapter?.changeCursor(cursor)
        cursorAdapter?.notifyDataSetChanged()
    }

    @Subscribe
    fun onKeyboardEvent(event: InputEvent) {
        // Bus events are ignored while the activity is not resumed.
        if (!resumed) {
            return
        }

        val eventData = event.data

        if (event.type == 0) {
            // Only accepted events move lastEventTime. Events at 1000, 1300 and 1600 ms: the
            // second is dropped (300 ms), and the third passes because it is 600 ms after 1000.
            if (System.currentTimeMillis() - lastEventTime < 500) {
                return
            }

            lastEventTime = System.currentTimeMillis()

            if (eventData != null && eventData.isNotEmpty()) {
                keyword_et.requestFocus()
                // Setting the text fires the watchers, so a scanned code over two characters is
                // searched 200 ms later.
                keyword_et.setText(eventData)
                keyword_et.setSelection(keyword_et.length())
            }
        }
    }
}
