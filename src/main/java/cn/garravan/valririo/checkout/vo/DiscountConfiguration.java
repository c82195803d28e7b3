/*
 * Records how one promotion rule set was applied during a checkout and turns those applications
 * into money amounts for each kind of credential. Callers fill the list of DiscountCompositeGroup,
 * where each group carries a total discount, a use count and a credential amount. The getters then
 * either sum those totals or spread them over the matching cash coupons, coupons and shopping
 * cards in the DiscountContext's credential. Each of the four per-credential getters computes its
 * result on the first call and caches it in a field, so the groups must be complete before any of
 * them runs, and later changes to the groups are not reflected.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 折扣规则使用过程中产生的所有配置
 */
public class DiscountConfiguration {

    /** 使用次数 */
    private int usedCount = 0;

    /** 封装多个折扣分组 */
    private List<DiscountCompositeGroup> discountCompositeGroups = new ArrayList<DiscountCompositeGroup>();

    /** 折扣上下文 */
    private DiscountContext discountContext;

    /** 折扣结果 */
    private BasketDiscountCalculator discountResult;
    /** 折扣类型 */
    private DiscountModelType discountModelType;
    /** 折扣配置 */
    private PromotionRuleSet configuration;

    /** 本次使用的商品选择规则总优惠金额 */
    private BigDecimal usedPromotionDiscountMoney;
    /** 本次使用的现金券总优惠金额 */
    private Map<CashCoupon, BigDecimal> usedCashCouponDiscountMoneys;
    /** 本次使用的优惠券总优惠金额 */
    private Map<Coupon, BigDecimal> usedCouponDiscountMoneys;
    /** 本次使用的购物卡未付金额 */
    private Map<ShoppingCard, BigDecimal> usedShoppingCardUnpayMoneys;

    /**
     * The group list starts empty and the cached amounts start null; usedCount stays 0 until its
     * setter is called.
     */
    public DiscountConfiguration(DiscountContext discountContext, BasketDiscountCalculator discountResult, DiscountModelType discountModelType, PromotionRuleSet configuration) {
        this.discountContext = discountContext;
        this.discountResult = discountResult;
        this.discountModelType = discountModelType;
        this.configuration = configuration;
    }

    /** 获取本次折扣使用的优惠总金额 */
    public BigDecimal getUsedDiscountMoney(DiscountModelType discountModelType) {
        // A null type asks for the total whatever the type; a non-null type that differs from this
        // configuration's type gives zero. Example: groups totalling 5 and 3 give 8 for null or
        // for the configuration's own type, and 0 for any other. Unlike the getters below, this
        // sum is recomputed on every call.
        BigDecimal usedDiscountMoney = BigDecimal.ZERO;
        if (discountModelType == null || this.discountModelType == discountModelType) {
            for (DiscountCompositeGroup group : discountCompositeGroups) {
                usedDiscountMoney = usedDiscountMoney.add(group.getTotalDiscountMoney());
            }
        }
        return usedDiscountMoney;
    }

    /** 获取商品选择规则本次使用的优惠金额 */
    public BigDecimal getUsedPromotionDiscountMoney() {
        // Once set, the cached sum is returned even if the groups have changed since.
        if (usedPromotionDiscountMoney != null) {
            return usedPromotionDiscountMoney;
        }

        usedPromotionDiscountMoney = BigDecimal.ZERO;

        // Without a product selection rule the cached value stays zero, so every later call also
        // returns zero.
        if (!configuration.hasProductSelectionRule()) {
            return usedPromotionDiscountMoney;
        }

        for (DiscountCompositeGroup group : discountCompositeGroups) {
            usedPromotionDiscountMoney = usedPromotionDiscountMoney.add(group.getTotalDiscountMoney());
        }
        return usedPromotionDiscountMoney;

    }

    /** 获取本次使用现金券的优惠总金额 */
    public Map<CashCoupon, BigDecimal> getUsedCashCouponDiscountMoneys() {
        if (usedCashCouponDiscountMoneys != null) {
            return usedCashCouponDiscountMoneys;
        }

        // The empty map is cached before the rule check, so a configuration without a cash coupon
        // rule returns an empty map on every call.
        usedCashCouponDiscountMoneys = new HashMap<CashCoupon, BigDecimal>();

        if (!configuration.hasCashCouponRule()) {
            return usedCashCouponDiscountMoneys;
        }

        for (DiscountCompositeGroup group : discountCompositeGroups) {
            BigDecimal discountMoney = group.getTotalDiscountMoney();

            // Each group's discount is split evenly over its use count. If the share rounds to
            // 3.33 for a total of 10.00 over 3 uses, the first two coupons get 3.33 each and the
            // third gets 10.00 − 6.66 = 3.34, so the shares of a fully served group add up to its
            // total.
            BigDecimal partitionDiscountMoney = MoneyUtil.toPrice(discountMoney.divide(new BigDecimal(group.getUseCount()), MoneyUtil.DEFAULT_SCALE,
                    RoundingMode.HALF_UP));

            // This local counter restarts for every group; it shadows the usedCount field and
            // leaves that field unchanged.
            int usedCount = 0;

            /** 优惠金额均分，最后一张补足差额 */
            BigDecimal usedDiscountMoney = BigDecimal.ZERO;

            for (CashCoupon cashCoupon : discountContext.getDiscountCredential().getCashCoupons()) {
                // Only coupons of this configuration's cash coupon rule count, and a coupon
                // already given a share by an earlier group is skipped, so successive groups
                // consume successive coupons.
                if (cashCoupon.getCashCouponRuleUid() == configuration.getCashCouponRule().getUid() && !usedCashCouponDiscountMoneys.containsKey(cashCoupon)) {
                    usedCount++;
                    // The coupon that reaches the group's use count takes the remainder instead of
                    // the equal share, and the loop stops so no further coupon is charged to this
                    // group.
                    if (group.getUseCount() == usedCount) {
                        usedCashCouponDiscountMoneys.put(cashCoupon, discountMoney.subtract(usedDiscountMoney));
                        break;
                    }
                    usedCashCouponDiscountMoneys.put(cashCoupon, partitionDiscountMoney);
                    usedDiscountMoney = usedDiscountMoney.add(partitionDiscountMoney);
                }
            }

        }

        return usedCashCouponDiscountMoneys;
    }

    /** 获取本次使用优惠券的优惠总金额 */
    public Map<Coupon, BigDecimal> getUsedCouponDiscountMoneys() {
        if (usedCouponDiscountMoneys != null) {
            return usedCouponDiscountMoneys;
        }

        usedCouponDiscountMoneys = new HashMap<Coupon, BigDecimal>();

        // As with cash coupons, a configuration without an enabled promotion coupon caches and
        // returns an empty map.
        if (!configuration.hasEnabledPromotionCoupon()) {
            return usedCouponDiscountMoneys;
        }

        int usedCount = 0;
        BigDecimal total = BigDecimal.ZERO;

        // Coupons are not split per group: the use counts and discounts of all groups are pooled
        // first.
        for (DiscountCompositeGroup group : discountCompositeGroups) {
            usedCount += group.getUseCount();

            total = total.add(group.getTotalDiscountMoney());
        }

        // The number of coupons needed is the pooled use count divided by the apply count, rounded
        // up. Example: 5 uses with an apply count of 2 gives 2 remainder 1, so 3 coupons share the
        // total.
        int partitionUsedCount = usedCount / configuration.getApplyCount();
        if (usedCount % configuration.getApplyCount() != 0) {
            partitionUsedCount++;
        }

        BigDecimal usedDiscountMoney = BigDecimal.ZERO;
        usedCount = 0;
        // The pooled total is divided evenly over those coupons, and the last coupon reached takes
        // whatever remains so that the shares sum to the total.
        BigDecimal partitionDiscountMoney = MoneyUtil.toPrice(total.divide(new BigDecimal(partitionUsedCount),
                                                                           MoneyUtil.DEFAULT_SCALE,
                                                                           RoundingMode.HALF_UP));

        for (Coupon coupon : discountContext.getDiscountCredential().getCoupons()) {
            // Coupons of another promotion coupon, or already in the map, are passed over without
            // being counted.
            if (coupon.getPromotionCouponUid() != configuration.getPromotionCoupon().getUid() || usedCouponDiscountMoneys.containsKey(coupon)) {
                continue;
            }

            usedCount++;

            if (usedCount == partitionUsedCount) {
                usedCouponDiscountMoneys.put(coupon, total.subtract(usedDiscountMoney));
                break;
            }

            usedCouponDiscountMoneys.put(coupon, partitionDiscountMoney);

            usedDiscountMoney = usedDiscountMoney.add(partitionDiscountMoney);
        }

        return usedCouponDiscountMoneys;
    }

    /** 获取本次使用购物卡的未付金额 */
    public Map<ShoppingCard, BigDecimal> getUsedShoppingCardUnpayMoneys() {
        if (usedShoppingCardUnpayMoneys != null) {
            return usedShoppingCardUnpayMoneys;
        }

        usedShoppingCardUnpayMoneys = new HashMap<ShoppingCard, BigDecimal>();

        // An empty map is cached and returned when there is no shopping card rule.
        if (!configuration.hasShoppingCardRule()) {
            return usedShoppingCardUnpayMoneys;
        }

        for (DiscountCompositeGroup group : discountCompositeGroups) {
            BigDecimal discountMoney = group.getTotalDiscountMoney();
            // A group's unpaid part is its credential amount minus its discount; cards of this
            // configuration's shopping card rule cover it in list order.
            BigDecimal unpay = group.getTotalCredentialMoney().subtract(discountMoney);

            BigDecimal used;

            for (ShoppingCard shoppingCard : discountContext.getDiscountCredential().getShoppingCards()) {
                if (shoppingCard.getShoppingCardRuleUid() != configuration.getShoppingCardRule().getUid()) {
                    continue;
                }

                // The map holds the cumulative amount taken from each card across groups, so a
                // later group sees only the balance that earlier groups left.
                used = usedShoppingCardUnpayMoneys.get(shoppingCard);

                if (used == null) {
                    used = BigDecimal.ZERO;
                }

                BigDecimal remain = shoppingCard.getBalance().subtract(used);
                // Cards with nothing left are skipped.
                if (remain.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }

                // A card pays at most the unpaid rest. Example: with 80 unpaid, card A with a
                // balance of 50 and card B with 100 give A 50 and B 30; the next group then skips
                // A and draws on B's remaining 70.
                if (unpay.compareTo(remain) < 0) {
                    remain = unpay;
                }

                used = used.add(remain);
                usedShoppingCardUnpayMoneys.put(shoppingCard, used);

                unpay = unpay.subtract(remain);

                // Stops once the group's unpaid amount is covered.
                if (unpay.compareTo(BigDecimal.ZERO) <= 0) {
                    break;
                }
            }
        }

        return usedShoppingCardUnpayMoneys;
    }

    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    public void setDiscountModelType(DiscountModelType discountModelType) {
        this.discountModelType = discountModelType;
    }

    public PromotionRuleSet getConfiguration() {
        return configuration;
    }

    public void setConfiguration(PromotionRuleSet configuration) {
        this.configuration = configuration;
    }

    /**
     * The calculations above use their own local counters and never read this field.
     */
    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public List<DiscountCompositeGroup> getDiscountCompositeGroups() {
        return discountCompositeGroups;
    }

    /**
     * Replacing the list after a cached getter has run does not reset the cached amounts.
     */
    public void setDiscountCompositeGroups(List<DiscountCompositeGroup> discountCompositeGroups) {
        this.discountCompositeGroups = discountCompositeGroups;
    }
}
