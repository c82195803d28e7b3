/*
 * Feeds a sub-category list from the option list passed in, showing each name with a count badge.
 * It keeps no counts of its own: each row looks up HysCategoryAdapter.categoryCounts. Its badges
 * therefore change only after the main category adapter recounts. That static map exists only once
 * a HysCategoryAdapter has been constructed, and selection here only toggles the activated state.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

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

public class HysSubCategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SdkCategoryOption> categories;

    private Context mContext;
    private int selectedPosition = -1;

    public HysSubCategoryAdapter(Context context, List<SdkCategoryOption> categories) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference, and its size and items are read again on each getCount
        // and getView.
        this.categories = categories;
        mContext = context;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates; unlike the main adapter it does not recount, so counts shown here stay
        // as the main adapter last computed them.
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = inflater.inflate(R.layout.hys_adapter_main_sub_ctg, parent, false);
        }

        // Reuses the holder stored in the tag of a recycled row and creates one only for a fresh
        // view.
        ViewHolder vh = (ViewHolder) v.getTag();
        if (vh == null) {
            vh = new ViewHolder(v);
        }

        SdkCategoryOption option = categories.get(position);
        if (vh.boundOption == null || vh.boundOption != option) {
            vh.bind(option);
        }

        if (position == selectedPosition) {
            v.setActivated(true);
        } else {
            v.setActivated(false);
        }

        long categoryUid = option.getSdkCategory().getUid();

        // Reads the main adapter's static map; if no HysCategoryAdapter has been constructed yet,
        // the map is null and this lookup throws.
        Integer count = HysCategoryAdapter.categoryCounts.get(categoryUid);
        Logger.log("categoryUid = " + categoryUid + ", count = " + count);
        if (count == null || count == 0) {
            vh.numTv.setVisibility(View.GONE);
        } else {
            vh.numTv.setText(String.valueOf(count));
            vh.numTv.setVisibility(View.VISIBLE);
        }

        // In sell mode 3 the row with uid -1 is disabled, not the -998 bucket used by the main
        // adapter; in all other cases the row is enabled.
        if (RamStatic.shared.sellMode == 3) {
            if (categoryUid == -1) {
                v.setEnabled(false);
            } else {
                v.setEnabled(true);
            }
        } else {
            v.setEnabled(true);
        }

        v.setTag(vh);
        return v;
    }

    /**
     * The fields are bound by the generated HysSubCategoryAdapter$ViewHolder$$ViewBinder; unlike
     * the main holder, there is no sub-category marker.
     */
    class ViewHolder {
        @Bind(R.id.name_tv)
        AutofitTextView nameTv;
        @Bind(R.id.num_tv)
        TextView numTv;

        SdkCategoryOption boundOption;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bind(SdkCategoryOption option) {
            nameTv.setText(option.getSdkCategory().getName());
            boundOption = option;
        }
    }
}
