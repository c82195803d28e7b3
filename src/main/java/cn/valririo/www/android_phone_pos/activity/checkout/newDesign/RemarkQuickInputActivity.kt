/*
 * Shows the quick-input remark entries from SettingsLoader.scaleTypes as tappable tags. A tag
 * opens the editor through ActivityLauncher.openRemarkQuickInputEdit with its own index, and the
 * "+" tag opens it with -1 to add a new entry. refreshTags rebuilds every tag and the counter from
 * the current array. onActivityResult calls refreshTags again when request 224 returns with
 * RESULT_OK or 1.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.util.KeyboardUtil
import kotlinx.android.synthetic.main.activity_remark_quick_input.*

class RemarkQuickInputActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remark_quick_input)

        title_tv.setText(R.string.order_remark_quick_input)
        refreshTags()
    }

    private fun refreshTags() {
        // Rebuilds from scratch on every call, so a deleted entry never leaves a stale tag and
        // indices stay in step with the array.
        quick_input_pl.removeAllViews()
        for (i in SettingsLoader.scaleTypes.indices) {
            val item = layoutInflater.inflate(R.layout.adapter_remark_tag, null)
            val tagTv: TextView = item.findViewById(R.id.tag_tv)
            tagTv.text = SettingsLoader.scaleTypes[i]

            // Captures this iteration's index for the listener, so each tag reopens the editor at
            // its own position.
            val index = i
            tagTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (KeyboardUtil.isFastClick()) {
                        return
                    }
                    ActivityLauncher.openRemarkQuickInputEdit(this@RemarkQuickInputActivity, index)
                }
            })
            quick_input_pl.addView(item)
        }

        // The "+" tag appears only while there are fewer than ten entries. For example, with 10
        // entries the counter reads "10/10" and no add tag is shown.
        if (SettingsLoader.scaleTypes.size < 10) {
            val item = layoutInflater.inflate(R.layout.adapter_remark_tag, null)
            val tagTv: TextView = item.findViewById(R.id.tag_tv)
            tagTv.text = "+"
            tagTv.setTextColor(resources.getColor(R.color.white))
            tagTv.background = resources.getDrawable(R.drawable.flow_tag_add_bg)
            quick_input_pl.addView(item)
            tagTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (KeyboardUtil.isFastClick()) {
                        return
                    }
                    ActivityLauncher.openRemarkQuickInputEdit(this@RemarkQuickInputActivity, -1)
                }
            })
        }
        quick_input_pl.visibility = View.VISIBLE
        cnt_tv.text = SettingsLoader.scaleTypes.size.toString() + "/10"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            224 -> {
                // Matches the codes the edit screen sets: RESULT_OK after saving and 1 after
                // deleting. Any other result, such as a cancel, leaves the tags unchanged. The
                // non-short-circuit `or` gives the same result here as ||.
                if ((resultCode == Activity.RESULT_OK) or (resultCode == 1)) {
                    refreshTags()
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object
}
