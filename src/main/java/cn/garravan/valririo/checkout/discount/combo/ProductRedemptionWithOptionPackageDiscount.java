/*
 * Applies a redemption-package promotion: when the basket holds enough products to fill every
 * option of a rule, those quantities are sold together at the rule's redemption price, and the
 * difference is spread over them as a discount. apply first tries the rules tied to the context's
 * expected rule items. Only if nothing was discounted does it try every loaded rule, handing each
 * one through applyPromotion to the calculator's model linker. isApplicable does the matching: it
 * repeatedly picks option quantities, cheapest listed products first, and sets some aside until
 * the in-scope items left outside the package are worth at least the rule's required total. The
 * picked quantities are split off and get the rebate; the leftover in-scope quantities are split
 * off with a zero discount. Selections are SelectBasketItem wrappers matched to basket items by
 * identity, and several helpers change their use quantities in place.
 */
package cn.garravan.valririo.checkout.discount.combo;

import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount.chain.DiscountRequest;
import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;
import cn.garravan.valririo.checkout.discount3.BasketItemFilter;
import cn.garravan.valririo.checkout.promotion.PackageOption;
import cn.garravan.valririo.checkout.promotion.PackageProduct;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.promotion.RedemptionComboRule;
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
import cn.garravan.valririo.checkout.vo.SelectBasketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ProductRedemptionWithOptionPackageDiscount extends AbstractDiscountModel {
	/**
	 * Model type returned by getDiscountModelType, which createDiscountGroup uses to tag the
	 * DiscountModel it builds.
	 */
	public static final DiscountModelType discountModelType = DiscountModelType.PROMOTION_PRODUCT_REDEMPTION_WITH_OPTION_PACKAGE;

    @Override
    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    @Override
    public List<RedemptionComboRule> loadCoupons(Integer vipPriceType, Date saleDatetime, Long customerUid) {
        // Rules come from the repository singleton by price type, sale time and customer; each
        // rule's options are set separately in postProcess.
        return PromotionRepository.getInstance().findOptionPackageRedemptionRules(vipPriceType, saleDatetime, customerUid);
    }
    
    private DiscountCompositeGroup createDiscountGroup(DiscountContext discountContext, BasketDiscountCalculator discountResult, RedemptionComboRule promotionRule, boolean clonePromotionRule) {
    	// isApplicable passes true so its group holds the rule's copy(); applyPromotion passes
    	// false and uses the rule as is.
    	DiscountModel discountModel = new DiscountModel(getDiscountModelType(), clonePromotionRule ? promotionRule.copy() : promotionRule);
        DiscountCompositeGroup discountGroup = new DiscountCompositeGroup(discountResult, discountModel);
        // When the rule's product selection allows customer discount, a CUSTOMER_DISCOUNT model is
        // combined into the group, so it takes part in the item lookup in applyPromotion.
        if (promotionRule.getProductSelectionRule().isEnjoyCustomerDiscount()) {
        	discountGroup.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
        }
        return discountGroup;
    }

    @Override
    public void apply(DiscountContext discountContext, BasketDiscountCalculator discountResult) {
    	// calculate comes from the base class and yields the candidate rules as a raw list; an
    	// empty list means there is nothing to try.
    	List promotionRules = calculate(discountContext, discountResult);
        if (promotionRules.isEmpty()) {
            return;
        }

        // First pass: for each expected rule item the context selects from the calculator's merged
        // items, only the rule that item points to is applied, and the item is passed along so a
        // successful match records it.
        for (ExpectedMatchedRuleItem matchedRuleItem : discountContext.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(discountResult.getMergedExpectedRuleItems())) {
            ExpectedMatchingRuleItem matchedRule = matchedRuleItem.getExpectedRuleItem();

            RedemptionComboRule promotionRule = (RedemptionComboRule) matchedRule.getExpectedPromotion(promotionRules);
            // getExpectedPromotion gives null when none of the loaded rules corresponds to this
            // item; such items are skipped.
            if (promotionRule == null) {
                continue;
            }

            applyPromotion(discountContext, discountResult, promotionRule, matchedRule);
        }

        // Fallback pass: only when the first pass discounted nothing, every loaded rule is tried
        // in list order with no expected item.
        if (!discountResult.isDiscounted()) {
            for (RedemptionComboRule promotionRule : (List<RedemptionComboRule>) promotionRules) {
                applyPromotion(discountContext, discountResult, promotionRule, null);
            }
        }
    }

    private void applyPromotion(DiscountContext discountContext, BasketDiscountCalculator discountResult, RedemptionComboRule promotionRule, ExpectedMatchingRuleItem expectedRuleItem) {
        DiscountCompositeGroup discountGroup = createDiscountGroup(discountContext, discountResult, promotionRule, false);
        // Asks the calculator which items the rule's model and any combined models may touch.
        List<BasketItem> basketItems = discountResult.getItemsForModels(discountGroup.getDiscountModel(), discountGroup.getCombinedDiscountModels());
        // With no eligible items the linker is never called for this rule.
        if (basketItems == null || basketItems.size() <= 0) {
            return;
        }

        DiscountRequest discountRequest = new DiscountRequest(discountContext, discountResult, discountGroup, promotionRule, basketItems, expectedRuleItem, 1);
        // The request bundles context, calculator, group, rule, items and expected item, and the
        // linker receives it together with this model.
        discountResult.getModelLinker().apply(discountRequest, this);
    }

    @Override
    public boolean isApplicable(final DiscountRequest discountRequest) {
        final DiscountContext discountContext = discountRequest.getDiscountContext();
        final BasketDiscountCalculator discountResult = discountRequest.getDiscountResult();
        //获取当前应用本决策器的优惠
        final RedemptionComboRule promotionRule = (RedemptionComboRule) discountRequest.getPromotionRule();
		List<BasketItem> fetchBasketItems = discountRequest.getBasketItems();
		ExpectedMatchingRuleItem expectedRuleItem = discountRequest.getExpectedRuleItem();
		
		// Sorts the rule's option product lists in place, cheapest basket sell price first, so
		// collectForRule offers cheaper products first.
		sortByBasketPrice(fetchBasketItems, promotionRule);
        
        //测试购物篮匹配度
        final List<BasketItem> basketItems = BasketItemFilter.filterBasketItems(fetchBasketItems, PromotionRepository.getInstance().loadProductScopeItems(promotionRule.getPromotionProductSelectionRuleUid(), discountContext.getUserId()));
        if (basketItems == null || basketItems.size() <= 0) {
            return false;
        }
        
        //从合法的篮中进行匹配
        final List<SelectBasketItem> selectedBasketItems = selectItems(discountContext, discountResult, promotionRule, fetchBasketItems, basketItems);

        // A non-empty selection means every option was filled and the required total held.
        if (selectedBasketItems != null && selectedBasketItems.size() > 0) {
            // This group holds a copy of the rule and counts one use; the expected item, if any,
            // is recorded with count 1.
            DiscountCompositeGroup discountGroup = createDiscountGroup(discountContext, discountResult, promotionRule, true);
            discountGroup.addUseCount(1);
            if (expectedRuleItem != null) {
                discountGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedRuleItem, 1));
            }

            // Leftover in-scope quantities are worked out here, before the two calls below split
            // items through toBasketItems.
            List<SelectBasketItem> validBasketItems = remainingItems(basketItems, selectedBasketItems);
            distributeRedemptionDiscount(discountRequest, selectedBasketItems, discountGroup);
            attachZeroDiscount(discountRequest, validBasketItems, discountGroup);

            return true;
        }

        return false;
    }

    private List<SelectBasketItem> remainingItems(final List<BasketItem> basketItems, final List<SelectBasketItem> selectedBasketItems) {
        // For each in-scope item, subtracts what was selected from that same item instance and
        // drops items with nothing left. Example: quantity 5 with 3 selected gives an entry for 2.
        List<SelectBasketItem> validBasketItems = new ArrayList<SelectBasketItem>();
        for (BasketItem basketItem : basketItems) {
            BigDecimal remainingQuantity = basketItem.getQuantity().subtract(usedQuantity(basketItem, selectedBasketItems));
            if (remainingQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }

            validBasketItems.add(new SelectBasketItem(basketItem, remainingQuantity));
        }
        return validBasketItems;
    }
    
    /**
     * 反复选择商品，直到剩余金额满足规则要求的总金额
     */
    private List<SelectBasketItem> selectItems(final DiscountContext discountContext, final BasketDiscountCalculator discountResult, RedemptionComboRule promotionRule, final List<BasketItem> basketItems, final List<BasketItem> validBasketItems) {
    	List<SelectBasketItem> selectedBasketItems;
        List<SelectBasketItem> mergedSelectedBasketItems = new ArrayList<SelectBasketItem>();
        // Each round picks quantities for all options, skipping quantities already set aside in
        // mergedSelectedBasketItems, then values the in-scope leftover. Example: a required total
        // of 100 and a leftover worth 70 give remainPrice 30, so reduceSelection sets aside picks
        // worth about 30 and the next round must choose elsewhere. Null means an option could not
        // be filled or nothing more could be set aside.
        while (true) {
            selectedBasketItems = collectSelection(discountContext, discountResult, promotionRule, basketItems, mergedSelectedBasketItems);
            if (selectedBasketItems == null || selectedBasketItems.size() <= 0) {
                return null;
            }
            BigDecimal totalPrice = sumSelectedAmount(validBasketItems, selectedBasketItems, promotionRule);
            BigDecimal remainPrice = promotionRule.getRequireTotalAmount().subtract(totalPrice);
            if (remainPrice.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
            if (!reduceSelection(selectedBasketItems, mergedSelectedBasketItems, validBasketItems, remainPrice)) {
                return null;
            }
        }

        return selectedBasketItems;
    }

    private boolean reduceSelection(List<SelectBasketItem> selectedBasketItems, List<SelectBasketItem> mergedSelectedBasketItems, List<BasketItem> validBasketItems, BigDecimal remainPrice) {
        // Walks this round's picks from last to first and returns false only when the walk runs
        // past the first pick without covering remainPrice.
        int index = selectedBasketItems.size() - 1;
        while (index >= 0) {
            SelectBasketItem selectBasketItem = selectedBasketItems.get(index);
            // Picks outside the scope are skipped, because setting them aside would not raise the
            // in-scope leftover.
            if (!validBasketItems.contains(selectBasketItem.getBasketItem())) {
                index--;
                continue;
            }
            BigDecimal basketItemPrice = selectBasketItem.getBasketItem().getTotalPrice(DiscountMode.Enjoy_Promotion);
            
            int scale = MoneyUtil.scaleOf(selectBasketItem.getUseQuantity());
            BigDecimal mayBeUseQuantity;
            // For a zero unit price, one unit is proposed instead of dividing by zero.
            if (basketItemPrice.compareTo(BigDecimal.ZERO) == 0) {
                mayBeUseQuantity = BigDecimal.ONE;
            } else {
                // Units needed to cover the gap, at the scale of the picked quantity. Example: a
                // gap of 30 and a unit price of 15 give 2.
                mayBeUseQuantity = MoneyUtil.withScale(remainPrice.divide(basketItemPrice, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP), scale);
            }
            // Enough picked: only the needed units are set aside (for example 2 of 3) and the walk
            // stops; this changes the pick itself.
            if (selectBasketItem.getUseQuantity().compareTo(mayBeUseQuantity) >= 0) {
                selectBasketItem.setUseQuantity(mayBeUseQuantity);
                mergeItem(selectBasketItem, mergedSelectedBasketItems);
                break;
            }

            // Not enough picked: the whole pick is set aside and its value is taken off the gap
            // before moving to the previous pick.
            mergeItem(selectBasketItem, mergedSelectedBasketItems);
            remainPrice = remainPrice.subtract(MoneyUtil.toPrice(basketItemPrice.multiply(selectBasketItem.getUseQuantity())));
            if (remainPrice.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
            index--;
        }
        if (index < 0) {
            return false;
        }
        return true;
    }

    private List<SelectBasketItem> collectSelection(final DiscountContext discountContext, final BasketDiscountCalculator discountResult, RedemptionComboRule promotionRule, final List<BasketItem> validBasketItems, List<SelectBasketItem> selectedBasketItems) {
        
        List<SelectBasketItem> currentSelectedBasketItems = new ArrayList<SelectBasketItem>();
        // Options are filled in list order into one list for this round, so a later option cannot
        // reuse quantity an earlier option just took; the first option that cannot be filled makes
        // the round return null.
        for (PackageOption packageOption : promotionRule.getOptions()) {
            if (!collectForRule(discountContext, validBasketItems, packageOption, currentSelectedBasketItems, selectedBasketItems)) {
                return null;
            }
        }
        //return the selected items in this turn.
        return currentSelectedBasketItems;
    }

    private List<BasketItem> toBasketItems(final DiscountRequest discountRequest, final List<SelectBasketItem> selectedBasketItems) {
        final BasketDiscountCalculator discountResult = discountRequest.getDiscountResult();
        final List<BasketItem> basketItems = new ArrayList<BasketItem>();
        for (SelectBasketItem selectedBasketItem : selectedBasketItems) {
            // Each selection is split off its basket item at the chosen quantity and passed to
            // moveToRemoved; the discounts below go on these split items.
            BasketItem basketItem = BasketItemUtil.splitItemByQuantity(discountResult, selectedBasketItem.getBasketItem(), selectedBasketItem.getUseQuantity());
            discountRequest.moveToRemoved(basketItem);
            basketItems.add(basketItem);
        }
        return basketItems;
    }

    /**
     * 剩余未使用的数量附加 0 优惠
     */
    private void attachZeroDiscount(DiscountRequest discountRequest, List<SelectBasketItem> basketItems, DiscountCompositeGroup discountGroup) {
        // Records the leftover in-scope quantities under this group with type NONE, rate 100 and
        // zero money off, carrying each item's own price and money as credential values.
        final List<BasketItem> items = toBasketItems(discountRequest, basketItems);
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem basketItem = items.get(i);

            DiscountComposite discountComposite = new DiscountComposite(discountGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.NONE);
            discountComposite.setQuantity(basketItem.getQuantity());
            discountComposite.setDiscountPrice(BigDecimal.ZERO);
            discountComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
            //此处附加 0 优惠
            discountComposite.setDiscountMoney(BigDecimal.ZERO);
            discountComposite.setCredentialPrice(basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion));
            discountComposite.setCredentialMoney(basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion));
            basketItem.addDiscountComposite(discountComposite);
        }
    }

    /**
     * 四舍五入，产生误差的处理，最后一个承担误差
     */
    private void distributeRedemptionDiscount(final DiscountRequest discountRequest, List<SelectBasketItem> selectedBasketItems, DiscountCompositeGroup discountGroup) {
        final List<BasketItem> basketItems = toBasketItems(discountRequest, selectedBasketItems);
        final RedemptionComboRule promotionRule = (RedemptionComboRule) discountRequest.getPromotionRule();

        final BigDecimal totalAmount = BasketItemUtil.sumMoney(DiscountMode.Enjoy_Promotion, basketItems);
        // The rebate is the selected items' promotion-mode money minus the rule's redemption
        // price.
        BigDecimal rebate = totalAmount.subtract(promotionRule.getRedemptionPrice());

        BigDecimal remainingRebate = rebate;
        // Items are processed last to first. Every item except index 0 gets a share in proportion
        // to its money, and index 0, handled last, takes the remainder so the shares add up
        // exactly. Example: items worth 10 and 20 with a redemption price of 21 give a rebate of
        // 9; index 1 gets 9*20/30 = 6 and index 0 gets 3.
        for (int i = basketItems.size() - 1; i >= 0; i--) {
            BasketItem basketItem = basketItems.get(i);
            BigDecimal basketItemTotalMoney = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
            BigDecimal basketItemTotalPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);

            BigDecimal basketItemRebate;
            if (i == 0) {
                basketItemRebate = remainingRebate;
            } else {
                // Guards the division when the selected items are worth nothing.
                if (totalAmount.compareTo(BigDecimal.ZERO) == 0) {
                    basketItemRebate = BigDecimal.ZERO;
                } else {
                    basketItemRebate = MoneyUtil.toPrice(rebate.multiply(basketItemTotalMoney).divide(totalAmount, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
                }
                remainingRebate = remainingRebate.subtract(basketItemRebate);
            }

            DiscountComposite discountComposite = new DiscountComposite(discountGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.PROMOTION_PRODUCT_REDEMPTION);
            discountComposite.setQuantity(basketItem.getQuantity());

            // The rate is the percent of money still paid: a rebate of 6 on 20 gives 100 - 30 =
            // 70, and a zero-money item keeps 100.
            discountComposite.setDiscount(basketItemTotalMoney.compareTo(BigDecimal.ZERO) == 0 ? MoneyUtil.ONE_HUNDRED : MoneyUtil.toRateScale(MoneyUtil.ONE_HUNDRED.subtract(basketItemRebate.divide(basketItemTotalMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED))));
            discountComposite.setDiscountMoney(basketItemRebate);

            // Per-unit reduction: unit price minus money after rebate per unit. Example: quantity
            // 2, unit price 10, money 20 and rebate 6 give 10 - 7 = 3.
            discountComposite.setDiscountPrice(basketItemTotalPrice.subtract(MoneyUtil.toQuantityScale(basketItemTotalMoney.subtract(basketItemRebate).divide(basketItem.getQuantity(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP))));
            discountComposite.setCredentialPrice(basketItemTotalPrice);
            discountComposite.setCredentialMoney(basketItemTotalMoney);
            basketItem.addDiscountComposite(discountComposite);
        }
    }

    private BigDecimal sumSelectedAmount(List<BasketItem> validBasketItems, List<SelectBasketItem> selectedBasketItems, RedemptionComboRule promotionRule) {
        // Sums the value of in-scope quantities not picked this round: unit price times (quantity
        // minus picked), each product rounded by toPrice. Quantities set aside earlier are never
        // picked, so they count toward this total.
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (BasketItem basketItem : validBasketItems) {
            BigDecimal selectedQuantity = usedQuantity(basketItem, selectedBasketItems);
            totalAmount = totalAmount.add(MoneyUtil.toPrice(basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion).multiply(basketItem.getQuantity().subtract(selectedQuantity))));
        }
        return totalAmount;
    }

    /**
     * 组合校验
     */
    private boolean collectForRule(final DiscountContext discountContext, final List<BasketItem> validBasketItems, PackageOption packageOption, final List<SelectBasketItem> collectedSelectedBasketItems, final List<SelectBasketItem> usedQuantities) {
        // Gathers candidate quantities for one option from every product it lists, in the order
        // set by sortByBasketPrice; products with no basket line are skipped.
        List<SelectBasketItem> selectedBasketItems = new ArrayList<SelectBasketItem>();
        
        for (PackageProduct packageProduct : packageOption.getProducts()) {
            //从购物篮获取此促销规则中应匹配的单品
            List<BasketItem> basketProducts = BasketItemUtil.filterItemsByProductUid(validBasketItems, packageProduct.getProductUid());
            //out，无法找到匹配单品
            if (basketProducts.size() <= 0) {
                continue;
            }

            // A product's basket lines are offered last to first, each with what is free after
            // this round's earlier options and earlier set-asides; lines with nothing free are
            // skipped.
            for (int i = basketProducts.size() - 1; i >= 0; i--) {
                BasketItem basketItem = basketProducts.get(i);
                BigDecimal remainingQuantity = remainingQuantity(basketItem, collectedSelectedBasketItems, usedQuantities);
                if (remainingQuantity.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                //所有单品对应的商品
                selectedBasketItems.add(new SelectBasketItem(basketItem, remainingQuantity));
            }
        }
        // Only a full option quantity counts, and its picks are then merged into the round's
        // collection so later options see them as taken.
        List<SelectBasketItem> selectedItems = pickQuantity(packageOption.getOptionQuantity(), selectedBasketItems);
        if (selectedItems != null ) {
            //返回所有已使用的购物篮商品
            mergeSelections(selectedItems, collectedSelectedBasketItems);
            return true;
        }

        return false;
    }

    private List<SelectBasketItem> pickQuantity(BigDecimal needQuantity, List<SelectBasketItem> basketItems) {
        // Takes candidates in order until their use quantities reach needQuantity, trimming the
        // last one to the shortfall. Example: needing 3 from candidates of 2 and 2 gives 2 and 1.
        // Returns null when the candidates run out first, including when there are none.
        List<SelectBasketItem> selectedItems = new ArrayList<SelectBasketItem>();
        int i = 0;
        while (i <= basketItems.size() - 1) {
            SelectBasketItem selectedBasketItem = basketItems.get(i);
            BigDecimal selectedQuantity = totalUseQuantity(selectedItems);
            int result = selectedBasketItem.getUseQuantity().add(selectedQuantity).compareTo(needQuantity);
            
            //全部消耗掉才可以进行下一步的匹配
            if (result < 0) {
                selectedItems.add(selectedBasketItem);
                i++;
                continue;
            } else if (selectedBasketItem.getUseQuantity().add(selectedQuantity).compareTo(needQuantity) == 0) {
                selectedItems.add(selectedBasketItem);
                break;
            } else {
                // This changes the candidate's own use quantity, which is the same object stored
                // in collectForRule's list.
                selectedBasketItem.setUseQuantity(needQuantity.subtract(selectedQuantity));
                selectedItems.add(selectedBasketItem);
                break;
            }
        }

        if (i > basketItems.size() - 1) {
            return null;
        }
        //返回从商品篮中选择出来的购物篮商品
        return selectedItems;
    }

    private void mergeSelections(List<SelectBasketItem> selectedItems, List<SelectBasketItem> all) {
        for (SelectBasketItem selectedBasketItem : selectedItems) {
            mergeItem(selectedBasketItem, all);
        }
    }


    private void mergeItem(SelectBasketItem selectBasketItem, List<SelectBasketItem> basketItems) {
        // Entries are matched by basket item identity; a match gains the quantity, otherwise the
        // given entry object itself is appended.
        boolean merged = false;
        for (SelectBasketItem basketItem : basketItems) {
            if (basketItem.getBasketItem() == selectBasketItem.getBasketItem()) {
                basketItem.setUseQuantity(basketItem.getUseQuantity().add(selectBasketItem.getUseQuantity()));
                merged = true;
                break;
            }
        }
        if (!merged) {
            basketItems.add(selectBasketItem);
        }
    }

    private BigDecimal remainingQuantity(BasketItem basketItem, List<SelectBasketItem> collectedBasketItems, List<SelectBasketItem> usedQuantities) {
        // Free quantity for this round: basket quantity minus this round's picks minus earlier
        // set-asides.
        BigDecimal collectedQuantity = usedQuantity(basketItem, collectedBasketItems);
        BigDecimal usedQuantity = usedQuantity(basketItem, usedQuantities);
        return basketItem.getQuantity().subtract(collectedQuantity).subtract(usedQuantity);
    }

    private BigDecimal usedQuantity(BasketItem basketItem, List<SelectBasketItem> selectedBasketItems) {
        // Sums use quantities of entries that refer to this exact item instance; zero when none
        // do.
        BigDecimal num = BigDecimal.ZERO;
        for (SelectBasketItem selectedBasketItem : selectedBasketItems) {
            if (selectedBasketItem.getBasketItem() != basketItem) {
                continue;
            }

            num = num.add(selectedBasketItem.getUseQuantity());
        }

        return num;
    }

    private BigDecimal totalUseQuantity(List<SelectBasketItem> basketItems) {
        BigDecimal num = BigDecimal.ZERO;

        // A null list counts as zero.
        if (basketItems == null) {
            return num;
        }

        for (SelectBasketItem basketItem : basketItems) {
            num = num.add(basketItem.getUseQuantity());
        }

        return num;
    }

    /**
     * 对选择加价购商品系列商品从小到大排序，
     */
    private void sortByBasketPrice(List<BasketItem> basketItems, RedemptionComboRule promotionRule) {
        // Sorting changes the rule's own option product lists, which collectForRule later walks in
        // this order.
        for (PackageOption packageOption : promotionRule.getOptions()) {
            Collections.sort(packageOption.getProducts(), new BasketPriceComparator(basketItems));
        }
    }

    /**
     * 排序类
     * 
     */
    private class BasketPriceComparator implements Comparator<PackageProduct> {
        /**
         * Basket items whose sell prices decide the order of an option's products.
         */
        private List<BasketItem> basketItems;

        public BasketPriceComparator(List<BasketItem> basketItems) {
            this.basketItems = basketItems;
        }

        @Override
        public int compare(PackageProduct optionItem1, PackageProduct optionItem2) {
            // Ascending by the sell price of the basket item found for each product.
            return findSellPrice(optionItem1.getProductUid()).compareTo(findSellPrice(optionItem2.getProductUid()));
        }

        private BigDecimal findSellPrice(long productUid) {
            BasketItem basketItem = BasketItemUtil.findItemByProductUid(basketItems, productUid);
            // Products absent from the basket get Integer.MAX_VALUE, which places them after every
            // priced product.
            if (basketItem == null) {
                return new BigDecimal(Integer.MAX_VALUE);
            }
            return basketItem.getSellPrice();
        }
    }

    @Override
    protected <T extends PromotionRuleSet> List<T> postProcess(DiscountContext discountContext, BasketDiscountCalculator discountResult, List<T> promotionRules) {

        // Replaces each rule's options with those the repository holds for this user and rule uid,
        // then returns the same list.
        for (T promotionRule : promotionRules) {
            RedemptionComboRule redemptionComboPromotionRule = (RedemptionComboRule) promotionRule;
            redemptionComboPromotionRule.setOptions(PromotionRepository.getInstance().findPackageOptions(discountContext.getUserId(), redemptionComboPromotionRule.getUid()));
        }
        return promotionRules;
    }

    @Override
    public long getDiscountRuleUid() {
        return 1000060000L;
    }
}
