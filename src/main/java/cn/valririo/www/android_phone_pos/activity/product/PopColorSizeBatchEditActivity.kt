/*
 * Edits the sell price, buy price and stock of the color/size product variants held in
 * RamStatic.colorSizeProducts, with one on-screen number keyboard for all three fields. readIntent
 * picks the mode and loads the permission flags, then initViews hides rows, fills or masks fields,
 * and hooks up the clicks and the keyboard. Tapping a field row only moves the keyboard's target.
 * The real write happens in the keyboard listener, which checks the fields, copies the parsed
 * values into the shared product list and closes with a result code. Color and size filters for
 * the batch path come back from a selector activity through onActivityResult and are read at save
 * time.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.vo.SdkProductColorSize
import me.grantland.widget.AutofitTextView

class PopColorSizeBatchEditActivity : BaseSlideActivity(), View.OnClickListener {
    // 1: stock only, 2: batch edit by color/size, 4: single product at [position]
    private var mode = 1
    /**
     * Index into RamStatic.colorSizeProducts. At -1, mode 4 neither fills the fields from a
     * product nor writes anything back.
     */
    private var position = -1

    /**
     * Assigned only in mode 2, then passed to the selector when the color or size row is tapped.
     */
    private lateinit var selectColors: ArrayList<SdkProductColorSize>
    private lateinit var selectSizes: ArrayList<SdkProductColorSize>

    /**
     * Filters picked in the selector. Null means no filter on that attribute, so every product
     * passes that check at save time.
     */
    private var selectedColor: SdkProductColorSize? = null
    private var selectedSize: SdkProductColorSize? = null

    /**
     * Read once in readIntent, before initViews runs, because initViews masks and disables rows
     * from them and the save path checks them again.
     */
    private var buyPriceAllowed = false
    private var stockAllowed = false
    private lateinit var numberKeyboardFragment: NumberKeyboardFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_product_price_stock)

        // Order matters: initViews reads the mode, the position and both permission flags set
        // here.
        readIntent()
        initViews()
    }

    private fun readIntent() {
        if (intent != null) {
            // A missing extra falls back to mode 1, the stock-only form.
            mode = intent.getIntExtra("intentTypeSetting", 1)
            if (mode == 2) {
                selectColors = intent.getSerializableExtra("colorSelected") as ArrayList<SdkProductColorSize>
                selectSizes = intent.getSerializableExtra("sizeSelected") as ArrayList<SdkProductColorSize>
                // "All colors" / "All sizes" entries are built but not added to the lists
                SdkProductColorSize().also { it.name = getString(R.string.all_color); it.id = 10001 }
                SdkProductColorSize().also { it.name = getString(R.string.all_size); it.id = 10002 }
            } else if (mode == 4) {
                position = intent.getIntExtra("position", -1)
            }
        }

        stockAllowed = RamStatic.hasAuth(AUTH_EDIT_STOCK)
        buyPriceAllowed = RamStatic.hasAuth(AUTH_EDIT_BUY_PRICE)
    }

    /**
     * Builds the form for the current mode, points the keyboard at the first field and installs
     * the save logic.
     */
    @SuppressLint("SetTextI18n")
    private fun initViews() {
        findViewById<ImageButton>(R.id.close_ib).setOnClickListener(this)

        // One keyboard instance serves every field; setInputView swaps which TextView it types
        // into.
        numberKeyboardFragment = NumberKeyboardFragment.newInstance()
        numberKeyboardFragment.setInputType(0)
        if (mode == 1) {
            findViewById<RelativeLayout>(R.id.colorRl).visibility = View.GONE
            findViewById<View>(R.id.colorDv).visibility = View.GONE

            findViewById<RelativeLayout>(R.id.sizeRl).visibility = View.GONE
            findViewById<View>(R.id.sizeDv).visibility = View.GONE

            findViewById<RelativeLayout>(R.id.sellPriceRl).visibility = View.GONE
            findViewById<View>(R.id.sellPriceDv).visibility = View.GONE

            findViewById<RelativeLayout>(R.id.buyPriceRl).visibility = View.GONE
            findViewById<View>(R.id.buyPriceDv).visibility = View.GONE

            // In mode 1 the keyboard starts on stock, the only input left visible.
            numberKeyboardFragment.setInputView(findViewById(R.id.stockInputTv))
            (findViewById<TextView>(R.id.stockInputTv)).text = "0"
        } else {
            val sellPriceBt = findViewById<TextView>(R.id.sellPriceTv)
            sellPriceBt.text = getString(R.string.product_sellprice_add)
            val buyPriceBt = findViewById<TextView>(R.id.buyPriceTv)
            buyPriceBt.text = getString(R.string.product_buyprice_add)
            // All other modes start with sell price as the keyboard target, marked activated to
            // match the state onClick sets for that field.
            numberKeyboardFragment.setInputView(findViewById(R.id.sellPriceInputTv))
            findViewById<TextView>(R.id.sellPriceInputTv).isActivated = true

            if (mode == 4) {
                findViewById<RelativeLayout>(R.id.colorRl).visibility = View.GONE
                findViewById<View>(R.id.colorDv).visibility = View.GONE

                findViewById<RelativeLayout>(R.id.sizeRl).visibility = View.GONE
                findViewById<View>(R.id.sizeDv).visibility = View.GONE

                // Fields show the product's current values via NumberUtils.formatDefault. The
                // title joins attribute1 and attribute2, the same attributes the batch filter
                // compares with color and size names.
                if (position != -1) {
                    val product = RamStatic.colorSizeProducts[position]
                    findViewById<AutofitTextView>(R.id.nameTv).text = product.sdkProduct.attribute1 + " -- " + product.sdkProduct.attribute2
                    findViewById<TextView>(R.id.sellPriceInputTv).text = NumberUtils.formatDefault(product.sdkProduct.sellPrice)
                    findViewById<TextView>(R.id.buyPriceInputTv).text = NumberUtils.formatDefault(product.sdkProduct.buyPrice)
                    findViewById<TextView>(R.id.stockInputTv).text = NumberUtils.formatDefault(product.sdkProduct.stock)
                }
            } else {
                // Batch edit starts every field at zero rather than at any product's values.
                findViewById<TextView>(R.id.sellPriceInputTv).text = "0"
                findViewById<TextView>(R.id.buyPriceInputTv).text = "0"
                findViewById<TextView>(R.id.stockInputTv).text = "0"
            }

            // Without buy price authority, the field shows a mask and its row can't be tapped, so
            // the keyboard never targets it. Modes 2 and 4 then skip writing buy price on save.
            if (!buyPriceAllowed) {
                findViewById<TextView>(R.id.buyPriceInputTv).text = "***"
                findViewById<LinearLayout>(R.id.buyPriceInputLl).isEnabled = false
            }
        }

        // The stock row is disabled, so the shown value cannot change. Mode 1 then leaves stock
        // untouched on save, mode 4 still writes it back, and mode 2 skips stock entirely.
        if (!stockAllowed) {
            findViewById<LinearLayout>(R.id.stockInputLl).isEnabled = false
        }

        findViewById<LinearLayout>(R.id.sellPriceInputLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.buyPriceInputLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.stockInputLl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.colorRl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.sizeRl).setOnClickListener(this)

        // Adds the keyboard into keyboard_fl, tagged with its class name, through the activity's
        // framework fragment manager.
        fragmentManager.beginTransaction().also {
            it.add(R.id.keyboard_fl, numberKeyboardFragment, numberKeyboardFragment.javaClass.name).commit()
        }

        // The key string is never inspected, so any key action the keyboard reports is treated as
        // a save attempt.
        numberKeyboardFragment.setKeyboardListener(object : NumberKeyboardFragment.KeyboardListener {
            override fun onKeyAction(key: String) {
                if (mode == 1) {
                    // An empty stock field blocks saving. Otherwise, with stock authority, every
                    // product in RamStatic.colorSizeProducts gets the same stock value.
                    if (findViewById<TextView>(R.id.stockInputTv).text.toString().length > 0) {
                        for (product in RamStatic.colorSizeProducts) {
                            if (stockAllowed) {
                                product.sdkProduct.stock = NumberUtils.parseOrZero((findViewById<TextView>(R.id.stockInputTv)).text.toString())
                            }
                        }

                        setResult(RESULT_OK)
                        finish()
                    } else {
                        sendCode(R.string.enter_stock_first)
                    }
                } else {
                    // Fields are checked in the order sell price, buy price, stock. The first
                    // empty one shows its prompt and nothing is saved. A masked buy price holds
                    // text, so it passes this check.
                    if (findViewById<TextView>(R.id.sellPriceInputTv).text.toString().length == 0) {
                        sendCode(R.string.enter_sell_price_first)
                    } else if (findViewById<TextView>(R.id.buyPriceInputTv).text.toString().length == 0) {
                        sendCode(R.string.enter_buy_price_first)
                    } else if (findViewById<TextView>(R.id.stockInputTv).text.toString().length == 0) {
                        sendCode(R.string.enter_stock_first)
                    } else {
                        val sellPrice = NumberUtils.parseOrZero(findViewById<TextView>(R.id.sellPriceInputTv).text.toString())
                        val buyPrice = NumberUtils.parseOrZero(findViewById<TextView>(R.id.buyPriceInputTv).text.toString())
                        val stock = NumberUtils.parseOrZero(findViewById<TextView>(R.id.stockInputTv).text.toString())

                        // Mode 4 finishes with RESULT_FIRST_USER instead of RESULT_OK, so the
                        // caller can tell a single-product edit from a batch one. It finishes this
                        // way even when position is -1 and nothing was written.
                        if (mode == 4) {
                            if (position != -1) {
                                val product = RamStatic.colorSizeProducts[position]
                                product.sdkProduct.sellPrice = sellPrice
                                // Without authority the field holds the mask text, so the stored
                                // buy price is kept instead of the parsed value.
                                if (buyPriceAllowed) {
                                    product.sdkProduct.buyPrice = buyPrice
                                }

                                product.sdkProduct.stock = stock
                            }

                            setResult(RESULT_FIRST_USER)
                            finish()
                        } else {
                            // Batch path: each product that passes both filters gets the new
                            // values. When a color and a size are both chosen, a product must
                            // match both.
                            for (product in RamStatic.colorSizeProducts) {
                                // Skip when a color is chosen and either its id is 10002 or the
                                // product's attribute1 differs from its name. Example: chosen
                                // color Red and attribute1 Blue, so the product is skipped. With
                                // no color chosen, every product gets past this check.
                                if (selectedColor != null && (selectedColor?.id == 10002 || product.sdkProduct.attribute1 != selectedColor?.name)) {
                                    continue
                                }

                                // Same test for size on attribute2: a chosen size with id 10001
                                // skips every product, otherwise attribute2 must equal its name.
                                if (selectedSize != null && (selectedSize?.id == 10001 || product.sdkProduct.attribute2 != selectedSize?.name)) {
                                    continue
                                }

                                // Mode 2 writes stock and buy price only with the matching
                                // authority. Any other mode that reaches this loop writes both
                                // unconditionally.
                                if (mode == 2) {
                                    if (stockAllowed) {
                                        product.sdkProduct.stock = stock
                                    }

                                    if (buyPriceAllowed) {
                                        product.sdkProduct.buyPrice = buyPrice
                                    }
                                } else {
                                    product.sdkProduct.buyPrice = buyPrice
                                    product.sdkProduct.stock = stock
                                }
                                // Sell price needs no authority and is written to every product
                                // that passed the filters.
                                product.sdkProduct.sellPrice = sellPrice
                            }

                            setResult(RESULT_OK)
                            finish()
                        }
                    }
                }
            }
        })
    }

    /**
     * Field rows only move the keyboard and its highlight. No value is stored until the keyboard
     * triggers a save.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_ib -> finish()
            // Exactly one of the three fields is selected and activated at a time: the one the
            // keyboard now types into.
            R.id.sellPriceInputLl -> {
                numberKeyboardFragment.setInputView(findViewById(R.id.sellPriceInputTv))
                findViewById<TextView>(R.id.sellPriceInputTv).isSelected = true
                findViewById<TextView>(R.id.buyPriceInputTv).isSelected = false
                findViewById<TextView>(R.id.stockInputTv).isSelected = false
                findViewById<TextView>(R.id.sellPriceInputTv).isActivated = true
                findViewById<TextView>(R.id.buyPriceInputTv).isActivated = false
                findViewById<TextView>(R.id.stockInputTv).isActivated = false
            }
            R.id.buyPriceInputLl -> {
                numberKeyboardFragment.setInputView(findViewById(R.id.buyPriceInputTv))
                findViewById<TextView>(R.id.sellPriceInputTv).isSelected = false
                findViewById<TextView>(R.id.buyPriceInputTv).isSelected = true
                findViewById<TextView>(R.id.stockInputTv).isSelected = false
                findViewById<TextView>(R.id.sellPriceInputTv).isActivated = false
                findViewById<TextView>(R.id.buyPriceInputTv).isActivated = true
                findViewById<TextView>(R.id.stockInputTv).isActivated = false
            }
            R.id.stockInputLl -> {
                numberKeyboardFragment.setInputView(findViewById(R.id.stockInputTv))
                findViewById<TextView>(R.id.sellPriceInputTv).isSelected = false
                findViewById<TextView>(R.id.buyPriceInputTv).isSelected = false
                findViewById<TextView>(R.id.stockInputTv).isSelected = true
                findViewById<TextView>(R.id.sellPriceInputTv).isActivated = false
                findViewById<TextView>(R.id.buyPriceInputTv).isActivated = false
                findViewById<TextView>(R.id.stockInputTv).isActivated = true
            }
            // Opens the selector with type 1 for color and 2 for size, passing the mode 2 list and
            // the current choice. The pick arrives in onActivityResult.
            R.id.colorRl -> {
                ActivityLauncher.openColorSelector(this, 1, selectColors, selectedColor)
            }
            R.id.sizeRl -> {
                ActivityLauncher.openColorSelector(this, 2, selectSizes, selectedSize)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_COLOR_SIZE_SELECT -> if (resultCode == RESULT_OK && data != null) {
                // The returned intentType says which filter was picked, mirroring the type passed
                // when the selector was opened. Any value other than 1 is taken as a size.
                val intentType = data.getIntExtra("intentType", 1)

                if (intentType == 1) {
                    // Stores the filter the save loop reads and shows its name in the row.
                    selectedColor = data.getSerializableExtra("intentSelected") as SdkProductColorSize
                    findViewById<TextView>(R.id.colorTv).text = selectedColor?.name
                } else {
                    selectedSize = data.getSerializableExtra("intentSelected") as SdkProductColorSize
                    findViewById<TextView>(R.id.sizeTv).text = selectedSize?.name
                }
            }
        }
    }

    companion object {
        // Authority ids for editing stock and buy price
        private const val AUTH_EDIT_STOCK = 1369619075620503731
        private const val AUTH_EDIT_BUY_PRICE = 1376879633495704861
        /**
         * Request code matched in onActivityResult to receive the color/size selector's pick.
         */
        private const val REQUEST_COLOR_SIZE_SELECT = 181
    }
}
