/*
 * Lets the user edit how cards are read: whether reading needs a password, plus the sector, block,
 * data type, password and card number range. initViews loads every value from SettingsStore, fills
 * the rows and shows or hides the password-related rows. The list-type rows open a single-item
 * selector, and onActivityResult saves each choice at once. The password and card number fields
 * are written back only when the screen is left through the title-left button or the back key.
 */
package cn.valririo.www.android_phone_pos.activity.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.settings.SettingsStore
import kotlinx.android.synthetic.main.activity_card_read_type.*

/**
 * 读卡方式设置
 *
 */
class CardReadTypeActivity : BaseActivity() {

    // Properties
    //--------------------------------------------------------------------------------

    private lateinit var cardReadTypeArray: Array<String>
    // Position in cardReadTypeArray: 0 means reading needs no password, and 1 means it needs one.
    private var cardReadTypeIndex = 0

    private lateinit var cardSectorArray: Array<String>

    private lateinit var cardBlockArray: Array<String>

    private lateinit var cardDataTypeArray: Array<String>

    // Sector and block are stored as selector positions, and the same number is also shown as the
    // value. For example, picking position 3 in cardSectorArray stores and shows 3.
    private var cardSector = 0
    private var cardBlock = 0
    // Position in cardDataTypeArray, used both to look up the label and as the value saved in
    // SettingsStore.
    private var cardDataTypeIndex = 0


    // Methods
    //--------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_read_type)
        initViews()
    }

    private fun initViews() {
        title_tv.setText(R.string.card_read_type)

        // The arrays must be loaded before the lookups at 82 and 85 and before any selector opens,
        // because they are lateinit.
        cardReadTypeArray = resources.getStringArray(R.array.card_read_type)
        cardSectorArray = resources.getStringArray(R.array.card_sector)
        cardBlockArray = resources.getStringArray(R.array.card_block)
        cardDataTypeArray = resources.getStringArray(R.array.card_data_type)

        cardSector = SettingsStore.getCardSector()
        cardBlock = SettingsStore.getCardBlock()
        cardDataTypeIndex = SettingsStore.getCardDataTypeIndex()

        val isCardReadTypeNoPassword = SettingsStore.isCardReadTypeNoPassword()
        // Maps the stored flag onto selector position 0 or 1. The password, sector, block and card
        // number rows are shown only when a password is needed.
        when (isCardReadTypeNoPassword) {
            true -> {
                cardReadTypeIndex = 0
                password_ll.visibility = View.GONE
                line.visibility = View.GONE
                card_sector_ll.visibility = View.GONE
                card_block_ll.visibility = View.GONE
                card_number_start_ll.visibility = View.GONE
                card_number_end_ll.visibility = View.GONE
            }

            false -> {
                cardReadTypeIndex = 1
                password_ll.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
                card_sector_ll.visibility = View.VISIBLE
                card_block_ll.visibility = View.VISIBLE
                card_number_start_ll.visibility = View.VISIBLE
                card_number_end_ll.visibility = View.VISIBLE
            }
        }

        card_read_type_tv.text = cardReadTypeArray[cardReadTypeIndex]
        card_sector_tv.text = cardSector.toString()
        card_block_tv.text = cardBlock.toString()
        card_data_type_tv.text = cardDataTypeArray[cardDataTypeIndex]

        password_et.setText(SettingsStore.getCardPassword())
        // Puts the cursor after the loaded password so that typing continues at its end.
        password_et.setSelection(password_et.text.length)
        card_number_start_et.setText(SettingsStore.getCardNumberStart().toString())
        card_number_end_et.setText(SettingsStore.getCardNumberEnd().toString())


        card_read_type_ll.setOnClickListener {

            // Each selector gets the screen's own title string. onActivityResult compares that
            // title to tell which row the returned choice belongs to.
            ActivityLauncher.openSingleItemSelector(this@CardReadTypeActivity, getString(R.string.card_read_type),
                    cardReadTypeArray, cardReadTypeIndex)
        }

        card_sector_ll.setOnClickListener {

            ActivityLauncher.openSingleItemSelector(this@CardReadTypeActivity, getString(R.string.card_sector),
                    cardSectorArray, cardSector)
        }

        card_block_ll.setOnClickListener {

            ActivityLauncher.openSingleItemSelector(this@CardReadTypeActivity, getString(R.string.card_block),
                    cardBlockArray, cardBlock)
        }

        card_data_type_ll.setOnClickListener {

            ActivityLauncher.openSingleItemSelector(this@CardReadTypeActivity, getString(R.string.card_data_type),
                    cardDataTypeArray, cardDataTypeIndex)
        }
    }

    override fun onTitleLeftClick(v: View?) {
        // The password is trimmed before saving. The card number fields are saved as raw text, so
        // they are not checked for being numbers here.
        val password = password_et.text.toString()
        SettingsStore.setCardPassword(password.trim())

        SettingsStore.setCardNumberStart(card_number_start_et.text.toString())
        SettingsStore.setCardNumberEnd(card_number_end_et.text.toString())
        super.onTitleLeftClick(v)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Sends the back key through the same save path as the title-left button and consumes it,
        // so leaving either way stores the text fields.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 75 with RESULT_OK is handled. A cancelled selector leaves every value
        // unchanged.
        if (requestCode == 75 && resultCode == Activity.RESULT_OK) {
            val title = data!!.getStringExtra("title")
            // The chosen position comes back in "defaultPosition", which falls back to 0 if it is
            // missing.
            val index = data.getIntExtra("defaultPosition", 0)

            when {
                title == getString(R.string.card_read_type) -> {
                    cardReadTypeIndex = index
                    card_read_type_tv.text = cardReadTypeArray[cardReadTypeIndex]

                    // A position other than 0 or 1 updates the label but leaves the row visibility
                    // and the stored flag as they were.
                    when (index) {
                        0 -> {
                            password_ll.visibility = View.GONE
                            line.visibility = View.GONE
                            card_sector_ll.visibility = View.GONE
                            card_block_ll.visibility = View.GONE
                            card_number_start_ll.visibility = View.GONE
                            card_number_end_ll.visibility = View.GONE
                            SettingsStore.setCardReadTypeNoPassword(true)
                        }
                        1 -> {
                            password_ll.visibility = View.VISIBLE
                            line.visibility = View.VISIBLE
                            card_sector_ll.visibility = View.VISIBLE
                            card_block_ll.visibility = View.VISIBLE
                            card_number_start_ll.visibility = View.VISIBLE
                            card_number_end_ll.visibility = View.VISIBLE
                            SettingsStore.setCardReadTypeNoPassword(false)
                        }
                    }
                }
                // Unlike the text fields, list choices are saved to SettingsStore as soon as they
                // return.
                title == getString(R.string.card_sector) -> {
                    cardSector = index
                    card_sector_tv.text = cardSector.toString()
                    SettingsStore.setCardSector(cardSector)
                }
                title == getString(R.string.card_block) -> {
                    cardBlock = index
                    card_block_tv.text = cardBlock.toString()
                    SettingsStore.setCardBlock(cardBlock)
                }
                title == getString(R.string.card_data_type) -> {
                    cardDataTypeIndex = index
                    card_data_type_tv.text = cardDataTypeArray[index]
                    SettingsStore.setCardDataTypeIndex(cardDataTypeIndex)
                }
            }
        }
    }

    companion object {

        /**
         * Exposes the code to Java callers as a plain static field instead of through accessors.
         */
        @JvmField
        var cardReadRequestCode = 214
    }

}
