/*
 * Carries one pass of a discount group through the handler chain: the context, the calculator, the
 * group, its rule set and the basket items in play. It also holds a cursor that tells the chain
 * which handler runs next. Items can be parked in a removed list and brought back later, and
 * handlers read that list to decide what to redo. The basket list is held by reference and can be
 * swapped with setBasketItems while a model runs on a subset.
 */
package cn.garravan.valririo.checkout.discount.chain;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.util.ArrayList;
import java.util.List;

public class DiscountRequest {

	private DiscountContext discountContext;
	private BasketDiscountCalculator discountResult;
	private DiscountCompositeGroup discountCompositeGroup;
	private PromotionRuleSet promotionRule;
	private List<BasketItem> basketItems;

	/**
	 * Starts empty for each request. moveToRemoved fills it and restoreFromRemoved drains it.
	 */
	private List<BasketItem> removedItems = new ArrayList<BasketItem>();
	
	private ExpectedMatchingRuleItem expectedRuleItem;
	
	private int groupIndex;
	
	/**
	 * Cursor for nextIndex. It starts at -1 so that the first call yields 0.
	 */
	private int index = -1;

	public DiscountRequest(DiscountContext discountContext, BasketDiscountCalculator discountResult,
			DiscountCompositeGroup discountCompositeGroup, PromotionRuleSet promotionRule,
			List<BasketItem> basketItems, ExpectedMatchingRuleItem expectedRuleItem, int groupIndex) {
		this.discountContext = discountContext;
		this.discountResult = discountResult;
		this.discountCompositeGroup = discountCompositeGroup;
		this.promotionRule = promotionRule;
		this.basketItems = basketItems;
		this.expectedRuleItem = expectedRuleItem;
		this.groupIndex = groupIndex;
	}

	public DiscountContext getDiscountContext() {
		return discountContext;
	}

	public BasketDiscountCalculator getDiscountResult() {
		return discountResult;
	}

	public DiscountCompositeGroup getDiscountCompositeGroup() {
		return discountCompositeGroup;
	}

	public PromotionRuleSet getPromotionRule() {
		return promotionRule;
	}

	public List<BasketItem> getBasketItems() {
		return basketItems;
	}
	
	public void setBasketItems(List<BasketItem> basketItems) {
		this.basketItems = basketItems;
	}

	public ExpectedMatchingRuleItem getExpectedRuleItem() {
		return expectedRuleItem;
	}
	
	public List<BasketItem> getRemovedItems() {
		return removedItems;
	}
	
	public int getGroupIndex() {
		return groupIndex;
	}
	
	/**
	 * Edits both lists in place, so whatever list was passed in or set is changed. List.remove
	 * uses equals and drops only the first match, while add always appends.
	 */
	public void moveToRemoved(BasketItem basketItem) {
		this.basketItems.remove(basketItem);
		this.removedItems.add(basketItem);
	}
	
	public void restoreFromRemoved(BasketItem basketItem) {
		this.removedItems.remove(basketItem);
		this.basketItems.add(basketItem);
	}
	
	/**
	 * Pre-increments, so each call moves the cursor on even when the chain finds no handler at
	 * that index. Nothing resets it.
	 */
	public int nextIndex() {
		index++;
		return index;
	}
	
}
