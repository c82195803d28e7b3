/*
 * Shows a searchable list of guiders taken from RamStatic.sdkGuiders and returns the chosen ones
 * to the calling screen. The caller may pass already-chosen guiders under "sdkGuiders" and an int
 * under "target". Tapping a row updates selectedGuiders and at once finishes with RESULT_OK,
 * returning that list and "target". Back and close finish with RESULT_CANCELED. Typing a keyword
 * rebuilds guiders and the adapter, while selectedGuiders is kept across searches, so highlights
 * survive filtering.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.log.Logger
import cn.valririo.www.util.ListUtil
import cn.valririo.www.vo.SdkGuider
import java.io.Serializable

/**
 * 导购选择
 */
class PopGuiderChooseActivity : BaseSlideActivity(), View.OnClickListener {

    companion object

    /**
     * Rows currently on screen; tap positions index into this list, so it is always replaced
     * together with the adapter.
     */
    private var guiders: MutableList<SdkGuider>? = null

    private var adapter: GuiderAdapter? = null

    private var singleSelect = false

    /**
     * Guiders to return; duplicates are avoided via contains, so SdkGuider equality decides what
     * counts as the same guider.
     */
    private var selectedGuiders: MutableList<SdkGuider>? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.pop_guider_select_new)

        singleSelect = intent.getBooleanExtra("singleSelect", false)
        selectedGuiders = intent.getSerializableExtra("sdkGuiders") as? MutableList<SdkGuider>
        Logger.log("selectedGuiders = $selectedGuiders")

        if (selectedGuiders == null) selectedGuiders = ArrayList(4)

        findViewById<TextView>(R.id.title_tv).setText(R.string.guider_selector_title)

        findViewById<ImageView>(R.id.back_ib).setOnClickListener(this)
        findViewById<ImageButton>(R.id.close_ib).setOnClickListener(this)

        guiders = RamStatic.sdkGuiders
        adapter = GuiderAdapter(guiders)
        findViewById<ListView>(R.id.item_ls).adapter = adapter
        findViewById<ListView>(R.id.item_ls).setOnItemClickListener { parent, view, position, id ->
            val guider = guiders!![position]

            // Row 0 is always RamStatic.sdkGuiders[0], because filtering keeps it first; tapping
            // it empties the selection instead of adding that entry.
            if (position == 0) {
                selectedGuiders!!.clear()
            } else {
                // The first entry stands for "no guider" and is dropped once a real guider is picked
                if (selectedGuiders!!.size == 1 && selectedGuiders!![0] == RamStatic.sdkGuiders[0]) {
                    selectedGuiders!!.removeAt(0)
                }
                // Re-tapping an already chosen guider leaves the list unchanged, e.g. selection
                // [A], tap A, result still [A].
                if (!selectedGuiders!!.contains(guider)) {
                    selectedGuiders!!.add(guider)
                }
            }
            adapter?.notifyDataSetChanged()
            // Routing through the ok branch makes every tap close the screen, so one visit returns
            // after exactly one change.
            onClick(findViewById<TextView>(R.id.ok_tv))
        }

        findViewById<EditText>(R.id.keyword_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val keyword = s.toString()
                if (TextUtils.isEmpty(keyword)) {
                    guiders = RamStatic.sdkGuiders
                    adapter = GuiderAdapter(guiders)

                    findViewById<ListView>(R.id.item_ls).adapter = adapter
                } else {
                    guiders = ArrayList(RamStatic.sdkGuiders.size)
                    // Entry 0 is kept whatever the keyword; the loop starts at 1 and keeps a
                    // guider when the keyword is a case-sensitive substring of its jobNumber or
                    // name, e.g. keyword "12" keeps job number "0123".
                    guiders?.add(RamStatic.sdkGuiders[0])
                    for (i in 1 until RamStatic.sdkGuiders.size) {
                        val guider = RamStatic.sdkGuiders[i]
                        if (guider.jobNumber.contains(keyword) || guider.name.contains(keyword)) {
                            guiders?.add(guider)
                        }
                    }
                    adapter = GuiderAdapter(guiders)

                    findViewById<ListView>(R.id.item_ls).adapter = adapter
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.clear_iv -> {
                findViewById<EditText>(R.id.keyword_et).setText("")
            }

            R.id.back_ib, R.id.close_ib -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            R.id.ok_tv -> {
                val intent = Intent()
                // The result uses the same "sdkGuiders" key as the input, so the caller can pass
                // it straight back next time; "target" falls back to 0 when it was not supplied.
                intent.putExtra("sdkGuiders", selectedGuiders as Serializable?)
                intent.putExtra("target", getIntent().getIntExtra("target", 0))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }


    inner class GuiderAdapter(val guiders: List<SdkGuider>?) : BaseAdapter() {

        override fun getCount(): Int {
            return guiders!!.size
        }

        override fun getItem(position: Int): Any {
            return guiders!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: GuiderAdapter.Holder
            if (convertView == null) {
                convertView = View.inflate(parent.context, R.layout.adapter_guider_box, null)
            }
            // The Holder is kept in the view's tag so recycled rows skip the findViewById lookups.
            var holderObj: GuiderAdapter.Holder? = convertView!!.tag as GuiderAdapter.Holder?
            if (holderObj == null) {
                holderObj = Holder(convertView)
            }

            holder = holderObj
            // Text is rebound only when the recycled holder last showed another position.
            if (holder.position != position) {
                holder.bindView(position)
                convertView.tag = holder
            }
            Logger.log("position = $position")
            val guider = guiders!![position]
            // Activated state is set on every call, not only on rebind, because the selection can
            // change while a row keeps its position.
            holder.rootView.isActivated = ListUtil.isNotEmpty(selectedGuiders)
                    && selectedGuiders!!.contains(guider)

            return convertView
        }

        internal inner class Holder(val rootView: View) {
            private var rootLayout: RelativeLayout = rootView.findViewById<View>(R.id.root_ll) as RelativeLayout
            private var jobNumberTv: TextView = rootView.findViewById<View>(R.id.num_tv) as TextView
            private var nameTv: TextView = rootView.findViewById<View>(R.id.name_tv) as TextView
            private var checkIv: ImageView = rootView.findViewById<View>(R.id.check_iv) as ImageView

            /**
             * Starts at -1 so the first getView for any position always binds text.
             */
            var position = -1
                private set

            fun bindView(position: Int) {
                Logger.log("bindView position = $position")
                val guider = guiders!![position]
                jobNumberTv.text = guider.jobNumber
                nameTv.text = guider.name
                this.position = position
            }
        }
    }
}
