/*
 * Turns the credentials in a context (coupons, cash coupons and shopping cards) into expected
 * matching rule items, then uses them to recompute discounts as an exclusion scenario.
 * resolveExcludes appends the matched items to the context's exclude list. When any were added,
 * applyWithExcludes saves the calculator's chain, basket items and discounted flag along with the
 * context's expected items. It then runs the strategies on cloned items, captures a snapshot
 * through buildSnapshot and restores the saved state. A single shared instance is reached through
 * getInstance.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.chain.DiscountChain;
import cn.garravan.valririo.checkout.discount.chain.DiscountSnapshot;
import cn.garravan.valririo.checkout.discount2.CustomerDiscountStrategy;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.promotion.CashCouponRule;
import cn.garravan.valririo.checkout.promotion.Coupon2;
import cn.garravan.valririo.checkout.promotion.PromotionRule;
import cn.garravan.valririo.checkout.promotion.ShoppingCardRule;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CashCoupon;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 匹配券、卡等凭证对应的规则，匹配结果加入期望匹配规则项列表
 */
public class DiscountMatcher {
    private static DiscountMatcher INSTANCE = new DiscountMatcher();

    private DiscountMatcher() {
    }

    public static DiscountMatcher getInstance() {
        return INSTANCE;
    }

    /**
     * 执行所有的匹配：基础项、优惠券、现金券、储值卡
     *
     * @param context  上下文信息
     * @param discountResult  折扣计算结果对象
     * @param matches   匹配的结果数据项
     */
    public final void matchAll(DiscountContext context, BasketDiscountCalculator discountResult, List<ExpectedMatchingRuleItem> matches) {
        // Runs in a fixed order, so items land as coupons, then cash coupons, then shopping cards.
        // The given list is only appended to, never cleared.
        matchBaseItems(context, discountResult, matches);
        matchCoupons(context, discountResult, matches);
        matchCashCoupons(context, discountResult, matches);
        matchShoppingCards(context, discountResult, matches);
    }

    private void matchBaseItems(DiscountContext context, BasketDiscountCalculator discountResult, List<ExpectedMatchingRuleItem> matches) {

    }

    // 储值卡，设置适用时按卡的规则匹配
    private void matchShoppingCards(DiscountContext context, BasketDiscountCalculator discountResult, List<ExpectedMatchingRuleItem> matches) {
        if (!context.getDiscountCredential().isApplyShoppingCard()) {
            // 没有设置适用
            return;
        }
        List<Long> rules = new ArrayList<Long>();
        for (ShoppingCard card : context.getDiscountCredential().getShoppingCards()) {
            ShoppingCardRule rule = card.getShoppingCardRule();
            // Cards are deduplicated by their rule uid, so several cards sharing one rule yield at
            // most one item.
            if (rules.contains(rule.getUid())) {
                // 一个规则只要执行一次
                continue;
            }
            rules.add(rule.getUid());

            PromotionRule promotionRule = rule.getPromotionRule();
            // A positive promotion rule uid makes the item select that promotion rule by uid and
            // name.
            if (promotionRule.getUid() > 0) {
                // 有关联促销规则，则适用对应的促销规则
                ExpectedMatchingRuleItem item = new ExpectedMatchingRuleItem();
                item.setSelected(true);
                matches.add(item);
                item.setRuleUid(promotionRule.getUid());
                item.setRuleName(promotionRule.getName());
                continue;
            }
            // 没有关联促销规则则判断当前是否有储值卡规则，如果有则启用储值卡规则，否则不适用
            DiscountStrategy strategy = DiscountModelRegistry.getInstance().findModelByType(context, DiscountModelType.SHOPPING_CARD);
            if (strategy != null) {
                ExpectedMatchingRuleItem item = new ExpectedMatchingRuleItem();
                item.setSelected(true);
                matches.add(item);
                item.setDiscountUid(strategy.getDiscountRuleUid());
                item.setRuleName(rule.getName());
            }
        }

    }

    // 现金券，设置适用时每种现金券规则启用一次
    private void matchCashCoupons(DiscountContext context, BasketDiscountCalculator discountResult, List<ExpectedMatchingRuleItem> matches) {
        if (!context.getDiscountCredential().isApplyCashCoupon()) {
            // 没有设置启动现金券
            return;
        }

        List<Long> rules = new ArrayList<Long>();
        for (CashCoupon coupon : context.getDiscountCredential().getCashCoupons()) {
            CashCouponRule rule = coupon.getCashCouponRule();
            if (rules.contains(rule.getUid())) {
                // 一个现金券只执行一次
                continue;
            }
            rules.add(rule.getUid());
            ExpectedMatchingRuleItem item = new ExpectedMatchingRuleItem();
            // Cash coupon items carry rule uid 0 and the cash coupon rule's name, one per distinct
            // rule uid.
            item.setRuleUid(0L);
            item.setRuleName(rule.getName());
            item.setSelected(true);
            matches.add(item);
        }

    }


    /**
     * 优惠券，匹配券关联的促销规则
     *
     * @param context
     * @param discountResult
     * @param matches
     */
    private void matchCoupons(DiscountContext context, BasketDiscountCalculator discountResult, List<ExpectedMatchingRuleItem> matches) {
        List<Long> rules = new ArrayList<Long>();
        // Coupons are matched without any apply flag check. Coupons without a promotion coupon are
        // skipped.
        for (Coupon coupon : context.getDiscountCredential().getCoupons()) {
            Coupon2 coupon2 = coupon.getPromotionCoupon();
            if (coupon2 == null) {
                continue;
            }
            if (rules.contains(coupon2.getUid())) {
                // 优惠券一个执行一次
                continue;
            }
            // The uid is recorded before the rule check, so repeats of a coupon whose rule uid is
            // not positive are skipped too.
            rules.add(coupon2.getUid());
            PromotionRule rule = coupon2.getPromotionRule();
            if (rule.getUid() <= 0) {
                continue;
            }

            ExpectedMatchingRuleItem item = new ExpectedMatchingRuleItem();
            item.setSelected(true);
            matches.add(item);
            item.setRuleUid(rule.getUid());
            item.setRuleName(rule.getName());
        }
    }

    /**
     * 解析排除项，同时返回排除项对应的快照信息
     *
     * @param context
     * @param discountResult
     * @param rules 所有匹配规则的集合
     * @return
     */
    public DiscountSnapshot resolveExcludes(DiscountContext context, BasketDiscountCalculator discountResult, List<DiscountStrategy> rules) {
        // matchAll appends into the context's own exclude list, so the size difference shows
        // whether anything new matched.
        List<ExpectedMatchingRuleItem> items = context.getExpectedRule().getExcludes();
        int size1 = items.size();
        getInstance().matchAll(context, discountResult, items);
        int size2 = items.size();
        // Only newly appended items count. If the list already held entries but nothing new
        // matched, an empty snapshot is returned.
        if (size1 == size2) {
            // 没有排除项则返回空快照
            return new DiscountSnapshot();
        }

        // 使用排除项，再使用同一算法计算快照数据
        return applyWithExcludes(context, discountResult, rules, items);
    }

    /**
     * 以指定的规则项重新计算并返回快照，计算后恢复原有状态
     *
     * @param context
     * @param discountResult 折扣计算数据结果
     * @param rules          所有匹配规则的集合
     * @param items          使用的规则项
     * @return
     */
    public DiscountSnapshot applyWithExcludes(DiscountContext context, BasketDiscountCalculator discountResult, List<DiscountStrategy> rules, List<ExpectedMatchingRuleItem> items) {
        // 存档
        DiscountChain modelLinker = discountResult.getModelLinker();
        // These four values are saved so the recomputation can overwrite them and they can be put
        // back afterwards.
        List<ExpectedMatchingRuleItem> leftItems = context.getExpectedRule().getExpectedRuleItems();
        List<BasketItem> cachedItems = discountResult.getBasketItems();
        boolean discounted = discountResult.isDiscounted();

        // 重置
        discountResult.setModelLinker(new DiscountChain(discountResult));
        discountResult.setDiscounted(true);
        // Strategies work on copies, so the original basket items keep their own discounts.
        discountResult.setBasketItems(BasketItemUtil.cloneItems(cachedItems));
        // 使用指定的规则项
        context.getExpectedRule().setExpectedRuleItems(items);

        // 使用计算项计算
        for (DiscountStrategy strategy : rules) {
            if (strategy instanceof CustomerDiscountStrategy) {
                // 会员价不参与排除项匹配
                continue;
            }
            // Every other strategy runs in list order while the exclude items stand in as the
            // expected rule items.
            strategy.apply(context, discountResult);
        }

        // 获取快照
        DiscountSnapshot snapshot = buildSnapshot(context, discountResult, rules, context.getExpectedRule());

        // 恢复现场
        discountResult.setModelLinker(modelLinker);
        // Restoring happens after the snapshot, which keeps references to the cloned items and the
        // exclude-based results.
        context.getExpectedRule().setExpectedRuleItems(leftItems);
        discountResult.setDiscounted(discounted);
        discountResult.setBasketItems(cachedItems);

        return snapshot;
    }

    /**
     * 获取快照，快照中包含本次计算的商品、期望规则项和分摊到商品上的储值卡金额
     *
     * @param context
     * @param discountResult
     * @param rules
     * @param expectedRule
     * @return
     */
    public DiscountSnapshot buildSnapshot(DiscountContext context, BasketDiscountCalculator discountResult, List<DiscountStrategy> rules, ExpectedMatchingRule expectedRule) {
        DiscountSnapshot snapshot = new DiscountSnapshot();
        // Reads whatever the calculator holds at call time, so it must be called before any saved
        // state is restored.
        snapshot.setMatchedItems(discountResult.getBasketItems());
        // Expected rule items come from ExpectedRuleMatcher for the given rule. Per-item amounts
        // come from a ShoppingCardAllocator built on the same context and calculator.
        snapshot.setExpectedRuleItems(ExpectedRuleMatcher.getInstance().matchExpectedRules(context, discountResult, rules, expectedRule));
        snapshot.setItemAmounts(new ShoppingCardAllocator(context, discountResult).getItemShoppingCardDiscounts());
        return snapshot;
    }
}
