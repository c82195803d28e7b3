/*
 * Feeds a category list with one row per category option, each showing the name, an arrow when
 * sub-categories exist, and a count badge. refreshCounts computes the counts up front, and their
 * source depends on the sell mode: checked products, stock-taking check records from the database,
 * or grouped cart products. getView only reads the prepared map, so the badges change only after
 * the constructor or notifyDataSetChanged has run refreshCounts. findRootUid maps a nested
 * category to the listed or first sub-level category that its count is credited to.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * List adapter for category rows. Each row can show a count badge, read from this adapter's own
 * count map, which is rebuilt on every data refresh and also published in the static countByUid.
 */
public class CategoryAdapter extends BaseAdapter {

    /**
     * getCount tolerates null, but refreshCounts sizes its map from this list, so it must be
     * non-null whenever the adapter is built or refreshed.
     */
    private List<SdkCategoryOption> categoryOptions;
    private LayoutInflater inflater;
    /**
     * Filters passed to the check-count query; null when the adapter is built through the shorter
     * constructors.
     */
    private Long planUid;
    private Long participantUid;
    /**
     * Row drawn in the activated state; -1 means none.
     */
    private int activatedPosition = -1;
    /**
     * Replaced by a new map on each refresh of any instance, so it holds the counts of the adapter
     * refreshed most recently.
     */
    public static HashMap<Long, Integer> countByUid;
    /**
     * This instance's own reference to the map it built last. getView reads this one, so a later
     * refresh by another adapter does not change these badges.
     */
    private HashMap<Long, Integer> counts;

    /**
     * Returns the uid a category's count is credited to. That is the category itself when it is
     * listed or is a direct sub-category of a listed one. Otherwise it is the direct sub-category
     * whose database descendant list contains it, or 0 when nothing matches. Example: listed 1
     * with child 3, and 5 below 3, gives 1 for 1, 3 for 3 and 3 for 5. The third pass queries the
     * database once per child.
     */
    public long findRootUid(long categoryUid) {
        for (SdkCategoryOption sco : categoryOptions) {
            long ctgUid = sco.getSdkCategory().getUid();
            if (ctgUid == categoryUid) {
                return categoryUid;
            }
        }
        for (SdkCategoryOption sc : categoryOptions) {
            long ctgUid = sc.getSdkCategory().getUid();
            List<SdkCategoryOption> children = RamStatic.subCategoryOptions.get(ctgUid);
            if (ListUtil.isNotEmpty(children)) {
                for (SdkCategoryOption co : children) {
                    if (co.getSdkCategory().getUid() == categoryUid) {
                        return categoryUid;
                    }
                }
            }
        }
        for (SdkCategoryOption sco : categoryOptions) {
            long ctgUid = sco.getSdkCategory().getUid();
            List<SdkCategoryOption> children = RamStatic.subCategoryOptions.get(ctgUid);
            if (ListUtil.isNotEmpty(children)) {
                for (SdkCategoryOption co : children) {
                    List<Long> list = ProductDb.getInstance().getAllChildCategoryUids(co.getSdkCategory().getUid());
                    for (Long uid : list) {
                        // The Long uid is unboxed for the comparison with the primitive
                        // categoryUid.
                        if (uid == categoryUid) {
                            return co.getSdkCategory().getUid();
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Uses the global top-level category list, with no plan or participant filter.
     */
    public CategoryAdapter(Context context) {
        this(context, RamStatic.categoryOptions);
    }

    public CategoryAdapter(Context context, List<SdkCategoryOption> categoryOptions) {
        this(context, categoryOptions, null, null);
    }

    /**
     * The fields must be assigned before refreshCounts runs, because it reads categoryOptions,
     * planUid and participantUid.
     */
    public CategoryAdapter(Context context, List<SdkCategoryOption> categoryOptions, Long planUid, Long participantUid) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categoryOptions = categoryOptions;
        this.planUid = planUid;
        this.participantUid = participantUid;

        countByUid = new HashMap<>();

        refreshCounts();
    }

    /**
     * Recounts before the base call, so the rows the list redraws already see the new counts.
     */
    @Override
    public void notifyDataSetChanged() {
        refreshCounts();
        super.notifyDataSetChanged();
    }

    /**
     * Counts check records for one category. When the stock limit is on it passes -1 for plan and
     * participant instead of this adapter's filters. It stores the count cast to int in the shared
     * map and returns the full long value.
     */
    private long loadCount(Long categoryUid) {
        long count;
        if (RamStatic.shared.stockLimitEnabled) {
            count = StockTakingCheckDao.getInstance().countChecks(categoryUid, -1L, -1L, 2);
        } else {
            count = StockTakingCheckDao.getInstance().countChecks(categoryUid, planUid, participantUid, 2);
        }
        countByUid.put(categoryUid, (int) count);
        return count;
    }

    /**
     * Builds a fresh map and points both the static and the instance field at it before filling,
     * so keys from an earlier refresh never carry over.
     */
    private void refreshCounts() {
        countByUid = new HashMap<>(categoryOptions.size());
        counts = countByUid;
        // Modes 7, 4 and 9 count products: one per non-null product, whatever its quantity.
        // Example: products in listed category 1, again in 1, and in 5 under child 3 give {1: 2,
        // 3: 1}. A category that findRootUid cannot place is credited under key 0.
        if (RamStatic.shared.sellMode == 7 || RamStatic.shared.sellMode == 4 || RamStatic.shared.sellMode == 9) {
            List<Product> checkedProducts = RamStatic.shared.funProducts;
            for (Product product : checkedProducts) {
                if (null == product) {
                    continue;
                }
                SdkCategory sdkCategory = product.getSdkProduct().getSdkCategory();
                if (null != sdkCategory) {
                    long categoryUid = sdkCategory.getUid();
                    Integer count = countByUid.get(categoryUid);
                    if (count == null) {
                        if (findRootUid(categoryUid) == categoryUid) {
		                    count = (int) 1;
                            countByUid.put(categoryUid, count);
                        } else {
                            long categoryRootUid = findRootUid(categoryUid);
                            Integer countSum = countByUid.get(categoryRootUid);
                            countSum = countSum == null ? (int) 1 : countSum + 1;
                            countByUid.put(categoryRootUid, countSum);
                        }

                    } else {
                        count += 1;
                        countByUid.put(categoryUid, count);
                    }
                }
            }
        } else if (RamStatic.shared.sellMode == 3) {
            // Stock-taking mode. Listed categories get their own check count. Each direct
            // sub-category gets its own count plus those of all its database descendants, and each
            // descendant keeps its own count as a side effect of loadCount. Example: child 3 with
            // 4 checks and descendants 5 and 6 with 1 and 2 ends as {3: 7, 5: 1, 6: 2}. Listed
            // rows are not summed with their children.
            for (SdkCategoryOption sco : categoryOptions) {
                long ctgUid = sco.getSdkCategory().getUid();
                loadCount(ctgUid);
                List<SdkCategoryOption> children = RamStatic.subCategoryOptions.get(ctgUid);
                if (!ListUtil.isNotEmpty(children)) {
                    continue;
                }
                for (SdkCategoryOption c : children) {
                    long uid = c.getSdkCategory().getUid();
                    long count = loadCount(uid);

                    List<Long> ctgs = ProductDb.getInstance().getAllChildCategoryUids(c.getSdkCategory().getUid());
                    if (ListUtil.isNotEmpty(ctgs)) {
                        for (Long ctgUid2 : ctgs) {
                            count += loadCount(ctgUid2);
                        }
                    }

                    // Overwrites the child's own count, which loadCount stored, with the summed
                    // total.
                    countByUid.put(uid, (int) count);
                }
            }
        } else {
            // The default mode sums the quantities of grouped cart products, truncated to int by
            // intValue, so a quantity of 1.5 adds 1.
            for (int i = 0; i < RamStatic.shared.groupProducts.size(); i++) {
                GroupProduct groupProduct = RamStatic.shared.groupProducts.get(i);
                Product mainProduct = groupProduct.getMainProduct();
                if (mainProduct != null) {

                    // Main products with a non-zero promotionPassProductUid are totalled under key
                    // -997 instead of a category; a row whose uid is -997 shows that total.
                    if (mainProduct.getPromotionPassProductUid() != 0) {
                        Integer count = countByUid.get(-997L);

                        Logger.log("dev", "count >>>>>>>>>>> " + count);

                        count = count == null ? mainProduct.getQty().intValue() : count + mainProduct.getQty().intValue();
                        countByUid.put(-997L, count);
                    } else {
                        SdkCategory sdkCategory = mainProduct.getSdkProduct().getSdkCategory();
                        if (sdkCategory != null) {
                            long categoryUid = sdkCategory.getUid();
                            Integer count = countByUid.get(categoryUid);
                            if (count == null) {

                                // Same crediting as in the product branch above, but it adds the
                                // quantity instead of 1.
                                if (findRootUid(categoryUid) == categoryUid) {
                                    Integer countSum = mainProduct.getQty().intValue();
                                    countByUid.put(categoryUid, countSum);
                                } else {
                                    //当非根节点时，找到根节点
                                    long categoryRootUid = findRootUid(categoryUid);
                                    Integer countSum = countByUid.get(categoryRootUid);
                                    countSum = countSum == null ? mainProduct.getQty().intValue() : countSum + mainProduct.getQty().intValue();
                                    countByUid.put(categoryRootUid, countSum);
                                }


                            } else {
                                // The key exists on this path, so unboxing the stored value cannot
                                // hit null.
                                Integer countSum = countByUid.get(categoryUid) + mainProduct.getQty().intValue();
                                countByUid.put(categoryUid, countSum);
                            }

                        }
                    }
                } else {
                    //匹配一组商品里面没有主商品的情况
                    BigDecimal grogupQty = groupProduct.getGroupQty();
                    // Groups without a main product are totalled under key -998 by their group
                    // quantity.
                    Integer count = countByUid.get(-998L);
                    count = count == null ? grogupQty.intValue() : count + grogupQty.intValue();
                    countByUid.put(-998L, count);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return categoryOptions == null ? 0 : categoryOptions.size();
    }

    @Override
    public Object getItem(int i) {
        return categoryOptions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id does not follow its category when the list contents
        // change.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // Inflates only when the list has no recycled row to reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_main_ctg, parent, false);
        }

        // The holder is cached in the row's tag, so the ButterKnife lookup runs once per row view.
        holder = (ViewHolder) view.getTag();
        if (null == holder) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        SdkCategoryOption cp = (SdkCategoryOption) getItem(position);
        // Options are compared by reference, so the name and arrow are refreshed only when a
        // different option object lands in this row.
        if (holder.option == null || holder.option != cp) {
            holder.bindOption(cp);
        }

        // Both states are set explicitly because a recycled row keeps the state of its previous
        // position.
        if (position == activatedPosition) {
            view.setActivated(true);
        } else {
            view.setActivated(false);
        }

        long categoryUid = cp.getSdkCategory().getUid();
        Integer cnt = counts.get(categoryUid);
        Logger.log("categoryUid = " + categoryUid + ", count = " + cnt);
        // A null or zero count hides the badge. In stock-taking mode the badge adds the category's
        // product total from the session when known, so 3 of 10 shows "3/10".
        if (cnt == null || cnt == 0) {
            holder.numTv.setVisibility(View.GONE);
        } else {
            Long total = StockTakingSession.categoryProductCounts.get(categoryUid);
            if (RamStatic.shared.sellMode == 3) {
                holder.numTv.setText(String.valueOf(cnt) + (total != null ? "/" + total : ""));
            } else {
                holder.numTv.setText(String.valueOf(cnt));
            }
            holder.numTv.setVisibility(View.VISIBLE);
        }

        // In stock-taking mode the row with uid -998 is disabled. Every other row is re-enabled,
        // since recycled views keep the flag.
        if (RamStatic.shared.sellMode == 3) {
            if (categoryUid == -998) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
        } else {
            view.setEnabled(true);
        }

        view.setTag(holder);
        return view;
    }

    /**
     * Only a real change triggers notifyDataSetChanged, which also recounts and, in stock-taking
     * mode, queries the database.
     */
    public void setActivatedPosition(int activatedPosition) {
        if (this.activatedPosition != activatedPosition) {
            this.activatedPosition = activatedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's views plus the option last bound to it, which getView uses to skip
     * rebinding.
     */
    class ViewHolder {

        SdkCategoryOption option;

        @Bind(R.id.has_sub_ctg_iv)
        ImageView hasSubCtgIv;

        @Bind(R.id.name_tv)
        AutofitTextView nameTv;

        @Bind(R.id.num_tv)
        TextView numTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Sets the name and shows the arrow when the option has sub-categories. In stock-taking
         * mode without the stock limit, the children come from the session instead of the global
         * map. INVISIBLE keeps the arrow's space in the layout, unlike the badge, which uses GONE.
         */
        void bindOption(SdkCategoryOption option) {
            nameTv.setText(option.getSdkCategory().getName());
            this.option = option;
            List<SdkCategoryOption> children;
            if (RamStatic.shared.sellMode == 3 && !RamStatic.shared.stockLimitEnabled) {
                children = StockTakingSession.categoryChildren.get(option.getSdkCategory().getUid());
            } else {
                children = RamStatic.subCategoryOptions.get(option.getSdkCategory().getUid());
            }
            if (ListUtil.isNotEmpty(children)) {
                hasSubCtgIv.setVisibility(View.VISIBLE);
            } else {
                hasSubCtgIv.setVisibility(View.INVISIBLE);
            }
        }
    }
}
