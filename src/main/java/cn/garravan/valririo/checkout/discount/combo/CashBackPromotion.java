/*
 * Applies cash-back promotions to a basket. Candidate rules come from the repository, plus rules
 * built from the customer's cash coupons, and rules whose product scope matches no basket item are
 * dropped. The rules are tried first against the selected expected-rule items, and against every
 * rule only if nothing was discounted. For each rule, tryApplyCashBack works out how many uses
 * remain, collects eligible items and passes a DiscountRequest to the calculator's model linker.
 * isApplicable then checks the spend threshold, fixes how many back amounts to grant and spreads
 * the total over the items by their money. The BasketDiscountCalculator holds the shared state:
 * use counts, items per model and whether a discount has happened.
 */
package cn.garravan.valririo.checkout.discount.combo;

import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.discount.chain.DiscountRequest;
import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;
import cn.garravan.valririo.checkout.discount3.BasketItemFilter;
import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.promotion.CashBackRule;
import cn.garravan.valririo.checkout.promotion.CashCouponRule;
import cn.garravan.valririo.checkout.promotion.ProductScopeItem;
import cn.garravan.valririo.checkout.promotion.PromotionRule;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.CashCoupon;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CashBackPromotion extends AbstractDiscountModel {

    public static final DiscountModelType discountModelType = DiscountModelType.PROMOTION_CASH_BACK;

    @Override
    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    /**
     * Rules are read from the PromotionRepository singleton, filtered by scene, date and employee
     * uid.
     */
    @Override
    public List<CashBackRule> loadCoupons(Integer validScene, Date date, Long employeeUid) {
        return PromotionRepository.getInstance().getCashBackPromotions(validScene, date, employeeUid);
    }

    /**
     * Builds the group that one cash-back application belongs to, listing the other model types
     * allowed to stack with it.
     */
    private DiscountCompositeGroup createCashBackGroup(DiscountContext discountContext, BasketDiscountCalculator discountResult, CashBackRule promotion, boolean isUseMin) {
        // With isUseMin the model wraps promotion.copy() instead of the rule object itself;
        // isApplicable passes true and tryApplyCashBack passes false.
        DiscountModel discountModel = new DiscountModel(getDiscountModelType(), isUseMin ? promotion.copy() : promotion);
        DiscountCompositeGroup group = new DiscountCompositeGroup(discountResult, discountModel);
        // Per-user switches decide which other promotion types may be combined in the same group.
        if (DiscountSwitch.cashBackSuperPromotion(discountContext.getUserId())) {
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_GIFT));
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_COMBO));
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE));
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_PRODUCT_DISCOUNT));
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_GRADIENT_DISCOUNT));
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_PRODUCT_REDEMPTION_WITH_OPTION_PACKAGE));
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_PRODUCT_REDEMPTION));
        }
        // When this switch is on, a cash-back group may be combined with another cash-back model.
        if (DiscountSwitch.diffCashBackSuper(discountContext.getUserId())) {
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_CASH_BACK));
        }
        if (DiscountSwitch.manualSuperCashBackDiscount(discountContext.getUserId())) {
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.MANUAL_DISCOUNT));
        }
        // Rules built from cash coupons always set this flag, so they always combine with customer
        // discount.
        if (promotion.getProductSelectionRule().isEnjoyCustomerDiscount()) {
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
        }
        return group;
    }

    @Override
    public void apply(DiscountContext discountContext, BasketDiscountCalculator discountResult) {
        // The list merges repository rules with cash-coupon rules; a null or empty result means
        // there is nothing to apply.
        List<CashBackRule> allPromotions = this.collectAllPromotions(discountContext, discountResult);
        if (allPromotions == null || allPromotions.isEmpty()) {
            return;
        }
        // First pass: each expected-rule selection is matched to one of the loaded rules;
        // selections with no matching rule are skipped.
        for (ExpectedMatchedRuleItem matchedRuleItem : discountContext.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(discountResult.getMergedExpectedRuleItems())) {
            ExpectedMatchingRuleItem expectedRuleItem = matchedRuleItem.getExpectedRuleItem();
            CashBackRule rule = expectedRuleItem.getExpectedPromotion(allPromotions);
            if (rule == null) {
                continue;
            }
            this.tryApplyCashBack(discountContext, discountResult, rule, expectedRuleItem);
        }
        // 是否消费期望满减规则
        boolean consumeExpectedRule = discountResult.isDiscounted();
        // The general pass over all rules runs only when the calculator reports no discount yet,
        // so a discount from the expected-rule pass suppresses it.
        if (!consumeExpectedRule) {
            for (CashBackRule rule : allPromotions) {
                this.tryApplyCashBack(discountContext, discountResult, rule, null);
            }
        }
    }

    private void tryApplyCashBack(DiscountContext discountContext, BasketDiscountCalculator discountResult, CashBackRule promotion, ExpectedMatchingRuleItem expectedRuleItem) {
        // A count of zero or less means coupons are missing, the uses are exhausted or the
        // expected match count is spent.
        int availableSize = this.computeApplicableCount(discountContext, discountResult, promotion, expectedRuleItem);

        if (availableSize <= 0) {
            return;
        }

        // The group is built here only to decide which items are candidates; isApplicable builds
        // the group that is actually recorded.
        DiscountCompositeGroup discountGroup = this.createCashBackGroup(discountContext, discountResult, promotion, false);
        List<BasketItem> basketItems = this.collectBasketItems(discountContext, discountResult, discountGroup);
        if (basketItems.size() <= 0) return;

        // 可适用性判断
        // 首先，加载可用产品范围
        List<ProductScopeItem> productScopeRecords = PromotionRepository.getInstance().loadProductScopeItems(promotion.getPromotionProductSelectionRuleUid(),
                discountContext.getUserId());
        // Items outside the rule's product scope are dropped; an empty result stops the attempt.
        basketItems = BasketItemFilter.filterBasketItems(basketItems, productScopeRecords);
        if (basketItems.size() <= 0) return;

        // availableSize travels with the request as the upper bound on how often this rule may be
        // applied.
        DiscountRequest discountRequest = new DiscountRequest(discountContext, discountResult, discountGroup, promotion, basketItems, expectedRuleItem, availableSize);
        discountResult.getModelLinker().apply(discountRequest, this);
    }

    /**
     * Example: coupon required, stackable with quantity 3, 2 promotion coupons and 0 cash coupons
     * give min(3, 2) = 2; after 1 earlier use this is 1; an expected match count of 5 leaves 1.
     */
    private int computeApplicableCount(DiscountContext discountContext, BasketDiscountCalculator discountResult, CashBackRule promotion, ExpectedMatchingRuleItem expectedRuleItem) {
        int availableSize = 1;

        // Without a coupon requirement the base count is 1, reduced only by earlier uses and the
        // expected match count.
        if (promotion.isCouponRequired()) {
            if (promotion.getProductSelectionRule().isCouponStackable()) {
                if (promotion.getStackableQuantity() != null && promotion.getStackableQuantity() > 0) {
                    availableSize = promotion.getStackableQuantity();
                }
            }

            int couponSize = 0;

            if (promotion.hasEnabledPromotionCoupon()) {
                // 处理优惠券
                int canUseCouponSize = discountContext.getDiscountCredential().getCouponSize(promotion.getPromotionCoupon().getUid());
                couponSize += canUseCouponSize;
            }

            if (promotion.hasCashCouponRule()) {
                // 处理现金券
                int canUseCouponSize = discountContext.getDiscountCredential().getCashCouponSize(promotion.getCashCouponRule().getUid());
                couponSize += canUseCouponSize;
            }

            // If neither coupon kind is enabled, couponSize stays 0, so the rule cannot apply.
            availableSize = Math.min(availableSize, couponSize);
        }
        // 减去已适用的促销规则使用次数
        availableSize -= discountResult.getPromotionUseCount(promotion);

        // An expected-rule item caps the count at its match count; a null match count leaves the
        // count unchanged.
        if (expectedRuleItem != null && expectedRuleItem.getMatchCount() != null) {
            availableSize = Math.min(availableSize, expectedRuleItem.getMatchCount() == null ? 0 : expectedRuleItem.getMatchCount());
        }

        return availableSize;
    }

    /**
     * Returns the items the calculator offers for this group's model combination, minus every item
     * that already carries a customer-pass product discount.
     */
    private List<BasketItem> collectBasketItems(DiscountContext discountContext, BasketDiscountCalculator discountResult, DiscountCompositeGroup discountGroup) {
        List<BasketItem> basketItems = discountResult.getItemsForModels(discountGroup.getDiscountModel(), discountGroup.getCombinedDiscountModels());
        // Iterates backwards so removing an item doesn't shift the indices still to be visited.
        for (int i = basketItems.size() - 1; i >= 0; i--) {
            BasketItem basketItem = basketItems.get(i);
            if (!basketItem.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                continue;
            }
            // 删除
            basketItems.remove(basketItem);
        }
        return basketItems;
    }

    /**
     * Decides the number of back amounts, records the use on a new group and distributes the
     * money; returns false when the basket total is zero or below the required amount.
     */
    @Override
    public boolean isApplicable(DiscountRequest discountRequest) {

        DiscountContext discountContext = discountRequest.getDiscountContext();
        BasketDiscountCalculator discountResult = discountRequest.getDiscountResult();
        CashBackRule promotion = (CashBackRule) discountRequest.getPromotionRule();
        List<BasketItem> basketItems = discountRequest.getBasketItems();
        ExpectedMatchingRuleItem expectedMatchingRuleItem = discountRequest.getExpectedRuleItem();
        int groupIndex = discountRequest.getGroupIndex();

        // 首先确认条件
        BigDecimal sumPrice = BasketItemUtil.sumMoney(DiscountMode.Enjoy_Promotion, basketItems);
        // The Enjoy_Promotion money of the items must be positive and at least the rule's required
        // amount.
        if (sumPrice.compareTo(BigDecimal.ZERO) <= 0 || promotion.getRequireAmount().compareTo(sumPrice) > 0) {
            return false;
        }

        int stackableQuantity = 1;
        // Stacking multiplies each group use by stackableQuantity; a missing or non-positive
        // quantity keeps it at 1.
        if (promotion.getProductSelectionRule().isStackable()) {
            if (promotion.getStackableQuantity() != null && promotion.getStackableQuantity() > 0) {
                stackableQuantity = promotion.getStackableQuantity();
            }
        }

        // Example: groupIndex 4 and stackableQuantity 2 give 8; with requireAmount 100 and
        // sumPrice 350, 350/100 = 3.5 truncates to 3, so quantity is 3 and groupIndex becomes 3/2
        // = 1 plus 1 for the remainder, which is 2.
        int quantity = groupIndex * stackableQuantity;
        // A zero required amount, as on cash-coupon rules, skips the cap, and quantity stays
        // groupIndex times stackableQuantity.
        if (promotion.getRequireAmount().compareTo(BigDecimal.ZERO) > 0) {
            quantity = Math.min(quantity, sumPrice.divide(promotion.getRequireAmount(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP).intValue());
            groupIndex = quantity / stackableQuantity;
            if (quantity % stackableQuantity != 0) groupIndex += 1;
        }
        if (quantity <= 0) return false;

        DiscountCompositeGroup discountGroup = this.createCashBackGroup(discountContext, discountResult, promotion, true);
        // The recorded use count is the recomputed groupIndex, rounded up to whole stacks.
        discountGroup.addUseCount(groupIndex);

        if (expectedMatchingRuleItem != null) {
            // Links the expected-rule item to this group with the number of uses it consumed.
            discountGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedMatchingRuleItem, groupIndex));
        }

        this.distributeCashBack(discountRequest, discountGroup, quantity);
        return true;
    }

    /**
     * 按各商品金额比例分摊返现金额，余数计入最后处理的商品
     */
    private void distributeCashBack(DiscountRequest discountRequest, DiscountCompositeGroup discountGroup, int quantity) {
        // Example: back amount 20 and quantity 3 give 60; if the items' money sums to only 50, the
        // total is capped at 50.
        BasketDiscountCalculator discountResult = discountRequest.getDiscountResult();
        CashBackRule promotion = (CashBackRule) discountRequest.getPromotionRule();
        List<BasketItem> basketItems = discountRequest.getBasketItems();
        BigDecimal sumPrice = BasketItemUtil.sumMoney(DiscountMode.Enjoy_Promotion, basketItems);
        BigDecimal distributeSize = promotion.getBackAmount().multiply(new BigDecimal(quantity));
        if (sumPrice.compareTo(distributeSize) < 0) {
            distributeSize = sumPrice;
        }
        BigDecimal distributedSize = distributeSize;
        BigDecimal rest = sumPrice;
        // Works from the last item backwards; rest holds the money not yet visited, and
        // distributedSize holds the cash back not yet handed out.
        for (int i = basketItems.size() - 1; i >= 0; i--) {
            BasketItem basketItem = basketItems.get(i);
            BigDecimal price = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
            // Zero-money items get no composite and are not moved to removed.
            if (price.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            rest = rest.subtract(price);
            BigDecimal sharedDiscountMoney = BigDecimal.ZERO;
            // When the remaining money reaches exactly zero, this is the last priced item, and it
            // takes all that is left, so rounding never loses or adds cash back.
            if (rest.compareTo(BigDecimal.ZERO) == 0) {
                sharedDiscountMoney = distributedSize;
            } else {
                // Proportional share: items of 60, 30 and 30 with 60 to spread give 15 to each 30
                // item, visited first, and the 60 item takes the remaining 30.
                sharedDiscountMoney = distributeSize.multiply(price).divide(sumPrice, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
                sharedDiscountMoney = MoneyUtil.toPrice(sharedDiscountMoney);
                distributedSize = distributedSize.subtract(sharedDiscountMoney);
            }
            this.addCashBackComposite(discountResult, discountGroup, basketItem, sharedDiscountMoney);
            // Each item that received a share is taken out of the request's working items.
            discountRequest.moveToRemoved(basketItem);
        }
    }

    /**
     * Records one cash-back composite on the item. The discount price and rate are derived from
     * the item's promotion price and money.
     */
    private void addCashBackComposite(BasketDiscountCalculator discountResult, DiscountCompositeGroup discountGroup, BasketItem basketItem, BigDecimal sharedDiscountMoney) {
        BigDecimal originalPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal originalMoney = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);

        DiscountComposite discountComposite = new DiscountComposite(discountGroup);
        discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        discountComposite.setCalculateType(CalculateType.Money);
        discountComposite.setDiscountType(DiscountType.PROMOTION_CASH_BACK);
        discountComposite.setQuantity(basketItem.getQuantity());
        discountComposite.setDiscountMoney(sharedDiscountMoney);

        // Example: originalPrice 100, share 20 and quantity 2 give (100 - 20) / 2 = 40, and the
        // stored discount price is 100 - 40 = 60.
        BigDecimal discountPrice = originalPrice.subtract(sharedDiscountMoney);
        discountPrice = discountPrice.divide(basketItem.getQuantity(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
        discountPrice = MoneyUtil.toQuantityScale(discountPrice);
        discountComposite.setDiscountPrice(originalPrice.subtract(discountPrice));

        // Rate in percent: share 20 on money 100 is 0.2, stored as 100 - 20 = 80. Zero-money items
        // never get here, so the divisor is not zero.
        BigDecimal discount = sharedDiscountMoney.divide(originalMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
        discount = MoneyUtil.ONE_HUNDRED.subtract(discount.multiply(MoneyUtil.ONE_HUNDRED));
        discount = MoneyUtil.toRateScale(discount);
        discountComposite.setDiscount(discount);

        discountComposite.setCredentialMoney(originalMoney);
        discountComposite.setCredentialPrice(originalPrice);

        basketItem.addDiscountComposite(discountComposite);
    }

    /**
     * Repository rules come first, then cash-coupon rules, which are appended to the same list.
     */
    private List<CashBackRule> collectAllPromotions(DiscountContext discountContext, BasketDiscountCalculator discountResult) {
        List<CashBackRule> promotions = this.calculate(discountContext, discountResult);

        List<CashBackRule> cashCouponPromotions = this.loadCashCouponPromotions(discountContext, discountResult);
        promotions.addAll(cashCouponPromotions);

        return promotions;
    }

    private List<CashBackRule> loadCashCouponPromotions(DiscountContext discountContext, BasketDiscountCalculator discountResult) {
        List<CashBackRule> cashCouponPromotions = new ArrayList<CashBackRule>();

        // If the credential does not apply cash coupons, no rules are built and nothing is looked
        // up.
        if (!discountContext.getDiscountCredential().isApplyCashCoupon()) {
            // 没有现金券，不处理现金券
            return cashCouponPromotions;
        }

        List<CashCouponRule> cashCouponRules = PromotionRepository.getInstance().loadCashCouponRules(discountContext.getUserId(),
                discountContext.getDiscountDay(), null);

        for (CashCouponRule cashCouponRule : cashCouponRules) {
            // Rules with enable 0 are ignored.
            if (cashCouponRule.getEnable() == 0) {
                continue;
            }

            // 这里还需要判断是否有这个现金券，没有的话，也不需要处理
            boolean hasCashCoupon = false;
            // A rule is used only if the customer's credential holds a cash coupon pointing at it.
            for (CashCoupon cashCoupon : discountContext.getDiscountCredential().getCashCoupons()) {
                if (cashCouponRule.getUid() == cashCoupon.getCashCouponRuleUid()) {
                    hasCashCoupon = true;
                    break;
                }
            }

            if (!hasCashCoupon) {
                continue;
            }


            // Turns the cash coupon rule into an equivalent cash-back rule so it can go through
            // the same flow.
            CashBackRule cashBackRule = new CashBackRule();
            PromotionRule promotionRule = cashBackRule.getProductSelectionRule();
            promotionRule.setStartDateTime(cashCouponRule.getUseStartDatetime());
            // The window starts at the earlier of the use start and the rule start, and a missing
            // use start falls back to the rule start.
            if (promotionRule.getStartDateTime() == null || cashCouponRule.getStartDatetime().compareTo(promotionRule.getStartDateTime()) < 0) {
                promotionRule.setStartDateTime(cashCouponRule.getStartDatetime());
            }
            promotionRule.setEndDateTime(cashCouponRule.getUseEndDatetime());
            // The window ends at the later of the use end and the rule end, and a missing use end
            // falls back to the rule end.
            if (promotionRule.getEndDateTime() == null || cashCouponRule.getEndDatetime().compareTo(promotionRule.getEndDateTime()) > 0) {
                promotionRule.setEndDateTime(cashCouponRule.getEndDatetime());
            }
            promotionRule.setUseType(1);
            cashBackRule.setStackableQuantity(cashCouponRule.getStackableQuantity());
            cashBackRule.setPromotionProductSelectionRuleUid(cashCouponRule.getPromotionProductSelectionRuleUid());

            // Setting the cash coupon uid makes hasCashCouponRule-based coupon counting in
            // computeApplicableCount find this coupon.
            cashBackRule.getCashCouponRule().setUid(cashCouponRule.getUid());

            cashBackRule.getProductSelectionRule().setEnjoyCustomerDiscount(true);
            // No spend threshold: any basket with positive money qualifies, and each use returns
            // the coupon's cash amount.
            cashBackRule.setRequireAmount(BigDecimal.ZERO);
            cashBackRule.setBackAmount(cashCouponRule.getCashAmount());

            cashCouponPromotions.add(cashBackRule);
        }
        return cashCouponPromotions;
    }

    @Override
    protected <T extends PromotionRuleSet> void applyFilters(List<T> promotionRuleSets, BasketDiscountCalculator discountResult) {
        // 执行父类
        super.applyFilters(promotionRuleSets, discountResult);

        List<BasketItem> basketItems = discountResult.getBasket().getBasketItems();

        // After the parent filters, drops each rule whose product scope matches none of the
        // basket's items; goes backwards so removal is index-safe.
        for (int i = promotionRuleSets.size() - 1; i >= 0; i--) {
            // 以产品适用性规则驳回
            CashBackRule promotionRuleSet = (CashBackRule) promotionRuleSets.get(i);
            Long productSelectionRuleUid = promotionRuleSet.getPromotionProductSelectionRuleUid();
            // Rules without a positive product selection rule uid are kept without a scope check.
            if (productSelectionRuleUid != null && productSelectionRuleUid > 0) {
                // 开始加载这个促销规则适用的产品范围并过滤
                List<BasketItem> realBasketItems =
                        BasketItemFilter.filterBasketItems(basketItems, PromotionRepository.getInstance().loadProductScopeItems(
                                promotionRuleSet.getPromotionProductSelectionRuleUid(),
                                discountResult.getDiscountContext().getUserId()));
                if (realBasketItems.isEmpty()) {
                    promotionRuleSets.remove(i);
                }
            }
        }
    }

    @Override
    public long getDiscountRuleUid() {
        return 1000080000L;
    }

}
