/*
 * Chain step that applies the customer discount to the basket items before passing control on, but
 * only when that discount is eligible and the group's product selection rule allows it. After the
 * rest of the chain returns, it strips the discount again from items that the group's model did
 * not take. In every other case it just passes control to the calculator's model linker. The
 * customer discount is therefore in place while later steps and the model run.
 */
package cn.garravan.valririo.checkout.discount.chain.rule;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.chain.DiscountHandler;
import cn.garravan.valririo.checkout.discount.chain.DiscountRequest;
import cn.garravan.valririo.checkout.discount2.CustomerDiscountStrategy;
import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;
import cn.garravan.valririo.checkout.promotion.PromotionRule;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

import java.util.ArrayList;
import java.util.List;

public class CustomerDiscountHandler implements DiscountHandler {
	
	/**
	 * Used here only as a match key for hasDiscountModel and removeDiscountComposites.
	 */
	private DiscountModel customerDiscountModel = new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT);
	
	public CustomerDiscountHandler() {}
	
	@Override
	public void handle(DiscountRequest req, AbstractDiscountModel handler) {
		DiscountContext basketDiscountContext = req.getDiscountContext();
		
		BasketDiscountCalculator discountResult = req.getDiscountResult();
	
		// The registry result is cast, so for this context it must be a CustomerDiscountStrategy
		// or a ClassCastException follows.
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
		
		if(productSelectionRule.isEnjoyCustomerDiscount()) {
			applyCustomerDiscount(req, handler);
		} else {
			discountResult.getModelLinker().apply(req, handler);
		}
		
	}
	
	private void applyCustomerDiscount(DiscountRequest req, AbstractDiscountModel handler) {
		DiscountModel  discountModel = req.getDiscountCompositeGroup().getDiscountModel();
		BasketDiscountCalculator discountResult = req.getDiscountResult();
		List<BasketItem> basketItems = req.getBasketItems();
		// Taken before the discount is applied, so the cleanup can tell items that already carried
		// the customer discount from those that gain it here.
		List<BasketItem> customItems = collectCustomerItems(basketItems);
		
		discountResult.applyModel(DiscountModelType.CUSTOMER_DISCOUNT, basketItems);
		
		// The rest of the chain runs with the customer discount already on the items.
		discountResult.getModelLinker().apply(req, handler);
		
		restoreUnmatched(discountModel, basketItems, customItems);
	}
	
	/**
	 * Example: items A, B and C, where A already had the customer discount. If the group's model
	 * ends up on B only, C loses the customer discount added here, while A and B keep theirs.
	 */
	private void restoreUnmatched(DiscountModel discountModel, List<BasketItem> basketItems, List<BasketItem> customItems) {
		int matchType = discountModel.getMatchType();
		// The match type is changed only while checking and put back afterwards, because the model
		// object belongs to the group and is read elsewhere.
		discountModel.setMatchType(2);
		for(BasketItem item : basketItems) {
			if(!item.hasDiscountModel(discountModel) && !customItems.contains(item)) {
				item.removeDiscountComposites(customerDiscountModel);
			}
		}
		discountModel.setMatchType(matchType);
	}
	
	private List<BasketItem> collectCustomerItems(List<BasketItem> basketItems) {
		List<BasketItem> items = new ArrayList<BasketItem>();
		for(BasketItem item : basketItems) {
			if(item.hasDiscountModel(customerDiscountModel)) {
				items.add(item);
			}
		}
		return items;
	}
	
}
