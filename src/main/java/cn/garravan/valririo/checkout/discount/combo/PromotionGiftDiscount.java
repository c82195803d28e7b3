/*
 * Applies gift promotions to a basket. Each rule names products, or a quorum of eligible items,
 * that must be bought, plus items that are then given away. apply gets the applicable rules from
 * the inherited calculate. It first tries the rules tied to the user's selected expected rule
 * items. If that leaves the basket undiscounted, it tries every rule unbound. applyPromotion works
 * out how many applications remain, builds a DiscountRequest and hands it, with this model, to the
 * result's model linker. isApplicable then repeats matching up to that limit: each pass fills a
 * fresh ConsumptionState, splits off the consumed quantities, and attaches zero-discount
 * composites to required pieces and full-discount composites to gift pieces.
 */
package cn.garravan.valririo.checkout.discount.combo;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount.chain.DiscountRequest;
import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;
import cn.garravan.valririo.checkout.discount3.BasketItemFilter;
import cn.garravan.valririo.checkout.discount3.DiscountComparator;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.promotion.BasketGiftRule;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.repository.PromotionRepository;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gift-promotion discount model that overrides the inherited hooks for loading rules, applying
 * them, checking applicability and ordering rules by priority.
 */
public class PromotionGiftDiscount extends AbstractDiscountModel {

    /**
     * Shared constant returned by getDiscountModelType, so every instance reports the same model
     * type.
     */
    public static final DiscountModelType discountModelType = DiscountModelType.PROMOTION_GIFT;

    @Override
    public DiscountModelType getDiscountModelType() {
        return PromotionGiftDiscount.discountModelType;
    }

    /**
     * Rules come from the PromotionRepository singleton, with the time values and user id passed
     * straight through.
     */
    @Override
    public List<BasketGiftRule> loadCoupons(Integer nowTime, Date nowDate, Long userId) {
        return PromotionRepository.getInstance().findCoupons(nowTime, nowDate, userId);
    }

    /**
     * Wraps a rule in a DiscountModel and a group bound to this result. With asCopy true the model
     * holds rule.copy() instead of the shared rule; recordGift does this for each finished
     * application, while applyPromotion keeps the original. When the rule's product selection
     * allows customer discounts, a CUSTOMER_DISCOUNT model is added as a combined model of the
     * group.
     */
    private DiscountCompositeGroup createGroup(
        DiscountContext discountContext,
        BasketDiscountCalculator discountResult,
        BasketGiftRule rule,
        boolean asCopy
    ) {
        DiscountModel discountModel = new DiscountModel(this.getDiscountModelType(), asCopy ? rule.copy() : rule);
        DiscountCompositeGroup discountCompositeGroup = new DiscountCompositeGroup(discountResult, discountModel);
        if (rule.getProductSelectionRule().isEnjoyCustomerDiscount()) {
            DiscountModel customerDiscountModel = new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT);
            discountCompositeGroup.addCombinedDiscountModel(customerDiscountModel);
        }
        return discountCompositeGroup;
    }

    @Override
    public void apply(DiscountContext discountContext, BasketDiscountCalculator discountResult) {
        // The raw list from the inherited calculate is cast to BasketGiftRule below, so it has to
        // hold only gift rules; null or empty means nothing to do.
        List rules = this.calculate(discountContext, discountResult);
        if (rules == null || rules.isEmpty()) {
            return;
        }
        // First pass: only the expected rule items the context selects from the result's merged
        // expected items. Each item is resolved to at most one rule from the list, and items that
        // resolve to none are skipped.
        List<ExpectedMatchedRuleItem> expectedMatchedRuleItems = discountContext.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(discountResult.getMergedExpectedRuleItems());
        for (ExpectedMatchedRuleItem expectedMatchedRuleItem : expectedMatchedRuleItems) {
            ExpectedMatchingRuleItem expectedRuleItem = expectedMatchedRuleItem.getExpectedRuleItem();
            BasketGiftRule calRuleSet = (BasketGiftRule)expectedRuleItem.getExpectedPromotion(rules);
            if (calRuleSet == null) continue;
            this.applyPromotion(discountContext, discountResult, calRuleSet, expectedRuleItem);
        }
        // Fallback pass, run only when the first pass left the result undiscounted. Every rule is
        // tried with no expected item, which drops the match-count cap in computeLimit and makes
        // isApplicable always sort by price.
        if (!discountResult.isDiscounted()) {
            for (BasketGiftRule rule : (List<BasketGiftRule>) rules) {
                this.applyPromotion(discountContext, discountResult, rule, null);
            }
        }
    }

    private void applyPromotion(
        DiscountContext discountContext,
        BasketDiscountCalculator discountResult,
        BasketGiftRule rule,
        ExpectedMatchingRuleItem expectedRuleItem
    ) {
        // A non-positive limit means the rule's uses are spent, no coupon is held, or the expected
        // item allows no more matches.
        int limitCount = this.computeLimit(discountContext, discountResult, rule, expectedRuleItem);
        if (limitCount <= 0) {
            return;
        }
        // This group holds the original rule, not a copy. It is used to ask which basket items the
        // rule, together with any combined customer-discount model, may touch.
        DiscountCompositeGroup discountCompositeGroup = this.createGroup(discountContext, discountResult, rule, false);
        List<BasketItem> basketItems = discountResult.getItemsForModels(discountCompositeGroup.getDiscountModel(), discountCompositeGroup.getCombinedDiscountModels());
        if (basketItems == null || basketItems.isEmpty()) {
            return;
        }
        DiscountRequest discountRequest = new DiscountRequest(discountContext, discountResult, discountCompositeGroup, rule, basketItems, expectedRuleItem, limitCount);
        discountResult.getModelLinker().apply(discountRequest, this);
    }

    @Override
    public boolean isApplicable(DiscountRequest request) {
        DiscountContext discountContext = request.getDiscountContext();
        BasketDiscountCalculator discountResult = request.getDiscountResult();
        BasketGiftRule rule = (BasketGiftRule)request.getPromotionRule();
        List<BasketItem> basketItems = request.getBasketItems();
        ExpectedMatchingRuleItem expectedRuleItem = request.getExpectedRuleItem();
        // Loop bound for how many applications to attempt; each successful pass below applies the
        // rule once.
        int limitCount = request.getGroupIndex();
        boolean forced = false;
        // Bind type 3 keeps the incoming item order. Any other bind type, or no expected item,
        // sorts the list in place by ascending promotional total price. In the quorum path that
        // order decides which items become gifts and which count as required.
        if (expectedRuleItem == null || expectedRuleItem.getBindType() != 3) {
            this.sortByPrice(basketItems);
        }
        for (int index = 0; index < limitCount; ++index) {
            // A fresh state each pass, counting a use of 1. Claims are tracked only within the
            // pass, and the loop stops at the first pass that cannot match.
            ConsumptionState state = new ConsumptionState(rule, 1);
            if (!this.matchGiftRule(discountContext, state, basketItems, expectedRuleItem)) break;
            this.distributeItems(request, state);
            this.recordGift(discountContext, discountResult, state, expectedRuleItem);
            // Set after the first successful pass, so the return value tells whether the rule was
            // applied at least once.
            forced = true;
        }
        return forced;
    }

    /**
     * Replaces each consumed item with the piece split off for exactly the consumed quantity (for
     * example, 1 gift taken from a line of 3 gives a split item of quantity 1) and passes that
     * piece to request.moveToRemoved. New maps are built because the keys change, and recordGift
     * then attaches composites to the split pieces.
     */
    private void distributeItems(DiscountRequest request, ConsumptionState state) {
        BasketDiscountCalculator discountResult = request.getDiscountResult();
        Map<BasketItem, BigDecimal> requiredConsumedMap = new HashMap<>();
        for (BasketItem basketItem : state.getRequiredConsumedMap().keySet()) {
            BigDecimal quantity = state.getRequiredConsumedMap().get(basketItem);
            BasketItem newItem = BasketItemUtil.splitItemByQuantity(discountResult, basketItem, quantity);
            requiredConsumedMap.put(newItem, quantity);
            request.moveToRemoved(newItem);
        }
        state.setRequiredConsumedMap(requiredConsumedMap);
        Map<BasketItem, BigDecimal> giftConsumedMap = new HashMap<>();
        for (BasketItem basketItem : state.getGiftConsumedMap().keySet()) {
            BigDecimal quantity = state.getGiftConsumedMap().get(basketItem);
            BasketItem newItem = BasketItemUtil.splitItemByQuantity(discountResult, basketItem, quantity);
            giftConsumedMap.put(newItem, quantity);
            request.moveToRemoved(newItem);
        }
        state.setGiftConsumedMap(giftConsumedMap);
    }

    // How many more times the rule may still be applied to this basket.
    private int computeLimit(DiscountContext discountContext, BasketDiscountCalculator discountResult, BasketGiftRule rule, ExpectedMatchingRuleItem expectedRuleItem) {
        // A null limitTimes means unlimited. When a coupon is enabled, the coupon-based count
        // replaces limitTimes entirely. Example: coupon held twice with applyCount 3 gives 2 × 3 =
        // 6; with 1 use already recorded, 5 remain; an expected item with matchCount 2 trims that
        // to 2. Holding no coupon gives 0.
        int limitCount = rule.getLimitTimes() == null ? Integer.MAX_VALUE : rule.getLimitTimes();
        if (rule.hasEnabledPromotionCoupon()) {
            int couponCount = discountContext.getDiscountCredential().getCouponSize(rule.getPromotionCoupon().getUid());
            // An applyCount of Integer.MAX_VALUE stands for unlimited and skips the
            // multiplication.
            limitCount = couponCount > 0 ? (rule.getApplyCount() == Integer.MAX_VALUE ? Integer.MAX_VALUE : couponCount * rule.getApplyCount()) : 0;
        }
        int remaining = limitCount - discountResult.getPromotionUseCount(rule);
        if (expectedRuleItem != null && expectedRuleItem.getMatchCount() != null) {
            remaining = Math.min(remaining, expectedRuleItem.getMatchCount() == null ? 0 : expectedRuleItem.getMatchCount());
        }
        return remaining;
    }

    private void recordGift(DiscountContext discountContext, BasketDiscountCalculator discountResult, ConsumptionState state, ExpectedMatchingRuleItem expectedRuleItem) {
        // Each successful pass gets its own group over a copy of the rule, with one use recorded
        // and, when bound, an expected-item record carrying that use count.
        DiscountCompositeGroup discountCompositeGroup = this.createGroup(discountContext, discountResult, state.getRule(), true);
        discountCompositeGroup.addUseCount(state.getUseCount());
        if (expectedRuleItem != null) {
            discountCompositeGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedRuleItem, state.getUseCount()));
        }
        this.addZeroComposites(discountContext, discountResult, state.getRule(), discountCompositeGroup, state.getRequiredConsumedMap());
        this.addGiftComposites(discountContext, discountResult, state.getRule(), discountCompositeGroup, state.getGiftConsumedMap());
    }

    // Gift items: their full price is discounted away.
    private void addGiftComposites(DiscountContext discountContext, BasketDiscountCalculator discountResult, BasketGiftRule rule, DiscountCompositeGroup discountCompositeGroup, Map<BasketItem, BigDecimal> giftConsumedMap) {
        // Discount price and money are set to the piece's full promotional total price and money,
        // with a discount rate of zero, so the whole amount of each gift piece is recorded as
        // discounted.
        List<BasketItem> basketItemList = new ArrayList<>();
        for (BasketItem item : giftConsumedMap.keySet()) {
            basketItemList.add(item);
        }
        // Keys are copied into a list and walked from the end; because the source is a HashMap,
        // this order is arbitrary.
        for (int i = basketItemList.size() - 1; i >= 0; --i) {
            BasketItem item = basketItemList.get(i);
            BigDecimal price = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal money = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
            DiscountComposite discountComposite = new DiscountComposite(discountCompositeGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.PROMOTION_GIFT);
            discountComposite.setQuantity(item.getQuantity());
            discountComposite.setDiscountPrice(price);
            discountComposite.setDiscount(BigDecimal.ZERO);
            discountComposite.setDiscountMoney(money);
            discountComposite.setCredentialPrice(price);
            discountComposite.setCredentialMoney(money);
            item.addDiscountComposite(discountComposite);
        }
    }

    // Required items: marked as used by the promotion without any discount.
    private void addZeroComposites(DiscountContext discountContext, BasketDiscountCalculator discountResult, BasketGiftRule rule, DiscountCompositeGroup discountCompositeGroup, Map<BasketItem, BigDecimal> requiredConsumedMap) {
        // Discount price and money are zero and the rate is MoneyUtil.ONE_HUNDRED, while the
        // credential price and money keep the piece's promotional totals. The required piece is
        // tied to the group but pays full price.
        List<BasketItem> basketItemList = new ArrayList<>();
        for (BasketItem item : requiredConsumedMap.keySet()) {
            basketItemList.add(item);
        }
        for (int i = basketItemList.size() - 1; i >= 0; --i) {
            BasketItem item = basketItemList.get(i);
            BigDecimal price = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal money = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
            DiscountComposite discountComposite = new DiscountComposite(discountCompositeGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.NONE);
            discountComposite.setQuantity(item.getQuantity());
            discountComposite.setDiscountPrice(BigDecimal.ZERO);
            discountComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
            discountComposite.setDiscountMoney(BigDecimal.ZERO);
            discountComposite.setCredentialPrice(price);
            discountComposite.setCredentialMoney(money);
            item.addDiscountComposite(discountComposite);
        }
    }

    @Override
    protected <T extends PromotionRuleSet> void sortByPriority(DiscountContext discountContext, BasketDiscountCalculator discountResult, List<T> rules) {
        // Rules are ordered through ValueComparator by the keys from computeSortKeys, largest
        // first; raw types let the helper stay generic over T.
        Map valueMap = this.computeSortKeys(rules);
        Collections.sort(rules, new ValueComparator(discountContext, rules, valueMap));
    }

    /**
     * The key is the rule's require quorum when set, otherwise its minValue, otherwise
     * Long.MAX_VALUE. Example: A with minValue 50 and no quorum keys 50, B with neither keys
     * Long.MAX_VALUE, and C with quorum 3 keys 3, so the sorted order is B, A, C. Every rule is
     * cast to BasketGiftRule.
     */
    private <T extends PromotionRuleSet> Map<T, BigDecimal> computeSortKeys(List<T> rules) {
        HashMap resultMap = new HashMap();
        for (PromotionRuleSet rule : rules) {
            PromotionRuleSet tObj = rule;
            BasketGiftRule tSetObj = (BasketGiftRule)tObj;
            BigDecimal value = tSetObj.getMinValue();
            if (value == null) {
                value = new BigDecimal(Long.MAX_VALUE);
            }
            if (tSetObj.getRequireItemsQuorumQuantity() != null) {
                value = tSetObj.getRequireItemsQuorumQuantity();
            }
            resultMap.put(tObj, value);
        }
        return resultMap;
    }

    private boolean matchGiftRule(DiscountContext discountContext, ConsumptionState state, List<BasketItem> basketItems, ExpectedMatchingRuleItem expectedRuleItem) {
        BasketGiftRule rule = state.getRule();
        // The quorum path runs only when both the gift and require quorums are set. Otherwise the
        // per-product quantities from getGiftProducts and getBasketProducts decide.
        if (rule.getGiftItemsQuorumQuantity() != null && rule.getRequireItemsQuorumQuantity() != null) {
            return this.checkCategoryQuantities(discountContext, state, basketItems);
        }
        return this.checkQuantities(discountContext, state, basketItems);
    }

    private boolean isSatisfied(ConsumptionState state) {
        // Rejects a pass that claimed nothing, as happens when both product maps are empty and the
        // consume loops succeed trivially.
        return state.getGiftConsumedMap().size() > 0 || state.getRequiredConsumedMap().size() > 0;
    }

    private boolean checkQuantities(DiscountContext discountContext, ConsumptionState state, List<BasketItem> basketItems) {
        // Gifts are claimed first, so their quantity already counts as consumed when required
        // products look for stock. Example: gift product P ×1, required P ×2, and a single line of
        // P ×2. The gift takes 1, required then finds only 1 available, and the match fails.
        Map<Long, List<BasketItem>> groupedItems = BasketItemUtil.groupItemsByProductUid(basketItems);
        if (!this.consumeGift(state, groupedItems)) {
            return false;
        }
        if (!this.consumeRequired(state, groupedItems)) {
            return false;
        }
        return this.isSatisfied(state);
    }

    /**
     * Each product uid in getBasketProducts must be fully covered from that product's lines,
     * taking the smaller of remaining and available from each line in list order. One short
     * product fails the whole match, and an empty map returns true. Claims already added stay in
     * the state, but isApplicable stops and drops the state on failure.
     */
    private boolean consumeRequired(ConsumptionState state, Map<Long, List<BasketItem>> groupedItems) {
        Map<Long, BigDecimal> basketProducts = state.getRule().getBasketProducts();
        for (Long productUid : basketProducts.keySet()) {
            BigDecimal remaining = basketProducts.get(productUid);
            List<BasketItem> matchedItems = groupedItems.get(productUid);
            if (matchedItems != null) {
                for (BasketItem basketItem : matchedItems) {
                    if (basketItem.getProductUid() != productUid.longValue()) {
                        continue;
                    }
                    BigDecimal consumed = state.getConsumedQuantity(basketItem);
                    BigDecimal available = basketItem.getQuantity().subtract(consumed);
                    if (available.compareTo(BigDecimal.ZERO) <= 0) {
                        continue;
                    }
                    if (remaining.compareTo(available) < 0) {
                        available = remaining;
                    }
                    state.addRequiredConsumed(basketItem, available);
                    remaining = remaining.subtract(available);
                    if (remaining.compareTo(BigDecimal.ZERO) <= 0) {
                        break;
                    }
                }
            }
            if (remaining.compareTo(BigDecimal.ZERO) <= 0) continue;
            return false;
        }
        return true;
    }

    /**
     * Mirrors consumeRequired for getGiftProducts, recording claims in the gift map instead.
     */
    private boolean consumeGift(ConsumptionState state, Map<Long, List<BasketItem>> groupedItems) {
        Map<Long, BigDecimal> giftProducts = state.getRule().getGiftProducts();
        for (Long productUid : giftProducts.keySet()) {
            BigDecimal remaining = giftProducts.get(productUid);
            List<BasketItem> matchedItems = groupedItems.get(productUid);
            if (matchedItems != null) {
                for (BasketItem basketItem : matchedItems) {
                    if (basketItem.getProductUid() != productUid.longValue()) {
                        continue;
                    }
                    BigDecimal consumed = state.getConsumedQuantity(basketItem);
                    BigDecimal available = basketItem.getQuantity().subtract(consumed);
                    if (available.compareTo(BigDecimal.ZERO) <= 0) {
                        continue;
                    }
                    if (remaining.compareTo(available) < 0) {
                        available = remaining;
                    }
                    state.addGiftConsumed(basketItem, available);
                    remaining = remaining.subtract(available);
                    if (remaining.compareTo(BigDecimal.ZERO) <= 0) {
                        break;
                    }
                }
            }
            if (remaining.compareTo(BigDecimal.ZERO) <= 0) continue;
            return false;
        }
        return true;
    }

    /**
     * Both quorums draw from the same eligible list: gifts first, then the remaining required
     * count.
     */
    private boolean checkCategoryQuantities(DiscountContext discountContext, ConsumptionState state, List<BasketItem> basketItems) {
        List<BasketItem> eligibleItems = this.selectMatchingItems(discountContext, state.getRule(), basketItems);
        if (eligibleItems.size() <= 0) {
            return false;
        }
        if (!this.consumeGiftItems(state, eligibleItems)) {
            return false;
        }
        if (!this.consumeRequiredItems(state, eligibleItems)) {
            return false;
        }
        return this.isSatisfied(state);
    }

    /**
     * Eligibility comes from the explicit basket products when any are listed. Otherwise it comes
     * from the product scope loaded for the first key of getBasketSelection only. Otherwise
     * nothing is eligible, which makes checkCategoryQuantities fail.
     */
    private List<BasketItem> selectMatchingItems(DiscountContext discountContext, BasketGiftRule rule, List<BasketItem> basketItems) {
        Map<Long, BigDecimal> basketProducts = rule.getBasketProducts();
        if (basketProducts.size() > 0) {
            ArrayList<BasketItem> resultList = new ArrayList<BasketItem>();
            for (BasketItem basketItem : basketItems) {
                if (!basketProducts.containsKey(basketItem.getProductUid())) continue;
                resultList.add(basketItem);
            }
            return resultList;
        }
        if (rule.getBasketSelection().size() > 0) {
            long firstKey = rule.getBasketSelection().keySet().iterator().next();
            return BasketItemFilter.filterBasketItems(basketItems,
                    PromotionRepository.getInstance().loadProductScopeItems(Long.valueOf(firstKey), discountContext.getUserId()));
        }
        return new ArrayList<BasketItem>();
    }

    private boolean consumeRequiredItems(ConsumptionState state, List<BasketItem> eligibleItems) {
        BigDecimal remaining;
        BasketGiftRule rule = state.getRule();
        BigDecimal quorum = rule.getRequireItemsQuorumQuantity();
        BigDecimal giftQuorum = rule.getGiftItemsQuorumQuantity();
        remaining = quorum.subtract(giftQuorum);
        for (int i = eligibleItems.size() - 1; i >= 0; --i) {
            BasketItem basketItem = eligibleItems.get(i);
            BigDecimal consumed = state.getConsumedQuantity(basketItem);
            BigDecimal available = basketItem.getQuantity().subtract(consumed);
            if (available.compareTo(BigDecimal.ZERO) <= 0) continue;
            if (remaining.compareTo(available) < 0) {
                available = remaining;
            }
            state.addRequiredConsumed(basketItem, available);
            remaining = remaining.subtract(available);
            if (remaining.compareTo(BigDecimal.ZERO) > 0) continue;
            break;
        }
        return remaining.compareTo(BigDecimal.ZERO) <= 0;
    }

    /**
     * Takes the gift quorum from the start of the list, the cheapest items after sortByPrice,
     * possibly spread across several lines; any shortfall returns false.
     */
    private boolean consumeGiftItems(ConsumptionState state, List<BasketItem> eligibleItems) {
        BigDecimal remaining = state.getRule().getGiftItemsQuorumQuantity();
        for (int i = 0; i < eligibleItems.size(); ++i) {
            BasketItem basketItem = eligibleItems.get(i);
            BigDecimal consumed = state.getConsumedQuantity(basketItem);
            BigDecimal available = basketItem.getQuantity().subtract(consumed);
            if (available.compareTo(BigDecimal.ZERO) <= 0) continue;
            if (remaining.compareTo(available) < 0) {
                available = remaining;
            }
            state.addGiftConsumed(basketItem, available);
            remaining = remaining.subtract(available);
            if (remaining.compareTo(BigDecimal.ZERO) > 0) continue;
            break;
        }
        return remaining.compareTo(BigDecimal.ZERO) <= 0;
    }

    /**
     * Sorts the list in place, ascending by each item's promotional total price, computed once per
     * item before sorting.
     */
    private void sortByPrice(List<BasketItem> basketItems) {
        Map<BasketItem, BigDecimal> priceMap = this.computePrices(basketItems);
        Collections.sort(basketItems, new PriceComparator(priceMap));
    }

    private Map<BasketItem, BigDecimal> computePrices(List<BasketItem> basketItems) {
        HashMap<BasketItem, BigDecimal> resultMap = new HashMap<BasketItem, BigDecimal>();
        for (BasketItem basketItem : basketItems) {
            resultMap.put(basketItem, basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion));
        }
        return resultMap;
    }

    /**
     * Fixed identifier, the same for every instance.
     */
    @Override
    public long getDiscountRuleUid() {
        return 1000010000L;
    }

    // Quantities taken from basket items for one application of a rule.
    private static class ConsumptionState {
        /**
         * Set at construction; isApplicable always passes 1.
         */
        private int useCount = 0;
        /**
         * Per-item quantities claimed as required and as gifts. distributeItems later swaps both
         * maps for ones keyed by the split pieces.
         */
        private Map<BasketItem, BigDecimal> requiredConsumed = new HashMap<>();
        private Map<BasketItem, BigDecimal> giftConsumed = new HashMap<>();
        private BasketGiftRule rule;

        public ConsumptionState(BasketGiftRule rule, int useCount) {
            this.rule = rule;
            this.useCount = useCount;
        }

        /**
         * An item's consumed quantity is the sum over both maps, which stops gift and required
         * claims from overlapping on the same stock.
         */
        public final BigDecimal getConsumedQuantity(BasketItem item) {
            return BigDecimal.ZERO.add(this.getRequiredConsumed(item)).add(this.getGiftConsumed(item));
        }

        /**
         * Accumulates, so repeated claims on one item add up rather than overwrite.
         */
        public final void addRequiredConsumed(BasketItem item, BigDecimal quantity) {
            BigDecimal current = this.requiredConsumed.get(item);
            quantity = current == null ? quantity : current.add(quantity);
            this.requiredConsumed.put(item, quantity);
        }

        public final void addGiftConsumed(BasketItem item, BigDecimal quantity) {
            BigDecimal current = this.giftConsumed.get(item);
            quantity = current == null ? quantity : current.add(quantity);
            this.giftConsumed.put(item, quantity);
        }

        public final BigDecimal getRequiredConsumed(BasketItem item) {
            BigDecimal current = this.requiredConsumed.get(item);
            return current == null ? BigDecimal.ZERO : current;
        }

        public final BigDecimal getGiftConsumed(BasketItem item) {
            BigDecimal current = this.giftConsumed.get(item);
            return current == null ? BigDecimal.ZERO : current;
        }

        public final void setGiftConsumedMap(Map<BasketItem, BigDecimal> giftConsumedMap) {
            this.giftConsumed = giftConsumedMap;
        }

        public final Map<BasketItem, BigDecimal> getGiftConsumedMap() {
            return this.giftConsumed;
        }

        public final void setRequiredConsumedMap(Map<BasketItem, BigDecimal> requiredConsumedMap) {
            this.requiredConsumed = requiredConsumedMap;
        }

        public final Map<BasketItem, BigDecimal> getRequiredConsumedMap() {
            return this.requiredConsumed;
        }

        public final int getUseCount() {
            return this.useCount;
        }

        public final BasketGiftRule getRule() {
            return this.rule;
        }
    }

    /**
     * Compares items ascending by the price stored in the map, which is read rather than
     * recomputed on each comparison.
     */
    private class PriceComparator implements Comparator<BasketItem> {
        private Map<BasketItem, BigDecimal> priceMap;

        public PriceComparator(Map<BasketItem, BigDecimal> priceMap) {
            this.priceMap = priceMap;
        }

        @Override
        public int compare(BasketItem left, BasketItem right) {
            BigDecimal leftPrice = this.priceMap.get(left);
            BigDecimal rightPrice = this.priceMap.get(right);
            return leftPrice.compareTo(rightPrice);
        }
    }

    // Orders rules by their sort value, largest first.
    private class ValueComparator<T extends PromotionRuleSet> extends DiscountComparator<T> {
        /**
         * Sort keys from computeSortKeys; compare reads only this map, not the rules list passed
         * to the superclass.
         */
        private Map<T, BigDecimal> valueMap;

        public ValueComparator(DiscountContext discountContext, List<T> rules, Map<T, BigDecimal> valueMap) {
            super(discountContext, rules);
            this.valueMap = valueMap;
        }

        @Override
        public int compare(T leftRule, T rightRule) {
            BigDecimal leftValue = this.valueMap.get(leftRule);
            BigDecimal rightValue = this.valueMap.get(rightRule);
            // Negating reverses the BigDecimal order, so larger keys come first. Equal keys
            // compare as 0, and Collections.sort, being stable, keeps their relative order.
            return leftValue.compareTo(rightValue) * -1;
        }
    }
}
