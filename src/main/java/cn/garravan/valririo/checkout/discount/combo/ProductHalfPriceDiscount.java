/*
 * Applies second-item-at-discount promotions to a basket. For each promotion, apply works out how
 * many more times it may be used and narrows the basket to the promotion's products. It then
 * passes a DiscountRequest, with this model, to the calculator's model linker. isApplicable does
 * the pairing for a request: it sorts the items with BasketItemPriceComparator and, round by round
 * up to the match count, pairs one unit of an item with one unit of a partner. It then splits
 * those units off and records a full-price composite on the partner and a discounted composite on
 * the other. Promotions chosen through the expected rule's matched items are tried first; all
 * loaded promotions are applied without an expected item only when the calculator reports no
 * discount yet.
 */
package cn.garravan.valririo.checkout.discount.combo;

import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;
import cn.garravan.valririo.checkout.discount3.BasketItemFilter;
import cn.garravan.valririo.checkout.discount.chain.DiscountRequest;
import cn.garravan.valririo.checkout.promotion.PromotionProduct;
import cn.garravan.valririo.checkout.promotion.SecondProductPromotion;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemPriceComparator;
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
import cn.garravan.valririo.checkout.vo.SelectBasketItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 第二件半价
 */
public class ProductHalfPriceDiscount extends AbstractDiscountModel {

	/**
	 * Model type returned by getDiscountModelType, and so the main model type of every composite
	 * group this class builds.
	 */
	public static final DiscountModelType discountModelType = DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE;

	@Override
	public DiscountModelType getDiscountModelType() {
		return discountModelType;
	}

	/**
	 * Fixed rule uid, the same for every store, member and promotion.
	 */
	@Override
	public long getDiscountRuleUid() {
		return 1000030000L;
	}

	/**
	 * Supplies the SecondProductPromotion rules valid for the store, time and member, as loaded by
	 * PromotionRepository.
	 */
	@Override
	public List<SecondProductPromotion> loadCoupons(Integer storeId, Date coinRemoteTime, Long memberUid) {
		return PromotionRepository.getInstance().getProductHalfPricePromotions(storeId, coinRemoteTime, memberUid);
	}
	
	/**
	 * With shareRule true the group holds promotionRule.copy() rather than the rule itself;
	 * recordDiscount asks for this, while applyPromotion does not. When the rule's product
	 * selection enjoys customer discount, a customer-discount model is combined in, which changes
	 * the items getItemsForModels later returns.
	 */
	private DiscountCompositeGroup createCompositeGroup(DiscountContext discountContext, BasketDiscountCalculator discountResult, SecondProductPromotion promotionRule, boolean shareRule) {
	    DiscountModel discountModel = new DiscountModel(getDiscountModelType(), shareRule ? promotionRule.copy() : promotionRule);
        DiscountCompositeGroup compositeGroup = new DiscountCompositeGroup(discountResult, discountModel);
        
        if (promotionRule.getProductSelectionRule().isEnjoyCustomerDiscount()) {
            DiscountModel customerDiscountModel = new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT);
            compositeGroup.addCombinedDiscountModel(customerDiscountModel);
        }
        
        return compositeGroup;
	}

	@Override
	public void apply(DiscountContext discountContext, BasketDiscountCalculator discountResult) {
		
		// The raw list returned by calculate holds the candidate promotions; the fallback loop
		// below casts it to List<SecondProductPromotion>.
		List basketItems = calculate(discountContext, discountResult);
    	if (basketItems.size() == 0) {
    		return;
    	}

		List<ExpectedMatchedRuleItem> matchedExpectedRuleItems = discountContext.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(discountResult.getMergedExpectedRuleItems());
		for (ExpectedMatchedRuleItem matchedExpectedRuleItem : matchedExpectedRuleItems) {
			ExpectedMatchingRuleItem expectedRuleItem = matchedExpectedRuleItem.getExpectedRuleItem();
			
            // The expected rule item picks its promotion from the candidate list; items with no
            // match are skipped.
            SecondProductPromotion promotion = (SecondProductPromotion) expectedRuleItem.getExpectedPromotion(basketItems);
            if (promotion == null) {
                continue;
            }
            
            applyPromotion(discountContext, discountResult, promotion, expectedRuleItem);
		}

        // Fallback: only when no expected-rule promotion produced a discount is each candidate
        // promotion applied with no expected rule item.
        if (!discountResult.isDiscounted()) {
        
           for (SecondProductPromotion promotion : (List<SecondProductPromotion>) basketItems) {
               applyPromotion(discountContext, discountResult, promotion, null);
           }
        }
	}

    private void applyPromotion(DiscountContext discountContext, BasketDiscountCalculator discountResult, SecondProductPromotion promotion, ExpectedMatchingRuleItem expectedRuleItem) {

        // A count of zero or less means the coupons or the single allowed use are already used up,
        // so nothing is built.
        int matchCount = calculateMatchCount(discountContext, discountResult, promotion, expectedRuleItem);
        if (matchCount <= 0) {
            return;
        }
         
        DiscountCompositeGroup compositeGroup = createCompositeGroup(discountContext, discountResult, promotion, false);

        // Items are taken for the main model together with any combined customer-discount model.
        List<BasketItem> basketItems = discountResult.getItemsForModels(compositeGroup.getDiscountModel(), compositeGroup.getCombinedDiscountModels());
        
        basketItems = filterSelectedItems(discountContext, promotion, basketItems);
        if (basketItems.isEmpty())
            return;
        
        // calculateMatchCount's result goes in as the request's last constructor argument;
        // isApplicable reads its round limit from getGroupIndex.
        DiscountRequest discountRequest = new DiscountRequest(discountContext, discountResult, compositeGroup, promotion, basketItems, expectedRuleItem, matchCount);
        discountResult.getModelLinker().apply(discountRequest, this);        
    }
    
    /**
     * Returns the input list itself when it is empty or when the rule has neither a product list
     * nor a selection rule uid; otherwise it returns a new, narrowed list.
     */
    public List<BasketItem> filterSelectedItems(DiscountContext discountContext, SecondProductPromotion promotionRule, List<BasketItem> basketItems) {
        
        if (basketItems.size() == 0) {
            return basketItems;
        }

        // A non-empty explicit product list takes precedence, and the selection rule is then
        // ignored.
        if (promotionRule.getPromotionProducts().size() > 0) {
            List<Long> products = new ArrayList<Long>();
            for (PromotionProduct promoProduct : promotionRule.getPromotionProducts()) {
                products.add(promoProduct.getProductUid());
            }

            List<BasketItem> selectedItems = new ArrayList<BasketItem>();
            for (BasketItem basketItem : basketItems) {
                if (products.contains(basketItem.getProductUid())) {
                    selectedItems.add(basketItem);
                }
            }

            basketItems = selectedItems;

        } else if (promotionRule.getPromotionProductSelectionRuleUid() != null) {
            
            // The product scope is loaded per selection rule and user, and BasketItemFilter keeps
            // the basket items inside it.
            basketItems = BasketItemFilter.filterBasketItems(basketItems, PromotionRepository.getInstance().loadProductScopeItems(promotionRule.getPromotionProductSelectionRuleUid(), discountContext.getUserId()));
        }
        
        return basketItems;
    }

    @Override
    public boolean isApplicable(DiscountRequest discountRequest) {

        DiscountContext discountContext = discountRequest.getDiscountContext();
        BasketDiscountCalculator discountResult = discountRequest.getDiscountResult();
        SecondProductPromotion promotionRule = (SecondProductPromotion) discountRequest.getPromotionRule();
        List<BasketItem> basketItems = discountRequest.getBasketItems();
        ExpectedMatchingRuleItem expectedRuleItem = discountRequest.getExpectedRuleItem();
        int matchCount = discountRequest.getGroupIndex();
        
        int applyCount = 0;

        // Sorts the request's own list in place; findFirstMatchingItem scans it from the front and
        // findPartnerItem from the back, so this order decides which units pair up.
        Collections.sort(basketItems, new BasketItemPriceComparator(discountResult));

        // Each round is one use of the promotion; the first round that finds no pair ends the
        // loop, so later rounds are never tried.
        for (int i = 0; i < matchCount; i++) {

            // A fresh pair list per round means getRemainingQuantity subtracts only the units used
            // in this round.
            List<MatchedItemPair> matchedItemPairList = new ArrayList<MatchedItemPair>();
            if (matchItemPairs(discountContext, discountResult, basketItems, promotionRule, matchedItemPairList)) {

                // Splitting must come before recordDiscount: it replaces each SelectBasketItem's
                // basket item with the split-off part, and the composites are then attached to
                // those parts.
                applyItemSplits(discountRequest, matchedItemPairList);

                recordDiscount(discountContext, discountResult, promotionRule, matchedItemPairList, expectedRuleItem);

                applyCount = applyCount + 1;

            } else {
                break;
            }
        }

        // True when at least one round matched; for example, a match count of 2 with only one
        // possible pair returns true after one round.
        return applyCount > 0;
    }

	/**
	 * Each pair side is split by its use quantity, and the new item is moved to the request's
	 * removed items. If both sides refer to the same basket item, that item is split twice.
	 */
	private void applyItemSplits(DiscountRequest discountRequest, List<MatchedItemPair> matchedItemPairList) {
	    
	    BasketDiscountCalculator discountResult = discountRequest.getDiscountResult();
        
        for(MatchedItemPair matchedItemPair : matchedItemPairList) {
            
            BasketItem newBasketItem1 = BasketItemUtil.splitItemByQuantity(discountResult, matchedItemPair.getFirstItem().getBasketItem(), matchedItemPair.getFirstItem().getUseQuantity());
            matchedItemPair.getFirstItem().setBasketItem(newBasketItem1);
            discountRequest.moveToRemoved(newBasketItem1);
            
            BasketItem newBasketItem2 = BasketItemUtil.splitItemByQuantity(discountResult, matchedItemPair.getSecondItem().getBasketItem(), matchedItemPair.getSecondItem().getUseQuantity());
            matchedItemPair.getSecondItem().setBasketItem(newBasketItem2);
            discountRequest.moveToRemoved(newBasketItem2);
        }
    }

    private int calculateMatchCount(DiscountContext discountContext, BasketDiscountCalculator discountResult, SecondProductPromotion promotionRule, ExpectedMatchingRuleItem expectedRuleItem) {

        // With an enabled promotion coupon, the limit is the number of that coupon held in the
        // discount credential; otherwise it is 1.
        int resultGroupCount = promotionRule.hasEnabledPromotionCoupon() ? discountContext.getDiscountCredential().getCouponSize(promotionRule.getPromotionCoupon().getUid()) : 1;
        if (resultGroupCount <= 0) {
            resultGroupCount = 0;
        }
        // Uses already recorded for this promotion are subtracted. For example, 3 coupons with 1
        // use left 2, and an expected match count of 1 then gives min(2, 1) = 1; without a coupon,
        // one earlier use gives 1 - 1 = 0.
        resultGroupCount = resultGroupCount - discountResult.getPromotionUseCount(promotionRule);       
        
        if (expectedRuleItem != null && expectedRuleItem.getMatchCount() != null) {
            resultGroupCount = Math.min(resultGroupCount, expectedRuleItem.getMatchCount() != null? expectedRuleItem.getMatchCount().intValue() : 0);
        }
        
        return resultGroupCount;
    }

    /**
     * The group gets one use and, when an expected rule item drove this round, an expected match
     * of 1 for it.
     */
    private void recordDiscount(DiscountContext discountContext, BasketDiscountCalculator discountResult, SecondProductPromotion promotionRule, List<MatchedItemPair> matchedItemPairList, ExpectedMatchingRuleItem expectedRuleItem) {
        
        DiscountCompositeGroup compositeGroup = createCompositeGroup(discountContext, discountResult, promotionRule, true);
        compositeGroup.addUseCount(1);
        if (expectedRuleItem != null) {
            compositeGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedRuleItem, 1));
        }
        
        for(MatchedItemPair matchedItemPair : matchedItemPairList) {
            
            addFullPriceComposite(promotionRule, discountResult, compositeGroup, matchedItemPair.getFirstItem());
            addHalfPriceComposite(promotionRule, discountResult, compositeGroup, matchedItemPair.getSecondItem());
        }
    }

    /**
     * Works on a copy so that dropping unmatched items never changes the caller's sorted list.
     * Each pass pairs one unit of the first available item with one unit of a partner. An item
     * that finds no partner is removed from the copy, so it can no longer be chosen as a first
     * item or as a partner.
     */
    private boolean matchItemPairs(DiscountContext discountContext, BasketDiscountCalculator discountResult, List<BasketItem> basketItems, SecondProductPromotion promotionRule, List<MatchedItemPair> matchedItemPairList) {

        List<BasketItem> currentItems = new ArrayList<BasketItem>(basketItems);
        // The quantity limit counts pairs of units for this round; with a null limit, pairing
        // continues until no first item is left.
        BigDecimal quantityLimit = promotionRule.getQuantityLimit();

        boolean hasMatch = false;
        while (true) {
            BasketItem firstItem = findFirstMatchingItem(currentItems, promotionRule, matchedItemPairList);
            if (firstItem == null) {
                break;
            }

            BasketItem secondItem = findPartnerItem(currentItems, promotionRule, matchedItemPairList, firstItem);
            if (secondItem == null) {
                // Each pass either uses up a unit or shrinks the copy, so the loop ends. Example:
                // A (qty 2) then B (qty 1). Pass 1 pairs A with B. In pass 2, A has 1 unit left: B
                // has none, and A cannot pair with its last unit, so A is dropped. Pass 3 finds no
                // first item and stops with one pair.
                currentItems.remove(firstItem);
                continue;
            }

            addMatchedPair(matchedItemPairList, firstItem, secondItem);

            hasMatch = true;

            if (quantityLimit != null) {
                // The loop stops once the limit reaches exactly zero, so a limit of 2 allows two
                // unit pairs per round.
                quantityLimit = quantityLimit.subtract(BigDecimal.ONE);
                if (quantityLimit.compareTo(BigDecimal.ZERO) == 0) {
                    break;
                }
            }
        }

        return hasMatch;
    }

    // The partner item takes the pair's full-price slot, the first matching item its discounted slot.
    private void addMatchedPair(List<MatchedItemPair> matchedItemPairList, BasketItem firstItem, BasketItem secondItem) {
        
        // The same first item and partner meeting again add to their existing pair instead of
        // creating a new one. For example, A (qty 2) and B (qty 2) end as one pair with use
        // quantity 2 on each side.
        MatchedItemPair matchedItemPair = null;
        for (MatchedItemPair existingPair : matchedItemPairList) {
            if (existingPair.getFirstItem().getBasketItem() == secondItem && existingPair.getSecondItem().getBasketItem() == firstItem) {
                matchedItemPair = existingPair;
                break;
            }
        }
        
        if (matchedItemPair == null) {
            matchedItemPair = new MatchedItemPair();
            matchedItemPair.setSecondItem(new SelectBasketItem(firstItem, BigDecimal.ONE));
            matchedItemPair.setFirstItem(new SelectBasketItem(secondItem, BigDecimal.ONE));
            matchedItemPairList.add(matchedItemPair);
            
        } else {
            matchedItemPair.getSecondItem().addUseQuantity(BigDecimal.ONE);
            matchedItemPair.getFirstItem().addUseQuantity(BigDecimal.ONE);
        }
    }

    /**
     * Scans from the end of the list, so the partner comes from the opposite end to the first
     * item. Returns null when no candidate has a spare unit.
     */
    private BasketItem findPartnerItem(List<BasketItem> currentItems, SecondProductPromotion promotionRule, List<MatchedItemPair> matchedItemPairList, BasketItem firstItem) {
        
        // With limitSameProduct equal to 1, only items with the first item's product uid may be
        // partners; otherwise any promotion product may be.
        if (promotionRule.getLimitSameProduct() != null && promotionRule.getLimitSameProduct() == 1) {
            for (int i = currentItems.size() - 1; i >= 0; i--) {
                BasketItem candidateItem = currentItems.get(i);
                if (candidateItem.getProductUid() == firstItem.getProductUid()) {
                    BigDecimal remainQuantity = getRemainingQuantity(candidateItem, matchedItemPairList);
                    if (remainQuantity.compareTo(BigDecimal.ZERO) > 0) {
                        // The first item may partner itself only if more than one unit remains,
                        // because one of its units is already taken as the first.
                        if (candidateItem == firstItem && remainQuantity.compareTo(BigDecimal.ONE) == 0) {
                            continue;
                        } else {
                            return candidateItem;
                        }
                    }
                }
            }
        } else {
            for (int i = currentItems.size() - 1; i >= 0; i--) {
                BasketItem candidateItem = currentItems.get(i);
                if (isPromotionProduct(candidateItem, promotionRule)) {
                    BigDecimal remainQuantity = getRemainingQuantity(candidateItem, matchedItemPairList);
                    if (remainQuantity.compareTo(BigDecimal.ZERO) > 0) {
                        if (candidateItem == firstItem && remainQuantity.compareTo(BigDecimal.ONE) == 0) {
                            continue;
                        } else {
                            return candidateItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the earliest item in list order that is a promotion product and still has a unit not
     * used in this round's pairs.
     */
    private BasketItem findFirstMatchingItem(List<BasketItem> currentItems, SecondProductPromotion promotionRule, List<MatchedItemPair> matchedItemPairList) {
        for (int i = 0; i < currentItems.size(); i++) {
            BasketItem candidateItem = currentItems.get(i);
            if (!isPromotionProduct(candidateItem, promotionRule)) {
                continue;
            }
            
            if (getRemainingQuantity(candidateItem, matchedItemPairList).compareTo(BigDecimal.ZERO) > 0) {
                return candidateItem;
            }
        }
        return null;
    }

    /**
     * The rule's explicit product list decides here. Without one, items count when a product
     * selection rule is set, since filterSelectedItems has already applied it.
     */
    private boolean isPromotionProduct(BasketItem basketItem, SecondProductPromotion promotion) {
        if (promotion.getPromotionProducts().isEmpty() && promotion.getPromotionProductSelectionRuleUid() != null) {
            return true;
        }
        // With an empty product list and no selection rule uid, no item qualifies, so
        // matchItemPairs finds no pair.
        for (PromotionProduct promoProduct : promotion.getPromotionProducts()) {
            if (promoProduct.getProductUid() == basketItem.getProductUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Item quantity minus the units it uses in either slot of every pair. For example, quantity 3
     * used as a discounted side with use quantity 2 leaves 1.
     */
    private BigDecimal getRemainingQuantity(BasketItem basketItem, List<MatchedItemPair> matchedItemPairList) {
        
        BigDecimal remainQuantity = basketItem.getQuantity();
        for (MatchedItemPair matchedItemPair : matchedItemPairList) {
            if (matchedItemPair.getFirstItem().getBasketItem() == basketItem) {
                remainQuantity = remainQuantity.subtract(matchedItemPair.getFirstItem().getUseQuantity());
            }
            if (matchedItemPair.getSecondItem().getBasketItem() == basketItem) {
                remainQuantity = remainQuantity.subtract(matchedItemPair.getSecondItem().getUseQuantity());
            }
        }
        
        return remainQuantity;
    }

    private void addHalfPriceComposite(SecondProductPromotion promotionRule, BasketDiscountCalculator discountResult, DiscountCompositeGroup compositeGroup, SelectBasketItem selectedItem) {
        
        List<BasketItem> basketItems = new ArrayList<BasketItem>();
        basketItems.add(selectedItem.getBasketItem());

        // The discount defaults to 50 when the rule sets no second-product discount.
        BigDecimal discount = new BigDecimal(50);
        if (promotionRule.getSecondProductDiscount() != null) {
            discount = promotionRule.getSecondProductDiscount();
        }

        for (BasketItem basketItem : basketItems) {
            BigDecimal price = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal money = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
            // The amount taken off is the price times discount / 100, rounded HALF_UP to
            // DEFAULT_SCALE. For example, price 20 with discount 30 gives 6, so the discount price
            // is 14; with quantity 2 and money 40, discount money is 40 - 12 = 28, before any
            // MoneyUtil rescaling.
            BigDecimal discountAmount = MoneyUtil.toQuantityScale(price.multiply(discount).divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP));
            BigDecimal discountMoney = MoneyUtil.toPrice(discountAmount.multiply(basketItem.getQuantity()));
            
            DiscountComposite composite = new DiscountComposite(compositeGroup);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Discount);
            composite.setDiscountType(DiscountType.PROMOTION_PRODUCT_HALF_PRICE);
            composite.setQuantity(basketItem.getQuantity());
            composite.setDiscount(discount);
            composite.setDiscountPrice(price.subtract(discountAmount));
            composite.setDiscountMoney(money.subtract(discountMoney));
            // The credential price and money keep the Enjoy_Promotion values from before this
            // discount.
            composite.setCredentialPrice(price);
            composite.setCredentialMoney(money);
            basketItem.addDiscountComposite(composite);
        }
    }

    /**
     * Marks the full-price unit as part of the same composite group as its discounted partner,
     * with type NONE, discount 100 and zero discount price and money.
     */
    private void addFullPriceComposite(SecondProductPromotion promotionRule, BasketDiscountCalculator discountResult, DiscountCompositeGroup compositeGroup, SelectBasketItem selectedItem) {
        
        List<BasketItem> basketItems = new ArrayList<BasketItem>();
        basketItems.add(selectedItem.getBasketItem());

        for (BasketItem basketItem : basketItems) {
            DiscountComposite composite = new DiscountComposite(compositeGroup);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Discount);
            composite.setDiscountType(DiscountType.NONE);
            composite.setQuantity(basketItem.getQuantity());
            composite.setDiscount(MoneyUtil.ONE_HUNDRED);
            composite.setDiscountPrice(BigDecimal.ZERO);
            composite.setDiscountMoney(BigDecimal.ZERO);
            composite.setCredentialPrice(basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion));
            composite.setCredentialMoney(basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion));
            basketItem.addDiscountComposite(composite);
        }
    }

    // firstItem is charged in full, secondItem gets the discount.
    private static class MatchedItemPair {

        /**
         * The SelectBasketItem pairs a basket item with its use quantity, and applyItemSplits
         * later replaces that basket item with the split-off part.
         */
        private SelectBasketItem firstItem;
        private SelectBasketItem secondItem;

        public final SelectBasketItem getFirstItem() {
            return firstItem;
        }

        public final void setFirstItem(SelectBasketItem value) {
            firstItem = value;
        }

        public final SelectBasketItem getSecondItem() {
            return secondItem;
        }

        public final void setSecondItem(SelectBasketItem value) {
            secondItem = value;
        }
    }

}
