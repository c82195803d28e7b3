/*
 * Feeds the top-level category list from RamStatic.categoryOptions. Each row shows the category
 * name, a count badge and a marker when sub-categories exist. Counts are rebuilt into the static
 * categoryCounts map at construction and on every notifyDataSetChanged. They come from funProducts
 * in stock-flow mode and from the main products of groupProducts otherwise. HysSubCategoryAdapter
 * reads the same map, and setSelectedPosition highlights one row and triggers a recount and
 * redraw.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newHys.ThemeColors;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class HysCategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Holds the same list object as RamStatic.categoryOptions, so changes to that shared list show
     * on the next getCount and getView.
     */
    private List<SdkCategoryOption> categories;

    private Context mContext;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * Public and static so HysSubCategoryAdapter can read it; each recount replaces it with a new
     * map, so anyone keeping the old reference sees stale counts.
     */
    public static HashMap<Long, Integer> categoryCounts;

    public HysCategoryAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        categories = RamStatic.categoryOptions;
        categoryCounts = new HashMap<Long, Integer>(categories.size());
        recountCategories();
    }

    /**
     * In stock-flow mode each non-null product that has a category adds 1. Otherwise each group's
     * main product adds its quantity truncated by intValue, so two groups in category 7 with qty 2
     * and 1.5 give 2 + 1 = 3. Products without a category are skipped in both modes.
     */
    private void recountCategories() {
        categoryCounts = new HashMap<Long, Integer>(categories.size());

        if (RamStatic.isStockFlowMode()) {
            for (Product product : RamStatic.shared.funProducts) {
                if (product == null) {
                    continue;
                }

                SdkCategory category = product.getSdkProduct().getSdkCategory();

                if (category == null) {
                    continue;
                }

                long categoryUid = category.getUid();

                Integer count = categoryCounts.get(categoryUid);
                if (count == null) {
                    count = 1;
                } else {
                    ++count;
                }

                categoryCounts.put(categoryUid, count);
            }
        } else {
            for (GroupProduct groupProduct : RamStatic.shared.groupProducts) {
                Product product = groupProduct.getMainProduct();
                if (product != null) {
                    SdkCategory category = product.getSdkProduct().getSdkCategory();
                    if (category == null) {
                        continue;
                    }
                    long categoryUid = category.getUid();
                    Integer count = categoryCounts.get(categoryUid);
                    if (count == null) {
                        count = product.getQty().intValue();
                    } else {
                        count += product.getQty().intValue();
                    }

                    categoryCounts.put(categoryUid, count);
                } else {
                    // 无主商品时计入 -998
                    long categoryUid = -998;
                    // -998 is the same uid that getView checks in sell mode 3 to disable a row.
                    Integer count = categoryCounts.get(categoryUid);
                    if (count == null) {
                        count = 1;
                    } else {
                        ++count;
                    }

                    categoryCounts.put(categoryUid, count);
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Recounting before super means the redraw that follows already sees the new counts, so
        // any refresh of this list also recounts.
        recountCategories();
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
        // Ids are positions, not category uids, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = inflater.inflate(R.layout.hys_adapter_main_ctg, parent, false);
        }

        // The holder lives in the view's tag, set at the end of getView, so a recycled row reuses
        // its bound views.
        ViewHolder vh = (ViewHolder) v.getTag();
        if (vh == null) {
            vh = new ViewHolder(v);
        }

        SdkCategoryOption option = categories.get(position);
        // Rebinds only when the row now shows a different option object, compared by reference; an
        // equal but distinct option is still rebound.
        if (vh.boundOption == null || vh.boundOption != option) {
            vh.bind(option);
        }

        vh.rootRl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.hys_main_ctg_bg));

        // Recycled rows may carry an earlier highlight, so every row gets either the theme end
        // colour with activation or plain black without it.
        if (position == selectedPosition) {
            v.setActivated(true);
            vh.nameTv.setTextColor(ThemeColors.endColor);
        } else {
            v.setActivated(false);
            vh.nameTv.setTextColor(mContext.getResources().getColor(R.color.hys_black));
        }

        long categoryUid = option.getSdkCategory().getUid();

        Integer count = categoryCounts.get(categoryUid);
        Logger.log("categoryUid = " + categoryUid + ", count = " + count);
        // A missing entry and a zero total both hide the badge; a category whose only main product
        // has qty 0.4 counts 0 and shows nothing.
        if (count == null || count == 0) {
            vh.numTv.setVisibility(View.GONE);
        } else {
            vh.numTv.setText(String.valueOf(count));
            vh.numTv.setVisibility(View.VISIBLE);
        }

        // In sell mode 3 the -998 row is disabled, which is the bucket recountCategories fills for
        // groups without a main product. Every other case enables the row, resetting recycled
        // views.
        if (RamStatic.shared.sellMode == 3) {
            if (categoryUid == -998) {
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
     * Refreshes only when the selection actually changes, and that refresh also recounts through
     * the overridden notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * The fields are filled by the generated HysCategoryAdapter$ViewHolder$$ViewBinder when
     * ButterKnife.bind runs in the constructor.
     */
    class ViewHolder {
        @Bind(R.id.root_rl)
        RelativeLayout rootRl;
        @Bind(R.id.name_tv)
        AutofitTextView nameTv;
        @Bind(R.id.num_tv)
        TextView numTv;
        @Bind(R.id.has_sub_ctg_iv)
        ImageView hasSubCtgIv;

        /**
         * The option this holder last drew; getView compares against it to skip rebinding the same
         * object.
         */
        SdkCategoryOption boundOption;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bind(SdkCategoryOption option) {
            String name = option.getSdkCategory().getName();
            nameTv.setText(name);
            boundOption = option;

            // The marker shows when RamStatic.subCategoryOptions holds a non-empty list for this
            // category's uid; INVISIBLE rather than GONE keeps the row layout the same either way.
            if (ListUtil.isNotEmpty(RamStatic.subCategoryOptions.get(option.getSdkCategory().getUid()))) {
                hasSubCtgIv.setVisibility(View.VISIBLE);
            } else {
                hasSubCtgIv.setVisibility(View.INVISIBLE);
            }
        }
    }
}
