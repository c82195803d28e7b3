/*
 * Chain step for groups whose product selection rule excludes the customer discount. It lets the
 * rest of the chain run first, then takes the items in the request's removed list that have no
 * effective rule. It applies the customer discount to copies of those items. If the customer
 * discount on the copies is larger than the group's discount on the originals, each original loses
 * the group's discount and goes back into the basket. When the customer discount is not eligible,
 * or the rule allows it, the step only passes control on.
 */
package cn.garravan.valririo.checkout.discount.chain.rule;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.chain.DiscountHandler;
import cn.garravan.valririo.checkout.discount.chain.DiscountRequest;
import cn.garravan.valririo.checkout.discount2.CustomerDiscountStrategy;
import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.promotion.PromotionRule;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExcludingDiscountHandler implements DiscountHandler {

	/**
	 * Used only as a match key when summing the customer discount on the copies.
	 */
	private DiscountModel customerDiscountModel = new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT);
	
	public ExcludingDiscountHandler() {}
	
	@Override
	public void handle(DiscountRequest req, AbstractDiscountModel handler) {
		DiscountContext basketDiscountContext = req.getDiscountContext();
		
		BasketDiscountCalculator discountResult = req.getDiscountResult();
		
		// The registry result is cast, so for this context it must be a CustomerDiscountStrategy.
		CustomerDiscountStrategy customerDiscountHandler = (CustomerDiscountStrategy) DiscountModelRegistry.getInstance().findModelByType(basketDiscountContext, DiscountModelType.CUSTOMER_DISCOUNT);
		boolean ok = customerDiscountHandler.isEligible(basketDiscountContext, discountResult);
		if(!ok) {
			discountResult.getModelLinker().apply(req, handler);
			return;
		}
		
		DiscountCompositeGroup discountCompositeGroup = req.getDiscountCompositeGroup();
		DiscountModel  discountModel = discountCompositeGroup.getDiscountModel();
		
		PromotionRuleSet promotionRule = discountModel.getPromotionRuleConfiguration();
		
		PromotionRule productSelectionRule = promotionRule.getProductSelectionRule();
		
		if(!productSelectionRule.isEnjoyCustomerDiscount()) {
			applyToRemaining(req, handler);
		} else {
			discountResult.getModelLinker().apply(req, handler);
		}
		
	}
	
	private void applyToRemaining(DiscountRequest req, AbstractDiscountModel handler) {
		BasketDiscountCalculator discountResult = req.getDiscountResult();
		// The chain runs first, so the removed list is read after the later steps and the model
		// have finished.
		discountResult.getModelLinker().apply(req, handler);
		
		List<BasketItem> removedItems = collectNonCustomerItems(req);

		// Nothing was set aside, so there is nothing to compare.
		if(removedItems.size() <= 0) {
			return;
		}
		
		List<BasketItem> shoppingCardItems = rematchItems(req, removedItems);
		
		if(shoppingCardItems.size() <= 0) {
			return;
		}
		
		applyIfExceedsMoney(req, removedItems, shoppingCardItems);
	}
	
	/**
	 * Keeps the removed items whose latest composite matching the group's model has no rule set or
	 * no effective rule. Items with no matching composite are kept too, since prs stays null.
	 * Scanning backwards finds the most recently added match first.
	 */
	private List<BasketItem> collectNonCustomerItems(DiscountRequest req) {
		DiscountModel discountModel = req.getDiscountCompositeGroup().getDiscountModel();
		List<BasketItem> removedItems = req.getRemovedItems();
		
		int matchType = discountModel.getMatchType();
		// Match type is switched to 2 for the scan and restored before returning, because the
		// group's model is shared.
		discountModel.setMatchType(2);
		

		List<BasketItem> remainingItems = new ArrayList<BasketItem>();
		for(BasketItem item : removedItems) {
			List<DiscountComposite> discountComposites = item.getDiscountComposites();
			PromotionRuleSet prs = null;
			for(int i = discountComposites.size() - 1; i >= 0; i--) {
				DiscountComposite discountComposite = discountComposites.get(i);
				DiscountCompositeGroup discountCompositeGroup = discountComposite.getDiscountCompositeGroup();
				DiscountModel model = discountCompositeGroup.getDiscountModel();
				if(model.isMatch(discountModel)) {
					prs = model.getPromotionRuleConfiguration();
					break;
				}
			}
			
			if(prs == null || !prs.hasAnyEffectiveRule()) {
				remainingItems.add(item);
			}
			
		}
		
		discountModel.setMatchType(matchType);
		
		return remainingItems;
	}
	
	/**
	 * Example: the customer discount on the copies totals 12 and the group's discount on the
	 * originals totals 10. Since 12 > 10, each original loses the group's discount and returns to
	 * the basket. At 10 versus 10 nothing changes, and a customer total of zero stops early.
	 */
	private void applyIfExceedsMoney(DiscountRequest req, List<BasketItem> nonCustomerItems, List<BasketItem> shoppingCardItems) {
		DiscountModel discountModel = req.getDiscountCompositeGroup().getDiscountModel();
		
		BigDecimal shoppingCardDiscountMoney = sumDiscountMoney(shoppingCardItems, customerDiscountModel);
		if(shoppingCardDiscountMoney.compareTo(BigDecimal.ZERO) == 0) {
			return;
		}
		
		BigDecimal nonCustomerDiscountMoney = sumDiscountMoney(nonCustomerItems, discountModel);
		
		if(shoppingCardDiscountMoney.compareTo(nonCustomerDiscountMoney) > 0) {

			for(BasketItem item : nonCustomerItems) {
				item.removeDiscountComposites(discountModel);
				req.restoreFromRemoved(item);
			}
		}
	}
	
	/**
	 * Works on clones so that the customer discount run leaves the originals untouched. The
	 * calculator's item list is swapped to the clones for the apply call and set back afterwards,
	 * so this order of calls matters. The returned clones carry whatever the customer discount
	 * added.
	 */
	private List<BasketItem> rematchItems(DiscountRequest req, List<BasketItem> removedItems) {
		DiscountModel discountModel = req.getDiscountCompositeGroup().getDiscountModel();
		DiscountContext basketDiscountContext = req.getDiscountContext();
		
		BasketDiscountCalculator discountResult = req.getDiscountResult();
		List<BasketItem> orgnBasketItems = discountResult.getBasketItems();

		List<BasketItem> newBasketItems = BasketItemUtil.cloneItems(removedItems);
		for(BasketItem item : newBasketItems) {
			// The clones drop the group's discount first, so the customer discount is applied as
			// if the group had not taken them.
			item.removeDiscountComposites(discountModel);
		}
		discountResult.setBasketItems(newBasketItems);
		
		DiscountModelRegistry.getInstance().findModelByType(basketDiscountContext, DiscountModelType.CUSTOMER_DISCOUNT).apply(basketDiscountContext, discountResult);
	
		discountResult.setBasketItems(orgnBasketItems);
		
		return newBasketItems;
	}
	
	/**
	 * Adds the discount money of every composite whose model matches the given model under match
	 * type 2. An empty list, or no match, gives zero.
	 */
	private BigDecimal sumDiscountMoney(List<BasketItem> basketItems, DiscountModel discountModel) {
		int matchType = discountModel.getMatchType();
		discountModel.setMatchType(2);
		
		BigDecimal discountMoney = BigDecimal.ZERO;
		
		for(BasketItem item : basketItems) {
			List<DiscountComposite> discountComposites = item.getDiscountComposites();
			for(DiscountComposite discountComposite : discountComposites) {
				DiscountCompositeGroup discountCompositeGroup = discountComposite.getDiscountCompositeGroup();
				DiscountModel model = discountCompositeGroup.getDiscountModel();
				if(!model.isMatch(discountModel)) {
					continue;
				}
				BigDecimal dm = discountComposite.getDiscountMoney();
				discountMoney = discountMoney.add(dm);
			}
		}
		
		discountModel.setMatchType(matchType);
		
		return discountMoney;
	}
	
}
