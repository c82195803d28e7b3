/*
 * Applies tiered promotions to a basket. Rules come from PromotionRepository, are filtered to
 * those whose product scope touches the basket, and each rule's tiers are sorted from highest
 * threshold down. apply first tries promotions tied to the expected rule items and uses every
 * promotion only if nothing ends up discounted. For each promotion, the eligible in-scope items
 * become a DiscountRequest. isApplicable sums their money or quantity and takes the first tier
 * reached, and applyTier records a rate discount, a fixed deduction or a special price as
 * DiscountComposite entries on each item.
 */
package cn.garravan.valririo.checkout.discount.combo;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount.chain.DiscountRequest;
import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;
import cn.garravan.valririo.checkout.discount3.BasketItemFilter;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.promotion.SameProductLimitRule;
import cn.garravan.valririo.checkout.promotion.TierStep;
import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阶梯折扣
 * 
 * SameProductLimitRule中selectionRuleStepCount=0 按数量 =1 金额 >1 无满减
 */
public class GradientDiscountRule extends AbstractDiscountModel {

    /**
     * Shared constant returned by getDiscountModelType and used as the model type of every group
     * that createGroup builds.
     */
    public static final DiscountModelType discountModelType = DiscountModelType.PROMOTION_GRADIENT_DISCOUNT;

    @Override
    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    @Override
    public List<SameProductLimitRule> loadCoupons(Integer ruleType, Date date, Long commodityUid) {
        // Looks up the gradient promotions valid for the given rule type, date and commodity; the
        // arguments are passed through unchanged.
        final List<SameProductLimitRule> rules = PromotionRepository.getInstance()
                .findGradientDiscountPromotions(ruleType, date, commodityUid);
        return rules;
    }

    /**
     * 创建一个Gradient DiscountCompositeGroup
     */
    private DiscountCompositeGroup createGroup(DiscountContext context,
            BasketDiscountCalculator discountResult, SameProductLimitRule rule,
            boolean applyCombinedModel) {
        // With applyCombinedModel set, the model holds rule.copy() rather than the rule itself.
        // applyTier sets it for the group that carries the composites; applyPromotion clears it
        // for the group used only to query eligible items.
        DiscountModel model = new DiscountModel(getDiscountModelType(),
                applyCombinedModel ? rule.copy() : rule);
        DiscountCompositeGroup group = new DiscountCompositeGroup(discountResult, model);
        // A customer discount model is added as a combined model only when the rule's product
        // selection allows it. This widens what getItemsForModels may return and what the group
        // records alongside the promotion.
        if (rule.getProductSelectionRule().isEnjoyCustomerDiscount()) {
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
        }

        return group;
    }

    @Override
    public void apply(DiscountContext context, BasketDiscountCalculator discountResult) {
        // calculate yields the candidate promotions for this basket; an empty list ends the model
        // with no effect.
        List<SameProductLimitRule> promotions = calculate(context, discountResult);
        if (promotions.isEmpty()) {
            // 没有任何Promotion
            return;
        }

        // 获取预期的规则项
        List<ExpectedMatchedRuleItem> expectedRuleItems = context.getExpectedRule()
                .getSelectedExpectedMatchRuleGoodsType(discountResult.getMergedExpectedRuleItems());
        // 优先应用预期规则对应的Promotion
        for (ExpectedMatchedRuleItem ruleItem : expectedRuleItems) {
            // Each expected item is matched to at most one promotion from the list; items with no
            // matching promotion are skipped.
            ExpectedMatchingRuleItem expectedRuleItem = ruleItem.getExpectedRuleItem();
            // 获取匹配预期规则的Promotion
            SameProductLimitRule promotion = expectedRuleItem.getExpectedPromotion(promotions);
            if (promotion == null) {
                continue;
            }

            // The expected rule item travels with the request so applyTier can record it on the
            // group with a count of 1.
            applyPromotion(context, discountResult, promotion, expectedRuleItem);
        }

        // 如果没有应用过一个Promotion，则应用所有的Promotion
        if (!discountResult.isDiscounted()) {
            // This fallback runs only when discountResult reports no discount after the expected
            // pass. The promotions then go in list order with no expected item attached.
            for (SameProductLimitRule promotion : promotions) {
                applyPromotion(context, discountResult, promotion, null);
            }
        }
    }

    private void applyPromotion(DiscountContext context, BasketDiscountCalculator discountResult,
            SameProductLimitRule promotion, ExpectedMatchingRuleItem expectedRuleItem) {
        // 创建一个Gradient DiscountCompositeGroup
        DiscountCompositeGroup group = createGroup(context, discountResult, promotion, false);

        // 获取可以参加促销的商品
        List<BasketItem> promotionItems = discountResult.getItemsForModels(group.getDiscountModel(),
                group.getCombinedDiscountModels());
        // No item is eligible for this model and its combined models, so no request is built.
        if (promotionItems == null || promotionItems.size() <= 0) {
            return;
        }

        // 构建折扣请求
        List<BasketItem> candidateItems = BasketItemFilter.filterBasketItems(promotionItems,
                PromotionRepository.getInstance().loadProductScopeItems(Long.valueOf(promotion.getStepValue()),
                        context.getUserId()));
        // The eligible items are narrowed to the product scope loaded by the rule's step value and
        // the user id; if none remain, the promotion is skipped.
        if (candidateItems == null || candidateItems.size() <= 0) {
            return;
        }
        // The final argument 1 is passed unchanged to DiscountRequest; the model linker then
        // handles the request together with this model.
        DiscountRequest request = new DiscountRequest(context, discountResult, group, promotion,
                candidateItems, expectedRuleItem, 1);
        // 是否满足特定的条件，然后折扣这些商品
        discountResult.getModelLinker().apply(request, this);
    }

    @Override
    public boolean isApplicable(DiscountRequest request) {
        // The rule is cast without a check, so requests reaching this model must carry a
        // SameProductLimitRule.
        SameProductLimitRule rule = (SameProductLimitRule) request.getPromotionRule();

        List<BasketItem> candidateItems = request.getBasketItems();
        // 使用最简单的方式
        if (rule.getLimitSameProduct() != 1) {
            // Unless limitSameProduct is 1, all candidate items are pooled and measured together
            // against the tiers.
            return applyTiered(request, candidateItems);
        }

        // 如果只能选择一件打折商品,技术上需要每种商品只用一个
        Map<Long, List<BasketItem>> product2items = new HashMap<>();
        // Items are grouped by productUid so that each product is measured against the tiers on
        // its own. For example, with a quantity tier of 2, two units of A qualify while a single
        // unit of B does not.
        for (BasketItem item : candidateItems) {
            long productUid = item.getProductUid();
            List<BasketItem> items = product2items.get(productUid);
            if (items == null) {
                items = new ArrayList<>();
                product2items.put(productUid, items);
            }

            items.add(item);
        }

        // The result is true if any product group reached a tier, even if others did not.
        boolean applied = false;
        for (List<BasketItem> items : product2items.values()) {
            if (applyTiered(request, items)) {
                applied = true;
            }
        }

        return applied;
    }

    private boolean applyTiered(DiscountRequest request, List<BasketItem> candidateItems) {
        // Only step counts 0 and 1 are handled; any other value falls through and returns false,
        // so no discount is applied.
        SameProductLimitRule rule = (SameProductLimitRule) request.getPromotionRule();

        // 按金额
        if (rule.getStepCount() == 1) {
            // Money is summed under the Enjoy_Promotion mode, so the threshold is tested against
            // the amount after the discounts that mode takes into account.
            BigDecimal totalMoney = BasketItemUtil.sumMoney(DiscountMode.Enjoy_Promotion,
                    candidateItems);

            List<TierStep> steps = rule.getTiers();
            // The first tier whose threshold is met wins. This picks the best tier only because
            // sortByPriority orders the tiers from highest threshold down; in any other order, a
            // lower tier could match first.
            for (TierStep step : steps) {
                if (totalMoney.compareTo(step.getRequireValue()) >= 0) {
                    applyTier(request, step, candidateItems);
                    return true;
                }
            }
        } else if (rule.getStepCount() == 0) { // 按数量
            // The quantity total is compared with the same requireValue field that the money
            // branch uses.
            BigDecimal totalQuantity = BasketItemUtil.sumQuantity(candidateItems);

            List<TierStep> steps = rule.getTiers();
            for (TierStep step : steps) {
                if (totalQuantity.compareTo(step.getRequireValue()) >= 0) {
                    applyTier(request, step, candidateItems);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected <T extends PromotionRuleSet> void applyFilters(List<T> coupons,
            BasketDiscountCalculator discountResult) {
        // The base filters run first; this pass then drops scoped rules that cannot touch any
        // basket item.
        super.applyFilters(coupons, discountResult);

        List<BasketItem> commodityEntities = discountResult.getBasket().getBasketItems();
        // The loop walks backwards so that remove(index) shifts only entries already visited.
        for (int index = coupons.size() - 1; index >= 0; index--) {
            SameProductLimitRule rule = (SameProductLimitRule) coupons.get(index);
            // Rules with a step value of 0 or less are kept without any scope check.
            if (rule.getStepValue() > 0L) {
                List<BasketItem> candidateItems = BasketItemFilter.filterBasketItems(commodityEntities,
                        PromotionRepository.getInstance().loadProductScopeItems(Long.valueOf(rule.getStepValue()),
                                discountResult.getDiscountContext().getUserId()));
                if (candidateItems.isEmpty()) {
                    // 如果不能应用优惠券则删除
                    coupons.remove(index);
                }
            }
        }
    }

    @Override
    protected <T extends PromotionRuleSet> void sortByPriority(DiscountContext context,
            BasketDiscountCalculator discountResult, List<T> coupons) {
        super.sortByPriority(context, discountResult, coupons);

        // After the base ordering of the rules, each rule's own tier list is sorted in place,
        // which is the order applyTiered relies on.
        for (T coupon : coupons) {
            SameProductLimitRule rule = (SameProductLimitRule) coupon;
            Collections.sort(rule.getTiers(), new TierComparator(context));
        }
    }

    private class TierComparator implements Comparator<TierStep> {

        private DiscountContext context;

        public TierComparator(DiscountContext context) {
            this.context = context;
        }

        /**
         * Tiers are ordered by threshold alone.
         */
        // 按门槛值从高到低排序
        @Override
        public int compare(TierStep o1, TierStep o2) {
            // Comparing value2 to value1 reverses natural order, so thresholds of 50, 200 and 100
            // sort to 200, 100, 50.
            BigDecimal value1 = o1.getRequireValue();
            BigDecimal value2 = o2.getRequireValue();
            return value2.compareTo(value1);
        }
    }

    private void applyTier(DiscountRequest request, TierStep hit,
            List<BasketItem> candidateItems) {
        // One group is built per tier hit, with a copied rule and a use count of 1, so each hit is
        // recorded separately.
        DiscountContext context = request.getDiscountContext();
        BasketDiscountCalculator discountResult = request.getDiscountResult();
        SameProductLimitRule promotion = (SameProductLimitRule) request.getPromotionRule();
        ExpectedMatchingRuleItem expectedRuleItem = request.getExpectedRuleItem();

        DiscountCompositeGroup group = createGroup(context, discountResult, promotion, true);
        group.addUseCount(1);
        if (expectedRuleItem != null) {
            ExpectedMatchedRuleItem ruleItem = new ExpectedMatchedRuleItem(expectedRuleItem, 1);
            group.addExpectedRuleItem(ruleItem);
        }

        // Each branch walks the items from last to first, splits each item at its full quantity,
        // and moves it to the request's removed items before adding its composite. A step unit
        // outside 0 to 2 leaves the group with no composites.
        if (promotion.getStepUnit() == 0) {// 按折扣
            for (int i = candidateItems.size() - 1; i >= 0; i--) {
                BasketItem item = candidateItems.get(i);
                item = BasketItemUtil.splitItemByQuantity(discountResult, item, item.getQuantity());
                request.moveToRemoved(item);

                applyRateDiscount(hit, group, item);
            }
        } else if (promotion.getStepUnit() == 1) {// 按减额
            // The tier's deduction is capped at the items' total money. For example, a deduction
            // of 10 on items totalling 5 becomes 5.
            BigDecimal totalMoney = BasketItemUtil.sumMoney(DiscountMode.Enjoy_Promotion,
                    candidateItems);
            BigDecimal totalDiscount = hit.getDeductAmount();
            // 最多减totalMoney
            if (totalMoney.compareTo(totalDiscount) < 0) {
                totalDiscount = totalMoney;
            }

            BigDecimal remainingDiscount = totalDiscount;
            for (int i = candidateItems.size() - 1; i >= 0; i--) {
                BasketItem item = candidateItems.get(i);

                BigDecimal remainingDiscountNew;
                BigDecimal singleDiscount;
                // The item at index 0 is handled last and takes whatever deduction is left, so the
                // shares add up to exactly totalDiscount despite rounding. For example, with 10 to
                // deduct over items of 30 at index 0 and 70 at index 1, index 1 gets 10*70/100 = 7
                // and index 0 gets the remaining 3.
                if (i == 0) {
                    singleDiscount = remainingDiscount;
                    // 第一个商品没有“remainingDiscountNew”
                    remainingDiscountNew = remainingDiscount;
                } else {
                    // When the total money is zero, the items at indexes above 0 get no share,
                    // which also avoids dividing by zero.
                    if (totalMoney.compareTo(BigDecimal.ZERO) == 0) {
                        singleDiscount = BigDecimal.ZERO;
                    } else {
                        BigDecimal itemMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
                        singleDiscount = MoneyUtil.toPrice(totalDiscount.multiply(itemMoney)
                                .divide(totalMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
                    }

                    remainingDiscountNew = remainingDiscount.subtract(singleDiscount);
                }

                // singleDiscount for item
                item = BasketItemUtil.splitItemByQuantity(discountResult, item, item.getQuantity());
                request.moveToRemoved(item);

                // The share is computed from the item before the split, and the composite is
                // attached to the item that the split returns.
                applyAmountDiscount(group, item, singleDiscount);
                remainingDiscount = remainingDiscountNew;
            }
        } else if (promotion.getStepUnit() == 2) {// 指定价格
            for (int i = candidateItems.size() - 1; i >= 0; i--) {
                BasketItem item = candidateItems.get(i);
                item = BasketItemUtil.splitItemByQuantity(discountResult, item, item.getQuantity());
                request.moveToRemoved(item);

                applySpecialPrice(promotion, hit, group, item);
            }
        }
    }

    private void applyRateDiscount(TierStep hit, DiscountCompositeGroup group, BasketItem item) {
        // hit.getDiscount() is a percentage out of 100. For example, with a unit price of 20, a
        // discount of 85 and a quantity of 3, the discounted price is 17 and the discounted money
        // is 51. The composite then stores 3 off the unit price and the item's total money minus
        // 51 as the money off.
        BigDecimal totalPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal totalMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);

        BigDecimal discountedPrice = MoneyUtil // 打折后价格
                .toQuantityScale(totalPrice.multiply(hit.getDiscount())
                        .divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
        // The discounted money comes from the rounded unit price times the quantity, so it can
        // differ slightly from applying the rate to the total money.
        BigDecimal discountedMoney = MoneyUtil.toPrice(discountedPrice.multiply(item.getQuantity()));

        DiscountComposite composite = new DiscountComposite(group);
        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setCalculateType(CalculateType.Discount);
        composite.setDiscountType(DiscountType.PROMOTION_GRADIENT_DISCOUNT); // 阶梯打折
        composite.setQuantity(item.getQuantity());
        composite.setDiscount(hit.getDiscount());
        composite.setDiscountPrice(totalPrice.subtract(discountedPrice));
        composite.setDiscountMoney(totalMoney.subtract(discountedMoney));
        composite.setCredentialPrice(totalPrice);
        composite.setCredentialMoney(totalMoney);

        item.addDiscountComposite(composite);
    }

    private void applyAmountDiscount(DiscountCompositeGroup group, BasketItem item,
            BigDecimal discountMoney) {
        // The effective rate is 100 minus the share deducted, times 100. For example, 7 off 70
        // gives 90, and zero money gives 100. The unit price off is totalPrice minus the remaining
        // money per unit: with a unit price of 35, a quantity of 2, money of 70 and 7 off, that is
        // 35 - 31.5 = 3.5.
        BigDecimal totalPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal totalMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);

        DiscountComposite composite = new DiscountComposite(group);
        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setCalculateType(CalculateType.Money);
        composite.setDiscountType(DiscountType.PROMOTION_GRADIENT_DISCOUNT);
        composite.setQuantity(item.getQuantity());
        composite.setDiscountMoney(discountMoney);
        composite
                .setDiscount(totalMoney.compareTo(BigDecimal.ZERO) == 0 ? MoneyUtil.ONE_HUNDRED
                        : MoneyUtil.toRateScale(MoneyUtil.ONE_HUNDRED
                                .subtract(discountMoney
                                        .divide(totalMoney, MoneyUtil.DEFAULT_SCALE,
                                                BigDecimal.ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED))));
        composite.setDiscountPrice(totalPrice.subtract(MoneyUtil
                .toQuantityScale(totalMoney.subtract(discountMoney).divide(item.getQuantity(),
                        MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP))));
        composite.setCredentialPrice(totalPrice);
        composite.setCredentialMoney(totalMoney);

        item.addDiscountComposite(composite);
    }

    private void applySpecialPrice(SameProductLimitRule promotion, TierStep hit,
            DiscountCompositeGroup group, BasketItem item) {
        // The base values are the item's price and money after earlier discounts, and these also
        // become the credential values below.
        BigDecimal discountedPrice = item.getSellPriceAfterDiscount();
        BigDecimal discountedMoney = item.getSellMoneyAfterDiscount();
        BigDecimal sellPrice = item.getSellPrice();

        BigDecimal discount;
        // The rate is the special amount as a percentage of the sell price. For example, a special
        // amount of 8 on a sell price of 10 gives 80; a zero sell price gives 100.
        if (sellPrice.compareTo(BigDecimal.ZERO) == 0) {
            discount = MoneyUtil.ONE_HUNDRED;
        } else {
            discount =
                    MoneyUtil.toRateScale(hit
                            .getSpecialAmount()
                            .divide(sellPrice, MoneyUtil.DEFAULT_SCALE,
                                    BigDecimal.ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED));
        }

        BigDecimal perPrice;
        BigDecimal totalMoney;
        // If the item already has a discount model, the rate is applied to the already-discounted
        // price (a rate of 80 on 9 gives 7.2). Otherwise the special amount becomes the unit price
        // directly.
        if (item.hasAnyDiscountModel()) {
            perPrice = MoneyUtil
                    .toQuantityScale(discountedPrice.multiply(discount).divide(
                            MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE,
                            BigDecimal.ROUND_HALF_UP));
            totalMoney = MoneyUtil.toPrice(perPrice.multiply(item.getQuantity()));
        } else {
            perPrice = hit.getSpecialAmount();
            totalMoney = MoneyUtil.toPrice(perPrice.multiply(item.getQuantity()));
        }

        DiscountComposite discountComposite = new DiscountComposite(group);
        discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        discountComposite.setSubjectType(SubjectType.Goods);
        discountComposite.setCalculateType(CalculateType.Price);
        discountComposite.setDiscountType(DiscountType.PROMOTION_GRADIENT_DISCOUNT);
        discountComposite.setQuantity(item.getQuantity());
        discountComposite.setDiscount(discount);
        // The amounts off are measured from the post-discount price and money, not from the
        // original sell price.
        discountComposite.setDiscountPrice(discountedPrice.subtract(perPrice));
        discountComposite.setDiscountMoney(discountedMoney.subtract(totalMoney));
        discountComposite.setCredentialPrice(discountedPrice);
        discountComposite.setCredentialMoney(discountedMoney);

        item.addDiscountComposite(discountComposite);
    }

    @Override
    public long getDiscountRuleUid() {
        // A fixed identifier that does not depend on any rule's data.
        return 1000050000L;
    }
}
