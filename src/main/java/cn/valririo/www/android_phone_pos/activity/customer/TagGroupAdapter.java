/*
 * Lists customer tag groups, each with its tags as tappable views, and edits the caller's
 * CustomerTagMapping list in place as tags are tapped. The constructor loads all groups, puts a
 * default group with uid 0 in front, and buckets every tag into groupTagMap by its group uid.
 * Binding a row draws one group and marks tags that already have a mapping; the click handler
 * toggles mappings, keeps single-choice groups to one tag, caps the list at five and then tells
 * the listener. validateRequiredGroups checks the same shared list against the required groups.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.garravan.valririo.sync.entity.SyncCustomerTagGroup;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.CustomerTagDao;
import cn.valririo.www.database.CustomerTagManager;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.view.PredicateLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagGroupAdapter extends RecyclerView.Adapter<TagGroupAdapter.TagGroupViewHolder> {

    private BaseActivity activity;
    /**
     * Owned by the caller and changed in place; it is the only record of the selection, read by
     * bind, the click handler and validateRequiredGroups.
     */
    private List<CustomerTagMapping> customerTagMappings;
    private LayoutInflater inflater;
    private List<SyncCustomerTagGroup> tagGroups;
    /**
     * Keyed by the group instances held in tagGroups, so bind and the click handler look up with
     * the same objects that were put in.
     */
    private Map<SyncCustomerTagGroup, List<SyncCustomerTag>> groupTagMap;
    private TagChangeListener listener;

    public TagGroupAdapter(BaseActivity activity, List<CustomerTagMapping> customerTagMappings) {
        this.activity = activity;
        this.customerTagMappings = customerTagMappings;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tagGroups = CustomerTagManager.getInstance().query(null, null);
        SyncCustomerTagGroup defaultGroup = new SyncCustomerTagGroup();
        defaultGroup.setUid(0L);
        defaultGroup.setName("默认分组");
        defaultGroup.setIsRequired((short) 0);
        defaultGroup.setGroupType((short) 0);
        // Index 0 is the default group, so it is always the first row and the item count is one
        // more than the stored groups; the queried list must accept insertion.
        tagGroups.add(0, defaultGroup);

        List<SyncCustomerTag> tags = CustomerTagDao.getInstance().query(null, null);
        groupTagMap = new HashMap<>(5);
        // Each tag lands in the group whose uid equals its group uid; tags with group uid 0 go to
        // the default group, and a tag matching no group is never shown.
        for (SyncCustomerTagGroup group : tagGroups) {
            long groupId = group.getUid();
            List<SyncCustomerTag> groupTags = new ArrayList<>(10);
            for (SyncCustomerTag tag : tags) {
                if (groupId == tag.getGroupUid()) {
                    groupTags.add(tag);
                }
            }
            groupTagMap.put(group, groupTags);
        }
    }

    @NonNull
    @Override
    public TagGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_tag_group, parent, false);
        return new TagGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagGroupViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        Logger.debug("getItemCount = " + tagGroups.size());
        return tagGroups.size();
    }

    /**
     * 检查必选组是否都选择了
     */
    public boolean validateRequiredGroups() {
        // Keys come from a HashMap, so checking order is unspecified and, with several empty
        // required groups, the toast may name any of them; the default group is never required.
        for (SyncCustomerTagGroup group : groupTagMap.keySet()) {
            if (group.getIsRequired() == 1) {
                List<SyncCustomerTag> groupTags = groupTagMap.get(group);
                boolean hasSelect = false;
                // The break only leaves the mapping loop; the tag loop runs on, but hasSelect
                // stays true so the result is the same.
                for (SyncCustomerTag tag : groupTags) {
                    for (CustomerTagMapping customerTagMapping : customerTagMappings) {
                        if (customerTagMapping.getCustomerTagUid() == tag.getUid()) {
                            hasSelect = true;
                            break;
                        }
                    }
                }

                // Returns false at the first required group without a selected tag, after hiding
                // the keyboard and showing a toast naming that group.
                if (!hasSelect) {
                    KeyboardUtil.hideKeyboard();
                    activity.showToast(activity.getString(R.string.customer_tag_must_be_selected_str, group.getName()));
                    return false;
                }
            }

        }
        return true;
    }


    public void setTagChangeListener(TagChangeListener listener) {
        this.listener = listener;
    }

    interface TagChangeListener {
        void onTagChanged();
    }

    public class TagGroupViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        private TextView nameTv;
        private TextView extTv;
        private PredicateLayout tagLayout;

        public TagGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            findViews();
        }

        public void findViews() {
            nameTv = rootView.findViewById(R.id.name_tv);
            extTv = rootView.findViewById(R.id.ext_tv);
            tagLayout = rootView.findViewById(R.id.tag_pl);
        }

        public void bind(int position) {
            final SyncCustomerTagGroup tagGroup = tagGroups.get(position);
            nameTv.setText(tagGroup.getName());
            // Cleared before appending because a recycled holder still shows the previous group's
            // text; group type 1 reads as single choice, any other value as multiple.
            extTv.setText("");
            if (tagGroup.getIsRequired() == 1) {
                extTv.append(ViewHelper.getString(R.string.must_choose_head));
            }
            if (tagGroup.getGroupType() == 1) {
                extTv.append(ViewHelper.getString(R.string.hys_combo_single));
            } else {
                extTv.append(ViewHelper.getString(R.string.hys_combo_nulti));
            }
            List<SyncCustomerTag> tags = groupTagMap.get(tagGroup);

            // Recycled holders keep the tag views of the group bound earlier, so they are dropped
            // before this group's tags are inflated.
            tagLayout.removeAllViews();
            for (SyncCustomerTag tag : tags) {
                View tagView = inflater.inflate(R.layout.adapter_customer_tag_edit, tagLayout, false);
                final TextView tagTv = tagView.findViewById(R.id.tag_tv);
                tagTv.setText(tag.getName());

                // A tag starts activated when any mapping carries its uid; freshly inflated views
                // start not activated.
                for (CustomerTagMapping customerTagMapping : customerTagMappings) {
                    if (customerTagMapping.getCustomerTagUid() == tag.getUid()) {
                        tagTv.setActivated(true);
                        break;
                    }
                }

                tagTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 如果已经选择移除customerTagMappings
                        int deletePos = -1;
                        // Finds the first mapping for this tag; a hit means the tap unselects it.
                        for (int i = 0; i < customerTagMappings.size(); i++) {
                            if (customerTagMappings.get(i).getCustomerTagUid() == tag.getUid()) {
                                deletePos = i;
                                break;
                            }
                        }

                        if (deletePos > -1) {
                            customerTagMappings.remove(deletePos);
                            tagTv.setActivated(false);
                        } else {
                            // 如果是单选组，移除已有的选择
                            if (tagGroup.getGroupType() == 1) {
                                // 要删除的mapping
                                List<CustomerTagMapping> delMapping = new ArrayList<>(5);
                                // 相应组下面的标签
                                List<SyncCustomerTag> groupTags = groupTagMap.get(tagGroup);
                                // 逐一检查customerTagMappings
                                for (CustomerTagMapping mapping : customerTagMappings) {
                                    // Single-choice group: every mapping whose tag belongs to this
                                    // group is collected, then removed from the shared list below.
                                    long tagUid = mapping.getCustomerTagUid();
                                    // 是否存在于相应的组中
                                    for (SyncCustomerTag t : groupTags) {
                                        if (t.getUid() == tagUid) {
                                            delMapping.add(mapping);
                                        }
                                    }
                                }
                                // 移除已有mapping
                                Logger.debug("delMapping.size = " + delMapping.size());
                                customerTagMappings.removeAll(delMapping);
                                // 移除布局
                                int childSize = tagLayout.getChildCount();
                                // Deactivates every tag view in this group's row; the tapped view
                                // is activated again once its mapping is added.
                                for (int i = 0; i < childSize; i++) {
                                    TextView tagTv = tagLayout.getChildAt(i).findViewById(R.id.tag_tv);
                                    tagTv.setActivated(false);
                                }

                            }

                            // The cap of five counts mappings across all groups: with five held, a
                            // tap in a multi-choice group adds nothing. In a single-choice group
                            // holding one of the five, the removal above drops the count to 4 and
                            // the new tag brings it back to 5. When the cap applies, any removal
                            // above stands and the return skips the listener.
                            if (customerTagMappings.size() >= 5) {
                                activity.sendCode(R.string.customer_tag_qty_warning);
                                return;
                            }
                            // The new mapping carries only the tag's user id and uid.
                            CustomerTagMapping mapping = new CustomerTagMapping();
                            mapping.setUserId(tag.getUserId());
                            mapping.setCustomerTagUid(tag.getUid());
                            customerTagMappings.add(mapping);
                            tagTv.setActivated(true);
                        }

                        // Runs after every add or remove that went through; a capped tap returns
                        // before reaching it.
                        if (listener != null) {
                            listener.onTagChanged();
                        }
                    }
                });
                tagLayout.addView(tagView);
            }
        }
    }
}
