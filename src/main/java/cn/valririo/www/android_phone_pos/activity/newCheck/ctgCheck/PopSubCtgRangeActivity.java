/*
 * Shows the sub-categories of one category from a stock-taking plan in a list, each with its
 * checked and total product counts, and opens the product check page for the tapped row. onCreate
 * reads the plan, statistics and source from the intent. It folds detail rows for categories that
 * are not direct options into the row of the option that contains them. It then builds
 * categoryOptions from the session's selected options and the parent's child options.
 * StaticAdapter renders the detail list, and the click listener maps a position back to an option
 * before launching the page and closing.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncCategoryStockTakingStatistics;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The screen finishes itself through doExit, both after a row is tapped and when the close button
 * is pressed.
 */
public class PopSubCtgRangeActivity extends BaseSlideActivity {


    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.lv)
    ListView lv;

    /**
     * Holds the parent category uid, its child uids and the detail rows the list shows; onCreate
     * changes the detail rows before the adapter is created.
     */
    private SyncCategoryStockTakingStatistics statistics;
    private SyncStockTakingPlan plan;
    /**
     * Defaults to 2 when the intent has no 'from' extra, and is passed on unchanged to the product
     * page.
     */
    private int fromSource = 2;

    /**
     * 当前盘点方案的选择范围的类别
     */
    private List<SdkCategoryOption> categoryOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_list_confirm);
        ButterKnife.bind(this);
        registerBus();

        titleTv.setText(R.string.ctg_check_scope);

        // The intent must carry a 'stockTakingStatistics' extra, because statistics is used right
        // below without a null check. 'plan' is only handed on to the product page.
        plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        statistics = (SyncCategoryStockTakingStatistics) getIntent().getSerializableExtra("stockTakingStatistics");
        fromSource = getIntent().getIntExtra("from", 2);

        Set<Long> childrenCategoryUids = statistics.getChildrenCategoryUids();

        List<SyncCategoryStockTakingStatistics.SyncStatisticsDetail> statisticsDetailList = statistics.getStatisticsDetailList();
        /*  如果有两级以其所有子类别的列表，因为使用statisticsDetailList来加载界面，所以我们优先使用statisticsDetailList里的记录*/
        if (statisticsDetailList != null && statisticsDetailList.size() > 0) {
            // An explicit Iterator is used so that merged rows can be removed with
            // iterator.remove() during the walk. Removing through the list itself would make the
            // next iterator.next() throw ConcurrentModificationException.
            for (Iterator<SyncCategoryStockTakingStatistics.SyncStatisticsDetail> iterator = statisticsDetailList.iterator(); iterator.hasNext(); ) {
                SyncCategoryStockTakingStatistics.SyncStatisticsDetail detail = iterator.next();

                /* skip parent */
                if (detail.getCategoryUid() == statistics.getCategoryUid()) {
                    continue;
                }

                boolean exists = false;
                // The option list for the parent category, read again for each row; a row's
                // category is first matched against these options.
                List<SdkCategoryOption> tmpCategoryOptions = RamStatic.shared.getCategoryOptions(statistics.getCategoryUid(), false);

                // exists becomes true when the row's category is itself one of the options, and
                // such rows are kept as they are.
                for (SdkCategoryOption option : tmpCategoryOptions) {
                    if (option.getSdkCategory().getUid() == detail.getCategoryUid()) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {  /* 二级类目合并进一级类目 */
                    boolean childFounded = false;
                    boolean merged = false;

                    // Otherwise each option is tried as a parent. If the row's category is among
                    // that option's child uids from ProductDb, the row's counts are added to the
                    // option's own row and the row is removed. Example: a parent row of 3/10 plus
                    // a child row of 2/5 becomes 5/15, and the child row disappears. A row that no
                    // option contains stays in the list unchanged.
                    for (SdkCategoryOption option : tmpCategoryOptions) {
                        childFounded = false;
                        long parentUid = option.getSdkCategory().getUid();
                        List<Long> allChildUids = ProductDb.getInstance().getAllChildCategoryUids(parentUid);
                        for (Long childUid : allChildUids) {
                            if (childUid == detail.getCategoryUid()) {
                                childFounded = true;
                                break;
                            }
                        }

                        if (childFounded) {
                            long alreadyStockTakingProductNumber = detail.getAlreadyStockTakingProductNumber();
                            long totalProductNumber = detail.getTotalProductNumber();

                            // The first row whose uid equals parentUid receives the counts. If the
                            // option has no row of its own, nothing is merged and the next option
                            // is tried.
                            for (int c = 0; c < statisticsDetailList.size(); c++) {
                                SyncCategoryStockTakingStatistics.SyncStatisticsDetail parentDetail = statisticsDetailList.get(c);

                                if (parentDetail.getCategoryUid() == parentUid) {
                                    parentDetail.setAlreadyStockTakingProductNumber(parentDetail.getAlreadyStockTakingProductNumber() + alreadyStockTakingProductNumber);
                                    parentDetail.setTotalProductNumber(parentDetail.getTotalProductNumber() + totalProductNumber);

                                    iterator.remove();
                                    merged = true;
                                    break;
                                }
                            }
                        }

                        // Stops at the first option that absorbed the row, so each row is added to
                        // at most one parent.
                        if (merged) {
                            break;
                        }

                    }
                }
            }
        }

        // Room for one parent option plus one per child uid; this only sizes the list and does not
        // limit it.
        categoryOptions = new ArrayList<>(childrenCategoryUids == null ? 1 : childrenCategoryUids.size() + 1);

        // Adds each session-selected option whose uid is the parent's, so that a tap on the parent
        // category's own row can be resolved.
        for (SdkCategoryOption option : StockTakingSession.selectedCategoryOptions) {
            if (statistics.getCategoryUid() == option.getCategoryUid()) {
                categoryOptions.add(option);
            }
        }

        // For each child uid, the first parent option with that uid is appended. Child uids with
        // no matching option are skipped.
        if (childrenCategoryUids != null && childrenCategoryUids.size() > 0) {

            List<SdkCategoryOption> tmpCategoryOptions = RamStatic.shared.getCategoryOptions(statistics.getCategoryUid(), false);

            for (Long childUid : statistics.getChildrenCategoryUids()) {
                for (SdkCategoryOption option : tmpCategoryOptions) {
                    if (childUid.equals(option.getCategoryUid())) {
                        categoryOptions.add(option);
                        break;
                    }
                }
            }
        }

        // The position indexes the statistics detail list, read after the merge above, and that
        // row's category uid is looked up in categoryOptions. doExit closes this screen in both
        // cases, whether the product page was opened or the data_error code was sent.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long categoryUid = statistics.getStatisticsDetailList().get(position).getCategoryUid();
                SdkCategoryOption targetCategoryOption = null;

                for (SdkCategoryOption option : categoryOptions) {
                    if (option.getSdkCategory().getUid() == categoryUid) {
                        targetCategoryOption = option;
                        break;
                    }
                }

                if (targetCategoryOption != null) {
                    openProductPage(targetCategoryOption, plan);
                } else {
                    sendCode(R.string.data_error);
                }

                doExit();
            }
        });

        lv.setAdapter(new StaticAdapter());
    }

    /**
     * Renders the detail list read once, when the adapter is created at the end of onCreate, after
     * the merge pass.
     */
    class StaticAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        private List<SyncCategoryStockTakingStatistics.SyncStatisticsDetail> statisticsDetailList = statistics.getStatisticsDetailList();

        @Override
        public int getCount() {
            // A null detail list shows an empty list.
            if (statistics == null || statisticsDetailList == null) {
                return 0;
            }

            return statisticsDetailList.size();
        }

        @Override
        public Object getItem(int position) {
            return statisticsDetailList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused, and only a missing one is inflated. The ViewHolder
            // is created once per row view and kept in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_product_check_ctg_new, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            // Rebinding is skipped when the holder already shows this position; bindRow repeats
            // the same check.
            if (holder.boundPosition != position) {
                holder.bindRow(position);
            }

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.checked_tv)
            TextView checkedTv;
            @Bind(R.id.qty_tv)
            TextView qtyTv;
            @Bind(R.id.arrow_iv)
            ImageView arrowIv;

            /**
             * -1 marks a holder that was never bound, so its first bindRow call always fills the
             * row, since positions start at 0.
             */
            int boundPosition = -1;

            ViewHolder(View v) {
                ButterKnife.bind(this, v);
            }

            void bindRow(int position) {
                if (boundPosition != position) {
                    // Cleared first so that a recycled view does not keep the previous row's name
                    // when no option matches this row.
                    nameTv.setText("");
                    for (SdkCategoryOption option : categoryOptions) {
                        if (option.getSdkCategory().getUid() == statisticsDetailList.get(position).getCategoryUid()) {
                            String displayName = option.geteShopDisplayName();
                            // The eShop display name is used when it is not empty, otherwise the
                            // category name. If no option matches, the name view is left
                            // empty.
                            nameTv.setText(!StringUtils.isNotEmpty(displayName) ? option.getSdkCategory().getName() : displayName);
                            break;
                        }
                    }

                    // Shows checked and total counts in two views, e.g. 5 and 15 read as '5' and
                    // '/15', giving '5/15'.
                    checkedTv.setText("" + statisticsDetailList.get(position).getAlreadyStockTakingProductNumber());
                    qtyTv.setText("/" + statisticsDetailList.get(position).getTotalProductNumber());

                    boundPosition = position;
                }
            }
        }
    }


    /**
     * Passes the fromSource value from the intent along with the chosen option and plan.
     */
    private void openProductPage(SdkCategoryOption categoryOption, SyncStockTakingPlan plan) {
        ActivityLauncher.openCheckCtgProduct(this, fromSource, categoryOption, plan);
    }

    /**
     * Bound to close_ib; closes the screen without opening a product page.
     */
    @OnClick(R.id.close_ib)
    public void onViewClicked() {
        doExit();
    }

}
