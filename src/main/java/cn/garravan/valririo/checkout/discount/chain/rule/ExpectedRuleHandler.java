/*
 * Chain step that compares a saved snapshot of an earlier matching pass with the state after the
 * rest of the chain has run, and redoes the group on a reduced item set when the two differ. It
 * returns early when nothing was set aside or when needsRematch finds no reason to continue.
 * Otherwise it builds a new snapshot with the saved expected rule items passed in. If that
 * snapshot keeps every saved expected rule and the same batch totals, the handler only prunes the
 * shared snapshot's expected rule items. If not, it restores every removed item and reruns the
 * model on items cut to the saved batch quantities.
 */
package cn.garravan.valririo.checkout.discount.chain.rule;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount.DiscountMatcher;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.ExpectedRuleMatcher;
import cn.garravan.valririo.checkout.discount.chain.DiscountHandler;
import cn.garravan.valririo.checkout.discount.chain.DiscountRequest;
import cn.garravan.valririo.checkout.discount.chain.DiscountSnapshot;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.discount2.ShoppingCardDiscountRule;
import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.promotion.PromotionRule;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpectedRuleHandler implements DiscountHandler {
	
	private DiscountModel customerDiscountModel = new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT);
	
	/**
	 * Shared with the caller and changed by removeExpectedRules, so anyone holding the same
	 * snapshot sees expected rule items disappear.
	 */
	private DiscountSnapshot snapshot;
	
	private List<DiscountStrategy> ruleGroups;
	
	public ExpectedRuleHandler(DiscountSnapshot snapshot, List<DiscountStrategy> ruleGroups) {
		this.snapshot = snapshot;
		this.ruleGroups = ruleGroups;
	}
	
	@Override
	public void handle(DiscountRequest req, AbstractDiscountModel handler) {
		DiscountContext basketDiscountContext = req.getDiscountContext();
		BasketDiscountCalculator discountResult = req.getDiscountResult();
		
		List<BasketItem> removedItems = req.getRemovedItems();
		
		// The rest of the chain runs before any comparison. removedItems is the same live list, so
		// its size is checked after the chain has run.
		discountResult.getModelLinker().apply(req, handler);
		
		if(removedItems.size() <= 0) {
			return;
		}
		
		if(!needsRematch(req)) {
			return;
		}
		
		DiscountMatcher matcher = DiscountMatcher.getInstance();
		// A fresh snapshot is built with the saved expected rule items passed in, then compared
		// against the saved snapshot.
		DiscountSnapshot snapshot2 = matcher.applyWithExcludes(basketDiscountContext, discountResult, ruleGroups, snapshot.getExpectedRuleItems());
		boolean sameState = isSameState(snapshot2);
		if(sameState) {
			List<ExpectedMatchingRuleItem> currentExpectedRuleItems = computeExpectedRules(req);
			removeExpectedRules(currentExpectedRuleItems);
			return;
		}
		
		removeMatchedItems(req);
		applyByBatch(req, handler);
	}
	
	/**
	 * With no saved item amounts, or with no applicable shopping card rule, a rematch happens only
	 * if expected rule items exist. Otherwise it rebuilds a snapshot and rematches whenever a
	 * saved batch total differs, falling back to the expected-rule check when the totals agree.
	 */
	private boolean needsRematch(DiscountRequest req) {
		if(snapshot.getItemAmounts().size() <= 0) {
			return snapshot.getExpectedRuleItems().size() > 0;
		}
		
		DiscountContext basketDiscountContext = req.getDiscountContext();
		BasketDiscountCalculator discountResult = req.getDiscountResult();
		ShoppingCardDiscountRule shoppingCardDiscountRule = (ShoppingCardDiscountRule)DiscountModelRegistry.getInstance().findModelByType(basketDiscountContext, DiscountModelType.SHOPPING_CARD);
		// A missing shopping card model counts the same as one that does not apply.
		boolean ok = shoppingCardDiscountRule != null && shoppingCardDiscountRule.isApplicable(basketDiscountContext, discountResult);
		if(!ok) {
			return snapshot.getExpectedRuleItems().size() > 0;
		}
		
		DiscountSnapshot snapshot2 = DiscountMatcher.getInstance().buildSnapshot(basketDiscountContext, discountResult, ruleGroups, basketDiscountContext.getExpectedRule());
		ok = sameBatchQuantities(snapshot2);
		if(!ok) {
			return true;
		}
		
		return snapshot.getExpectedRuleItems().size() > 0;
	}

	/**
	 * Reruns the group's model on items cut down to the saved batch quantities. It stops without
	 * calling the model if no batch or no item qualifies.
	 */
	private void applyByBatch(DiscountRequest req, AbstractDiscountModel handler) {
		Map<Long, BigDecimal> batchQuantities = batchQuantities(req);
		if(batchQuantities.size() <= 0) {
			return;
		}
		List<BasketItem> items = collectBatchItems(req, batchQuantities);
		if(items.size() <= 0) {
			return;
		}
		
		replaceBasketItems(req, handler, items);
	}
	
	/**
	 * Walks the basket items in order and draws each batch's quantity down as items are split, so
	 * later items of the same batch get what is left. Example: batch 5 needs 3 and the first split
	 * returns quantity 2. The remaining 1 is asked of the next item of batch 5, and once the
	 * quantity reaches 0, further items of that batch are skipped.
	 */
	private List<BasketItem> collectBatchItems(DiscountRequest req, Map<Long, BigDecimal> batchQuantities) {
		BasketDiscountCalculator discountResult = req.getDiscountResult();
		List<BasketItem> remainingItems = new ArrayList<BasketItem>();
		List<BasketItem> basketItems = req.getBasketItems();
		for(BasketItem item2 : basketItems) {
			Long batchUid = item2.getBatchUid();
			BigDecimal gg = batchQuantities.get(batchUid);
			if(gg == null || gg.compareTo(BigDecimal.ZERO) <= 0) {
				continue;
			}
			
			BasketItem item = BasketItemUtil.splitItemByQuantity(discountResult, item2, gg);
			remainingItems.add(item);
			
			gg = gg.subtract(item.getQuantity());
			batchQuantities.put(batchUid, gg);
		}
		return remainingItems;
	}
	
	/**
	 * Totals matched-item quantities by batch uid. It counts items with no discount model and
	 * items carrying the group's model, and skips items held only by other models. Example: for
	 * uid 4, items of quantity 1 (no model), 2 (group model) and 5 (another model) give {4: 3}.
	 */
	private Map<Long, BigDecimal> batchQuantities(DiscountRequest req) {
		DiscountModel discountModel = req.getDiscountCompositeGroup().getDiscountModel();
		int matchType = discountModel.getMatchType();
		// Match type is changed only for the scan and put back before returning.
		discountModel.setMatchType(2);
		
		Map<Long, BigDecimal> batchQuantities = new HashMap<Long, BigDecimal>();
		List<BasketItem> items = snapshot.getMatchedItems();
		for(BasketItem item : items) {
			if(item.hasAnyDiscountModel()) {
				if(!item.hasDiscountModel(discountModel)) {
					continue;
				}
				
				Long batchUid = item.getBatchUid();
				BigDecimal quantity = batchQuantities.get(batchUid);
				if(quantity == null) {
					quantity = BigDecimal.ZERO;
				}
				quantity = quantity.add(item.getQuantity());
				batchQuantities.put(batchUid, quantity);
			} else {
				Long batchUid = item.getBatchUid();
				BigDecimal quantity = batchQuantities.get(batchUid);
				if(quantity == null) {
					quantity = BigDecimal.ZERO;
				}
				quantity = quantity.add(item.getQuantity());
				batchQuantities.put(batchUid, quantity);
			}
		}
		discountModel.setMatchType(matchType);
		
		return batchQuantities;
	}
	
	/**
	 * Swaps in the cut item list only for the model call. Afterwards it drops from the original
	 * list whatever is in the removed list, then sets the original list back on the request.
	 */
	private void replaceBasketItems(DiscountRequest req, AbstractDiscountModel handler, List<BasketItem> basketItems) {
		List<BasketItem> orgnBasketItems = req.getBasketItems();
		req.setBasketItems(basketItems);
		// Calls the model directly, so handlers after this one in the chain do not run for this
		// pass.
		handler.isApplicable(req);
		
		List<BasketItem> removedItems = req.getRemovedItems();
		for(BasketItem item : removedItems) {
			orgnBasketItems.remove(item);
		}
		req.setBasketItems(orgnBasketItems);
	}
	
	/**
	 * Temporarily puts the snapshot's expected rule items on the context's expected rule so the
	 * matcher works from them, then puts the previous list back.
	 */
	private List<ExpectedMatchingRuleItem> computeExpectedRules(DiscountRequest req) {
		DiscountContext basketDiscountContext = req.getDiscountContext();
		BasketDiscountCalculator discountResult = req.getDiscountResult();
		
		List<ExpectedMatchingRuleItem> expectedRuleItems = basketDiscountContext.getExpectedRule().getExpectedRuleItems();
		basketDiscountContext.getExpectedRule().setExpectedRuleItems(snapshot.getExpectedRuleItems());
		
		ExpectedRuleMatcher matcher = ExpectedRuleMatcher.getInstance();
		List<ExpectedMatchingRuleItem> expectedRuleItems2 = matcher.matchExpectedRules(basketDiscountContext, discountResult, ruleGroups, basketDiscountContext.getExpectedRule());
		
		basketDiscountContext.getExpectedRule().setExpectedRuleItems(expectedRuleItems);
		
		return expectedRuleItems2;
	}
	
	/**
	 * List.remove drops one equal element per call, so each returned item removes at most one
	 * entry.
	 */
	private void removeExpectedRules(List<ExpectedMatchingRuleItem> expectedRuleItems) {
		for(ExpectedMatchingRuleItem item : expectedRuleItems) {
			snapshot.getExpectedRuleItems().remove(item);
		}
		
	}
	
	/**
	 * Removes the group's discount from every removed item and returns each one to the basket.
	 */
	private void removeMatchedItems(DiscountRequest req) {
		DiscountModel discountModel = req.getDiscountCompositeGroup().getDiscountModel();
		PromotionRule productSelectionRule = discountModel.getPromotionRuleConfiguration().getProductSelectionRule();
		List<BasketItem> removedItems = req.getRemovedItems();
		
		boolean enjoyCustomerDiscount = productSelectionRule.isEnjoyCustomerDiscount();
		
		// Iterates from the end because restoreFromRemoved shrinks this same removed list during
		// the loop, and a forward loop would skip elements.
		for(int i = removedItems.size() - 1; i >= 0; i--) {
			BasketItem item = removedItems.get(i);

			item.removeDiscountComposites(discountModel);
			
			req.restoreFromRemoved(item);

			// When the rule allows the customer discount, a customer discount left as the item's
			// last composite after the group's removal is taken off as well.
			if(enjoyCustomerDiscount) {
				List<DiscountComposite> composites = item.getDiscountComposites();
				if(composites.size() > 0) {
					DiscountComposite lastDiscountComposite = composites.get(composites.size() - 1);
					DiscountModel model = lastDiscountComposite.getDiscountCompositeGroup().getDiscountModel();
					if(model.getDiscountModelType() == DiscountModelType.CUSTOMER_DISCOUNT) {
						item.removeDiscountComposites(customerDiscountModel);
					}
				}
			}
		}
		
	}
	
	/**
	 * Same state means every saved expected rule item is in the new snapshot and every saved batch
	 * total matches.
	 */
	private boolean isSameState(DiscountSnapshot snapshot2) {
		boolean ok = containsAllRules(snapshot2);
		if(!ok) {
			return false;
		}
		ok = sameBatchQuantities(snapshot2);
		if(!ok) {
			return false;
		}
		return true;
	}
	
	/**
	 * Checks in one direction only: just the batches in the saved snapshot are compared, so extra
	 * batches in snapshot2 do not matter. compareTo ignores scale, so 2 and 2.00 count as equal.
	 */
	private boolean sameBatchQuantities(DiscountSnapshot snapshot2) {
		Map<Long, BigDecimal> batchQuantities = snapshot.getBatchQuantities(); 
		Map<Long, BigDecimal> batchQuantities2 = snapshot2.getBatchQuantities();
		for(Long batchUid : batchQuantities.keySet()) {
			BigDecimal quantity = batchQuantities.get(batchUid);
			BigDecimal quantity2 = batchQuantities2.get(batchUid);
			if(quantity2 == null) {
				return false;
			}
			if(quantity.compareTo(quantity2) != 0) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * contains uses equals, so rule items must implement it for the comparison to find matches.
	 */
	private boolean containsAllRules(DiscountSnapshot snapshot2) {
		List<ExpectedMatchingRuleItem> items = this.snapshot.getExpectedRuleItems();
		for(ExpectedMatchingRuleItem item : items) {
			boolean ok = snapshot2.getExpectedRuleItems().contains(item);
			if(!ok) {
				return false;
			}
		}
	
		return true;
	}
	
}
