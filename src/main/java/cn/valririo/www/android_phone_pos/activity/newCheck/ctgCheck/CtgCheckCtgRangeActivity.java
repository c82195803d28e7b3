/*
 * Lists the categories of a stock-taking plan with how many of their products have already been
 * counted, and sends a tap either to a deeper category list or to product counting. onCreate reads
 * the plan, the category options and a source code from the intent. shouldInit asks the server for
 * per-category statistics, and the bus delivers the reply to onHttpRespond, which stores the array
 * and attaches StaticAdapter. The adapter and the click listener share that statistics array and
 * both match its category uids against categoryOptions to find names and options.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncCategoryStockTakingStatistics;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkCategoryOption;

import com.squareup.otto.Subscribe;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class CtgCheckCtgRangeActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.lv)
    ListView lv;

    /**
     * Read from the "plan" extra. Its uid keys the statistics query, and it is passed on to every
     * screen opened from this list.
     */
    private SyncStockTakingPlan plan;

    /**
     * Comes from the "subprojectCategories" extra. Each row's category uid is looked up here, and
     * the first match gives both the row name and the option that is handed to counting.
     */
    private List<SdkCategoryOption> categoryOptions;
    /**
     * Stays null until a successful statistics reply arrives. While it is null the adapter shows
     * no rows and taps do nothing.
     */
    private SyncCategoryStockTakingStatistics[] statistics;

    /**
     * 来源
     */
    private int fromSource = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);
        // Registers this activity on the bus so that onHttpRespond receives the statistics reply.
        registerBus();

        plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        categoryOptions = (List<SdkCategoryOption>) getIntent().getSerializableExtra("subprojectCategories");
        // Falls back to 2 when the intent has no "from" extra, which matches the field's initial
        // value.
        fromSource = getIntent().getIntExtra("from", 2);

        titleTv.setText(R.string.ctg_check_scope);

        // Rows are routed by their statistics detail list. A list with more than one entry opens
        // the sub-category range, and so does a single entry whose category differs from the
        // row's. A null or empty list, or a single entry for the row's own category, is treated as
        // a leaf and starts counting. Example: a row with uid 7 and one detail for uid 9 opens
        // sub-ranges, while one detail for uid 7 starts counting.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (statistics != null) {
                    List<SyncCategoryStockTakingStatistics.SyncStatisticsDetail> syncStatisticsDetailList = statistics[position].getStatisticsDetailList();
                    if (syncStatisticsDetailList == null || syncStatisticsDetailList.size() == 0 || syncStatisticsDetailList.size() == 1) {
                        if (syncStatisticsDetailList != null && syncStatisticsDetailList.size() == 1 && statistics[position].getCategoryUid() != syncStatisticsDetailList.get(0).getCategoryUid()) {
                            ActivityLauncher.openSubCtgRange(CtgCheckCtgRangeActivity.this, statistics[position], plan, fromSource);
                            return;
                        }

                        // Looks up the option whose category uid equals the row's uid. A
                        // statistics row with no matching option cannot be counted and produces a
                        // data error message instead.
                        SdkCategoryOption category = null;
                        for (SdkCategoryOption op : categoryOptions) {
                            if (op.getSdkCategory().getUid() == statistics[position].getCategoryUid()) {
                                category = op;
                                break;
                            }
                        }

                        if (category != null) {
                            startCheck(category);
                        } else {
                            sendCode(R.string.data_error);
                        }
                    } else {
                        ActivityLauncher.openSubCtgRange(CtgCheckCtgRangeActivity.this, statistics[position], plan, fromSource);
                    }
                }
            }
        });
    }

    private void startCheck(SdkCategoryOption option) {
        ActivityLauncher.openCheckCtgProduct(CtgCheckCtgRangeActivity.this, fromSource, option, plan);
    }

    /**
     * Shows the loading indicator and starts the statistics query for plan's uid before deferring
     * to the base class. plan must already hold the intent value when this runs. The request tag
     * is this activity's tag plus the query name, which onHttpRespond matches.
     */
    @Override
    protected boolean shouldInit() {
        showLoadingDefault();

        StockTakingRequest.queryStockTakingStatisticsByCategory(tag + "queryStockTakingStatisticsByCategory", plan.getUid());

        return super.shouldInit();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData httpRespond) {
        // Any reply whose tag merely contains the query name is handled here, so other requests
        // must not reuse that name.
        String tag = httpRespond.getTag();
        // 查询分类统计
        if (tag.contains("queryStockTakingStatisticsByCategory")) {
            hideLoading();
            if (httpRespond.isSuccess()) {
                // On success the result is cast to the statistics array. A fresh adapter is then
                // attached, so every row is rebuilt from the new data.
                statistics = (SyncCategoryStockTakingStatistics[]) httpRespond.getResult();
                lv.setAdapter(new StaticAdapter());
            } else {
                // On failure the user sees every error message and the screen closes, because it
                // has nothing to show without statistics.
                sendMessage(httpRespond.getAllErrorMessage());
                doExit();
            }
        }
    }


    class StaticAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            // Reports zero rows until statistics is set, so the list stays empty before the reply
            // arrives.
            return statistics == null ? 0 : statistics.length;
        }

        @Override
        public Object getItem(int position) {
            return statistics[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_product_check_ctg_new, parent, false);
            }

            // The holder is kept as the row view's tag, so a recycled view keeps its bound fields
            // and its last position.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            // Rebinds only when the recycled holder last showed a different position. A view
            // returned for its own position keeps its text.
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
             * Starts at -1 so that the first bindRow call for any position, including 0, always
             * fills the row.
             */
            int boundPosition = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindRow(int position) {
                if (boundPosition != position) {
                    boundPosition = position;

                    // The first option with a matching category uid supplies the name. Without a
                    // match the name text is left empty.
                    nameTv.setText("");
                    for (SdkCategoryOption op : categoryOptions) {
                        if (op.getSdkCategory().getUid() == statistics[boundPosition].getCategoryUid()) {
                            nameTv.setText(op.geteShopDisplayName());
                            break;
                        }
                    }

                    // Shows the counted and total numbers as two texts that read as a fraction.
                    // For example, 12 counted out of 30 becomes "12" and "/30".
                    checkedTv.setText("" + statistics[boundPosition].getAlreadyStockTakingProductNumber());
                    qtyTv.setText("/" + statistics[boundPosition].getTotalProductNumber());
                }
            }
        }
    }
}
