/*
 * Applies product-level promotions to a basket. Each rule's discount items pick qualifying basket
 * items and take quantities within the rule's quantity cap, its coupon's money limit and any
 * linked shopping-card balances, then record the outcome as discount composites on those items.
 * Rules are pruned to those with matching items (postProcess) and ordered by item price
 * (sortByPriority), both overriding base-model hooks. apply walks the expected rule items first
 * and, if nothing was discounted, every rule; each rule passes through applyPromotionGroup to the
 * calculator's model linker, and isApplicable runs up to the allowed number of rounds. A round
 * selects items, splits those quantities off the basket, builds composites, then adds
 * shopping-card entries; the BasketDiscountCalculator's per-rule use counts, discounted money and
 * unpaid card money feed every limit check.
 */
package cn.garravan.valririo.checkout.discount.combo;

import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;
import cn.garravan.valririo.checkout.discount3.BasketItemFilter;
import cn.garravan.valririo.checkout.discount3.DiscountComparator;
import cn.garravan.valririo.checkout.discount.chain.DiscountRequest;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.promotion.Coupon2;
import cn.garravan.valririo.checkout.promotion.DiscountItem;
import cn.garravan.valririo.checkout.promotion.DiscountRule;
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
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.SelectBasketItem;
import cn.garravan.valririo.checkout.vo.SelectPromotion;
import cn.garravan.valririo.checkout.vo.SelectPromotionGroup;
import cn.garravan.valririo.checkout.vo.SelectShoppingCard;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance fields of its own. All working state lives in the DiscountContext, the
 * BasketDiscountCalculator and the SelectPromotionGroup, SelectPromotion and SelectBasketItem
 * objects built during each call.
 */
public class PromotionProductDiscount extends AbstractDiscountModel {
    /**
     * getDiscountModelType returns this value, and createDiscountGroup reads it from there as the
     * primary model type of every composite group it builds.
     */
    public static final DiscountModelType discountModelType = DiscountModelType.PROMOTION_PRODUCT_DISCOUNT;

    @Override
    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    @Override
    public List<DiscountRule> loadCoupons(Integer couponType, Date date, Long shopUid) {
        // Coupon type, date and shop uid are handed to the PromotionRepository singleton
        // unchanged; this model adds no filtering of its own.
        return PromotionRepository.getInstance().loadDiscountRules(couponType, date, shopUid);
    }

    /**
     * The group's primary model wraps the rule, and its combined models decide which basket items
     * count as eligible, both in applyPromotionGroup and in filterBasketItems. With cloneConfig
     * true the model holds a copy of the rule, so createCompositeGroup can later change that
     * copy's shopping-card rule uid without touching the rule shared by later rounds.
     */
    private DiscountCompositeGroup createDiscountGroup(DiscountContext discountContext, BasketDiscountCalculator discountResult, DiscountRule discountRule, boolean cloneConfig) {
        DiscountModel discountModel = new DiscountModel(this.getDiscountModelType(), cloneConfig ? discountRule.copy() : discountRule);
        DiscountCompositeGroup discountGroup = new DiscountCompositeGroup(discountResult, discountModel);
        // A rule that lets customer discounts stack adds the customer-discount model, so items
        // already carrying that discount stay eligible.
        if (discountRule.getProductSelectionRule().isEnjoyCustomerDiscount()) {
            discountGroup.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
        }

        // A rule tied to a shopping-card rule adds the manual-discount model in the same way.
        if (discountRule.hasShoppingCardRule()) {
            discountGroup.addCombinedDiscountModel(new DiscountModel(DiscountModelType.MANUAL_DISCOUNT));
        }

        return discountGroup;
    }

    @Override
    public void apply(DiscountContext discountContext, BasketDiscountCalculator discountResult) {
        // An empty list from the inherited calculate means no rule survived pruning and ordering,
        // so the basket is left untouched.
        List sortEntries = this.calculate(discountContext, discountResult);
        if (sortEntries.size() == 0) {
            return;
        }

        // Only expected rule items that the context marks as selected are walked here. The
        // calculator's merged expected items are passed in so the selection can take earlier
        // matches into account.
        List<ExpectedMatchedRuleItem> expectedMatchRuleItems = discountContext.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(discountResult.getMergedExpectedRuleItems());
        Iterator expectedIterator = expectedMatchRuleItems.iterator();

        while (expectedIterator.hasNext()) {
            ExpectedMatchedRuleItem expectedMatchedRuleItem = (ExpectedMatchedRuleItem) expectedIterator.next();
            ExpectedMatchingRuleItem expectedRuleItem = expectedMatchedRuleItem.getExpectedRuleItem();

            // The expected item picks its promotion out of the ordered rules. A null result means
            // none of them fits this expected item, so the item is skipped.
            DiscountRule promotionGroup = (DiscountRule) expectedRuleItem.getExpectedPromotion(sortEntries);
            if (promotionGroup == null) {
                continue;
            }

            // Passing the expected item lets calculateMaxQuantity cap the rounds at its match
            // count, and lets isApplicable skip price sorting for bind type 3.
            this.applyPromotionGroup(discountContext, discountResult, promotionGroup, expectedRuleItem);
        }

        // The fallback runs only when no expected item produced a discount. It applies every rule
        // in priority order, and each rule is still limited by its coupon count and prior use.
        if (!discountResult.isDiscounted()) {
            Iterator ruleIterator = sortEntries.iterator();

            while (ruleIterator.hasNext()) {
                DiscountRule discountRule = (DiscountRule) ruleIterator.next();
                this.applyPromotionGroup(discountContext, discountResult, discountRule, (ExpectedMatchingRuleItem) null);
            }
        }

    }

    private void applyPromotionGroup(DiscountContext discountContext, BasketDiscountCalculator discountResult, DiscountRule discountRule, ExpectedMatchingRuleItem expectedRuleItem) {
        // Zero or negative means the rule's coupons are used up, or it has already been applied as
        // often as allowed. In that case no group or request is built.
        int groupCount = this.calculateMaxQuantity(discountContext, discountResult, discountRule, expectedRuleItem);
        if (groupCount <= 0) {
            return;
        }
        //1,创建DiscountGroup, 模拟 PromotionGroup
        DiscountCompositeGroup discountGroup = this.createDiscountGroup(discountContext, discountResult, discountRule, false);

        //筛选出适用于该折扣组合的商品
        List<BasketItem> basketItems = discountResult.getItemsForModels(discountGroup.getDiscountModel(), discountGroup.getCombinedDiscountModels());
        // No basket item matches the group's model and combined models, so there is nothing to
        // discount.
        if (basketItems.size() <= 0) {
            return;
        }

        //2,创建一个 DiscountRequest, 传入 basketItems,中，准备按这个做促销
        DiscountRequest discountRequest = new DiscountRequest(discountContext, discountResult, discountGroup, discountRule, basketItems, expectedRuleItem, groupCount);
        // The request carries the round count in the slot that isApplicable reads back through
        // getGroupIndex. The linker also receives this model.
        discountResult.getModelLinker().apply(discountRequest, this);
    }

    @Override
    public boolean isApplicable(DiscountRequest request) {
        DiscountContext context = request.getDiscountContext();
        BasketDiscountCalculator result = request.getDiscountResult();
        DiscountRule discountRule = (DiscountRule) request.getPromotionRule();
        List<BasketItem> basketItems = request.getBasketItems();
        ExpectedMatchingRuleItem expectedRuleItem = request.getExpectedRuleItem();
        int groupCount = request.getGroupIndex();

        // Without an expected item, or with a bind type other than 3, items are sorted by
        // promotion price. The rule's match count decides the direction, so the first matches go
        // to the cheapest or the dearest items. Bind type 3 keeps the list order as given.
        if (expectedRuleItem == null || expectedRuleItem.getBindType() != 3) {
            // 期望规则项绑定类型不为 3 时，按商品价格排序
            this.sortBasketItems(basketItems, discountRule.getMatchCount());
        }

        // Becomes true after the first successful round and stays true, so a later failed round
        // still reports that the rule applied.
        boolean isDiscounted = false;
        // groupCount is the limit calculateMaxQuantity worked out in applyPromotionGroup. Each
        // round is one use of the rule with a fresh selection group of use count 1. The first
        // round that selects nothing ends the loop, because later rounds would only see the same
        // or fewer items.
        for (int i = 0; i < groupCount; i++) {
            //1, 创建一个 SelectPromotionGroup
            SelectPromotionGroup selectPromotionGroup = new SelectPromotionGroup(discountRule, 1);
            //2, selectPromotions 循环往 SelectPromotionGroup 中填充元素,
            if (!this.selectPromotions(context, result, selectPromotionGroup, basketItems)) {
                break;
            }

            // This must run before createCompositeGroup. It replaces each selected basket item
            // with the part split off at the used quantity, and composites are built from those
            // split items, so they carry exactly the discounted quantity.
            this.addSelectedItems(request, selectPromotionGroup);
            //生成促销折扣明细
            this.createCompositeGroup(context, result, selectPromotionGroup, expectedRuleItem);
            //购物卡不与促销叠加时，追加购物卡折扣明细
            this.applyShoppingCardComposites(context, result, selectPromotionGroup);
            isDiscounted = true;
        }

        return isDiscounted;
    }

    public List<BasketItem> filterBasketItems(DiscountContext context, BasketDiscountCalculator discountResult, DiscountRule discountRule, List<BasketItem> basketItems) {
        DiscountCompositeGroup discountGroup = this.createDiscountGroup(context, discountResult, discountRule, false);
        return BasketItemUtil.filterByDiscountModels(basketItems, discountGroup.getDiscountModel(), discountGroup.getCombinedDiscountModels());
    }

    private void addSelectedItems(DiscountRequest request, SelectPromotionGroup selectPromotionGroup) {
        BasketDiscountCalculator discountResult = request.getDiscountResult();
        Iterator promotionIterator = selectPromotionGroup.getSelectPromotions().iterator();

        while (promotionIterator.hasNext()) {
            SelectPromotion selectPromotion = (SelectPromotion) promotionIterator.next();
            DiscountItem discountItem = (DiscountItem) selectPromotion.getPromotion();
            Iterator itemIterator = selectPromotion.getSelectBasketItems().iterator();

            while (itemIterator.hasNext()) {
                SelectBasketItem selectBasketItem = (SelectBasketItem) itemIterator.next();
                BasketItem selectedItem = BasketItemUtil.splitItemByQuantity(discountResult, selectBasketItem.getBasketItem(), selectBasketItem.getUseQuantity());
                selectBasketItem.setBasketItem(selectedItem);
                request.moveToRemoved(selectedItem);
            }
        }

    }

    /**
     * Without an enabled promotion coupon the rule may apply once per calculation. With a coupon,
     * each copy of it in the credential allows one more application, and a negative count is
     * treated as zero. Example: 3 coupons and 1 prior use give 2; an expected item whose match
     * count is 1 lowers that to 1. Without a coupon and with 1 prior use the result is 0, so the
     * rule is skipped.
     */
    private int calculateMaxQuantity(DiscountContext discountContext, BasketDiscountCalculator discountResult, DiscountRule discountRule, ExpectedMatchingRuleItem exptectedMatchingRuleItem) {
        int maxQuantity = 1;
        if (discountRule.hasEnabledPromotionCoupon()) {
            Coupon2 promotionCoupon = discountRule.getPromotionCoupon();
            int promotionCouponQuantity = discountContext.getDiscountCredential().getCouponSize(promotionCoupon.getUid());
            maxQuantity = promotionCouponQuantity > 0 ? promotionCouponQuantity : 0;
        }

        int alreadyUseCount = discountResult.getPromotionUseCount(discountRule);
        // Prior uses recorded in the calculator are subtracted, so the result can fall to zero or
        // below. applyPromotionGroup treats that as "do not apply".
        maxQuantity -= alreadyUseCount;
        // The expected item's match count caps the result only when it is present; otherwise the
        // coupon-and-use limit stands alone.
        return exptectedMatchingRuleItem != null && exptectedMatchingRuleItem.getMatchCount() != null ? Math.min(maxQuantity, exptectedMatchingRuleItem.getMatchCount() != null ? exptectedMatchingRuleItem.getMatchCount().intValue() : 0) : maxQuantity;
    }

    /**
     * Fills one round's selection group and returns true if at least one discount item got basket
     * items. Discount items are tried in their list order, which sortByPriority has set by price,
     * so earlier items take quantities first. The walk stops as soon as the rule's quantity cap or
     * coupon money limit is reached.
     */
    private boolean selectPromotions(DiscountContext discountContext, BasketDiscountCalculator discountResult, SelectPromotionGroup totalSelectPromotionGroup, List<BasketItem> basketItems) {
        boolean isSelected = false;
        //1, 循环所有的 DiscountItem
        List<DiscountItem> discountItems = ((DiscountRule) totalSelectPromotionGroup.getPromotionGroup()).getItems();
        // Each discount item filters the full list again. Quantities already taken by earlier
        // discount items in this round are excluded through remainingQuantity, not by shrinking
        // the list.
        for (DiscountItem discountItem : discountItems) {
            //2,筛选出这个 DiscountItem 可以用的商品(ProductUid，ProductSelectionRuleUid)
            List<BasketItem> filteredBasketItems = this.filterByProductRule(discountContext, discountItem, basketItems);
            //3,判断筛选出的商品是否还有剩余数量
            if (!this.hasRemainingQuantity(totalSelectPromotionGroup, null, filteredBasketItems)) {
                // Every matching item is already fully taken in this round, so no SelectPromotion
                // is created for this discount item.
                continue;
            }

            //4,创建 SelectPromotion
            SelectPromotion currentSelectPromotion = new SelectPromotion(discountItem, 1);
            //5,从 filteredBasketItems 中选出可用的商品, 加到 currentSelectPromotion 中
            if (!this.selectBasketItems(discountContext, discountResult, totalSelectPromotionGroup, currentSelectPromotion, filteredBasketItems)) {
                // Nothing could be taken for this discount item, for example because the coupon
                // money ran out or no card could cover it, so the next discount item is tried.
                continue;
            }
            //6,累加到 totalSelectPromotionGroup
            totalSelectPromotionGroup.addSelectPromotion(currentSelectPromotion);
            //7,判断是否已经达到最大优惠数量或 Coupon 限额
            if (!this.isMaxQuantityReached(totalSelectPromotionGroup, null) && !this.isCouponLimitReached(discountResult, totalSelectPromotionGroup, null)) {
                // Neither limit has been hit, so later discount items may still add more to this
                // round.
                isSelected = true;
                continue;
            }
            // A limit was hit after something was selected, which still counts as a successful
            // round; the remaining discount items are not tried.
            isSelected = true;
            break;
        }

        return isSelected;
    }

    /**
     * Selection goes by product uid when it is positive, otherwise by the promotion's product
     * selection rule, whose scope items are loaded for the current user. When neither is set, the
     * list passed in is returned as is, so every item qualifies.
     */
    public List<BasketItem> filterByProductRule(DiscountContext discountContext, DiscountItem discountItem, List<BasketItem> basketItems) {
        if (discountItem.getProductUid() > 0L) {
            basketItems = BasketItemUtil.filterItemsByProductUid(basketItems, discountItem.getProductUid());
        } else if (discountItem.getPromotionProductSelectionRuleUid() != null) {
            basketItems = BasketItemFilter.filterBasketItems(basketItems, PromotionRepository.getInstance().loadProductScopeItems(discountItem.getPromotionProductSelectionRuleUid(), discountContext.getUserId()));
        }

        return basketItems;
    }

    /**
     * Usage is counted against the coupon's limit in money. It adds what this rule already
     * discounted in the calculator, what the round has selected so far, and the current promotion
     * when given. Example: limit 50, 30 already discounted and 20 in the round makes 50, so the
     * limit is reached.
     */
    private boolean isCouponLimitReached(BasketDiscountCalculator discountResult, SelectPromotionGroup totalSelectPromotionGroup, SelectPromotion currentSelectPromotionGroup) {
        DiscountRule discountRule = (DiscountRule) totalSelectPromotionGroup.getPromotionGroup();
        Coupon2 promotionCoupon = discountRule.getPromotionCoupon();
        if (!promotionCoupon.isUsageLimited()) {
            return false;
        }

        BigDecimal calculatedDiscountMoney = discountResult.getPromotionDiscountMoney(discountRule).add(totalSelectPromotionGroup.getTotalDiscountMoney());
        if (currentSelectPromotionGroup != null) {
            calculatedDiscountMoney = calculatedDiscountMoney.add(currentSelectPromotionGroup.getTotalDiscountMoney());
        }

        // Reaching the limit exactly counts as reached, so no further item is tried once the money
        // is fully used.
        return promotionCoupon.getUsageLimitAmount().compareTo(calculatedDiscountMoney) <= 0;
    }

    /**
     * A null maximum discountable quantity means the rule has no quantity cap. Otherwise the
     * round's used quantity plus the current promotion's is compared with it. Example: cap 3,
     * round 2, current 1 gives reached.
     */
    private boolean isMaxQuantityReached(SelectPromotionGroup totalSelectPromotionGroup, SelectPromotion selectPromotion) {
        DiscountRule discountRule = (DiscountRule) totalSelectPromotionGroup.getPromotionGroup();
        BigDecimal maxDiscountQuantity = discountRule.getMaxDiscountableQuantity();
        if (maxDiscountQuantity == null) {
            return false;
        }

        BigDecimal totalQuantity = totalSelectPromotionGroup.getTotalUseQuantity();
        if (selectPromotion != null) {
            totalQuantity = totalQuantity.add(selectPromotion.getTotalUseQuantity());
        }

        return discountRule.getMaxDiscountableQuantity().compareTo(totalQuantity) <= 0;
    }

    /**
     * Returns true at the first item with a positive remaining quantity. An empty list, or one
     * where every item is fully used, gives false.
     */
    private boolean hasRemainingQuantity(SelectPromotionGroup totalPromotionGroup, SelectPromotion selectPromotion, List<BasketItem> basketItems) {
        Iterator itemIterator = basketItems.iterator();

        BigDecimal remainingQuantity;
        do {
            if (!itemIterator.hasNext()) {
                return false;
            }

            BasketItem basketItem = (BasketItem) itemIterator.next();
            remainingQuantity = this.remainingQuantity(totalPromotionGroup, selectPromotion, basketItem);
        } while (BigDecimal.ZERO.compareTo(remainingQuantity) >= 0);

        return true;
    }

    /**
     * Remaining quantity is the item's quantity minus what the round's group and, when given, the
     * current promotion already use of it. Example: quantity 5, group 2, current 1 leaves 2.
     */
    private BigDecimal remainingQuantity(SelectPromotionGroup selectPromotionGroup, SelectPromotion selectPromotionGroup2, BasketItem basketItem) {
        BigDecimal remainingQuantity = basketItem.getQuantity().subtract(selectPromotionGroup.getUseQuantity(basketItem));
        if (selectPromotionGroup2 != null) {
            remainingQuantity = remainingQuantity.subtract(selectPromotionGroup2.getUseQuantity(basketItem));
        }

        return remainingQuantity;
    }

    /**
     * Tries to take each filtered item for the current discount item. Every candidate starts at
     * its full remaining quantity and is then cut down in turn by the quantity cap, the coupon
     * money limit and shopping-card coverage. Accepted items and their cards are added to the
     * promotion. The loop stops early once either limit is reached. Returns true if any item was
     * taken.
     */
    private boolean selectBasketItems(
            DiscountContext discountContext,
            BasketDiscountCalculator discountResult,
            SelectPromotionGroup selectPromotionGroup,
            SelectPromotion selectPromotion,
            List<BasketItem> basketItems
    ) {
        DiscountRule discountRule = (DiscountRule) selectPromotionGroup.getPromotionGroup();
        boolean isSelected = false;

        for (BasketItem basketItem : basketItems) {
            BigDecimal remainingQuantity = this.remainingQuantity(selectPromotionGroup, selectPromotion, basketItem);
            // Items fully used by this round are skipped.
            if (BigDecimal.ZERO.compareTo(remainingQuantity) >= 0) {
                continue;
            }

            SelectBasketItem selectBasketItem = new SelectBasketItem(basketItem, remainingQuantity);
            // limitUseQuantity always returns true, so this check never skips an item; it only
            // lowers the candidate quantity to fit the cap.
            if (!this.limitUseQuantity(discountResult, selectPromotionGroup, selectPromotion, selectBasketItem)) {
                continue;
            }

            // Cards go into a separate list and reach the promotion only if the item is accepted.
            // This keeps a rejected item's card money out of later balance checks.
            List<SelectShoppingCard> potentialSelectedShoppingCards = new ArrayList<>();
            // 先按优惠券限额调整数量, 有购物卡规则时再分配购物卡并按分配后的数量重新计算
            if (!this.adjustUseQuantityByCoupon(discountResult, selectPromotionGroup, selectPromotion, selectBasketItem)
                    || discountRule.getShoppingCardRule().getUid() > 0L && (!this.allocateShoppingCards(discountContext, discountResult, selectPromotionGroup, selectPromotion, selectBasketItem, potentialSelectedShoppingCards)
                    || !this.adjustUseQuantityByCoupon(discountResult, selectPromotionGroup, selectPromotion, selectBasketItem))) {
                // The expression reads: reject if the coupon allows no quantity, or if a
                // shopping-card rule is set and either no card covers any quantity or the quantity
                // left after card allocation no longer fits the coupon. The second coupon pass
                // runs after allocation so the credential and discount money match the final
                // quantity.
                continue;
            }

            selectPromotion.addSelectBasketItem(selectBasketItem);
            for (SelectShoppingCard potentialSelectedShoppingCard : potentialSelectedShoppingCards) {
                selectPromotion.addSelectShoppingCard(potentialSelectedShoppingCard);
            }

            isSelected = true;
            // Both checks include the promotion just extended, so a limit reached by this item
            // stops the walk before the next item is tried.
            if (this.isMaxQuantityReached(selectPromotionGroup, selectPromotion) || this.isCouponLimitReached(discountResult, selectPromotionGroup, selectPromotion)) {
                break;
            }
        }

        return isSelected;
    }

    /**
     * Limits the quantity so the discount stays within the coupon's remaining money, and stores
     * the credential and discount money for that quantity. An unlimited coupon returns true at
     * once and leaves both money fields unset. It returns false when the coupon is used up, when
     * one unit saves nothing, or when no positive quantity fits.
     */
    private boolean adjustUseQuantityByCoupon(BasketDiscountCalculator discountResult, SelectPromotionGroup totalSelectPromotionGroup, SelectPromotion currentSelectPromotionGroup, SelectBasketItem selectBasketItem) {
        DiscountRule discountRule = (DiscountRule) totalSelectPromotionGroup.getPromotionGroup();
        Coupon2 promotionCoupon = discountRule.getPromotionCoupon();
        if (!promotionCoupon.isUsageLimited()) {
            return true;
        }

        BigDecimal calculatedDiscountMoney = discountResult.getPromotionDiscountMoney(discountRule).add(totalSelectPromotionGroup.getTotalDiscountMoney());
        if (currentSelectPromotionGroup != null) {
            calculatedDiscountMoney = calculatedDiscountMoney.add(currentSelectPromotionGroup.getTotalDiscountMoney());
        }

        BigDecimal remainingDiscountMoney = promotionCoupon.getUsageLimitAmount().subtract(calculatedDiscountMoney);
        // The money already used here counts prior discounts, the round and the current promotion;
        // nothing left means this item cannot be taken.
        if (remainingDiscountMoney.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        } else {
            BasketItem basketItem = selectBasketItem.getBasketItem();
            DiscountItem discountItem = (DiscountItem) currentSelectPromotionGroup.getPromotion();
            BigDecimal credentialPrice = BigDecimal.ZERO;
            BigDecimal discountPrice = BigDecimal.ZERO;
            BigDecimal discount;

            // A null or 1 sort index marks a percentage item. The per-unit saving is the promotion
            // price minus price times discount over 100. Example: price 100 and discount 80 give
            // 80 to pay, so the saving is 20.
            if (discountItem.getSortIndex() == null || discountItem.getSortIndex() == 1) {
                credentialPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
                discount = credentialPrice.multiply(discountItem.getDiscount()).divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
                discountPrice = credentialPrice.subtract(MoneyUtil.toQuantityScale(discount));
            } else {
                BigDecimal itemSellPriceAfterDiscount = basketItem.getSellPriceAfterDiscount();
                BigDecimal itemSellPrice = basketItem.getSellPrice();
                BigDecimal discountAsRate;
                if (itemSellPrice.compareTo(BigDecimal.ZERO) == 0) {
                    discountAsRate = MoneyUtil.ONE_HUNDRED;
                } else {
                    discountAsRate = MoneyUtil.toRateScale(discountItem.getDiscountPrice().multiply(MoneyUtil.ONE_HUNDRED).divide(itemSellPrice, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
                }
                BigDecimal discountAfterDiscount;
                // An item already discounted by other models gets the rate applied to its
                // discounted price. Example: 90 at rate 60 pays 54, saving 36. Otherwise the
                // saving is the discounted price minus the promotion price.
                if (basketItem.hasAnyDiscountModel()) {
                    discountAfterDiscount = MoneyUtil.toQuantityScale(itemSellPriceAfterDiscount.multiply(discountAsRate).divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
                    discountPrice = itemSellPriceAfterDiscount.subtract(discountAfterDiscount);
                } else {
                    discountPrice = itemSellPriceAfterDiscount.subtract(discountItem.getDiscountPrice());
                }

                // Add-on charges are reduced at the same rate. Their saving is added to the goods
                // saving, and the credential price covers goods plus add-ons.
                discountAfterDiscount = basketItem.getTotalAdditionalPrice(DiscountMode.Enjoy_Promotion, null);
                BigDecimal additionalDiscounted = MoneyUtil.toQuantityScale(discountAfterDiscount.multiply(discountAsRate).divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
                BigDecimal additionalDiscountPrice = discountAfterDiscount.subtract(additionalDiscounted);
                credentialPrice = itemSellPriceAfterDiscount.add(discountAfterDiscount);
                discountPrice = discountPrice.add(additionalDiscountPrice);
            }

            // A zero saving per unit would be a division by zero below; such an item is rejected.
            if (discountPrice.compareTo(BigDecimal.ZERO) == 0) {
                return false;
            } else {
                int digitsAfterDecimal = MoneyUtil.scaleOf(selectBasketItem.getUseQuantity());
                // Quantity that fits the remaining money is that money divided by the per-unit
                // saving, scaled to the decimals of the current use quantity. Example: 50 left and
                // 20 saved per unit give 2.5, which becomes a whole quantity when quantities are
                // whole.
                BigDecimal availableQuantity = remainingDiscountMoney.divide(discountPrice, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
                availableQuantity = MoneyUtil.withScale(availableQuantity, digitsAfterDecimal);
                // A negative per-unit saving gives a negative quotient; its absolute value is used
                // as the quantity.
                if (availableQuantity.compareTo(BigDecimal.ZERO) < 0) {
                    availableQuantity = availableQuantity.abs();
                }

                // The quantity only ever shrinks here; the money limit never raises it above what
                // the earlier steps allowed.
                if (availableQuantity.compareTo(selectBasketItem.getUseQuantity()) < 0) {
                    selectBasketItem.setUseQuantity(availableQuantity);
                }

                if (selectBasketItem.getUseQuantity().compareTo(BigDecimal.ZERO) <= 0) {
                    return false;
                } else {
                    // Both totals are per-unit values times the final use quantity, rounded to
                    // price precision. isCouponLimitReached and later checks read them back
                    // through the promotion's totals.
                    selectBasketItem.setCredentialMoney(MoneyUtil.toPrice(credentialPrice.multiply(selectBasketItem.getUseQuantity())));
                    selectBasketItem.setDiscountMoney(MoneyUtil.toPrice(discountPrice.multiply(selectBasketItem.getUseQuantity())));
                    return true;
                }
            }
        }
    }

    /**
     * Covers the candidate quantity with the customer's shopping cards that belong to the rule's
     * card rule, and afterwards sets the use quantity to the part the cards cover. The per-unit
     * amount charged is what the customer still pays after the promotion, plus the item's portion
     * outside the promotion. Each chosen card and its money go into the caller's list. Returns
     * false when no quantity is covered.
     */
    private boolean allocateShoppingCards(DiscountContext discountContext, BasketDiscountCalculator basketDiscountCalculator, SelectPromotionGroup selectPromotionGroup, SelectPromotion selectPromotionGroup2, SelectBasketItem selectBasketItem, List<SelectShoppingCard> potentialSelectedShoppingCards) {
        DiscountItem discountItem = (DiscountItem) selectPromotionGroup2.getPromotion();
        BigDecimal avg_discount_money = BigDecimal.ZERO;
        BigDecimal use_quantity_total = selectBasketItem.getUseQuantity();

        BigDecimal money_discount_total;
        // Percentage item: the per-unit charge is the discounted promotion price plus the
        // non-promotion price. Example: 100 at discount 80 plus 10 outside the promotion gives 90.
        if (discountItem.getSortIndex() == null || discountItem.getSortIndex() == 1) {
            BigDecimal originalPrice = selectBasketItem.getBasketItem().getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal originalPrice_1 = selectBasketItem.getBasketItem().getTotalPrice(DiscountMode.No_Enjoy_Promotion);
            BigDecimal discount_price_total = originalPrice.multiply(discountItem.getDiscount()).divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
            avg_discount_money = MoneyUtil.toQuantityScale(discount_price_total);
            money_discount_total = avg_discount_money.add(originalPrice_1);
        } else {
            avg_discount_money = avg_discount_money.add(discountItem.getDiscountPrice());
            BigDecimal sell_price_total = selectBasketItem.getBasketItem().getSellPrice();
            BigDecimal realDisccount = sell_price_total.compareTo(BigDecimal.ZERO) == 0 ? MoneyUtil.ONE_HUNDRED : MoneyUtil.toRateScale(discountItem.getDiscountPrice().divide(sell_price_total, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED));
            BigDecimal additionalMoney_shoppingcard = selectBasketItem.getBasketItem().getTotalAdditionalPrice(DiscountMode.Enjoy_Promotion, null);
            BigDecimal additionalMoney = BigDecimal.ZERO;
            if (additionalMoney_shoppingcard.compareTo(BigDecimal.ZERO) > 0) {
                additionalMoney = MoneyUtil.toQuantityScale(additionalMoney_shoppingcard.multiply(realDisccount).divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
                avg_discount_money = avg_discount_money.add(additionalMoney);
            }

            BigDecimal originalPrice = selectBasketItem.getBasketItem().getTotalPrice(DiscountMode.No_Enjoy_Promotion);
            money_discount_total = avg_discount_money.add(originalPrice);
        }

        // This is the total money still to be covered for the whole candidate quantity. It shrinks
        // as each card takes its share.
        BigDecimal money_unavaliable_total = MoneyUtil.toPrice(money_discount_total.multiply(use_quantity_total));
        DiscountRule discountRule = (DiscountRule) selectPromotionGroup.getPromotionGroup();

        Iterator cardIterator = basketDiscountCalculator.getDiscountContext().getDiscountCredential().getShoppingCards().iterator();

        while (cardIterator.hasNext()) {
            ShoppingCard shoppingCard = (ShoppingCard) cardIterator.next();
            // Only cards issued under the rule's own shopping-card rule may pay for this
            // promotion.
            if (discountRule.getShoppingCardRule().getUid() != shoppingCard.getShoppingCardRuleUid()) {
                continue;
            }

            // The balance left on a card already accounts for money committed elsewhere in the
            // calculation, in this round and in the current promotion.
            BigDecimal remainingCardBalance = this.remainingCardBalance(basketDiscountCalculator, shoppingCard, selectPromotionGroup, selectPromotionGroup2);
            if (!(remainingCardBalance.compareTo(BigDecimal.ZERO) <= 0)) {
                BigDecimal use_money;
                BigDecimal use_quantity;
                // A zero flag means the item may be split. A card then covers as many whole
                // quantity steps as its balance allows. Example: charge 30 each for 3 units is 90;
                // a card of 50 takes 1 unit (30), and a card of 100 takes the other 2 (60),
                // covering all 3.
                if (selectBasketItem.getBasketItem().getDisableMergeAndSplit() == 0) {
                    use_money = remainingCardBalance.compareTo(money_unavaliable_total) >= 0 ? money_unavaliable_total : remainingCardBalance;
                    use_quantity = this.calculateMergeQuantity(use_money, money_discount_total, use_quantity_total);
                    if (use_quantity.compareTo(BigDecimal.ZERO) <= 0) {
                        continue;
                    }

                    // The money is recalculated from the covered quantity, so a card is charged
                    // for whole quantity steps only and never for the partial remainder of its
                    // balance.
                    use_money = MoneyUtil.toPrice(money_discount_total.multiply(use_quantity));
                } else {
                    // An item that may not be split must be covered entirely by one card; smaller
                    // cards are skipped.
                    if (remainingCardBalance.compareTo(money_unavaliable_total) < 0) {
                        continue;
                    }

                    use_quantity = use_quantity_total;
                    use_money = money_unavaliable_total;
                }

                // use_quantity_total now counts the quantity still not covered by any card.
                use_quantity_total = use_quantity_total.subtract(use_quantity);
                SelectShoppingCard selectShoppingCard = new SelectShoppingCard(shoppingCard, use_money);
                potentialSelectedShoppingCards.add(selectShoppingCard);
                money_unavaliable_total = money_unavaliable_total.subtract(use_money);
                if (money_unavaliable_total.compareTo(BigDecimal.ZERO) <= 0) {
                    break;
                }
            }
        }

        // The covered quantity equals the candidate quantity minus what is still uncovered. If no
        // card paid anything, the result is zero and the item is rejected.
        BigDecimal quantityDelta = selectBasketItem.getUseQuantity().subtract(use_quantity_total);
        selectBasketItem.setUseQuantity(quantityDelta);
        return BigDecimal.ZERO.compareTo(selectBasketItem.getUseQuantity()) != 0;
    }

    /**
     * Returns the largest quantity, in steps of the use quantity's precision, whose price fits the
     * money. A zero per-unit charge returns 1.
     */
    private BigDecimal calculateMergeQuantity(BigDecimal use_money, BigDecimal money_discount_total, BigDecimal use_quantity_total) {
        if (money_discount_total.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ONE;
        } else {
            int digitsAfterDecimal = MoneyUtil.scaleOf(use_quantity_total);
            // The half-up division can land one step above or below the best fit. The three
            // candidates are therefore tested from the largest down. Example: money 50 at 30 each
            // rounds to 2; 3 costs 90 and 2 costs 60, both over 50, so 1 is returned. If none
            // fits, zero is returned.
            BigDecimal quantityFloor = use_money.divide(money_discount_total, digitsAfterDecimal, BigDecimal.ROUND_HALF_UP);
            BigDecimal quantityStep = digitsAfterDecimal == 0 ? BigDecimal.ONE : BigDecimal.ONE.movePointLeft(digitsAfterDecimal);
            if (quantityFloor.add(quantityStep).compareTo(BigDecimal.ZERO) > 0 && MoneyUtil.toPrice(money_discount_total.multiply(quantityFloor.add(quantityStep))).compareTo(use_money) <= 0) {
                return quantityFloor.add(quantityStep);
            } else {
                return quantityFloor.compareTo(BigDecimal.ZERO) > 0 && MoneyUtil.toPrice(money_discount_total.multiply(quantityFloor)).compareTo(use_money) <= 0 ? quantityFloor : (quantityFloor.subtract(quantityStep).compareTo(BigDecimal.ZERO) > 0 && MoneyUtil.toPrice(money_discount_total.multiply(quantityFloor.subtract(quantityStep))).compareTo(use_money) <= 0 ? quantityFloor.subtract(quantityStep) : BigDecimal.ZERO);
            }
        }
    }

    /**
     * The balance left is the card balance minus the card's unpaid money in the calculator, minus
     * the current promotion's use of it, minus each promotion already in the round.
     */
    private BigDecimal remainingCardBalance(BasketDiscountCalculator discountResult, ShoppingCard shoppingCard, SelectPromotionGroup totalSelectPromotionGroup, SelectPromotion currentSelectPromotionGroup) {
        BigDecimal use_money_total = discountResult.getShoppingCardUnpayMoney(shoppingCard);
        use_money_total = use_money_total.add(currentSelectPromotionGroup.getUseMoneyInShoppingCard(shoppingCard));

        SelectPromotion selectPromotion;
        // The sum is built in the loop's update clause, which adds each promotion's card use right
        // after the body fetches it.
        for (Iterator promotionIterator = totalSelectPromotionGroup.getSelectPromotions().iterator(); promotionIterator.hasNext(); use_money_total = use_money_total.add(selectPromotion.getUseMoneyInShoppingCard(shoppingCard))) {
            selectPromotion = (SelectPromotion) promotionIterator.next();
        }

        return shoppingCard.getBalance().subtract(use_money_total);
    }

    /**
     * The cap is the rule's maximum quantity minus what the round and the current promotion
     * already use. The candidate is lowered to it but never raised. Example: cap 5, round 2,
     * current 1 lowers a candidate of 4 to 2. The method always returns true.
     */
    private boolean limitUseQuantity(BasketDiscountCalculator discountResult, SelectPromotionGroup totalSelectPromotionGroup, SelectPromotion currentSelectPromotionGroup, SelectBasketItem selectedBasketItem) {
        DiscountRule discountRule = (DiscountRule) totalSelectPromotionGroup.getPromotionGroup();
        if (discountRule.getMaxDiscountableQuantity() != null) {
            BigDecimal promotion_total = discountRule.getMaxDiscountableQuantity().subtract(totalSelectPromotionGroup.getTotalUseQuantity()).subtract(currentSelectPromotionGroup.getTotalUseQuantity());
            if (promotion_total.compareTo(selectedBasketItem.getUseQuantity()) < 0) {
                selectedBasketItem.setUseQuantity(promotion_total);
            }
        }

        return true;
    }

    /**
     * Builds the recorded composite group for one finished round and adds one or more composites
     * to every selected item. The group's rule is a copy, because the shopping-card uid may be
     * changed on it below. It relies on the round holding at least one promotion, which
     * selectPromotions guarantees whenever it returns true.
     */
    private void createCompositeGroup(
            DiscountContext discountContext,
            BasketDiscountCalculator discountResult,
            SelectPromotionGroup totalSelectPromotionGroup,
            ExpectedMatchingRuleItem expectedRuleItem
    ) {
        DiscountRule discountRule = (DiscountRule) totalSelectPromotionGroup.getPromotionGroup();
        DiscountCompositeGroup discountGroup = this.createDiscountGroup(discountContext, discountResult, discountRule, true);
        // The round's use count is stored on the group. The expected match, when present, is
        // recorded with the same count so later expected-rule merging can see it.
        discountGroup.addUseCount(totalSelectPromotionGroup.getUseCount());
        if (expectedRuleItem != null) {
            discountGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedRuleItem, totalSelectPromotionGroup.getUseCount()));
        }

        SelectPromotion firstPromotion = totalSelectPromotionGroup.getSelectPromotions().get(0);
        // The copy's shopping-card rule uid is set from the first card chosen by the first
        // promotion.
        if (firstPromotion.getSelectShoppingCards().size() > 0) {
            discountGroup.getDiscountModel().getPromotionRuleConfiguration().getShoppingCardRule().setUid(firstPromotion.getSelectShoppingCards().get(0).getShoppingCard().getShoppingCardRuleUid());
        }

        Iterator promotionIterator = totalSelectPromotionGroup.getSelectPromotions().iterator();

        while (promotionIterator.hasNext()) {
            SelectPromotion selectPromotion = (SelectPromotion) promotionIterator.next();
            DiscountItem discountItem = (DiscountItem) selectPromotion.getPromotion();
            Iterator itemIterator = selectPromotion.getSelectBasketItems().iterator();

            while (itemIterator.hasNext()) {
                SelectBasketItem selectBasketItem = (SelectBasketItem) itemIterator.next();
                // The branch matches the one used when quantities were limited. A sort index other
                // than null or 1 gets fixed-price composites; otherwise percentage composites are
                // used.
                if (discountItem.getSortIndex() != null && discountItem.getSortIndex() != 1) {
                    this.addPromotionComposites(discountResult, discountItem, discountGroup, selectBasketItem.getBasketItem());
                } else {
                    this.addMoneyComposites(discountResult, discountItem, discountGroup, selectBasketItem.getBasketItem());
                }
            }
        }

    }

    /**
     * Runs only when the round's first promotion used cards and the user's switch keeps shopping
     * cards from stacking with promotions. It then records a separate shopping-card group with one
     * use. Each selected item gets a rate-100, zero-discount composite carrying its
     * promotion-eligible price and money.
     */
    private void applyShoppingCardComposites(DiscountContext discountContext, BasketDiscountCalculator discountResult, SelectPromotionGroup totalSelectPromotionGroup) {
        SelectPromotion selectPromotion = totalSelectPromotionGroup.getSelectPromotions().get(0);
        List<SelectShoppingCard> selectShoppingCards = selectPromotion.getSelectShoppingCards();
        if (selectShoppingCards.size() > 0 && DiscountSwitch.shoppingCardUnsuperPromotion(discountContext.getUserId())) {
            DiscountModel discountModel = new DiscountModel(DiscountModelType.SHOPPING_CARD);
            DiscountCompositeGroup discountGroup = new DiscountCompositeGroup(discountResult, discountModel);
            discountGroup.addUseCount(1);
            Iterator promotionIterator = totalSelectPromotionGroup.getSelectPromotions().iterator();

            while (promotionIterator.hasNext()) {
                SelectPromotion selectPromotionForShoppingCard = (SelectPromotion) promotionIterator.next();
                DiscountItem discountItem = (DiscountItem) selectPromotionForShoppingCard.getPromotion();
                Iterator itemIterator = selectPromotionForShoppingCard.getSelectBasketItems().iterator();

                while (itemIterator.hasNext()) {
                    SelectBasketItem selectBasketItem = (SelectBasketItem) itemIterator.next();
                    BasketItem basketItem = selectBasketItem.getBasketItem();
                    BigDecimal credentialPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
                    BigDecimal credentialMoney = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
                    DiscountComposite discountComposite = new DiscountComposite(discountGroup);
                    discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
                    discountComposite.setCalculateType(CalculateType.Discount);
                    discountComposite.setDiscountType(DiscountType.NONE);
                    discountComposite.setQuantity(basketItem.getQuantity());
                    discountComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
                    discountComposite.setDiscountPrice(BigDecimal.ZERO);
                    discountComposite.setDiscountMoney(BigDecimal.ZERO);
                    discountComposite.setCredentialPrice(credentialPrice);
                    discountComposite.setCredentialMoney(credentialMoney);
                    basketItem.addDiscountComposite(discountComposite);
                }
            }
        }

    }

    /**
     * The add-on composite reuses the goods composite's rate, so add-ons are reduced in the same
     * proportion. The coupon limit is applied to both before they are attached to the item.
     */
    private void addPromotionComposites(BasketDiscountCalculator discountResult, DiscountItem discountItem, DiscountCompositeGroup discountGroup, BasketItem basketItem) {
        DiscountComposite promotionComposite = this.createPromotionComposite(discountItem, discountGroup, basketItem);
        DiscountComposite additionalComposite = this.createAdditionalComposite(discountGroup, basketItem, promotionComposite.getDiscount());
        this.applyCouponLimit(discountResult, promotionComposite, additionalComposite, basketItem);
        basketItem.addDiscountComposite(promotionComposite);
        if (additionalComposite != null) {
            basketItem.addDiscountComposite(additionalComposite);
        }

        this.addNoPromotionComposite(discountGroup, basketItem);
    }

    /**
     * For a usage-limited coupon both composites switch to money-based calculation. If the
     * coupon's remaining money cannot cover their combined discount, that remainder is split
     * between them in proportion to their discounts. Example: remaining 30, goods 40 and add-ons
     * 10 give goods 24 and add-ons 6.
     */
    private void applyCouponLimit(BasketDiscountCalculator discountResult, DiscountComposite promotionComposite, DiscountComposite additionalComposite, BasketItem basketItem) {
        DiscountRule discountRule = (DiscountRule) promotionComposite.getDiscountCompositeGroup().getDiscountModel().getPromotionRuleConfiguration();
        Coupon2 promotionCoupon = discountRule.getPromotionCoupon();
        if (!promotionCoupon.isUsageLimited()) {
            return;
        }

        promotionComposite.setCalculateType(CalculateType.Money);
        if (additionalComposite != null) {
            additionalComposite.setCalculateType(CalculateType.Money);
        }

        BigDecimal discountMoneyTotal = promotionComposite.getDiscountMoney();
        if (additionalComposite != null) {
            discountMoneyTotal = discountMoneyTotal.add(additionalComposite.getDiscountMoney());
        }

        BigDecimal calculatedDiscountMoney = discountResult.getPromotionDiscountMoney(discountRule);
        BigDecimal remainingDiscountMoney = promotionCoupon.getUsageLimitAmount().subtract(calculatedDiscountMoney);
        // Enough money is left for the full discount, so the price-derived values stay.
        if (remainingDiscountMoney.compareTo(discountMoneyTotal) > 0) {
            return;
        }

        // After the cap, the per-unit discount price and the rate are worked back from the money
        // left to pay. Example: credential 200, capped discount 24, quantity 2 leaves 176, a
        // per-unit price of 88 and a rate of 88.
        BigDecimal promotionRemainingDiscountMoney = MoneyUtil.toPrice(remainingDiscountMoney.multiply(promotionComposite.getDiscountMoney()).divide(discountMoneyTotal, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
        BigDecimal promotionRemainingCredentialMoney = promotionComposite.getCredentialMoney().subtract(promotionRemainingDiscountMoney);
        BigDecimal promotionRemainingCredentialPrice = MoneyUtil.toQuantityScale(promotionRemainingCredentialMoney.divide(promotionComposite.getQuantity(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
        promotionComposite.setDiscountMoney(promotionRemainingDiscountMoney);
        promotionComposite.setDiscountPrice(promotionComposite.getCredentialPrice().subtract(promotionRemainingCredentialPrice));
        promotionComposite.setDiscount(MoneyUtil.toRateScale(promotionRemainingCredentialMoney.multiply(MoneyUtil.ONE_HUNDRED).divide(promotionComposite.getCredentialMoney(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)));
        if (additionalComposite != null) {
            // The add-on share takes whatever the goods share did not, so the two always add up to
            // the remaining money.
            BigDecimal additionalRemainingDiscountMoney = remainingDiscountMoney.subtract(promotionRemainingDiscountMoney);
            BigDecimal additionalRemainingCredentialMoney = additionalComposite.getCredentialMoney().subtract(additionalRemainingDiscountMoney);
            BigDecimal additionalRemainingCredentialPrice = MoneyUtil.toQuantityScale(additionalRemainingCredentialMoney.divide(promotionComposite.getQuantity(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
            additionalComposite.setDiscountMoney(additionalRemainingDiscountMoney);
            additionalComposite.setDiscountPrice(additionalComposite.getCredentialPrice().subtract(additionalRemainingCredentialPrice));
            additionalComposite.setDiscount(MoneyUtil.toRateScale(additionalRemainingCredentialMoney.multiply(MoneyUtil.ONE_HUNDRED).divide(additionalComposite.getCredentialMoney(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)));
        }

    }

    /**
     * The rate is the promotion price over the sell price times 100, or 100 for a zero sell price.
     * An item discounted by other models pays that rate of its discounted price; otherwise it pays
     * the promotion price. Example: sell 100, promotion 60, discounted price 90 and quantity 2
     * give 54 each, a 36 saving per unit, and a money saving of the discounted money minus 108.
     */
    private DiscountComposite createPromotionComposite(DiscountItem discountItem, DiscountCompositeGroup discountGroup, BasketItem basketItem) {
        BigDecimal sellPriceAfterDiscount = basketItem.getSellPriceAfterDiscount();
        BigDecimal sellMoneyAfterDiscount = basketItem.getSellMoneyAfterDiscount();
        BigDecimal itemSellPrice = basketItem.getSellPrice();
        BigDecimal discountAsRate = itemSellPrice.compareTo(BigDecimal.ZERO) == 0 ? MoneyUtil.ONE_HUNDRED : MoneyUtil.toRateScale(discountItem.getDiscountPrice().divide(itemSellPrice, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED));
        BigDecimal promotionDiscountItemDiscountRemaining;
        BigDecimal promotionDiscountAfterDiscount;
        if (basketItem.hasAnyDiscountModel()) {
            promotionDiscountItemDiscountRemaining = MoneyUtil.toQuantityScale(sellPriceAfterDiscount.multiply(discountAsRate).divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
            promotionDiscountAfterDiscount = MoneyUtil.toPrice(promotionDiscountItemDiscountRemaining.multiply(basketItem.getQuantity()));
        } else {
            promotionDiscountItemDiscountRemaining = discountItem.getDiscountPrice();
            promotionDiscountAfterDiscount = MoneyUtil.toPrice(promotionDiscountItemDiscountRemaining.multiply(basketItem.getQuantity()));
        }

        DiscountComposite promotionComposite = new DiscountComposite(discountGroup);
        promotionComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        promotionComposite.setSubjectType(SubjectType.Goods);
        promotionComposite.setCalculateType(CalculateType.Price);
        promotionComposite.setDiscountType(DiscountType.PROMOTION_PRODUCT_DISCOUNT);
        promotionComposite.setQuantity(basketItem.getQuantity());
        promotionComposite.setDiscount(discountAsRate);
        promotionComposite.setDiscountPrice(sellPriceAfterDiscount.subtract(promotionDiscountItemDiscountRemaining));
        promotionComposite.setDiscountMoney(sellMoneyAfterDiscount.subtract(promotionDiscountAfterDiscount));
        promotionComposite.setCredentialPrice(sellPriceAfterDiscount);
        promotionComposite.setCredentialMoney(sellMoneyAfterDiscount);
        return promotionComposite;
    }

    /**
     * additionalPrice holds the add-on money total and additionalMoney the per-unit add-on price,
     * as their getters show. No composite is made when the add-on money is zero.
     */
    private DiscountComposite createAdditionalComposite(DiscountCompositeGroup discountGroup, BasketItem basketItem, BigDecimal discountRate) {
        BigDecimal additionalPrice = basketItem.getTotalAdditionalMoney(DiscountMode.Enjoy_Promotion, null);
        if (additionalPrice.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        } else {
            BigDecimal additionalMoney = basketItem.getTotalAdditionalPrice(DiscountMode.Enjoy_Promotion, null);
            // The per-unit add-on amount to pay is rounded at quantity scale. The money saving is
            // the add-on total minus that amount times the quantity.
            BigDecimal discountPrice = MoneyUtil.toQuantityScale(additionalMoney.multiply(discountRate).divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
            DiscountComposite discountComposite = new DiscountComposite(discountGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setSubjectType(SubjectType.Additional);
            discountComposite.setCalculateType(CalculateType.Price);
            discountComposite.setDiscountType(DiscountType.PROMOTION_PRODUCT_DISCOUNT);
            discountComposite.setQuantity(basketItem.getQuantity());
            discountComposite.setDiscount(discountRate);
            discountComposite.setDiscountPrice(additionalMoney.subtract(discountPrice));
            discountComposite.setDiscountMoney(additionalPrice.subtract(MoneyUtil.toPrice(discountPrice.multiply(discountComposite.getQuantity()))));
            discountComposite.setCredentialPrice(additionalMoney);
            discountComposite.setCredentialMoney(additionalPrice);
            return discountComposite;
        }
    }

    /**
     * Percentage items get one money composite under the single-composite coupon cap, plus the
     * non-promotion composite when the rule has a card rule.
     */
    private void addMoneyComposites(BasketDiscountCalculator discountResult, DiscountItem discountItem, DiscountCompositeGroup discountGroup, BasketItem basketItem) {
        DiscountComposite moneyComposite = this.createMoneyComposite(discountGroup, discountItem, basketItem);
        this.applyCouponLimitSingle(discountResult, moneyComposite, basketItem);
        basketItem.addDiscountComposite(moneyComposite);
        this.addNoPromotionComposite(discountGroup, basketItem);
    }

    /**
     * Same capping as applyCouponLimit, but for one composite. Example: 15 left against a 20
     * saving on credential money 100 sets the saving to 15, leaves 85 to pay and gives rate 85.
     */
    private void applyCouponLimitSingle(BasketDiscountCalculator discountResult, DiscountComposite moneyComposite, BasketItem basketItem) {
        DiscountRule discountRule = (DiscountRule) moneyComposite.getDiscountCompositeGroup().getDiscountModel().getPromotionRuleConfiguration();
        Coupon2 promotionCoupon = discountRule.getPromotionCoupon();
        if (!promotionCoupon.isUsageLimited()) {
            return;
        }

        moneyComposite.setCalculateType(CalculateType.Money);
        BigDecimal calculatedDiscountMoney = discountResult.getPromotionDiscountMoney(discountRule);
        BigDecimal remainingDiscountMoney = promotionCoupon.getUsageLimitAmount().subtract(calculatedDiscountMoney);
        if (remainingDiscountMoney.compareTo(moneyComposite.getDiscountMoney()) > 0) {
            return;
        }

        BigDecimal promotionRemainingCredentialMoney = moneyComposite.getCredentialMoney().subtract(remainingDiscountMoney);
        BigDecimal promotionRemainingCredentialPrice = MoneyUtil.toQuantityScale(promotionRemainingCredentialMoney.divide(moneyComposite.getQuantity(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
        moneyComposite.setDiscountMoney(remainingDiscountMoney);
        moneyComposite.setDiscountPrice(moneyComposite.getCredentialPrice().subtract(promotionRemainingCredentialPrice));
        moneyComposite.setDiscount(MoneyUtil.toRateScale(promotionRemainingCredentialMoney.multiply(MoneyUtil.ONE_HUNDRED).divide(moneyComposite.getCredentialMoney(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)));
    }

    /**
     * The per-unit amount to pay is price times discount over 100. Example: price 50 at 80 pays
     * 40, so the discount price is 10, and for quantity 3 the discount money is the credential
     * money minus 120.
     */
    private DiscountComposite createMoneyComposite(DiscountCompositeGroup discountGroup, DiscountItem discountItem, BasketItem basketItem) {
        BigDecimal credentialPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal credentialMoney = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
        BigDecimal discountPrice = MoneyUtil.toQuantityScale(credentialPrice.multiply(discountItem.getDiscount()).divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
        BigDecimal discountMoney = MoneyUtil.toPrice(discountPrice.multiply(basketItem.getQuantity()));
        DiscountComposite moneyComposite = new DiscountComposite(discountGroup);
        moneyComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        moneyComposite.setCalculateType(CalculateType.Discount);
        moneyComposite.setDiscountType(DiscountType.PROMOTION_PRODUCT_DISCOUNT);
        moneyComposite.setQuantity(basketItem.getQuantity());
        moneyComposite.setDiscount(discountItem.getDiscount());
        moneyComposite.setDiscountPrice(credentialPrice.subtract(discountPrice));
        moneyComposite.setDiscountMoney(credentialMoney.subtract(discountMoney));
        moneyComposite.setCredentialPrice(credentialPrice);
        moneyComposite.setCredentialMoney(credentialMoney);
        return moneyComposite;
    }

    /**
     * Only rules with a shopping-card rule record the item's non-promotion part, at rate 100 with
     * no discount. This part is skipped when its money is zero.
     */
    private void addNoPromotionComposite(DiscountCompositeGroup discountGroup, BasketItem basketItem) {
        if (!discountGroup.getDiscountModel().getPromotionRuleConfiguration().hasShoppingCardRule()) {
            return;
        }

        BigDecimal credentialMoney = basketItem.getTotalMoney(DiscountMode.No_Enjoy_Promotion);
        if (credentialMoney.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }

        BigDecimal credentialPrice = basketItem.getTotalPrice(DiscountMode.No_Enjoy_Promotion);
        DiscountComposite discountComposite = new DiscountComposite(discountGroup);
        discountComposite.setDiscountMode(DiscountMode.No_Enjoy_Promotion);
        discountComposite.setCalculateType(CalculateType.Discount);
        discountComposite.setDiscountType(DiscountType.NONE);
        discountComposite.setQuantity(basketItem.getQuantity());
        discountComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
        discountComposite.setDiscountPrice(BigDecimal.ZERO);
        discountComposite.setDiscountMoney(BigDecimal.ZERO);
        discountComposite.setCredentialPrice(credentialPrice);
        discountComposite.setCredentialMoney(credentialMoney);
        basketItem.addDiscountComposite(discountComposite);
    }

    @Override
    protected <T extends PromotionRuleSet> void sortByPriority(DiscountContext discountContext, BasketDiscountCalculator discountResult, List<T> entries) {
        Map<DiscountItem, BigDecimal> priceMap = this.buildPriceMap(discountContext, discountResult, entries);
        Iterator entryIterator = entries.iterator();

        while (entryIterator.hasNext()) {
            T ruleSet = (T) entryIterator.next();
            Collections.sort(((DiscountRule) ruleSet).getItems(), new PromotionPriceComparator(priceMap));
        }

        Collections.sort(entries, new PriceGroupComparator(discountContext, entries, priceMap));
    }

    /**
     * Each discount item maps to the promotion-eligible price of the first matching item, using
     * the same filtering and sorting that isApplicable uses. Discount items with no match map to
     * Long.MAX_VALUE, so they sort last. Every item of every entry gets a map entry, so the
     * comparators always find a price.
     */
    private <T extends PromotionRuleSet> Map<DiscountItem, BigDecimal> buildPriceMap(DiscountContext discountContext, BasketDiscountCalculator discountResult, List<T> entries) {
        Map<DiscountItem, BigDecimal> result = new HashMap();
        Iterator entryIterator = entries.iterator();

        while (entryIterator.hasNext()) {
            T discountGroup = (T) entryIterator.next();
            DiscountRule promotionGroup = (DiscountRule) discountGroup;
            List<BasketItem> basketItems = this.filterBasketItems(discountContext, discountResult, promotionGroup, discountResult.getBasketItems());
            this.sortBasketItems(basketItems, promotionGroup.getMatchCount());
            Iterator itemIterator = promotionGroup.getItems().iterator();

            while (itemIterator.hasNext()) {
                DiscountItem discountItem = (DiscountItem) itemIterator.next();
                List<BasketItem> filteredBasketItems = this.filterByProductRule(discountContext, discountItem, basketItems);
                if (filteredBasketItems != null && !filteredBasketItems.isEmpty()) {
                    result.put(discountItem, filteredBasketItems.get(0).getTotalPrice(DiscountMode.Enjoy_Promotion));
                } else {
                    result.put(discountItem, new BigDecimal(Long.MAX_VALUE));
                }
            }
        }

        return result;
    }

    private void sortBasketItems(List<BasketItem> basketItems, int matchCount) {
        Collections.sort(basketItems, new BasketItemComparator(matchCount));
    }

    /**
     * Keeps only rules that have an eligible basket item, each as a copy holding only the discount
     * items that match something. The rules passed in keep all their items, and rules left with no
     * items are dropped.
     */
    @Override
    protected <T extends PromotionRuleSet> List<T> postProcess(DiscountContext discountContext, BasketDiscountCalculator discountResult, List<T> promotionRules) {
        List<T> newPromotionRules = new ArrayList();
        Iterator ruleIterator = promotionRules.iterator();

        while (ruleIterator.hasNext()) {
            T discountGroup = (T) ruleIterator.next();
            DiscountRule promotionGroup = (DiscountRule) discountGroup;
            List<BasketItem> basketItems = this.filterBasketItems(discountContext, discountResult, promotionGroup, discountResult.getBasketItems());
            if (basketItems.size() > 0) {
                List<DiscountItem> remainDiscountItems = new ArrayList();
                Iterator itemIterator = promotionGroup.getItems().iterator();

                while (itemIterator.hasNext()) {
                    DiscountItem discountItem = (DiscountItem) itemIterator.next();
                    if (this.filterByProductRule(discountContext, discountItem, basketItems).size() > 0) {
                        remainDiscountItems.add(discountItem);
                    }
                }

                if (remainDiscountItems.size() > 0) {
                    DiscountRule newRule = (DiscountRule) promotionGroup.copy();
                    newRule.setItems(remainDiscountItems);
                    newPromotionRules.add((T) newRule);
                }
            }
        }

        return newPromotionRules;
    }

    @Override
    public long getDiscountRuleUid() {
        // Returns a fixed identifier for this model that does not depend on any rule or context.
        return 1000040000L;
    }

    /**
     * Orders rules by the mapped price of their first discount item, and a rule with no items
     * sorts last. It relies on sortByPriority having sorted each rule's items before this
     * comparator runs.
     */
    private class PriceGroupComparator<T extends PromotionRuleSet> extends DiscountComparator<T> {
        private Map<DiscountItem, BigDecimal> priceMap;

        public PriceGroupComparator(DiscountContext discountContext, List<T> entries, Map<DiscountItem, BigDecimal> priceMap) {
            super(discountContext, entries);
            this.priceMap = priceMap;
        }

        @Override
        public int compare(T entry1, T entry2) {
            BigDecimal discount1 = this.firstPromotionPrice(entry1);
            BigDecimal discount2 = this.firstPromotionPrice(entry2);
            return discount1.compareTo(discount2);
        }

        private BigDecimal firstPromotionPrice(PromotionRuleSet entry1) {
            List<DiscountItem> items = ((DiscountRule) entry1).getItems();
            if (items.isEmpty()) {
                return new BigDecimal(Long.MAX_VALUE);
            } else {
                DiscountItem discountItem = items.get(0);
                return this.priceMap.get(discountItem);
            }
        }
    }

    /**
     * Orders discount items by their mapped price, ascending.
     */
    private class PromotionPriceComparator implements Comparator<DiscountItem> {
        private Map<DiscountItem, BigDecimal> priceMap;

        public PromotionPriceComparator(Map<DiscountItem, BigDecimal> priceMap) {
            this.priceMap = priceMap;
        }

        @Override
        public int compare(DiscountItem discountItem1, DiscountItem discountItem2) {
            BigDecimal discount1 = this.priceMap.get(discountItem1);
            BigDecimal discount2 = this.priceMap.get(discountItem2);
            return discount1.compareTo(discount2);
        }
    }

    /**
     * A match count below 1 sorts items by promotion-eligible price ascending, otherwise
     * descending. Example: prices 10 and 30 sort as 10, 30 for match count 0 and as 30, 10 for
     * match count 2.
     */
    private class BasketItemComparator implements Comparator<BasketItem> {
        private int matchCount;

        public BasketItemComparator(int matchCount) {
            this.matchCount = matchCount;
        }

        private BigDecimal promotionPrice(BasketItem item) {
            return item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        }

        @Override
        public int compare(BasketItem item1, BasketItem item2) {
            BigDecimal discount1 = this.promotionPrice(item1);
            BigDecimal discount2 = this.promotionPrice(item2);
            return (this.matchCount < 1) ? (discount1.compareTo(discount2)) : (discount2.compareTo(discount1));
        }
    }
}
