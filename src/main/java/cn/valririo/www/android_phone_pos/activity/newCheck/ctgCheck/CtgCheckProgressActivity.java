/*
 * Shows every category of the current stock-taking session with its counting status under the
 * given plan. onCreate copies the session's category options into a list and attaches
 * CtgProgressAdapter. Each row's status comes from scanning the plan's child plans for a scope
 * that covers that category. No network request is made; everything comes from the intent's plan
 * and the session state.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class CtgCheckProgressActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.lv)
    ListView lv;

    private SyncStockTakingPlan plan;
    /**
     * This is a copy of StockTakingSession.categoryOptions taken in onCreate, so later changes to
     * the session list do not alter the rows shown here.
     */
    private ArrayList<SdkCategoryOption> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);

        titleTv.setText(R.string.plan_progress);

        plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        // Copies the session list, which must not be null when this screen opens.
        categories = new ArrayList<>(StockTakingSession.categoryOptions);

        lv.setAdapter(new CtgProgressAdapter());
    }

    class CtgProgressAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_ctg_check_ctg_progress, parent, false);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            // The row is rebound only when the holder shows a different option object, compared by
            // reference, than the one at this position.
            if (holder.category == null || holder.category != categories.get(position)) {
                holder.bindCategory(categories.get(position));
            }

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.status_tv)
            TextView statusTv;

            SdkCategoryOption category;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Walks the child plans in order, and within each plan its scopes. The first scope
             * whose entity key equals this category's uid decides the status from that child
             * plan's status. Example: child plans A (status 1, no match) and B (status 20,
             * matching scope) give "has checked". If no scope matches, the row shows "not
             * checked".
             */
            void bindCategory(SdkCategoryOption category) {
                this.category = category;
                nameTv.setText(this.category.geteShopDisplayName());

                boolean isSet = false;
                List<SyncStockTakingPlan> childrenPlans = plan.getChildrenPlans();
                if (ListUtil.isNotEmpty(childrenPlans)) {
                    for (SyncStockTakingPlan childrenPlan : childrenPlans) {
                        int status = childrenPlan.getStatus();

                        if (ListUtil.isNotEmpty(childrenPlan.getScopes())) {
                            for (SyncStockTakingPlanScope scope : childrenPlan.getScopes()) {
                                if (scope.getEntityKey() == this.category.getCategoryUid()) {
                                    // Status 1 marks the category as being counted and turns on
                                    // activated while clearing selected. Each branch sets both
                                    // flags so that a recycled row loses its old state.
                                    if (status == 1) {
                                        statusTv.setText(R.string.is_checking);
                                        statusTv.setSelected(false);
                                        statusTv.setActivated(true);
                                    } else if (status == 20) {
                                        statusTv.setText(R.string.has_checked);
                                        statusTv.setActivated(false);
                                        statusTv.setSelected(true);
                                    } else {
                                        statusTv.setText("");
                                        statusTv.setActivated(false);
                                        statusTv.setSelected(false);
                                    }

                                    isSet = true;
                                    break;
                                }
                            }

                            // Stops scanning the rest of the child plans once a matching scope has
                            // set the status.
                            if (isSet) {
                                break;
                            }
                        }
                    }

                }

                // Reached when there are no child plans, no scopes, or no scope for this category.
                if (!isSet) {
                    statusTv.setText(R.string.has_not_check);
                    statusTv.setActivated(false);
                    statusTv.setSelected(false);
                }
            }
        }
    }
}
