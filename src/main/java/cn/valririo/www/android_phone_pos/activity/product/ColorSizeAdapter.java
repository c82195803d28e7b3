/*
 * Shows colour and size choices as one RecyclerView row per group, each with a group name, an
 * all-check toggle and a wrapping layout of tappable entries. The constructor sorts every entry
 * into its group's bucket once, by group uid, and each row reads its bucket when bound. The
 * selection is the list passed in by the caller. Both the all-check and the single entries change
 * it in place, and each change is reported by passing that same list to SelectChangeListener.
 * Entries flagged unRemove can be added but are never removed by a tap.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncProductColorSizeGroup;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkProductColorSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ColorSizeAdapter extends RecyclerView.Adapter<ColorSizeAdapter.GroupViewHolder> {
    private Activity activity;
    /**
     * Buckets are new lists filled once in the constructor, so entries added to allColorSizes
     * later do not appear.
     */
    private HashMap<SyncProductColorSizeGroup, ArrayList<SdkProductColorSize>> groupColorSizes;
    private ArrayList<SyncProductColorSizeGroup> colorSizeGroups;
    private final SelectChangeListener selectChangeListener;
    /**
     * This is the caller's list, so the caller sees every change. Add and remove go by equals, but
     * highlighting goes by name.
     */
    private ArrayList<SdkProductColorSize> selectColorSizes;

    public interface SelectChangeListener {
        void onSelectChanged(ArrayList<SdkProductColorSize> arrayList);
    }

    public final ArrayList<SyncProductColorSizeGroup> getColorSizeGroups() {
        return this.colorSizeGroups;
    }

    public final ArrayList<SdkProductColorSize> getSelectColorSizes() {
        return this.selectColorSizes;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final SelectChangeListener getSelectChangeListener() {
        return this.selectChangeListener;
    }

    /**
     * Every group gets a list, even an empty one, and an entry whose group uid matches no group is
     * left out. The cost is groups × entries: 3 groups and 20 entries make 60 comparisons.
     */
    public ColorSizeAdapter(Activity activity, ArrayList<SyncProductColorSizeGroup> colorSizeGroups, ArrayList<SdkProductColorSize> allColorSizes, ArrayList<SdkProductColorSize> selectColorSizes, SelectChangeListener selectChangeListener) {
        this.activity = activity;
        this.colorSizeGroups = colorSizeGroups;
        this.selectColorSizes = selectColorSizes;
        this.selectChangeListener = selectChangeListener;
        this.groupColorSizes = new HashMap<>();
        // group all color sizes by the group they belong to
        for (SyncProductColorSizeGroup colorSizeGroup : this.colorSizeGroups) {
            ArrayList<SdkProductColorSize> colorSizes = new ArrayList<>();
            for (SdkProductColorSize sdkProductColorSize : allColorSizes) {
                long groupUid = sdkProductColorSize.getGroupUid();
                if (groupUid == colorSizeGroup.getUid()) {
                    colorSizes.add(sdkProductColorSize);
                }
            }
            this.groupColorSizes.put(colorSizeGroup, colorSizes);
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.adapter_color_size, viewGroup, false);
        return new GroupViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.colorSizeGroups.size();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder groupViewHolder, int position) {
        groupViewHolder.bindGroup(position);
    }

    public final class GroupViewHolder extends RecyclerView.ViewHolder {
        private final ImageView allCheckIv;
        private final PredicateLayout colorSizePl;
        private final LinearLayout allCheckLl;
        private final TextView nameTv;

        /**
         * All four views must exist in adapter_color_size; if any is missing, a
         * NullPointerException is thrown while the row is created.
         */
        public GroupViewHolder(View view) {
            super(view);
            View nameView = view.findViewById(R.id.nameTv);
            if (nameView != null) {
                this.nameTv = (TextView) nameView;
                View allCheckView = view.findViewById(R.id.allCheckIv);
                if (allCheckView != null) {
                    this.allCheckIv = (ImageView) allCheckView;
                    View colorSizeView = view.findViewById(R.id.colorSizePl);
                    if (colorSizeView != null) {
                        this.colorSizePl = (PredicateLayout) colorSizeView;
                        View allCheckLayout = view.findViewById(R.id.allCheckLl);
                        if (allCheckLayout != null) {
                            this.allCheckLl = (LinearLayout) allCheckLayout;
                        } else {
                            throw new NullPointerException();
                        }
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    throw new NullPointerException();
                }
            } else {
                throw new NullPointerException();
            }
        }

        @SuppressLint({"InflateParams"})
        public final void bindGroup(final int position) {
            // The position indexes colorSizeGroups directly, and getItemCount sizes the adapter
            // from that same list.
            final SyncProductColorSizeGroup syncProductColorSizeGroup = ColorSizeAdapter.this.getColorSizeGroups().get(position);
            final ArrayList<SdkProductColorSize> list = ColorSizeAdapter.this.groupColorSizes.get(syncProductColorSizeGroup);
            this.nameTv.setText(syncProductColorSizeGroup.getGroupName());
            // the group is fully checked only when it has sizes and all of them are selected
            boolean allSelected = false;
            // An empty group starts unchecked. For example, a group with sizes S and M where only
            // S is selected stops at M with allSelected false.
            if (list != null && !list.isEmpty()) {
                allSelected = true;
                Iterator<SdkProductColorSize> it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (!ColorSizeAdapter.this.getSelectColorSizes().contains(it.next())) {
                        allSelected = false;
                        break;
                    }
                }
            }
            this.allCheckIv.setActivated(allSelected);
            this.allCheckLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The icon is flipped first, and its new state decides whether to add or
                    // remove. For an empty group, a tap activates the icon but adds nothing;
                    // notifyItemChanged then rebinds the row, and the recomputed state turns the
                    // icon off again.
                    GroupViewHolder.this.allCheckIv.setActivated(!GroupViewHolder.this.allCheckIv.isActivated());
                    if (list != null) {
                        if (GroupViewHolder.this.allCheckIv.isActivated()) {
                            // Only entries not yet present are added, so checking a group twice
                            // creates no duplicates.
                            for (SdkProductColorSize sdkProductColorSize : list) {
                                if (!ColorSizeAdapter.this.getSelectColorSizes().contains(sdkProductColorSize)) {
                                    ColorSizeAdapter.this.getSelectColorSizes().add(sdkProductColorSize);
                                }
                            }
                        } else {
                            // Removes every selected entry equal to one of this group's sizes,
                            // including duplicates, unless it is marked as not removable.
                            Iterator<SdkProductColorSize> selectIt = ColorSizeAdapter.this.getSelectColorSizes().iterator();
                            while (selectIt.hasNext()) {
                                SdkProductColorSize selectColorSize = selectIt.next();
                                if (list.contains(selectColorSize) && !selectColorSize.isUnRemove()) {
                                    selectIt.remove();
                                }
                            }
                        }
                        // Rebinding the row at the captured position redraws the entry highlights
                        // and recomputes the all-check from the list.
                        ColorSizeAdapter.this.getSelectChangeListener().onSelectChanged(ColorSizeAdapter.this.getSelectColorSizes());
                        ColorSizeAdapter.this.notifyItemChanged(position);
                    }
                }
            });
            // Rows are recycled, so the previous group's entry views are cleared before this
            // group's are added.
            this.colorSizePl.removeAllViews();
            if (list != null) {
                for (final SdkProductColorSize sdkProductColorSize : list) {
                    View colorSizeView = LayoutInflater.from(ColorSizeAdapter.this.getActivity()).inflate(R.layout.adapter_color_size_item, null);
                    final TextView textView = colorSizeView.findViewById(R.id.colorSizeTv);
                    textView.setText(sdkProductColorSize.getName());
                    SdkProductColorSize matchedColorSize = null;
                    // Highlighting matches by name through TextUtils.equals, not by equals. The
                    // first selected entry with that name is kept, so its unRemove flag can guard
                    // the tap below.
                    for (SdkProductColorSize selectColorSize : ColorSizeAdapter.this.getSelectColorSizes()) {
                        if (TextUtils.equals(sdkProductColorSize.getName(), selectColorSize.getName())) {
                            textView.setSelected(true);
                            matchedColorSize = selectColorSize;
                            break;
                        }
                    }
                    final SdkProductColorSize selectedColorSize = matchedColorSize;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // a selected size that must not be removed stays selected
                            if (!textView.isSelected() || selectedColorSize == null || !selectedColorSize.isUnRemove()) {
                                textView.setSelected(!view.isSelected());
                                // Add and remove go by equals on the entry itself, which can
                                // differ from the name match used for highlighting, and remove
                                // drops only the first equal element. The group's all-check icon
                                // updates only when the row is bound again.
                                if (ColorSizeAdapter.this.getSelectColorSizes().contains(sdkProductColorSize)) {
                                    ColorSizeAdapter.this.getSelectColorSizes().remove(sdkProductColorSize);
                                } else {
                                    ColorSizeAdapter.this.getSelectColorSizes().add(sdkProductColorSize);
                                }
                                ColorSizeAdapter.this.getSelectChangeListener().onSelectChanged(ColorSizeAdapter.this.getSelectColorSizes());
                            }
                        }
                    });
                    this.colorSizePl.addView(colorSizeView);
                }
            }
        }
    }
}
