/*
 * Backs a ListView of stock-taking plans. getView inflates adapter_group_project only when no view
 * is recycled, caches its four text views in a ViewHolder tag, and binds the plan at the position
 * on every call. bind derives category names through StockTakingPlanHelper.getPlanCategories and
 * looks the creator up in CashierDao by uid. It shows either the commit time or a counting label,
 * depending on the plan status.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingPlanHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the group plans (children of a store plan): the plan name, the categories it covers, who
 * created it and whether it is still being counted.
 */
public class GroupProjectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference as passed. A null list reads as empty in getCount.
     */
    private List<SyncStockTakingPlan> plans;
    private LayoutInflater inflater;

    public GroupProjectAdapter(Context context, List<SyncStockTakingPlan> plans) {
        this.context = context;
        this.plans = plans;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return plans == null ? 0 : plans.size();
    }

    @Override
    public Object getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_group_project, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ((ViewHolder) convertView.getTag()).bind(plans.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView nameTv;
        TextView categoryTv;
        TextView creatorTv;
        TextView statusTv;

        ViewHolder(View view) {
            nameTv = view.findViewById(R.id.name_tv);
            categoryTv = view.findViewById(R.id.category_tv);
            creatorTv = view.findViewById(R.id.creator_tv);
            statusTv = view.findViewById(R.id.status_tv);
        }

        void bind(SyncStockTakingPlan plan) {
            nameTv.setText(plan.getPlanName());

            // The categories of the plan's scopes, e.g. "Drinks, Snacks".
            List<SdkCategoryOption> categories = StockTakingPlanHelper.getPlanCategories(plan);
            List<String> names = new ArrayList<>();
            if (ListUtil.isNotEmpty(categories)) {
                for (SdkCategoryOption option : categories) {
                    // Options without a category object are skipped, so the text can list fewer
                    // names than the plan has scopes.
                    if (option.getSdkCategory() != null) {
                        names.add(option.getSdkCategory().getName());
                    }
                }
            }
            // No names gives an empty string.
            categoryTv.setText(android.text.TextUtils.join(", ", names));

            // A database query runs on each bind of each row. The uid is turned into a string for
            // the selection argument, and only the first match is shown.
            ArrayList<SdkCashier> cashiers = CashierDao.getInstance().query("uid=?", new String[]{plan.getCreateCashierUid() + ""});
            if (ListUtil.isNotEmpty(cashiers)) {
                // Shows the creator's name and job number. When no cashier matches, the
                // not_find_cashier text is shown instead.
                creatorTv.setText(context.getString(R.string.check_cashier_info, cashiers.get(0).getName(), cashiers.get(0).getJobNumber()));
            } else {
                creatorTv.setText(context.getString(R.string.not_find_cashier));
            }

            // 20: the group has committed its counts; any other status is still counting.
            if (plan.getStatus() == 20) {
                // The plan's end time is shown as the commit time.
                statusTv.setText(context.getString(R.string.check_cashier_committed, DateUtils.formatShortTime(plan.getEndTime())));
                // Activated differs between the two states so state-based styling of the view can
                // tell them apart. Both branches set it because rows are recycled.
                statusTv.setActivated(true);
            } else {
                // The checking string takes a format argument, filled here with an empty string.
                statusTv.setText(context.getString(R.string.checking, ""));
                statusTv.setActivated(false);
            }
        }
    }
}
