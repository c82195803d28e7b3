/*
 * Works out how many points a member earns for the order held in a BasketDiscountCalculator.
 * calculateRewardPoints loads and caches the user's PointRewardRule and checks that the rule and
 * the customer allow points. It then picks one of six methods by reward type: points per order
 * amount, a single point for reaching a threshold, or per-item points from product and category
 * settings with an optional per-amount fallback. All methods rely on isRewardable to leave out
 * items that must not earn points. For sales, the raw figure is passed through
 * CustomerPriceCalculator before it is returned.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.promotion.CategoryDiscountRule;
import cn.garravan.valririo.checkout.promotion.PointRewardRule;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.SalesType;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计算订单奖励积分
 */
public class PointRewardCalculator {

    private BasketDiscountCalculator discountResult;
    /**
     * Set on the first calculateRewardPoints call and then reused by later calls and by
     * PointAmountCalculator, so the helpers below need it loaded first.
     */
    private PointRewardRule rewardRule;

    public PointRewardCalculator(BasketDiscountCalculator discountResult) {
        this.discountResult = discountResult;
    }

    public BigDecimal calculateRewardPoints() {
        // Fetched from PromotionRepository at most once per instance; a null result is fetched
        // again on the next call.
        if (rewardRule == null) {
            rewardRule = PromotionRepository.getInstance().getPointRewardRule(discountResult.getDiscountContext().getUserId());
        }
        
        // Points are only given when pointExchangeFixed is 1 and the customer has a positive uid
        // and a category that allows points; otherwise the result is zero.
        if (rewardRule == null || rewardRule.getPointExchangeFixed() != 1) {
            return BigDecimal.ZERO;
        }
        
        if (discountResult.getDiscountContext().getCustomer() == null ||
            discountResult.getDiscountContext().getCustomer().getUid() <= 0 ||
            discountResult.getDiscountContext().getCustomer().getCustomerCategoryIsPoint() == 0) {
            return BigDecimal.ZERO;
        }

        // 会员积分
        BigDecimal customerPoint = null;
        // Types 1 and 2 divide the rewardable order amount. Type 3 uses product and category
        // settings only, and type 4 gives at most one point. Type 5 adds the per-amount fallback
        // to type 3, and type 6 is type 5 truncated to a whole number; any other type gives zero.
        switch (rewardRule.getPointRewardType()) {
        case 1:
            customerPoint = calculatePointsByAmount();
            break;
        case 2:
            customerPoint = calculatePointsByAmountScaled();
            break;
        case 3:
            customerPoint = calculateCategoryPoints(null);
            break;
        case 4:
            customerPoint = calculateRequiredAmountPoints();
            break;
        case 5:
            customerPoint = calculateCouponPoints();
            break;
        case 6:
            customerPoint = calculateCouponPoints().setScale(0, BigDecimal.ROUND_DOWN);
            break;
        default:
            customerPoint = BigDecimal.ZERO;
            break;
        }

        // Only sales go through CustomerPriceCalculator; refunds and any other sales type get the
        // raw figure.
        if (discountResult.getDiscountContext().getSalesType() == SalesType.SALE) {
            return new CustomerPriceCalculator(discountResult).calculate(customerPoint);
        }
        else if (discountResult.getDiscountContext().getSalesType() == SalesType.REFUND) {
            return customerPoint;
        }
        return customerPoint;
    }

    /**
     * 计算返积分的最小金额要求。
     * 当消费的基准金额大于或等于设置的消费最低金额时，返回1(即获取1分)，否则不产生积分奖励
     */
    private BigDecimal calculateRequiredAmountPoints() {
        // Example: a required amount of 100 with a base amount of 120 gives 1, and a base of 99.99
        // gives 0. A missing or non-positive requirement disables this type.
        BigDecimal requiredAmount = rewardRule.getPointRewardRequiredAmount();
        if (requiredAmount == null ||
            BigDecimal.ZERO.compareTo(requiredAmount) >= 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal baseAmount = getRewardBaseAmount();
        return baseAmount.compareTo(requiredAmount) >= 0 ? BigDecimal.ONE : BigDecimal.ZERO;
    }

    /**
     * 获取计算积分的基准金额
     * 不参与积分的商品金额不被统计，这里需要重新统计一次
     */
    private BigDecimal getRewardBaseAmount() {
        // Starts from the order's final money and removes the tax-inclusive total of each item
        // that isRewardable rejects. Example: final money of 100 with one excluded item of 30
        // gives 70.
        BigDecimal currentTotalAmount = discountResult.getFinalMoney();
        if (currentTotalAmount == null) {
            return BigDecimal.ZERO;
        }

        for (BasketItem item : discountResult.getBasketItems()) {
            if (isRewardable(item)) {
                continue;
            }

            // 订单中减去不参与积分的商品金额
            currentTotalAmount = currentTotalAmount.subtract(item.getTotalMoneyWithTax(null));
        }
        return currentTotalAmount;
    }


    /**
     * The checks run in this order, and the first failing one decides. An item without a barcode
     * is governed by the rule's barcode-product flag. One with a barcode is excluded only when
     * isPoint is set to something other than 1, so a null isPoint counts as rewardable. A gift is
     * excluded only when its tax-inclusive total is zero.
     */
    private boolean isRewardable(BasketItem item) {
        // 没有数量的商品不参与积分
        if (item.getQuantity() == null) {
            return false;
        }
        

        // 会员通行券商品，开关未打开时不参与积分
        if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) &&
                !DiscountSwitch.usePassProductNeedGaingPoint(discountResult.getDiscountContext().getUserId())) {
            return false;
        }
        
        // 会员兑换商品
        if (item.hasDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT)) {
            return false;
        }
        
        // 判断商品是否参与积分
        if (item.getBarcode() == null || item.getBarcode().length() == 0) {
            // 无条码商品，根据规则设置来决定是否参与积分
            if (rewardRule.isBarcodeProductPointEnabled() == false) {
                return false;
            }
        }
        else if (item.getIsPoint() != null && item.getIsPoint() != 1){
            // 此商品不参与积分
            return false;
        }
        
        // 赠品
        if (item.isGift() && item.getTotalMoneyWithTax(null).compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }
        
        // With pointRewardFixed set to 1, any item touched by a discount outside the allowed list
        // loses its points.
        if (rewardRule.getPointRewardFixed()==1 && hasNonRewardableDiscount(item)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true as soon as one composite has a type other than manual item, entire-order, pass
     * product or the two point exchange types. An item with no composites returns false.
     */
    private boolean hasNonRewardableDiscount(BasketItem item) {
        // 商品参与了以下类型以外的优惠时返回true
        for (DiscountComposite composite : item.getDiscountComposites()) {
            switch (composite.getDiscountType()) {
            case ITEM_MANUAL_DISCOUNT:
            case ENTIRE_DISCOUNT:
                // 不影响积分的折扣类型
            case CUSTOMER_PASS_PRODUCT_DISCOUNT:
            case CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT:
            case CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT:
                break;
            default:
                return true;
            }
        }
        return false;
    }

    /**
     * 按订单金额兑换积分，结果舍去小数取整
     */
    private BigDecimal calculatePointsByAmount() {
        // Example: a base amount of 87.50 at 10 per point gives 8 points, with the remainder
        // dropped. A missing or non-positive rate gives zero before any division takes place.
        BigDecimal exchangePoint = rewardRule.getAmountExchangePoint();
        if (exchangePoint == null || BigDecimal.ZERO.compareTo(exchangePoint) >= 0) {
            return BigDecimal.ZERO;
        }

        BigDecimal currentTotalAmount = getRewardBaseAmount();
        return currentTotalAmount.divide(exchangePoint, 0, BigDecimal.ROUND_DOWN);
    }
    
    /**
     * 按订单金额兑换积分，保留默认精度并四舍五入
     */
    private BigDecimal calculatePointsByAmountScaled() {
        // Same division as type 1, but kept at MoneyUtil.DEFAULT_SCALE with half-up rounding, so
        // 87.50 at 10 per point keeps its fraction, 8.75, instead of 8.
        BigDecimal exchangePoint = rewardRule.getAmountExchangePoint();
        if (exchangePoint == null || BigDecimal.ZERO.compareTo(exchangePoint) >= 0) {
            return BigDecimal.ZERO;
        }

        BigDecimal currentTotalAmount = getRewardBaseAmount();
        return currentTotalAmount.divide(exchangePoint, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 根据商品或类别的积分设置计算积分，其余商品按传入的规则计算
     */
    private BigDecimal calculateCategoryPoints(PointAmountStrategy strategy) {
        // A later rule with the same category uid replaces the earlier one in the map.
        List<CategoryDiscountRule> categoryRuleList = PromotionRepository.getInstance().getCategoryRules(discountResult.getDiscountContext().getUserId());
        Map< Long, CategoryDiscountRule> categoryRules = new HashMap< Long, CategoryDiscountRule>();
        if (categoryRuleList != null) {
            for (CategoryDiscountRule categoryRule : categoryRuleList ) {
                categoryRules.put(categoryRule.getCategoryUid(), categoryRule);
            }
        }

        BigDecimal totalPoint = BigDecimal.ZERO;
        // For each rewardable item the first applicable source wins: the strategy for barcode-less
        // items when one is given, then the item's own reward point, then its category rule, then
        // the strategy again. With a null strategy, items matching neither product nor category
        // settings earn nothing.
        for (BasketItem item : discountResult.getBasketItems()) {
            if (!isRewardable(item)) {
                continue;
            }
            
            BigDecimal itemPoint = BigDecimal.ZERO;
            if ((item.getBarcode() == null || item.getBarcode().length() == 0) && strategy != null) {
                // 无条码商品按传入的规则计算积分
                itemPoint = strategy.calculate(item);
                totalPoint = totalPoint.add(itemPoint);
                continue;
            }

            // 如果设置了商品的积分信息，类别的积分规则将被忽略
            BigDecimal rewardPoint = item.getRewardPoint();
            if (rewardPoint != null && rewardPoint.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal rewardType = item.getRewardPointType();
                // Reward type 1 treats rewardPoint as a percentage of the tax-inclusive total: a
                // total of 50 with rewardPoint 2 gives 1. A non-null type other than 0 or 1 earns
                // nothing, while type 0 or null means a fixed number of points per unit.
                if (rewardType != null && MoneyUtil.isSameAmount(rewardType, BigDecimal.ONE)) {
                    // 按商品金额的百分比计算积分
                    itemPoint = item.getTotalMoneyWithTax(null).multiply(rewardPoint);
                    itemPoint = itemPoint.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
                    totalPoint = totalPoint.add(itemPoint);
                    continue;
                }
                else if (rewardType != null && !MoneyUtil.isSameAmount(rewardType, BigDecimal.ZERO)) {
                    continue;
                }

                // Example: an item whose total fell from 20 to 15 through a listed discount, at 4
                // points per unit, gets 4 × 0.75 = 3 points per unit; with 3 units that is 9
                // points.
                rewardPoint = scalePointsByDiscount(item, rewardPoint);
                itemPoint = item.getQuantity().multiply(rewardPoint);
                totalPoint = totalPoint.add(itemPoint);
                continue;
            }
            else if (item.getCategoryUid() != 0 && categoryRules.containsKey(item.getCategoryUid())) {

                CategoryDiscountRule categoryRule = categoryRules.get(item.getCategoryUid());
                // The category rule receives the quantity and the tax-inclusive total and works
                // out the points itself.
                itemPoint = categoryRule == null ? BigDecimal.ZERO : categoryRule.calculateDiscount(item.getQuantity(), item.getTotalMoneyWithTax(null));
                totalPoint = totalPoint.add(itemPoint);
                continue;
            }

            if (strategy != null) {
                itemPoint = strategy.calculate(item);
                totalPoint = totalPoint.add(itemPoint);
            }
        }
        // The sum is cut to two decimals, not rounded.
        return totalPoint.setScale(2, BigDecimal.ROUND_DOWN);
    }

    private BigDecimal calculateCouponPoints() {
        // Reward type 5: the per-amount calculator fills in for barcode-less items and for items
        // without product or category point settings.
        return calculateCategoryPoints(new PointAmountCalculator(this));
    }

    /**
     * Only manual item, promotion product, customer and entire-order discounts count as changing
     * the price. When one is present, the per-unit points shrink by the ratio of the item's
     * discounted total to its original total, computed at MoneyUtil.DEFAULT_SCALE.
     */
    private BigDecimal scalePointsByDiscount(BasketItem item, BigDecimal rewardPoint) {
        // 如果某些折扣情况表示商品金额发生了改变，那么在计算金额占比时候，实际金额也要考虑进去
        boolean changeAmount = false;
        for (DiscountComposite discount : item.getDiscountComposites()) {
            DiscountType type = discount.getDiscountType();
            if (DiscountType.ITEM_MANUAL_DISCOUNT.equals(type) ||
                    DiscountType.PROMOTION_PRODUCT_DISCOUNT.equals(type) ||
                    DiscountType.CUSTOMER_DISCOUNT.equals(type) ||
                    DiscountType.ENTIRE_DISCOUNT.equals(type)) {
                changeAmount = true;
                break;
            }
        }

        if (changeAmount) {
            // 计算优惠后商品实际占比
            BigDecimal itemDiscountAmountRate = item.getTotalMoney(null).divide(item.getTotalOriginalMoney(null), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
            // 将优惠后占比乘于积分
            rewardPoint = rewardPoint.multiply(itemDiscountAmountRate);
        }
        return rewardPoint;
    }

    /**
     * Fallback rule for items not covered by product or category settings; passing null turns the
     * fallback off.
     */
    private interface PointAmountStrategy {
        BigDecimal calculate(BasketItem item);
    }

    // 按商品折后金额兑换积分
    private class PointAmountCalculator implements PointAmountStrategy {
        private PointRewardCalculator owner;

        public PointAmountCalculator(PointRewardCalculator owner) {
            this.owner = owner;
        }

        /**
         * Divides the item's total money (getTotalMoney, not the tax-inclusive figure) by the
         * points rate and cuts the result to two decimals, so 35 at 10 per point gives 3.50. It
         * reads the owner's cached rewardRule, so calculateRewardPoints must have loaded that rule
         * first.
         */
        @Override
        public BigDecimal calculate(BasketItem item) {
            BigDecimal exchangePoint = owner.rewardRule.getAmountExchangePoint();
            if (exchangePoint == null || BigDecimal.ZERO.compareTo(exchangePoint) >= 0) {
                return BigDecimal.ZERO;
            }

            if (!owner.isRewardable(item)) {
                return BigDecimal.ZERO;
            }

            BigDecimal totalMoney = item.getTotalMoney(null);

            // 获得该商品积分
            return totalMoney.divide(exchangePoint, 2, BigDecimal.ROUND_DOWN);
        }
    }

}
