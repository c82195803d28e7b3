/*
 * Groups basket items into discount groups keyed by the composite group each item is assigned to.
 * groupItems sends every item of the shared calculator through findOrCreateGroup. That method
 * picks a composite with selectCompositeGroup, builds a string key, and either starts a new
 * GroupEntry or adds quantity to an existing one. createItemDiscount then attaches a per-item
 * BasketItemDiscount to that group. Groups live in a SortData map that exists only for one
 * groupItems call, and they are returned in the order its getDatas yields them.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.SortData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 对购物车商品按所选组合进行初步分组
 *
 */
public class BasketItemDiscountGrouper {
    private BasketDiscountCalculator discountResult;

    public BasketItemDiscountGrouper(BasketDiscountCalculator discountResult) {
        this.discountResult = discountResult;
    }

    /**
     * 按规则对商品进行分组
     */
    public List<BasketItemDiscountGroup> groupItems() {
        // A fresh map for each call, so every call to groupItems rebuilds its groups from scratch.
        SortData<String, GroupEntry> data = new SortData<String, GroupEntry>();

        for (BasketItem item : discountResult.getBasketItems()) {
            addItemToGroup(data, item);
        }

        List<BasketItemDiscountGroup> groups = new ArrayList<BasketItemDiscountGroup>();
        for (GroupEntry entry : data.getDatas()) {
            BasketItemDiscountGroup group = entry.getGroup();
            groups.add(group);
        }
        return groups;
    }

    private void addItemToGroup(SortData<String, GroupEntry> data, BasketItem item) {
        BasketItemDiscountGroup group = findOrCreateGroup(data, item);
        createItemDiscount(group, item);
    }

    /**
     * Builds one BasketItemDiscount per basket item and copies the group's promotion rule uid into
     * it twice, as its rule and as its grouping key. It registers the discount with the group
     * before filling the discount's item list.
     */
    private BasketItemDiscount createItemDiscount(BasketItemDiscountGroup group, BasketItem item) {
        BasketItemDiscount itemDiscount = new BasketItemDiscount(discountResult, item.getProductUid());
        itemDiscount.setBasketItemSellPrice(item.getSellPrice());
        itemDiscount.setPromotionRuleUid(group.getPromotionRuleUid());
        itemDiscount.groupBy(group.getPromotionRuleUid());
        group.addBasketItemDiscount(itemDiscount);

        List<BasketItem> items = itemDiscount.getBasketItems();
        // The item is appended only when the list lacks it. The quantity then starts from the
        // item's quantity if none is set, and otherwise the item's quantity is added, e.g. 2
        // existing plus 3 gives 5.
        if (!items.contains(item)) {
            items.add(item);
            itemDiscount.setQuantity(itemDiscount.getQuantity() == null ? item.getQuantity() : itemDiscount.getQuantity().add(item.getQuantity()));
        }
        return itemDiscount;
    }

    /**
     * 找到属于该商品的分组，没有则创建一个
     */
    private BasketItemDiscountGroup findOrCreateGroup(SortData<String, GroupEntry> data, BasketItem item) {
        // A null composite means the item is grouped only by its match key and batch.
        DiscountCompositeGroup compositeGroup = selectCompositeGroup(item.getDiscountComposites());
        String uid = buildGroupKey(compositeGroup, item);
        // Example: items A and B share a key and a composite with use count 2. A creates the group
        // with 2, and B finds the composite already recorded, so the quantity stays 2. Two
        // composite-less items with quantities 3 and 2 under one key give 5.
        GroupEntry groupEntry = data.getData(uid);
        if (groupEntry == null) {
            // 先初始化一个内容，后续的组合可以用来修改此组合的内容
            groupEntry = new GroupEntry(uid);
            data.addData(uid, groupEntry);
            BasketItemDiscountGroup group = groupEntry.getGroup();
            // 商品分组的规则
            group.setDiscountResult(discountResult);
            // The group's promotion rule is the product selection rule of the chosen composite's
            // model, and it stays null without a composite.
            group.setPromotionRuleUid(compositeGroup == null ? null : compositeGroup.getDiscountModel().getPromotionRuleConfiguration().getProductSelectionRule().getUid());
            // The initial quantity is the item's own quantity when there is no composite,
            // otherwise the composite's use count, however many items later share it.
            group.setQuantity(compositeGroup == null ? item.getQuantity() : new BigDecimal(compositeGroup.getUseCount()));

            // Records the composite, null included, so later items with the same key can tell
            // whether it was already counted.
            groupEntry.getDiscountCompositeGroups().add(compositeGroup);
        } else if (compositeGroup == null || !groupEntry.getDiscountCompositeGroups().contains(compositeGroup)) {
            // 已有分组，累加新组合的数量
            BasketItemDiscountGroup group = groupEntry.getGroup();
            // Each composite group is counted once per entry. Items without a composite group
            // always add their own quantity to the group.
            group.setQuantity(group.getQuantity().add(compositeGroup == null ? item.getQuantity() : new BigDecimal(compositeGroup.getUseCount())));
            groupEntry.getDiscountCompositeGroups().add(compositeGroup);
        }
        return groupEntry.getGroup();
    }

    // 生成分组的键
    private String buildGroupKey(DiscountCompositeGroup compositeGroup, BasketItem item) {
        // Key parts are concatenated without separators. The 0_ and 1_ prefixes keep
        // composite-less keys apart from composite ones.
        if (compositeGroup == null) {
            return "0_" + item.getMatchKey() + item.getBatchUid();
        } else {
            if (compositeGroup.getDiscountModel().getDiscountModelType() == DiscountModelType.PROMOTION_PRODUCT_DISCOUNT) {
                // 促销商品折扣则请求商品和批次也一样
                return "1_" + compositeGroup.getDiscountModel().getModelKey() + item.getMatchKey() + item.getBatchUid();
            } else if (compositeGroup.getDiscountModel().getDiscountModelType() == DiscountModelType.PROMOTION_GRADIENT_DISCOUNT) {
                // Gradient discounts are split per match key and batch like product discounts, so
                // each product and batch gets its own group under the same model.
                return "1_" + compositeGroup.getDiscountModel().getModelKey() + item.getMatchKey() + item.getBatchUid();
            } else {
                // Any other model type puts every item sharing that model key into one group,
                // whatever its product or batch.
                return "1_" + compositeGroup.getDiscountModel().getModelKey();
            }
        }
    }

    /**
     * 选择用于分组的组合：先主组合，再组合促销，再适用规则（返现最后），都没有则返回 null
     *
     * @param compositeList 当前商品属于的所有有效的组合
     * @return 选中的组合
     */
    public static DiscountCompositeGroup selectCompositeGroup(List<DiscountComposite> compositeList) {
        // 先判断主组合，返回第一个匹配到的主组合
        for (DiscountComposite compositeGroup : compositeList) {
            DiscountCompositeGroup group = compositeGroup.getDiscountCompositeGroup();
            // In the first pass, the first composite whose rule configuration has any effective
            // rule wins outright.
            if (group.getDiscountModel().getPromotionRuleConfiguration().hasAnyEffectiveRule()) {
                return group;
            }
        }

        // 再选择组合促销
        for (DiscountComposite compositeGroup : compositeList) {
            DiscountCompositeGroup group = compositeGroup.getDiscountCompositeGroup();
            // The second pass compares each model against a new combo-type model and returns the
            // first match in list order.
            if (group.getDiscountModel().isMatch(new DiscountModel(DiscountModelType.PROMOTION_COMBO))) {
                return group;
            }
        }

        DiscountCompositeGroup cashback = null;
        // 适用规则
        for (DiscountComposite compositeGroup : compositeList) {
            DiscountCompositeGroup group = compositeGroup.getDiscountCompositeGroup();
            DiscountModel model = group.getDiscountModel();
            // The third pass considers only models with a product selection rule and returns the
            // first non-cashback one at once.
            if (model.getPromotionRuleConfiguration().hasProductSelectionRule()) {
                if (model.isMatch(new DiscountModel(DiscountModelType.PROMOTION_CASH_BACK))) {
                    // 返现规则仅在没有其他适用规则时使用
                    cashback = group;
                    continue;
                }
                return group;
            }
        }
        if (cashback != null) {
            // 如果现金返现有匹配则返回
            return cashback;
        }

        // Reached when the list is empty or nothing qualifies in any pass. findOrCreateGroup then
        // groups the item without a composite.
        return null;
    }

    /**
     * Per-key bookkeeping: the group being built and the composite groups already counted into its
     * quantity.
     */
    private class GroupEntry {
        private BasketItemDiscountGroup group;
        private List<DiscountCompositeGroup> discountCompositeGroups;
        private String key;

        public GroupEntry(String key) {
            this.group = new BasketItemDiscountGroup();
            this.discountCompositeGroups = new ArrayList<DiscountCompositeGroup>();
            this.key = key;
        }

        public BasketItemDiscountGroup getGroup() {
            return group;
        }

        public List<DiscountCompositeGroup> getDiscountCompositeGroups() {
            return discountCompositeGroups;
        }
    }
}
