/*
 * Edits one entry of the quick-input remark list kept in SettingsLoader.scaleTypes, or adds a new
 * one, and saves the whole array through SettingsStore.saveScaleTypes after each change. The
 * "position" extra picks the mode: an index opens that entry for editing and shows the delete
 * button, while -1 or a missing extra means adding. Deleting ends with result code 1 and saving
 * ends with RESULT_OK, so a caller can tell the two apart or refresh on either.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.settings.SettingsStore
import cn.valririo.www.util.KeyboardUtil
import kotlinx.android.synthetic.main.pop_remark_quick_input_tag_edit.*

class PopRemarkQuickInputEdit : BaseSlideActivity(), View.OnClickListener {
    // Index of the edited entry in SettingsLoader.scaleTypes, or -1 when adding; set once in
    // onCreate and read by both buttons.
    private var position = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_remark_quick_input_tag_edit)

        position = intent.getIntExtra("position", -1)
        title_tv.setText(R.string.order_remark_quick_input)

        if (position > -1) {
            del_btn.visibility = View.VISIBLE
            ok_btn.setText(R.string.finish)
            remark_tv.setText(SettingsLoader.scaleTypes[position])
            // Moves the cursor to the end of the existing text.
            remark_tv.setSelection(remark_tv.length())
        } else {
            del_btn.visibility = View.INVISIBLE
            ok_btn.setText(R.string.new_add)
        }

        del_btn.setOnClickListener(this)
        ok_btn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Returns early when KeyboardUtil.isFastClick reports a rapid repeated tap.
        if (KeyboardUtil.isFastClick()) {
            return
        }

        when (v?.id) {
            R.id.del_btn -> {
                // Copies every entry except the one at position into an array one shorter,
                // shifting later entries down by one. For example, with four entries and position
                // 1, the entries at 0, 2 and 3 land at 0, 1 and 2. This branch is reachable only
                // in edit mode, because the delete button is hidden when position is -1.
                val news = arrayOfNulls<String>(SettingsLoader.scaleTypes.size - 1)
                for (i in SettingsLoader.scaleTypes.indices) {
                    if (i == position) {
                        continue
                    }
                    if (i > position) {
                        news[i - 1] = SettingsLoader.scaleTypes[i]
                    } else {
                        news[i] = SettingsLoader.scaleTypes[i]
                    }
                }
                SettingsLoader.scaleTypes = news
                SettingsStore.saveScaleTypes(news);
                setResult(1)
                finish()
            }

            R.id.ok_btn -> {
                val remark = remark_tv.text.toString().trim()
                // Blank or whitespace-only text is rejected with a prompt, and the screen stays
                // open.
                if (remark.isEmpty()) {
                    sendCode(R.string.input_first)
                    return
                }

                if (position > -1) {
                    SettingsLoader.scaleTypes[position] = remark
                    SettingsStore.saveScaleTypes(SettingsLoader.scaleTypes)
                } else {
                    // Appending builds a new array one longer and replaces the reference held by
                    // SettingsLoader instead of changing the old array.
                    SettingsLoader.scaleTypes = SettingsLoader.scaleTypes + remark
                    SettingsStore.saveScaleTypes(SettingsLoader.scaleTypes)
                }
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    companion object
}
