/*
 * Adapter that lists stock-taking categories, one row per category, each showing the name, checked
 * count against product count, and summed quantity and amount. The constructor drops the virtual
 * category (uid -999) from the list it is given. Each row's holder builds its text from three
 * sources: the per-category count map passed in, the session's product counts, and stock sums from
 * a temporary table that depends on the mode. Rows are rebound only when a recycled view shows a
 * different position.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.TempSummaryStockTakingDao;
import cn.valririo.www.vo.SdkCategoryOption;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * 盘点分类列表适配器。
 * Category list adapter for stock-taking check screen.
 * <p>
 * 显示每个分类的盘点进度（已盘/总商品数、金额）。
 * Shows per-category check progress (checked/total products, amounts).
 *
 * @see CheckCtgActivity 分类列表页面
 */
public class CheckCategoryAdapter extends BaseAdapter {

    /** 分类选项列表 / Category options list */
    private List<SdkCategoryOption> categories;
    /** 上下文 / Context */
    private Context context;
    /** 布局填充器 / Layout inflater */
    private LayoutInflater inflater;
    /** 每个分类的盘点数量映射 / Per-category check count map */
    private HashMap<Long, Integer> categoryCounts;
    /** 是否包含子分类统计 / Whether to include subcategory counts */
    private boolean includeChildren;
    /** 当前盘点模式 / Current stock-taking mode */
    private int mode;

    public CheckCategoryAdapter(Context context, List<SdkCategoryOption> categories, HashMap<Long, Integer> categoryCounts, boolean includeChildren, int mode) {
        this.context = context;
        this.categories = categories;
        // 移除虚拟分类 / Remove the virtual category
        for (int i = 0; i < this.categories.size(); i++) {
            // The list is used by reference, so removing the virtual entry also changes the
            // caller's list; this keeps adapter positions in line with indexes into that same
            // list.
            if (this.categories.get(i).getSdkCategory().getUid() == -999) {
                this.categories.remove(i);
                // Stepping back one index after a removal re-checks the element that moved into
                // slot i, so neighbouring -999 entries are not skipped.
                i--;
            }
        }

        this.categoryCounts = categoryCounts;
        this.includeChildren = includeChildren;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_product_check_ctg_new_v2, parent, false);
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();
        if (vh == null) {
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }

        // The holder stores the position it last drew; a view reused for the same position keeps
        // its text, and one moved to a new position is rebuilt.
        if (vh.position != position) {
            vh.bindCategory(position);
        }

        return convertView;
    }

    /**
     * 盘点分类列表项 ViewHolder。
     * ViewHolder for a category item in the check list, displaying check progress.
     *
     * 显示分类名称和盘点进度（已盘数量/总数量、金额）。
     * Displays category name and check progress (checked qty/total qty, amounts).
     */
    class ViewHolder {
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.check_progress_tv)
        TextView checkProgressTv;

        int position = -1;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bindCategory(int position) {
            SdkCategoryOption sdkCategoryOption = categories.get(position);
            long ctgUid = sdkCategoryOption.getSdkCategory().getUid();
            nameTv.setText(sdkCategoryOption.getSdkCategory().getName());
            // This may be null when the map has no entry for the category; it is overwritten below
            // when includeChildren is set.
            Integer cnt = categoryCounts.get(ctgUid);
            Long productAmount = StockTakingSession.categoryProductCounts.get(ctgUid);
            if (productAmount == null) {
                productAmount = 0L;
            }
            Long[] allCtgCodes = {ctgUid};
            // A category with a parent greater than zero sums stock over its whole subtree;
            // otherwise only its own uid is summed.
            if (sdkCategoryOption.getSdkCategory().getParentUid() > 0) {
                allCtgCodes = SdkCategoryOption.getSubCtgUids(ctgUid);
            }

            // With includeChildren, the count and product total come from the session helper,
            // replacing the direct lookups above, and sums always cover the subtree.
            if (includeChildren) {
                Long[] multiCheckConutAndProductCount = StockTakingSession.calcCategoryCounts(categoryCounts, ctgUid);
                cnt = multiCheckConutAndProductCount[0].intValue();
                productAmount = multiCheckConutAndProductCount[1];
                allCtgCodes = SdkCategoryOption.getSubCtgUids(ctgUid);
            }

            String table = "tempParticipantStockTaking";
            String TEMP = context.getString(R.string.check_item_cnt_str);
            // Mode 5 reads adjustment rows instead of participant rows and labels the figures with
            // the patch string; the same label fills both template slots.
            if (mode == 5) {
                table = "tempSummaryStockTakingAdjust";
                TEMP = context.getString(R.string.check_patch);
            }
            BigDecimal[] checkQAs = TempSummaryStockTakingDao.getInstance().sumStocks(table, allCtgCodes);
            // Without this permission the second sum, the amount, is shown as "***" while the
            // quantity stays visible.
            boolean editBankNumber = RamStatic.hasAuth(1369619075620456481L);
            checkProgressTv.setText(Html.fromHtml(context.getString(R.string.check_progress_info, cnt, productAmount,
                    checkQAs[0], editBankNumber ? checkQAs[1] : "***", TEMP, TEMP)));

            // The position is recorded only after all text is set, so the check in getView skips
            // this row next time.
            this.position = position;
        }
    }

    public List<SdkCategoryOption> getCategories() {
        return categories;
    }
}
