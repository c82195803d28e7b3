/*
 * Lets the user pick one entry from a list of colors or sizes that the calling screen passes in,
 * and hands the chosen entry back as the activity result. readIntent fills the list, the type and
 * the current choice from the extras. setupViews then titles the screen by type and attaches
 * ColorAdapter, which reads the same list by position. A tap returns the tapped entry together
 * with the type and closes the screen; closing it any other way returns no result data.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.vo.SdkProductColorSize
import java.util.ArrayList

class PopColorSelector : BaseSlideActivity() {

    /**
     * Comes only from the "intentData" extra; it is lateinit, so it must be set before the adapter
     * asks for its size.
     */
    private lateinit var colorSizes: ArrayList<SdkProductColorSize>

    /**
     * Entry to show as checked; rows are matched against it with ==, so equals on
     * SdkProductColorSize decides the match.
     */
    private var selectedColorSize: SdkProductColorSize? = null

    /**
     * 1 gives the color title and any other value the size title; the value is echoed back
     * unchanged in the result.
     */
    private var selectType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pop_color_size_selector)

        // Must run before setupViews, because the adapter reads colorSizes as soon as it is
        // attached.
        readIntent()

        setupViews()
    }

    private fun readIntent() {
        val intent = intent
        if (intent != null) {
            selectType = intent.getIntExtra("intentType", 1)
            colorSizes = intent.getSerializableExtra("intentData") as ArrayList<SdkProductColorSize>
            if (intent.getSerializableExtra("intentSelected") != null) {
                selectedColorSize = intent.getSerializableExtra("intentSelected") as SdkProductColorSize
            }
        }

    }

    private fun setupViews() {
        (findViewById<View>(R.id.close_ib) as ImageButton).setOnClickListener { finish() }
        if (selectType == 1) {
            (findViewById<View>(R.id.title_tv) as TextView).text = getString(R.string.select_color)
        } else {
            (findViewById<View>(R.id.title_tv) as TextView).text = getString(R.string.select_size)
        }

        (findViewById<View>(R.id.itemLs) as ListView).adapter = ColorAdapter()

        // The result carries both the entry and the type, so one caller can tell a color pick from
        // a size pick.
        findViewById<ListView>(R.id.itemLs).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val item = colorSizes[position]
            val intent = Intent()
            intent.putExtra("intentSelected", item)
            intent.putExtra("intentType", selectType)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    inner class ColorAdapter : BaseAdapter() {

        override fun getItem(position: Int): Any {
            return getSizeAt(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return colorSizes.size
        }

        /**
         * A recycled row keeps its ViewHolder2 in the view tag, so findViewById runs only when a
         * row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val vh: ViewHolder2

            if (convertView == null) {
                view = LayoutInflater.from(this@PopColorSelector).inflate(R.layout.adapter_single_radio, parent, false)
                vh = ViewHolder2(view)
                view.tag = vh
            } else {
                view = convertView
                vh = convertView.tag as ViewHolder2
            }

            vh.bind(position)
            return view
        }

        inner class ViewHolder2(private var view: View) {

            private val nameTv = view.findViewById<TextView>(R.id.name_tv)
            private val checkIv = view.findViewById<ImageView>(R.id.check_iv)

            fun bind(position: Int) {
                val item = colorSizes[position]
                nameTv.text = item.name
                // With no current choice the check view is not touched and stays in its inflated
                // state.
                if (null != selectedColorSize) {
                    checkIv.isActivated = item == selectedColorSize
                }
            }

        }

        fun getSizeAt(position: Int): SdkProductColorSize {
            return colorSizes[position]
        }
    }

    companion object
}
