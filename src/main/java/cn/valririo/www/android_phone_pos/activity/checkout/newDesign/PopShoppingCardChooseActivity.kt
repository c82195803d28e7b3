/*
 * Shows the shopping cards passed in by the caller and returns the one the user taps. onCreate
 * reads the "shoppingCardList" and "shoppingCardSelect" extras, then binds the list to item_ls
 * through CardAdapter. Each CardHolder row shows a card's name, its expiry time and its balance
 * formatted by NumberUtils. Tapping a row ends the screen with RESULT_OK and puts the chosen card
 * under "shoppingCardSelect". onClick ends the screen with RESULT_CANCELED for close_ib.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.vo.ShoppingCardCost
import kotlinx.android.synthetic.main.adapter_shopping_card_radio.view.*
import kotlinx.android.synthetic.main.pop_shopping_card_choose.*
import java.io.Serializable

class PopShoppingCardChooseActivity : BaseSlideActivity(), View.OnClickListener {
    /**
     * Null when the extra is missing or is not a List; the adapter then shows no rows.
     */
    private var shoppingCardList: List<ShoppingCardCost>? = null
    private var selectedCard: ShoppingCardCost? = null

    private lateinit var cardAdapter: CardAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_shopping_card_choose)
        loadIntentExtras()
        setupViews()
    }

    private fun loadIntentExtras() {
        // The as? casts yield null instead of throwing when an extra is absent or has another
        // type. The element type of the list is not checked at run time.
        @Suppress("UNCHECKED_CAST")
        shoppingCardList = intent.getSerializableExtra("shoppingCardList") as? List<ShoppingCardCost>
        selectedCard = intent.getSerializableExtra("shoppingCardSelect") as? ShoppingCardCost
    }

    private fun setupViews() {
        //设置标题
        title_tv.setText(getString(R.string.shopping_card_pay))
        //设置adapter
        cardAdapter = CardAdapter()
        item_ls.adapter = cardAdapter

        item_ls.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // This local shadows the selectedCard field, so the field is not updated. The list
                // is non-null here because rows exist only when getCount found a list.
                val selectedCard = shoppingCardList!![position]

                val result = Intent()
                // Casting to Serializable selects the putExtra overload for serializable values.
                result.putExtra("shoppingCardSelect", selectedCard as Serializable)
                setResult(Activity.RESULT_OK, result)
                finish()
            }

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_ib -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    inner class CardAdapter : BaseAdapter() {

        override fun getCount(): Int {
            // Returns zero rows when no list arrived, so getView and bind never run against a null
            // list.
            return if (shoppingCardList != null) shoppingCardList!!.size else 0
        }

        override fun getItem(position: Int): Any {
            return shoppingCardList!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: View
            val cardHolder: CardHolder
            // A new row stores its CardHolder in the view tag. A recycled row reads the holder
            // back from the tag instead of inflating the layout again.
            if (convertView == null) {
                view = View.inflate(parent.context, R.layout.adapter_shopping_card_radio, null)
                cardHolder = CardHolder(view)
                view.tag = cardHolder
            } else {
                view = convertView
                cardHolder = view.tag as CardHolder
            }

            cardHolder.bind(position)
            return view
        }

        inner class CardHolder(private val rootView: View) {

            fun bind(position: Int) {
                val sel = shoppingCardList!![position]
                rootView.name_tv.setText(sel.name)

                // Clears the text when there is no expiry time, because a recycled row may still
                // show the previous card's date.
                if (sel.expireDateTime != null) {
                    rootView.expiry_date_tv.setText(sel.expireDateTime)
                } else {
                    rootView.expiry_date_tv.setText("")
                }

                rootView.balance_tv.setText(NumberUtils.formatAmount(sel.balance))
            }
        }
    }

    companion object
}
