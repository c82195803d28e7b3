/*
 * Turns a list of category options into rows, each showing the category name and an optional count
 * badge, with an activated state for the selected position. getView reuses the row view and the
 * ViewHolder stored in its tag. It reads the badge number from CategoryAdapter.countByUid, keyed
 * by the category uid.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class SubCategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SdkCategoryOption> categories;
    /**
     * Position drawn as activated. The value -1 matches no row.
     */
    private int selectedPosition = -1;

    public SubCategoryAdapter(Context context, List<SdkCategoryOption> categories) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categories = categories;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_main_sub_ctg, parent, false);
        }

        // A freshly inflated view has no tag yet, so the holder is created here and stored with
        // setTag at the end of getView.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
        }

        SdkCategoryOption category = categories.get(position);

        // This compares by reference, so the name is rewritten only when the holder last showed a
        // different option object.
        if (viewHolder.category == null || viewHolder.category != category) {
            viewHolder.setCategory(category);
        }
        if (position == selectedPosition) {
            view.setActivated(true);
        } else {
            view.setActivated(false);
        }


        long uid = category.getSdkCategory().getUid();
        Integer count = CategoryAdapter.countByUid.get(uid);
        Logger.debug("categoryUid = " + uid + ", count = " + count);

        // A missing or zero count hides the badge. For example, no entry for a uid hides it, while
        // a count of 3 shows "3".
        if (count == null || count == 0) {
            viewHolder.numTv.setVisibility(View.GONE);
        } else {
            viewHolder.numTv.setText(String.valueOf(count));
            viewHolder.numTv.setVisibility(View.VISIBLE);
        }

        // In sell mode 3 the category with uid -1 cannot be selected
        if (RamStatic.shared.sellMode == 3) {
            if (uid == -1L) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
        } else {
            view.setEnabled(true);
        }

        view.setTag(viewHolder);

        return view;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    class ViewHolder {
        @Bind(R.id.name_tv)
        AutofitTextView nameTv;
        @Bind(R.id.num_tv)
        TextView numTv;

        SdkCategoryOption category;

        /**
         * Fills nameTv and numTv from the row view through the matching view binder.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void setCategory(SdkCategoryOption category) {
            nameTv.setText(category.getSdkCategory().getName());
            this.category = category;
        }
    }
}
