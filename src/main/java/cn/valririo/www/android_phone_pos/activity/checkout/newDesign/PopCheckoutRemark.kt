/*
 * Edits a free-text remark, prefilled from the "remark" extra. Optional quick-input chips built
 * from SettingsLoader.scaleTypes append their text to the field. OK returns the trimmed text under
 * "remark" with RESULT_OK, and del_btn returns result code 1 with no data. The window's soft-input
 * mode depends on whether any chips exist.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.view.PredicateLayout
import deadline.statebutton.StateButton

class PopCheckoutRemark : BaseSlideActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pop_checkout_remark)

        findViewById<TextView>(R.id.title_tv).setText(R.string.remark)
        findViewById<StateButton>(R.id.del_btn).setOnClickListener(this)
        findViewById<StateButton>(R.id.ok_btn).setOnClickListener(this)
        val remarkQuickInputTags = SettingsLoader.scaleTypes
        // With quick-input entries the chip row is filled and shown; with none it is hidden.
        if (remarkQuickInputTags.isNotEmpty()) {
            findViewById<PredicateLayout>(R.id.quick_input_pl).removeAllViews()

            for (quickInputTag in SettingsLoader.scaleTypes) {
                val tagView = layoutInflater.inflate(R.layout.adapter_remark_tag, null)
                val tag = tagView.findViewById<TextView>(R.id.tag_tv)
                tag.setText(quickInputTag)
                tag.setOnClickListener {
                    // Always inserts a space before the chip text, so tapping "A" on an empty
                    // field gives " A". The leading space is removed by the trim on OK, and the
                    // cursor is then moved to the end.
                    findViewById<EditText>(R.id.remark_tv).setText(findViewById<EditText>(R.id.remark_tv).text.toString() + " " + (it as TextView).text.toString())
                    findViewById<EditText>(R.id.remark_tv).setSelection(findViewById<EditText>(R.id.remark_tv).length())
                }
                findViewById<PredicateLayout>(R.id.quick_input_pl).addView(tagView)
            }

            findViewById<PredicateLayout>(R.id.quick_input_pl).visibility = View.VISIBLE
            // The two branches set different soft-input flag combinations, one for when chips are
            // shown and one for when they are hidden.
            window.setSoftInputMode(32 or 2)
        } else {
            findViewById<PredicateLayout>(R.id.quick_input_pl).visibility = View.GONE
            window.setSoftInputMode(16 or 4)
        }

        // Prefills only when a non-empty remark was passed; otherwise the field keeps its layout
        // default.
        if (!intent.getStringExtra("remark").isNullOrEmpty()) {
            findViewById<EditText>(R.id.remark_tv).setText(intent.getStringExtra("remark"))
            findViewById<EditText>(R.id.remark_tv).setSelection(findViewById<EditText>(R.id.remark_tv).length())
        }
    }

    override fun onDestroy() {
        // Hides the keyboard through the remark field before the base class tears down.
        KeyboardUtil.hideKeyboard(findViewById<EditText>(R.id.remark_tv))
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        if (KeyboardUtil.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.del_btn -> {
                setResult(1)
                finish()
            }
            R.id.ok_btn -> {
                val intent = Intent()
                // Trimmed, so a remark of only spaces comes back as an empty string.
                intent.putExtra("remark", findViewById<EditText>(R.id.remark_tv).text.toString().trim())

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    companion object
}
