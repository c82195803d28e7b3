/*
 * Applies the points-only product exchange: when points are enabled and the points-plus-cash flag
 * is off, it loads the user's point reward rule and the exchange entries for the basket's
 * products. It then redeems products for points in repeated passes. Each pass drops entries the
 * remaining balance cannot afford and builds one candidate per product with as many unit exchanges
 * as the items and balance allow. It keeps the candidate with the largest total amount, splits
 * those units out of the basket as fully discounted and subtracts the candidate's point cost.
 * Passes repeat until no entry is affordable or no candidate is found.
 */
package cn.garravan.valririo.checkout.discount.pointexchange;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.promotion.PointExchangeProduct;
import cn.garravan.valririo.checkout.promotion.PointRewardRule;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分兑换商品
 * 
 * @see PointRewardRule
 */
public class PointExchangeProductRule implements DiscountStrategy {

    /**
     * Model type used to fetch eligible basket items and to build the discount model of each
     * composite group.
     */
    public static final DiscountModelType discountModelType = DiscountModelType.CUSTOMER_POINT_EXCHANGE_PRODUCT_V2;

    @Override
    public final DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    /**
     * The flag check is the reverse of the points-plus-cash rule's, so for one context at most one
     * of the two strategies gets past it.
     */
    @Override
    public final void apply(DiscountContext d, BasketDiscountCalculator c) {
        // 是否使用会员积分
        if (d.getApplyCustomerPoint() == false)
            return;

        // 使用积分兑换商品+现金
        if (d.getApplyPointExchangeProductAndMoneyRule() == true)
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

        PointRewardRule rule = PromotionRepository.getInstance().getPointRewardRule(d.getUserId());
        if (rule == null)
            return;

        // 仅处理积分兑换限制类型为1、兑换方式为2的规则
        if (rule.getPointExchangeLimit() != 1 || rule.getPointExchangeType() != 2)
            return;

        List<Long> productUids = BasketItemUtil.listProductUids(items);
        // 查询商品兑换规则
        List<PointExchangeProduct> exchangeProducts = PromotionRepository.getInstance().findPointExchangeProducts(rule.getUid(), productUids, d.getUserId());
        if (exchangeProducts.size() <= 0)
            return;

        // 填充没有设置积分的商品
        fillMissingExchangePoint(exchangeProducts, rule.getPointExchangeOneProduct());

        // The loop has no exit condition of its own; it ends only at the two returns, when nothing
        // is affordable or no candidate is found. Each pass works with the balance left after
        // earlier deductions.
        do {
            // 移除不满足的积分规则
            removeUnaffordable(exchangeProducts, point);
            if (exchangeProducts.isEmpty())
                return;

            // 寻找最优规则组合
            ProductCandidate candidate = selectBestCandidate(exchangeProducts, items, point);
            if (candidate == null)
                return;

            // 应用推荐的候选方案
            applyCandidate(candidate, items, c);

            // 减去积分
            point = point.subtract(candidate.getPointCost());

        } while (true);
    }

    /**
     * Orders candidates by totalAmount in descending order, so after sorting, the first element is
     * the candidate with the largest amount.
     */
    private class CandidateComparator implements Comparator<ProductCandidate> {

        private PointExchangeProductRule owner;

        public CandidateComparator(PointExchangeProductRule owner) {
            super();
            this.owner = owner;
        }

        /**
         * 最大换购原则
         * 
         * @param e0
         * @param e1
         */
        @Override
        public int compare(ProductCandidate e0, ProductCandidate e1) {
            return e1.totalAmount.compareTo(e0.totalAmount);
        }
    }

    /**
     * Accumulates, per product uid, how many unit exchanges fit the balance (useCount), their
     * points (pointCost) and the promotion price times useCount (totalAmount); the constructor's
     * totalQuantity argument fills totalAmount.
     */
    private static class ProductCandidate {

        private PointExchangeProductRule owner;

        public long productUid;
        public BigDecimal totalAmount;
        public BigDecimal useCount;
        public BigDecimal pointCost;

        public PointExchangeProduct product;

        public ProductCandidate(PointExchangeProductRule owner, long productUid, BigDecimal totalQuantity, BigDecimal useCount, BigDecimal pointCost, PointExchangeProduct product) {
            super();
            this.owner = owner;
            this.productUid = productUid;
            this.totalAmount = totalQuantity;
            this.useCount = useCount;
            this.pointCost = pointCost;
            this.product = product;
        }

        public void setTotalAmount(BigDecimal totalQuantity) {
            this.totalAmount = totalQuantity;
        }

        public BigDecimal getUseCount() {
            return useCount;
        }

        public void setUseCount(BigDecimal useCount) {
            this.useCount = useCount;
        }

        public BigDecimal getPointCost() {
            return pointCost;
        }

        public void setPointCost(BigDecimal pointCost) {
            this.pointCost = pointCost;
        }
    }

    /**
     * Spends the candidate's use count across matching lines from last to first, with each line
     * taking at most its whole-unit quantity, and stops once the count is used up. All lines share
     * one new group whose use count totals the units taken.
     */
    private void applyCandidate(ProductCandidate candidate, List<BasketItem> items, BasketDiscountCalculator c) {
        // 可用换购次数
        int availableGiftCount = candidate.getUseCount().intValue();
        if (availableGiftCount <= 0)
            return;

        // Points per unit: e.g. point cost 200 over 2 exchanges gives 100, so a line taking 2
        // units is charged 200 after toAmount rounding.
        BigDecimal pointRatio = candidate.getPointCost().divide(new BigDecimal(availableGiftCount), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);

        DiscountModel model = new DiscountModel(getDiscountModelType());
        DiscountCompositeGroup group = new DiscountCompositeGroup(c, model);

        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            if (item.getProductUid() != candidate.productUid) {
                continue;
            }
            // 本次折扣数量
            int giftQuantity = Math.min(availableGiftCount, item.getQuantity().intValue());
            if (giftQuantity <= 0) {
                continue;
            }
            // 添加到分组
            group.addUseCount(giftQuantity);
            // 商品优惠价
            BigDecimal credentialPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
            // 商品优惠金额
            BigDecimal credentialMoney = MoneyUtil.toPrice(credentialPrice.multiply(new BigDecimal(giftQuantity)));

            BasketItemDiscountComposite itemComposite = new BasketItemDiscountComposite();
            itemComposite.setQuantity(new BigDecimal(giftQuantity));
            itemComposite.setBasketItem(item);

            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            // Discount money equals credential money, so the whole promotion amount of these units
            // is discounted; the composite records rate 0 and keeps the credential price as its
            // discount price.
            composite.setCalculateType(CalculateType.Discount);
            composite.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT);
            composite.setQuantity(new BigDecimal(giftQuantity));
            composite.setDiscountPrice(credentialPrice);
            composite.setDiscount(BigDecimal.ZERO);
            composite.setDiscountMoney(credentialMoney);
            composite.setCredentialPrice(credentialPrice);
            composite.setCredentialMoney(credentialMoney);
            // 会员积分P=T*R
            composite.setCustomerPoint(MoneyUtil.toAmount(pointRatio.multiply(composite.getQuantity())));
            itemComposite.addDiscountComposite(composite);
            // 分割BasketItem外的BasketItem
            BasketItemUtil.splitOutComposite(c, items, itemComposite);

            availableGiftCount -= giftQuantity;
            if (availableGiftCount <= 0) {
                return;
            }
        }
    }

    /**
     * 选择积分换购商品 1.优惠总金额数最大
     * 
     * @param exchangeProducts
     * @param items
     * @param point
     */
    private ProductCandidate selectBestCandidate(List<PointExchangeProduct> exchangeProducts, List<BasketItem> items, BigDecimal point) {
        // Candidates are keyed by product uid, so several basket lines or entries for one product
        // add to the same candidate. For each whole unit of a line, one more exchange is counted
        // only if the points for the new total fit the balance. For example, with balance 250, 100
        // points each and quantity 3, counts 1 and 2 pass (100, 200), but the third needs 300 and
        // is skipped.
        Map<Long, ProductCandidate> candidates = new HashMap<Long, ProductCandidate>();
        for (PointExchangeProduct promotionRule : exchangeProducts) {
            for (BasketItem item : items) {
                // 商品ID不匹配
                if (promotionRule.getProductUid() != item.getProductUid()) {
                    continue;
                }
                // 商品数量不足
                if (item.getQuantity().compareTo(BigDecimal.ONE) < 0) {
                    continue;
                }
                if (!candidates.containsKey(item.getProductUid())) {
                    ProductCandidate candidate = new ProductCandidate(this, item.getProductUid(),
                            BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO,
                            promotionRule);
                    candidates.put(item.getProductUid(), candidate);
                }

                ProductCandidate candidate = candidates.get(item.getProductUid());
                BigDecimal quantity = BigDecimal.ONE;
                while (item.getQuantity().compareTo(quantity) >= 0) {
                    BigDecimal _useCount = candidate.getUseCount().add(BigDecimal.ONE);
                    BigDecimal _pointCost = promotionRule.getPointExchangeOneProduct().multiply(_useCount);
                    if (point.compareTo(_pointCost) >= 0) {
                        // 购买商品的总金额
                        candidate.setTotalAmount(item.getTotalPrice(DiscountMode.Enjoy_Promotion).multiply(_useCount));
                        candidate.setUseCount(_useCount);
                        candidate.setPointCost(_pointCost);
                    }
                    quantity = quantity.add(BigDecimal.ONE);
                }
            }
        }
        // Empty only when no entry matches a line holding at least one unit.
        if (candidates.isEmpty())
            return null;

        List<ProductCandidate> list = new ArrayList<ProductCandidate>(candidates.values());
        // After sorting, index 0 holds the largest totalAmount; because Collections.sort is
        // stable, equal amounts keep the HashMap value order.
        sortCandidates(list);
        return list.get(0);
    }

    private void fillMissingExchangePoint(List<PointExchangeProduct> exchangeProducts, BigDecimal exchangeDefaultPoint) {
        for (int i = exchangeProducts.size() - 1; i >= 0; i--) {
            PointExchangeProduct rule = exchangeProducts.get(i);
            // 商品设置积分为空或者0，则读取规则中的积分
            if (rule.getPointExchangeOneProduct() == null || BigDecimal.ZERO.compareTo(rule.getPointExchangeOneProduct()) == 0) {
                rule.setPointExchangeOneProduct(exchangeDefaultPoint);
            }
        }
    }

    /**
     * 剩余积分不足以被兑换商品剔除
     * 
     * @param rules
     * @param point
     */
    private void removeUnaffordable(List<PointExchangeProduct> rules, BigDecimal point) {
        // Walks from the end so that removal by index skips nothing. An entry is removed when its
        // product uid is not positive, its point cost is null or not positive, or it costs more
        // than the remaining balance.
        for (int i = rules.size() - 1; i >= 0; i--) {
            PointExchangeProduct rule = rules.get(i);
            if (rules == null || rule.getProductUid() <= 0 || rule.getPointExchangeOneProduct() == null || //
                    BigDecimal.ZERO.compareTo(rule.getPointExchangeOneProduct()) >= 0 || //
                    rule.getPointExchangeOneProduct().compareTo(point) > 0) {
                rules.remove(i);
            }
        }
    }

    private void sortCandidates(List<ProductCandidate> list) {
        Collections.sort(list, new CandidateComparator(this));
    }

    @Override
    public final long getDiscountRuleUid() {
        // Fixed identifier this strategy reports as its discount rule uid.
        return 20480L;
    }
}
