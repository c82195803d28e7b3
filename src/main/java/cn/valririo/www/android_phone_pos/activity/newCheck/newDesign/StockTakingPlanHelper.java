/*
 * Static helpers over the current stock-taking session. getSummaryStats counts products, checked
 * rows and gain and loss for the session categories. getPlanCategories resolves which session
 * category options a plan covers. Both reject a null plan through a Kotlin intrinsic check.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import kotlin.jvm.internal.Intrinsics;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.TempProductDao;
import cn.valririo.www.database.TempSummaryStockTakingDao;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StockTakingPlanHelper {

    /**
     * Returns six counts in order. They are: products in the session categories; all
     * tempSummaryStockTaking rows; gain and lost counts from countByStockCompare with 3 and 4;
     * differ, which is accounting minus checked; and tempProduct rows in those categories. With no
     * category array, the first five stay 0. For example, 120 products and 45 checked rows give a
     * differ of 75.
     */
    public static final long[] getSummaryStats(SyncStockTakingPlan plan) {
        Intrinsics.checkParameterIsNotNull(plan, "plan");
        ProductDb productDb = ProductDb.getInstance();
        TempProductDao.getInstance();
        TempSummaryStockTakingDao stockTakingDao = TempSummaryStockTakingDao.getInstance();

        long accounting = 0;
        long checked = 0;
        long gain = 0;
        long lost = 0;
        long differ = 0;

        long[] categoryUids = StockTakingSession.getCategoryUidArray(true);
        if (categoryUids != null) {
            accounting = productDb.countProductsInCategories(false, Arrays.copyOf(categoryUids, categoryUids.length));
            checked = DatabaseHelper.countRows("tempSummaryStockTaking",
                    null,
                    null);
            differ = accounting - checked;
            gain = stockTakingDao.countByStockCompare(3,
                    Arrays.copyOf(categoryUids, categoryUids.length));
            lost = stockTakingDao.countByStockCompare(4,
                    Arrays.copyOf(categoryUids, categoryUids.length));
        }

        StringBuilder where = new StringBuilder(256);
        // The IN filter is built only for a non-empty array whose first uid is not -999; otherwise
        // the where string stays empty. Uids 4 and 7 give " categoryUid IN ('4','7')", with the
        // trailing comma removed by deleteCharAt.
        if (categoryUids != null && categoryUids.length > 0 && categoryUids[0] != -999) {
            where.append(" categoryUid IN (");
            for (long categoryUid : categoryUids) {
                where.append("'").append(categoryUid).append("',");
            }
            where.deleteCharAt(where.length() - 1);
            where.append(")");
        }
        long accounting2 = DatabaseHelper.countRows("tempProduct",
                where.toString(),
                null);

        return new long[]{accounting, checked, gain, lost, differ, accounting2};
    }

    /**
     * Plan type 3 maps the plan's own scopes to session options by matching entityKey to category
     * uid. Type 2 does the same over every child plan's scopes and skips null scope lists. Any
     * other type copies all session options. Scopes with no matching option add nothing, and the
     * break limits each scope to one option.
     */
    public static final List<SdkCategoryOption> getPlanCategories(SyncStockTakingPlan plan) {
        Intrinsics.checkParameterIsNotNull(plan, "plan");
        List<SdkCategoryOption> selectedCategoryOptions = null;
        if (plan.getPlanType() == 3) {
            selectedCategoryOptions = new ArrayList<>(plan.getScopes().size());
            for (SyncStockTakingPlanScope scope : plan.getScopes()) {
                for (SdkCategoryOption categoryOption : StockTakingSession.categoryOptions) {
                    Intrinsics.checkExpressionValueIsNotNull(scope, "scope");
                    if (scope.getEntityKey() == categoryOption.getSdkCategory().getUid()) {
                        selectedCategoryOptions.add(categoryOption);
                        break;
                    }
                }
            }
        } else if (plan.getPlanType() == 2) {
            selectedCategoryOptions = new ArrayList<>(10);

            if (plan.getChildrenPlans() != null && plan.getChildrenPlans().size() > 0) {
                for (SyncStockTakingPlan childrenPlan : plan.getChildrenPlans()) {
                    Intrinsics.checkExpressionValueIsNotNull(childrenPlan, "childrenPlan");
                    List<SyncStockTakingPlanScope> scopes = childrenPlan.getScopes();
                    if (scopes != null) {
                        for (SyncStockTakingPlanScope scope : scopes) {
                            for (SdkCategoryOption categoryOption : StockTakingSession.categoryOptions) {
                                Intrinsics.checkExpressionValueIsNotNull(scope, "scope");
                                if (scope.getEntityKey() == categoryOption.getSdkCategory().getUid()) {
                                    selectedCategoryOptions.add(categoryOption);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            selectedCategoryOptions = new ArrayList<>(StockTakingSession.categoryOptions);
        }
        return selectedCategoryOptions;
    }
}
