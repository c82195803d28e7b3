/*
 * Holds the expected matches for one discount rule and answers lookups over them. initExpectMatch
 * builds each item, taking the discount uid from the strategy that DiscountModelRegistry resolves
 * for the context and type. Items are then added either with a fixed match count or deduplicated
 * by match key. Lookups filter by bind type (1 discount type, 2 rule, 3 goods), by the selected
 * flag, and by the count left after subtracting an exclude list. getSelectedExpectedMatchAfterSort
 * orders the selected items, while getExcludes collects the unselected ones.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * 一个折扣规则包含多个明细 对应多个促销规则的明细项。
 */
public class ExpectedMatchingRule {

    /**
     * Only stored for callers; no method in this class reads it.
     */
    private ExpectedMatchingRuleItem operateExpectedRuleItem;// 当前正在操作的优惠明细

    private BigDecimal totalAmount; // 商品总额
    private boolean customPriority = false; // 是否固定该优先级
    /**
     * Insertion order matters: the lookups return the first qualifying item, and the sort
     * comparator breaks ties by position in this list.
     */
    private List<ExpectedMatchingRuleItem> expectedRuleItems = new ArrayList<ExpectedMatchingRuleItem>();

    /**
     * 当前正在操作的规则明细
     */
    public ExpectedMatchingRuleItem getOperateExpectedRuleItem() {
        return operateExpectedRuleItem;
    }

    /**
     * 
     * 设置当前正在操作的规则明细
     */
    public void setOperateExpectedRuleItem(ExpectedMatchingRuleItem operateExpectedRuleItem) {
        this.operateExpectedRuleItem = operateExpectedRuleItem;
    }

    /**
     * 是否固定该优先级
     */
    public boolean getCustomPriority() {
        return customPriority;
    }

    public void setCustomPriority(boolean customPriority) {
        this.customPriority = customPriority;
    }

    public List<ExpectedMatchingRuleItem> getExpectedRuleItems() {
        return expectedRuleItems;
    }

    public void setExpectedRuleItems(List<ExpectedMatchingRuleItem> expectedRuleItems) {
        this.expectedRuleItems = expectedRuleItems;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }
    
    /**
     * 
     * <初始化期望匹配一项促销规则，不自动加上，是否匹配由后续规则确认>
     */
    public ExpectedMatchingRuleItem initExpectMatch(DiscountContext pc, DiscountModelType discountType, long ruleUid, List<BasketItem> basketItems) {
        // The item's discount uid comes from the strategy instance the registry resolves for this
        // context and type, not from ruleUid.
        DiscountStrategy model = DiscountModelRegistry.getInstance().findModelByType(pc, discountType);
        ExpectedMatchingRuleItem expectedRuleItem = new ExpectedMatchingRuleItem();
        expectedRuleItem.setDiscountUid(model.getDiscountRuleUid());
        expectedRuleItem.setDiscountType(discountType);
        expectedRuleItem.setBasketItems(basketItems);
        expectedRuleItem.setRuleUid(ruleUid);
        // New items start as required matches. Setting selected to false turns an item into a
        // prohibition, which getExcludes then returns.
        expectedRuleItem.setSelected(true);
        return expectedRuleItem;
    }

    /**
     * 添加一项指定次数的匹配
     */
    public void addExpectMatch(DiscountContext pc, DiscountModelType discountType, long ruleUid, int matchCount) {
        // The basket list is empty, so the item binds to its rule (type 2) when ruleUid is
        // non-zero and to the discount type (type 1) otherwise.
        ExpectedMatchingRuleItem expectedRuleItem = initExpectMatch(pc, discountType, ruleUid, new ArrayList<BasketItem>());
        expectedRuleItem.setMatchCount(matchCount);
        expectedRuleItems.add(expectedRuleItem);
    }

    /**
     * 
     * 添加一条自动累计的期望匹配，若之前已有相同的期望匹配则不会添加并返回之前的期望匹配
     */
    public ExpectedMatchingRuleItem addExpectMatchIfNotMatch(DiscountContext pc, DiscountModelType discountType, long ruleUid, List<BasketItem> basketItems) {
        ExpectedMatchingRuleItem expectedRuleItem = initExpectMatch(pc, discountType, ruleUid, basketItems);
        expectedRuleItem.setMatchCount(1);
        // The key combines the discount uid, the rule uid and the per-product quantity totals. A
        // repeat call with the same rule and the same product quantities therefore gets the
        // earlier item back, keeping that item's own count, and the new item is dropped.
        ExpectedMatchingRuleItem find = matchByKey(expectedRuleItem.getMatchKey());
        if (find == null) {
            expectedRuleItems.add(expectedRuleItem);
            return expectedRuleItem;
        } else {
            return find;
        }
    }
    
    /**
     * 
     * <添加一项匹配>
     */
    public void addExpectMatch(ExpectedMatchingRuleItem matchItem) {
        expectedRuleItems.add(matchItem);
    }

    /**
     * 
     * 移除一条规则的所有匹配
     */
    public void removeExpectMatch(long ruleUid) {
        // Walks backwards so each removal cannot shift entries that are still to be visited.
        for (int i = expectedRuleItems.size() - 1; i >= 0; i--) {
            ExpectedMatchingRuleItem item = expectedRuleItems.get(i);
            if (item.getRuleUid() == ruleUid) {
                expectedRuleItems.remove(item);
            }
        }
    }

    /**
     * 期望匹配条件明细中的商品是否全部包含于指定的商品中，且满足期望的数量
     */
    private boolean containExpectedBasketItems(ExpectedMatchingRuleItem expectMatchRuleItem,
            List<BasketItem> basketItems) {
        // Checked per wanted product: the item's own lines for that product are summed and
        // compared with the sum of the offered lines. For example, wanting 2 of one product while
        // the offer holds lines of 1 and 0.5 fails, because 1.5 is less than 2. Offered products
        // the item does not want are ignored.
        List<Long> wantProductUids = BasketItemUtil.listProductUids(expectMatchRuleItem.getBasketItems());
        for (long wantProductUid : wantProductUids) {
            BigDecimal wantQuantity = BasketItemUtil.sumQuantity(BasketItemUtil.filterItemsByProductUid(expectMatchRuleItem.getBasketItems(), wantProductUid));
            List<BasketItem> matchBasketItems = BasketItemUtil.filterItemsByProductUid(basketItems, wantProductUid);
            BigDecimal matchQuantity = BasketItemUtil.sumQuantity(matchBasketItems);
            if (matchQuantity.compareTo(wantQuantity) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 在排除项中查找与指定期望匹配项对应的项
     */
    private ExpectedMatchedRuleItem matchExcludeRuleItem(ExpectedMatchingRuleItem expectRuleItem,
            List<ExpectedMatchedRuleItem> excludeItems) {
        if (excludeItems != null && excludeItems.size() > 0) {
            for (ExpectedMatchedRuleItem excludeItem : excludeItems) {
                // Identity comparison: only the very same item object counts, not an equal-looking
                // one.
                if (excludeItem.getExpectedRuleItem() == expectRuleItem) {
                    return excludeItem;
                }
            }
        }
        return null;
    }

    /**
     * 在排除指定的期望匹配项的条件下，一个期望匹配还可以期望包含多少次匹配
     */
    public final Integer getMatchCount(ExpectedMatchingRuleItem expectRuleItem, List<ExpectedMatchedRuleItem> excludes) {
        // With no exclude entry the item's own count is returned, which may be null. With an
        // exclude entry, a null count gives 0; otherwise the used count is subtracted, e.g. 3
        // expected minus 2 used leaves 1.
        ExpectedMatchedRuleItem excludeItem = matchExcludeRuleItem(expectRuleItem, excludes);
        if (excludeItem == null) {
            return expectRuleItem.getMatchCount();
        }
        if (expectRuleItem.getMatchCount() == null) {
            return 0;
        }
        return expectRuleItem.getMatchCount() - excludeItem.getExpectedCount();
    }

    /**
     * 在指定的期望匹配条件下，期望匹配项明细是否还期望包含折扣类型匹配
     * 
     * @param excludes 可提供排除项。当需返回值大于0次时本参数才有意义
     */
    public ExpectedMatchedRuleItem matchExpectedMatchDiscountType(Boolean selected, long discountType, List<ExpectedMatchedRuleItem> excludes) {
        for (ExpectedMatchingRuleItem matchItem : expectedRuleItems) {
            // Only type-1 items qualify, and the discountType argument is compared with each
            // item's discountUid. A null selected argument accepts both selected and unselected
            // items.
            if (matchItem.getBindType() != 1 || (matchItem.getDiscountUid() != discountType) || (selected != null && !(selected.equals(matchItem.getSelected())))) {
                continue;
            }
            Integer surMatchCount = getMatchCount(matchItem, excludes);
            // Zero means used up, so the item is skipped. A null count is treated as still open,
            // so the returned pair may carry a null count.
            if (surMatchCount != null && surMatchCount == 0) {
                continue;
            }
            return new ExpectedMatchedRuleItem(matchItem, surMatchCount);
        }
        return null;
    }

    /**
     * <在指定的期望匹配条件下，期望匹配否还期望包含指定规则的匹配>
     */
    public ExpectedMatchedRuleItem matchExpectedMatchRuleType(Boolean selected, long ruleUid, List<ExpectedMatchedRuleItem> excludes) {
        for (ExpectedMatchingRuleItem matchItem : expectedRuleItems) {
            // Same filtering as the discount-type lookup, applied to type-2 items by their rule
            // uid.
            if (matchItem.getBindType() != 2 || (matchItem.getRuleUid() != ruleUid) || (selected != null && !(selected.booleanValue() == matchItem.getSelected()))) {
                continue;
            }
            Integer surMatchCount = getMatchCount(matchItem, excludes);
            if (surMatchCount != null && surMatchCount == 0) {
                continue;
            }
            return new ExpectedMatchedRuleItem(matchItem, surMatchCount);
        }
        return null;
    }

    /**
     * 在指定的期望匹配条件下，期望匹配项明细是否还期望包含商品类型匹配
     */
    public ExpectedMatchedRuleItem matchExpectedMatchGoodsType(Boolean selected, Long ruleUid,
            List<BasketItem> basketItems, List<ExpectedMatchedRuleItem> excludes) {
        for (ExpectedMatchingRuleItem matchItem : expectedRuleItems) {
            // ruleUid is unboxed, so it must not be null. Goods items also have to pass the basket
            // check below, which runs after the cheaper count test.
            if (matchItem.getBindType() != 3 || (matchItem.getRuleUid() != ruleUid.longValue()) || (selected != null && !(selected.booleanValue() == matchItem
                            .getSelected()))) {
                continue;
            }
            Integer surMatchCount = getMatchCount(matchItem, excludes);
            if (surMatchCount != null && surMatchCount == 0) {
                continue;
            }
            if (!containExpectedBasketItems(matchItem, basketItems)) {
                continue;
            }
            return new ExpectedMatchedRuleItem(matchItem, surMatchCount);
        }
        return null;
    }

    public ExpectedMatchingRuleItem matchByKey(String key) {
        for (ExpectedMatchingRuleItem item : expectedRuleItems) {
            // Exact string match on keys built by getMatchKey; the earliest item in insertion
            // order wins.
            if (item.getMatchKey().equals(key)) {
                return item;
            }
        }
        return null;
    }

    public List<ExpectedMatchedRuleItem> getSelectedExpectedMatchRuleGoodsType(List<ExpectedMatchedRuleItem> excludes) {
        List<ExpectedMatchedRuleItem> results = new ArrayList<ExpectedMatchedRuleItem>();
        for (ExpectedMatchingRuleItem matchItem : expectedRuleItems) {
            // Keeps selected items of types 2 and 3 that still have matches left.
            if (!(matchItem.getSelected() == true)) {
                continue;
            }
            if (matchItem.getBindType() == 1) {
                continue;
            }
            Integer surMatchCount = getMatchCount(matchItem, excludes);
            if (surMatchCount != null && surMatchCount == 0) {
                continue;
            }
            if (matchItem.getBindType() == 2) {
                // 商品优先级高于规则
                boolean containProductType = false;
                // The scan covers all items, selected or not, that are goods-bound for the same
                // rule uid.
                for (ExpectedMatchingRuleItem pmatchItem : expectedRuleItems) {
                    if (pmatchItem.getBindType() != 3 || (matchItem.getRuleUid() != pmatchItem.getRuleUid())) {
                        continue;
                    }
                    containProductType = true;
                    break;
                }
                // 存在商品匹配时 不返回规则的匹配（商品优先级高于规则）
                if (containProductType) {
                    continue;
                }
            }
            results.add(new ExpectedMatchedRuleItem(matchItem, surMatchCount));
        }
        return results;
    }

    public List<ExpectedMatchingRuleItem> getSelectedExpectedMatchAfterSort() {
        List<ExpectedMatchingRuleItem> result = new ArrayList<ExpectedMatchingRuleItem>();
        for (ExpectedMatchingRuleItem item : expectedRuleItems) {
            // Goods-bound items are left out; only selected type-1 and type-2 items are ordered
            // here.
            if (!item.getSelected()) {
                continue;
            }
            if (item.getBindType() == 3) {
                continue;
            }
            result.add(item);
        }
        // The comparator unboxes priority, so every item reaching this sort needs a non-null
        // priority.
        Collections.sort(result, new ExpectedMatchingRuleItemComparator(expectedRuleItems));
        return result;
    }

    private static class ExpectedMatchingRuleItemComparator implements Comparator<ExpectedMatchingRuleItem> {

        private List<ExpectedMatchingRuleItem> expectedRuleItems;

        public ExpectedMatchingRuleItemComparator(List<ExpectedMatchingRuleItem> expectedRuleItems) {
            this.expectedRuleItems = expectedRuleItems;
        }

        @Override
        public int compare(ExpectedMatchingRuleItem o1, ExpectedMatchingRuleItem o2) {
            // Lower priority values come first; for example, priorities 1 and 3 give -2, so the
            // first item sorts ahead. Ties use the position in the full, unfiltered list.
            int comp = o1.getPriority().intValue() - o2.getPriority().intValue();
            if (comp != 0) {
                return comp;
            }
            // 先添加先计算
            return expectedRuleItems.indexOf(o1) - expectedRuleItems.indexOf(o2);
        }
    }

    public final List<ExpectedMatchingRuleItem> getExcludes() {
        List<ExpectedMatchingRuleItem> excludes = new ArrayList<ExpectedMatchingRuleItem>();
        for (ExpectedMatchingRuleItem item : expectedRuleItems) {
            // Unselected items act as prohibitions. They are returned in insertion order in a new
            // list.
            if (!item.getSelected()) {
                excludes.add(item);
            }
        }
        return excludes;
    }

}
