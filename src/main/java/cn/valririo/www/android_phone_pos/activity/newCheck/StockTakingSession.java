/*
 * Keeps the stock-taking state that screens share in static fields: the current plan, the login
 * cashier's participant entry, the selected and all category options, cached child options and
 * per-category product counts. setPlan must run first, because the methods that read plan do so
 * without a null check; getParticipantUid falls back to 0. loadCategories fills categoryOptions,
 * categoryChildren and categoryProductCounts, which calcPlanProgress, calcCategoryCounts and
 * getCategoryUids then read. isProductInScope and getCategoryUids work from
 * selectedCategoryOptions and ask ProductDb for deeper descendants. clear drops the plan,
 * participant and category data.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 盘点会话数据管理类
 * 以静态字段保存盘点过程中的共享数据
 */
public class StockTakingSession {

    // 当前盘点计划
    public static SyncStockTakingPlan plan;
    // 当前参与人
    public static SyncStockTakingPlanParticipant participant;
    // 选中的分类列表
    public static List<SdkCategoryOption> selectedCategoryOptions;
    // 分类商品数量缓存
    public static Map<Long, Long> categoryProductCounts = new HashMap<>(16);
    // 分类选项列表
    public static List<SdkCategoryOption> categoryOptions;
    // 分类子级缓存
    public static Map<Long, List<SdkCategoryOption>> categoryChildren = new HashMap<>(8);
    /**
     * clear resets scopeLoaded but leaves categoryLoaded as it is.
     */
    public static boolean scopeLoaded;
    public static boolean categoryLoaded;

    /**
     * 清空所有数据
     */
    public static void clear() {
        // The two maps are emptied in place, while loadCategories replaces them with new maps.
        plan = null;
        participant = null;
        selectedCategoryOptions = null;
        categoryProductCounts.clear();
        categoryOptions = null;
        categoryChildren.clear();
        scopeLoaded = false;
    }

    /**
     * 检查商品是否在当前盘点范围内
     * @param product 商品
     * @return 是否在范围内
     */
    public static boolean isProductInScope(Product product) {
        // 如果是全部商品的盘点，直接返回true
        if (plan.getPlanType() == 1) {
            // Plan type 1 covers every product, so no category lookup happens and
            // selectedCategoryOptions may be null.
            return true;
        }

        boolean result = false;
        // 商品所属分类
        long productCtgUid = product.getSdkProduct().getSdkCategory().getUid();
        // 遍历所有选择的分类，如果商品的分类uid在选择的分类中，则返回true
        for (SdkCategoryOption option : selectedCategoryOptions) {
            // A product matches if its category equals a selected one or is among that category's
            // descendants from ProductDb. Example: selecting 10, whose descendants are 11 and 12,
            // accepts a product in 12.
            long ctgUid = option.getSdkCategory().getUid();
            // 选择的分类和商品的分类相同，直接返回true
            if (ctgUid == productCtgUid) {
                result = true;
                break;
            } else {
                // 从数据库中获取该分类的所有子分类
                List<Long> categoryUids = ProductDb.getInstance().getAllChildCategoryUids(ctgUid);
                if (ListUtil.isNotEmpty(categoryUids)) {
                    // 检查子分类中是否包含商品的分类
                    for (long categoryUid : categoryUids) {
                        if (categoryUid == productCtgUid) {
                            result = true;
                            break;
                        }
                    }
                    // 如果找到就退出外层循环
                    if (result) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 加载分类数据
     * @param isStockTakingAny - 为1时包含"全部商品"分类
     */
    public static void loadCategories(int isStockTakingAny) {
        // 初始化分类
        RamStatic.shared.loadCategories();
        // 获取分类数据
        categoryOptions = RamStatic.shared.loadCategoryOptions(false, false);
        // Only options with at least one child get an entry, so a missing key means no cached
        // children.
        categoryChildren = new HashMap<>(8);
        // 缓存子分类
        for (SdkCategoryOption option : categoryOptions) {
            List<SdkCategoryOption> result = CategoryDao.getInstance().queryChildOptions(option.getCategoryUid(), false);
            if (result.size() > 0) {
                categoryChildren.put(option.getCategoryUid(), result);
            }
        }

        // 处理"全部商品"分类
        if (isStockTakingAny == 1) {
            SdkCategory cateogry = new SdkCategory(-999L);
            cateogry.setName(ViewHelper.getString(R.string.all_category));

            SdkCategoryOption anyCategoryOption = new SdkCategoryOption();
            anyCategoryOption.setCategoryUid(-999L);
            anyCategoryOption.setSdkCategory(cateogry);

            // A first option with uid -998 is replaced by the -999 option; otherwise the -999
            // option is inserted in front.
            if (categoryOptions.size() > 0 && categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                categoryOptions.set(0, anyCategoryOption);
            } else {
                categoryOptions.add(0, anyCategoryOption);
            }
        }

        // 获取产品数据
        ProductDb productDb = ProductDb.getInstance();

        // 缓存该分类和子分类的产品数量
        categoryProductCounts = new HashMap<>(16);

        for (SdkCategoryOption option : categoryOptions) {
            long ctgUid = option.getSdkCategory().getUid();
            // Options with category uid 0 get no count entry.
            if (ctgUid == 0) {
                continue;
            }

            // 获取分类本身的商品数量
            long cnt = productDb.countProductsForCategory(ctgUid);
            Logger.debug("ctgUid = " + ctgUid + ", cnt = " + cnt);
            // Each direct child is counted once together with all its descendants and cached under
            // its own uid; the option itself stores only its own products. Example: 10 has 3
            // products, child 11 has 4 and grandchild 13 has 2, giving 11→6 and 10→3, which
            // calcCategoryCounts later adds to 9.
            List<SdkCategoryOption> childOptions = categoryChildren.get(ctgUid);

            // 累加所有子分类的商品数量
            if (ListUtil.isNotEmpty(childOptions)) {
                for (SdkCategoryOption childOption : childOptions) {
                    Long childUid = childOption.getCategoryUid();
                    Long childCategoryProductCount = categoryProductCounts.get(childUid);
                    if (childCategoryProductCount == null) {
                        // 如果子分类的商品数量还没有计算，就计算子分类的商品数量
                        childCategoryProductCount = ProductDb.getInstance().countProductsForCategory(childUid);
                        List<Long> grandChildren = ProductDb.getInstance().getAllChildCategoryUids(childUid);
                        if (ListUtil.isNotEmpty(grandChildren)) {
                            // 遍历所有孙子分类，并添加到子分类的商品数量中
                            for (long l : grandChildren) {
                                childCategoryProductCount += ProductDb.getInstance().countProductsForCategory(l);
                            }
                        }
                        categoryProductCounts.put(childUid, childCategoryProductCount);
                    }
                }
            }

            // 存储最终数量
            categoryProductCounts.put(ctgUid, cnt);
        }
    }

    /**
     * 计算计划的盘点进度
     * @param plan - 盘点计划
     * @return 盘点数量对象
     */
    public static StockTakingCounts calcPlanProgress(SyncStockTakingPlan plan) {
        StockTakingCounts counts = new StockTakingCounts();
        int completed = 0;
        int pending = 0;
        int unassignedCount = 0;
        // 如果计划类型是部分盘点，则需要计算未指派的数量
        if (plan.getPlanType() == 2) {
            List<SyncStockTakingPlan> childrenPlans = plan.getChildrenPlans();
            // ArrayList可删除元素
            ArrayList<SdkCategoryOption> unassignedCategoryOptions = new ArrayList<>(categoryOptions);
            if (ListUtil.isNotEmpty(childrenPlans)) {
                for (SyncStockTakingPlan childrenPlan : childrenPlans) {
                    // 不包括最终计划
                    if (childrenPlan.getPlanType() != 4) {
                        List<SyncStockTakingPlanScope> scopes = childrenPlan.getScopes();
                        if (childrenPlan.getStatus() == 1) {
                            pending += scopes.size();
                        } else if (childrenPlan.getStatus() == 20) {
                            completed += scopes.size();
                        }

                        if (unassignedCategoryOptions.size() > 0) {
                            // 从所有未指派的分类中移除已指派的分类
                            for (SyncStockTakingPlanScope scope : scopes) {
                                // Walking backwards keeps a removal from skipping the next
                                // element. Options with a null category uid are dropped as soon as
                                // any scope is checked.
                                for (int i = unassignedCategoryOptions.size() - 1; i >= 0; i--) {
                                    if (unassignedCategoryOptions.get(i).getCategoryUid() == null || unassignedCategoryOptions.get(i).getCategoryUid().longValue() == scope.getEntityKey()) {
                                        unassignedCategoryOptions.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 未指派数量 = 所有分类 - 已指派的分类
            unassignedCount = unassignedCategoryOptions.size();
        }

        counts.completedCount = completed;
        counts.pendingCount = pending;
        counts.unassignedCount = unassignedCount;

        return counts;
    }

    /**
     * 查找计划对应的最终计划
     *
     * @param plan - 盘点计划
     * @return 最终计划
     */
    public static SyncStockTakingPlan findFinalChildPlan(SyncStockTakingPlan plan) {
        // Only plan types 1 and 2 are searched; the first type 4 child is returned, or null if
        // there is none.
        if (plan.getPlanType() == 1 || plan.getPlanType() == 2) {
            List<SyncStockTakingPlan> childPlans = plan.getChildrenPlans();
            if (ListUtil.isNotEmpty(childPlans)) {
                for (SyncStockTakingPlan childPlan : childPlans) {
                    if (childPlan.getPlanType() == 4) {
                        return childPlan;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取分类UID列表
     *
     * @param toIncludeChild - 是否包含子分类
     * @return 分类UID列表
     */
    public static List<Long> getCategoryUids(boolean toIncludeChild) {
        // Null when nothing is selected. The list is not de-duplicated, so selecting a category
        // and one of its descendants, with children included, lists that descendant twice.
        List<Long> result = null;
        if (ListUtil.isNotEmpty(selectedCategoryOptions)) {
            result = new LinkedList<>();
            for (int i = 0; i < selectedCategoryOptions.size(); i++) {
                // Children are looked up by the option's categoryUid, while the uid added is the
                // one on its SdkCategory; direct children come from the cache and deeper levels
                // from ProductDb.
                Long categoryUid = selectedCategoryOptions.get(i).getCategoryUid();
                result.add(selectedCategoryOptions.get(i).getSdkCategory().getUid());
                if (toIncludeChild) {
                    // 包含子分类
                    List<SdkCategoryOption> childList = categoryChildren.get(categoryUid);
                    if (ListUtil.isNotEmpty(childList)) {
                        for (SdkCategoryOption childOption : childList) {
                            // 获取子分类UID
                            long childUid = childOption.getSdkCategory().getUid();
                            // 获取子分类的所有子分类UID
                            List<Long> subChildUids = ProductDb.getInstance().getAllChildCategoryUids(childUid);

                            result.add(childUid);
                            result.addAll(subChildUids);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取分类UID数组
     * @param toIncludeChild - 是否包含子分类
     * @return 分类UID数组
     */
    public static long[] getCategoryUidArray(boolean toIncludeChild) {
        List<Long> categoryUids = getCategoryUids(toIncludeChild);
        // Null for no selection, otherwise the same uids in the same order, unboxed.
        if (ListUtil.isEmpty(categoryUids)) {
            return null;
        }

        long[] result = new long[categoryUids.size()];
        for (int i = 0; i < categoryUids.size(); i++) {
            result[i] = categoryUids.get(i);
        }
        return result;
    }

    /**
     * 计算分类的盘点数量统计
     * @param productScanCountMap - 商品盘点数量映射
     * @param categoryUid - 分类UID
     * @return {盘点数量, 总商品数量}
     */
    public static Long[] calcCategoryCounts(HashMap<Long, Integer> productScanCountMap, long categoryUid) {
        // Missing entries count as 0. Only direct children are added; that covers deeper levels
        // for totals, because loadCategories stores each child's total with its descendants, but
        // grandchildren's scan counts are not added. Example: scans {10:2, 11:3} and totals {10:3,
        // 11:6} with child 11 give {5, 9}.
        Integer count = productScanCountMap.get(categoryUid);
        if (count == null) {
            count = 0;
        }

        Long total = categoryProductCounts.get(categoryUid);
        if (total == null) {
            total = 0L;
        }

        // 累加子分类的商品数量
        List<SdkCategoryOption> childOptions = categoryChildren.get(categoryUid);
        if (ListUtil.isNotEmpty(childOptions)) {
            // 遍历所有子分类
            for (SdkCategoryOption option : childOptions) {
                Long tmpTotal = categoryProductCounts.get(option.getCategoryUid());
                if (tmpTotal != null) {
                    // 累加子分类的商品数量
                    total += tmpTotal;
                }

                // 累加子分类的盘点数量
                Integer tmpCount = productScanCountMap.get(option.getCategoryUid());
                if (tmpCount != null && tmpCount > 0) {
                    if (count == null) {
                        count = tmpCount;
                    } else {
                        count += tmpCount;
                    }
                }
            }
        }

        return new Long[] { count.longValue(), total };
    }

    /**
     * 获取参与人UID
     *
     * @return 参与人UID
     */
    public static final long getParticipantUid() {
        // Without a matched participant, queries that filter by participantUid use 0.
        return participant != null ? participant.getUid() : 0;
    }

    /**
     * Keeps the lack-check (type 4) child plan on the current plan, so findFinalChildPlan returns it
     * on the screens opened from the summary instead of a stale copy.
     */
    public static void setRecheckPlan(SyncStockTakingPlan recheckPlan) {
        // Requires a current plan. A missing child list is created, the first type 4 child is
        // replaced in place, and when there is none the plan is appended.
        List<SyncStockTakingPlan> childPlans = plan.getChildrenPlans();
        if (childPlans == null) {
            childPlans = new ArrayList<>(1);
            plan.setChildrenPlans(childPlans);
        }
        for (int i = 0; i < childPlans.size(); i++) {
            if (childPlans.get(i).getPlanType() == 4) {
                childPlans.set(i, recheckPlan);
                return;
            }
        }
        childPlans.add(recheckPlan);
    }

    /**
     * 设置当前盘点计划
     *
     * @param stockTakingPlan - 盘点计划
     */
    public static void setPlan(SyncStockTakingPlan stockTakingPlan) {
        // participant is set to the one matching the login uid, or null when none matches.
        plan = stockTakingPlan;
        // Cleared first so a plan without a matching participant does not keep the previous one.
        // The first match wins; the loop variable shadows the field, hence the class-qualified
        // assignment.
        participant = null;
        // 设置当前参与人
        if (ListUtil.isNotEmpty(stockTakingPlan.getParticipants())) {
            for (SyncStockTakingPlanParticipant participant : stockTakingPlan.getParticipants()) {
                if (participant.getParticipantUid() == RamStatic.getLoginCashierUid()) {
                    StockTakingSession.participant = participant;
                    break;
                }
            }
        }
    }
}
