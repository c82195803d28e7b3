/*
 * Lets the user choose ticket tags, grouped by tag group, starting from a list passed in the
 * intent and returning the edited list. TagAdapter shows one row per group from
 * RamStatic.userTicketTagGroups, and each row holds clickable tag chips in a PredicateLayout. Chip
 * clicks change the same list instance the activity holds, so ok_btn reads those changes directly.
 * On OK, every required group must have at least one selected tag before the list and the caller's
 * "target" value are returned. del_btn closes with result code 1 and no data.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.garravan.valririo.sync.entity.SyncUserTicketTag
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.log.Logger
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.view.PredicateLayout
import deadline.statebutton.StateButton

class PopCheckoutLabel : BaseSlideActivity(), View.OnClickListener {
    /**
     * Passed to TagAdapter as selectTags, so chip clicks add to and remove from this exact list.
     */
    private lateinit var selectedUserTicketTags: ArrayList<SyncUserTicketTag>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pop_checkout_label)

        findViewById<TextView>(R.id.title_tv).setText(R.string.label)
        findViewById<StateButton>(R.id.del_btn).setOnClickListener(this)
        findViewById<StateButton>(R.id.ok_btn).setOnClickListener(this)

        // Unchecked cast: if the extra is missing or is not an ArrayList, the selection starts
        // empty.
        selectedUserTicketTags = intent.getSerializableExtra("userTicketTagList") as? ArrayList<SyncUserTicketTag>
                ?: ArrayList()

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.tag_rcv).layoutManager = layoutManager
        // The adapter gets the same list instance, not a copy.
        findViewById<RecyclerView>(R.id.tag_rcv).adapter = TagAdapter(RamStatic.userTicketTagGroups, RamStatic.userTicketTags, selectedUserTicketTags)
        findViewById<RecyclerView>(R.id.tag_rcv).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // Drops clicks that KeyboardUtil treats as too fast, so a double tap cannot finish the
        // activity twice.
        if (KeyboardUtil.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.del_btn -> {
                // Result code 1 with no data intent, distinct from RESULT_OK, lets the caller tell
                // delete apart from confirm.
                setResult(1)
                finish()
            }
            R.id.ok_btn -> {
                // Checks groups in order and stops at the first required group (isRequired 1) that
                // no selected tag's groupUid matches. For example, with required group A and a
                // selection holding only group-B tags, the error names A and the activity stays
                // open.
                RamStatic.userTicketTagGroups.forEach {
                    if (it.isRequired.toInt() == 1) {
                        if (selectedUserTicketTags.find { g -> it.uid == g.groupUid } == null) {
                            KeyboardUtil.playErrorFeedback()
                            sendMessage(getString(R.string.ticket_tag_must_be_selected_str, it.name))
                            return
                        }
                    }
                }
                val intent = Intent()
                intent.putExtra("userTicketTagList", selectedUserTicketTags)
                // Echoes the caller's "target" extra (0 if absent) back unchanged with the result.
                intent.putExtra("target", getIntent().getIntExtra("target", 0))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Builds the group-to-tags index once at construction, so later changes to the source lists
     * are not reflected.
     */
    inner class TagAdapter(tagGroups: List<SyncUserTicketTagGroup>, allTags: List<SyncUserTicketTag>, selectTags: MutableList<SyncUserTicketTag>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val groups = tagGroups
        private val tagsByGroup: MutableMap<SyncUserTicketTagGroup, MutableList<SyncUserTicketTag>> = HashMap(5)
        private val selectedTags = selectTags

        init {
            // Tags with a null groupUid, or one matching no group, land in no bucket and are never
            // shown.
            tagGroups.forEach { group ->
                tagsByGroup[group] = allTags.filter { tag ->
                    tag.groupUid != null && group.uid == tag.groupUid
                }.toMutableList()
            }
        }

        inner class GroupHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
            private lateinit var nameTv: TextView
            private lateinit var requiredTv: TextView
            private lateinit var tagPl: PredicateLayout

            init {
                initViews()
            }

            fun initViews() {
                nameTv = itemView.findViewById(R.id.name_tv)
                requiredTv = itemView.findViewById(R.id.required_tv)
                tagPl = itemView.findViewById(R.id.tag_pl)
            }

            /**
             * Rebuilds the row's chips on every bind. removeAllViews keeps a recycled holder from
             * piling up chips from an earlier group.
             */
            fun bind(pos: Int) {
                val group = groups[pos]
                nameTv.text = group.name
                requiredTv.visibility = View.VISIBLE
                // isRequired is checked first, so a required group shows the required text
                // whatever its groupType. Otherwise groupType 0 gets one text and any other value
                // gets the other.
                requiredTv.text = if (group.isRequired.toInt() == 1) "必选 " else if (group.groupType.toInt() == 0) "多选" else "单选"
                Logger.info("getName = ${group.name}")

                val attrData = tagsByGroup.get(group)
                tagPl.removeAllViews()
                attrData?.forEach { tag ->
                    val tagView = layoutInflater.inflate(R.layout.adapter_remark_tag, null)
                    val tagTv = tagView.findViewById<TextView>(R.id.tag_tv)
                    tagTv.text = tag.name
                    // Selection is matched by uid, not object identity, so tags from the intent
                    // light up even when they are different instances.
                    tagTv.isSelected = selectedTags.find { a -> tag.uid == a.uid } != null
                    tagTv.setOnClickListener {
                        // Tapping an already selected tag only deselects it. It does not fall
                        // through to the add below.
                        val index = selectedTags.indexOfFirst { a -> a.uid == tag.uid }
                        if (index > -1) {
                            selectedTags.removeAt(index)
                            tagTv.isSelected = false
                            return@setOnClickListener
                        }

                        // groupType 1 behaves as single choice. For example, with x selected in
                        // this group, tapping y removes x from the list, clears every chip in this
                        // row, then adds and highlights y. Other group types simply add.
                        if (group.groupType.toInt() == 1) {
                            val delAttributes: MutableList<SyncUserTicketTag> = ArrayList<SyncUserTicketTag>(5)
                            Logger.info("groupUid = ${group.uid}")
                            for (j in selectedTags) {
                                if (group.uid == j.groupUid) {
                                    delAttributes.add(j)
                                }
                            }
                            Logger.info("delAttributes.size = ${delAttributes.size}")
                            selectedTags.removeAll(delAttributes)
                            // tagPl holds only this group's chips, so clearing it leaves other
                            // groups' visual state untouched.
                            for (j in 0 until tagPl.childCount) //清除单选布局选中状态
                                tagPl.getChildAt(j).findViewById<TextView>(R.id.tag_tv).isSelected = false
                        }

                        selectedTags.add(tag)
                        tagTv.isSelected = true
                    }
                    tagPl.addView(tagView)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.adapter_tag_package, null)
            val holder = GroupHolder(view)
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as GroupHolder).bind(position)
        }

        override fun getItemCount(): Int {
            Logger.info("getItemCount = ${groups.size}")
            // One row per group, including groups whose tag list is empty.
            return groups.size
        }
    }

    companion object
}
