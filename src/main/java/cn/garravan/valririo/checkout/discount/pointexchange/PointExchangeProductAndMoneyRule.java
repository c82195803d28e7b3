/*
 * Applies the points-plus-cash gift exchange: when the context enables customer points and this
 * rule, it loads gift exchange rules for the eligible basket products and applies them one at a
 * time. Each pass rebuilds composites for every remaining rule against the remaining point balance
 * and drops rules that yield none. It then picks one rule by average net price, deducts that
 * rule's points and splits its composites out of the basket items. An applied rule is removed, so
 * each rule is applied at most once. The loop ends when no rule yields composites or the rule or
 * item list is empty.
 */
package cn.garravan.valririo.checkout.discount.pointexchange;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.promotion.GiftExchangeRule;
import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountComposite;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分兑换商品＋现金的促销规则
 * 
 * @see GiftExchangeRule
 */
public class PointExchangeProductAndMoneyRule implements DiscountStrategy {

    /**
     * Model type used both to fetch the basket items eligible for this strategy and to build the
     * discount model of each composite group.
     */
    public static final DiscountModelType discountModelType = DiscountModelType.CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY_V2;

    @Override
    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    /**
     * Returns without change unless all of these hold: points are enabled, the points-plus-cash
     * flag is set, a customer exists with a positive point balance, eligible items exist and at
     * least one gift exchange rule matches their products.
     */
    @Override
    public void apply(DiscountContext d, BasketDiscountCalculator c) {

        // 是否使用会员积分
        if (d.getApplyCustomerPoint() == false) {
            return;
        }

        // 不使用积分兑换商品+现金
        if (!d.getApplyPointExchangeProductAndMoneyRule())
            return;

        if (d.getCustomer() == null)
            return;

        // 积分不足
        BigDecimal point = d.getCustomer().getPoint();
        if (point == null || point.compareTo(BigDecimal.ZERO) <= 0)
            return;

        List<BasketItem> items = c.getItemsForModel(new DiscountModel(getDiscountModelType()));
        if (items == null || items.isEmpty())
            return;

        List<Long> productUids = BasketItemUtil.listProductUids(items);
        // Rules are looked up for the user and the product ids of the eligible items; the returned
        // list is then mutated below as rules are dropped or used.
        List<GiftExchangeRule> rules = PromotionRepository.getInstance().findGiftExchangeRules(d.getUserId(), 0, productUids);
        if (rules == null || rules.isEmpty())
            return;

        DO: do {
            Map<GiftExchangeRule, List<BasketItemDiscountComposite>> result = new HashMap<GiftExchangeRule, List<BasketItemDiscountComposite>>();
            // Walks the rules from last to first so that removing index i does not skip the next
            // rule; a rule without composites at the current balance is removed and not retried in
            // later passes.
            for (int i = rules.size() - 1; i >= 0; i--) {
                GiftExchangeRule rule = rules.get(i);
                // 构造组合
                List<BasketItemDiscountComposite> composites = buildComposites(c, rule, items, point);
                if (composites == null || composites.size() <= 0) {
                    rules.remove(i);
                    continue;
                }
                result.put(rule, composites);
            }
            if (result.isEmpty())
                return;
            // 当有多个方案时需要选择最优的方案
            GiftExchangeRule rule = pickBestRule(result);
            List<BasketItemDiscountComposite> composites = result.get(rule);
            // 减去积分
            BigDecimal pointUsed = calculatePointCost(rule, composites);
            if (pointUsed != null)
                point = point.subtract(pointUsed);
            // 应用到购物车
            applyComposites(rule, composites, items, c);
            // 排除掉应用过的方案
            rules.remove(rule);
            // 是否继续一次计算
            if (rules.isEmpty() || items.isEmpty()) {
                break DO;
            }
        } while (true);
    }

    /**
     * Reads the use count from the group of the first composite. buildComposites gives every
     * composite of one rule the same group, so this count is the sum of gift counts over all
     * matched items; e.g. 30 points per exchange and counts 2 and 1 give 30 × 3 = 90.
     */
    private BigDecimal calculatePointCost(GiftExchangeRule rule, List<BasketItemDiscountComposite> composites) {
        BigDecimal pointCost = rule.getPointToExchange();
        BigDecimal composiseUseCount = new BigDecimal(composites.get(0).getDiscountComposites().get(0).getDiscountCompositeGroup().getUseCount());
        return pointCost != null ? pointCost.multiply(composiseUseCount) : pointCost;
    }

    /**
     * 将决策后组合定记
     * 
     * @param rule
     * @param composites
     * @param items
     * @param c
     */
    private void applyComposites(GiftExchangeRule rule, List<BasketItemDiscountComposite> composites, List<BasketItem> items, BasketDiscountCalculator c) {

        // Each composite carves its quantity out of its basket item through BasketItemUtil, which
        // receives the shared item list that later passes read.
        for (BasketItemDiscountComposite composite : composites) {
            // 分割BasketItem外的BasketItem
            BasketItemUtil.splitOutComposite(c, items, composite);
        }
    }

    /**
     * 选择最优的积分换购商品 1.任意商品的换购平均价格
     * 
     * @param completes
     */
    private GiftExchangeRule pickBestRule(Map<GiftExchangeRule, List<BasketItemDiscountComposite>> completes) {

        // Each rule scores (Σ quantity × sell price − Σ discount money) / Σ quantity at
        // DEFAULT_SCALE. For example, quantity 2 at 10 with discount 17 scores 1.5. A larger score
        // replaces the current pick, so the highest score wins, and ties keep whichever rule the
        // HashMap iteration reached first.
        GiftExchangeRule rule = null;
        BigDecimal bestPrice = null;
        for (GiftExchangeRule key : completes.keySet()) {
            List<BasketItemDiscountComposite> composites = completes.get(key);
            BigDecimal totalMoney = BigDecimal.ZERO;
            BigDecimal totalDiscount = BigDecimal.ZERO;
            BigDecimal totalQuantity = BigDecimal.ZERO;
            for (BasketItemDiscountComposite composite : composites) {
                BigDecimal _totalMoney = composite.getQuantity().multiply(composite.getBasketItem().getSellPrice());
                totalMoney = totalMoney.add(_totalMoney);
                totalQuantity = totalQuantity.add(composite.getQuantity());
                totalDiscount = totalDiscount.add(composite.getDiscountMoney());
            }
            BigDecimal price = totalMoney.subtract(totalDiscount).divide(totalQuantity, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
            if (bestPrice == null || bestPrice.compareTo(price) < 0) {
                bestPrice = price;
                rule = key;
            }
        }
        return rule;
    }

    /**
     * 构造换购规则的组合
     * 
     * @param c
     * @param rule
     * @param items
     * @param point 积分
     */
    private List<BasketItemDiscountComposite> buildComposites(BasketDiscountCalculator c, GiftExchangeRule rule, List<BasketItem> items, BigDecimal point) {
        // 积分不足
        if (rule.getPointToExchange() != null && rule.getPointToExchange().compareTo(point) > 0)
            return null;
        // All composites built in one call share one group, created on the first matching item,
        // whose use count totals the gift counts.
        List<BasketItemDiscountComposite> composites = new ArrayList<BasketItemDiscountComposite>();
        DiscountCompositeGroup group = null;
        // 剩余换购次数，为空时不限制
        Integer residualGiftCount = rule.getGiftMinCount() == null ? null : rule.getGiftMinCount() - rule.getGiftMaxCount();
        // 最大换购数，已售商品数中会减少该值
        Integer saledQuantityCount = rule.getGiftType();
        for (BasketItem item : items) {
            // 商品ID不匹配
            if (rule.getGiftUid() != item.getProductUid())
                continue;
            // 商品数量不足
            if (item.getQuantity().compareTo(rule.getGiftQuantity()) < 0)
                continue;

            // 可用换购次数
            int availableGiftCount = item.getQuantity().divide(rule.getGiftQuantity(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP).intValue();
            if (residualGiftCount != null && residualGiftCount < availableGiftCount) {
                availableGiftCount = residualGiftCount;
            }
            if (rule.getGiftType() != null && rule.getGiftType() < availableGiftCount)
                availableGiftCount = rule.getGiftType();
            // 可用换购次数 <= 0
            if (availableGiftCount <= 0)
                break;

            // 实际使用的商品折扣数量
            BigDecimal quantity = rule.getGiftQuantity().multiply(new BigDecimal(availableGiftCount));

            // 优惠价
            BigDecimal credentialPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);

            // 优惠金额
            BigDecimal credentialMoney = MoneyUtil.toPrice(credentialPrice.multiply(quantity));

            // 折扣金额
            BigDecimal discountMoney;

            // 优惠类型
            DiscountType discountType = DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT;

            // 加价
            BigDecimal moneyToExchange = rule.getAmountToExchange();
            // With a cash amount, the discount is the promotion amount less the cash paid per
            // exchange. For example, price 10, gift quantity 2 and one exchange give credential
            // money 20, and cash 3 leaves discount money 17. Without cash, the whole credential
            // money is discounted.
            if (moneyToExchange != null && BigDecimal.ZERO.compareTo(moneyToExchange) != 0) {
                discountMoney = MoneyUtil.toPrice(credentialMoney.subtract(moneyToExchange.multiply(new BigDecimal(availableGiftCount))));
                discountType = DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT;
            } else {
                discountMoney = credentialMoney;
            }

            // 折扣价
            BigDecimal discountPrice = credentialPrice.subtract(MoneyUtil.toQuantityScale(credentialMoney.subtract(discountMoney).divide(quantity, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)));

            // 折扣
            BigDecimal discount;
            // Rate is the paid share times 100, so 3 / 20 × 100 = 15 in the example; a zero
            // credential money is set to ONE_HUNDRED so no division by zero occurs.
            if (credentialMoney.compareTo(BigDecimal.ZERO) == 0)
                discount = MoneyUtil.ONE_HUNDRED;
            else
                discount = MoneyUtil.toRateScale(credentialMoney.subtract(discountMoney).divide(credentialMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED));

            if (group == null) {
                DiscountModel model = new DiscountModel(getDiscountModelType());
                model.getPromotionRuleConfiguration().setGiftExchangeRule(rule);
                group = new DiscountCompositeGroup(c, model);
            }
            group.addUseCount(availableGiftCount);

            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(discountType);
            composite.setQuantity(quantity);
            composite.setDiscountPrice(discountPrice);
            composite.setDiscount(discount);
            composite.setDiscountMoney(discountMoney);
            composite.setCredentialMoney(credentialMoney);
            composite.setCredentialPrice(credentialPrice);
            // Points charged on this composite are per-exchange points times this item's count, or
            // zero when the rule has none; the discounted money is recorded as money obtained from
            // points.
            composite.setCustomerPoint(rule.getPointToExchange() == null ? BigDecimal.ZERO : rule.getPointToExchange().multiply(new BigDecimal(availableGiftCount)));
            composite.setMoneyFromCustomerPoint(discountMoney);

            BasketItemDiscountComposite itemComposite = new BasketItemDiscountComposite();
            itemComposite.setQuantity(quantity);
            itemComposite.setBasketItem(item);
            itemComposite.addDiscountComposite(composite);
            composites.add(itemComposite);

            if (residualGiftCount != null) {
                residualGiftCount -= availableGiftCount;
                if (residualGiftCount <= 0) {
                    return composites;
                }
            }
            if (saledQuantityCount != null) {
                saledQuantityCount -= availableGiftCount;
                if (saledQuantityCount <= 0) {
                    return composites;
                }
            }
        }
        return composites;
    }

    @Override
    public long getDiscountRuleUid() {
        // Fixed identifier this strategy reports as its discount rule uid.
        return 4096L;
    }
}
