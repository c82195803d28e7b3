/*
 * Holds the outcome of a matching pass: per-item amounts, the matched items and the expected rule
 * items. From the amounts it derives a total per batch uid. That total is built on the first call
 * and then cached, so later changes to itemAmounts, including through setItemAmounts, do not
 * change it.
 */
package cn.garravan.valririo.checkout.discount.chain;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountSnapshot {
	
	private Map<Long, BigDecimal> batchQuantities;
	private List<ExpectedMatchingRuleItem> expectedRuleItems = new ArrayList<ExpectedMatchingRuleItem>();
	
	private Map<BasketItem, BigDecimal> itemAmounts = new HashMap<BasketItem, BigDecimal>();
	private List<BasketItem> matchedItems = new ArrayList<BasketItem>();

	public Map<Long, BigDecimal> getBatchQuantities() {
		if (batchQuantities != null) {
			return batchQuantities;
		}
		
		// Example: amounts 2 and 3 on two items with batch uid 7, and 1 on an item with uid 9,
		// give {7: 5, 9: 1}. A null batch uid is a valid HashMap key and groups those items
		// together.
		batchQuantities = new HashMap<Long, BigDecimal>();
		for(BasketItem item : itemAmounts.keySet()) {
			BigDecimal amount = itemAmounts.get(item);
			BigDecimal currentQuantity = batchQuantities.get(item.getBatchUid());
			// The first item seen for a batch starts from zero.
			if(currentQuantity == null) {
				currentQuantity = BigDecimal.ZERO;
			}
			batchQuantities.put(item.getBatchUid(), currentQuantity.add(amount));
		}
		
		return batchQuantities;
	}

	public List<ExpectedMatchingRuleItem> getExpectedRuleItems() {
		return expectedRuleItems;
	}

	public void setExpectedRuleItems(List<ExpectedMatchingRuleItem> expectedRuleItems) {
		this.expectedRuleItems = expectedRuleItems;
	}

	public Map<BasketItem, BigDecimal> getItemAmounts() {
		return itemAmounts;
	}

	public void setItemAmounts(Map<BasketItem, BigDecimal> itemAmounts) {
		this.itemAmounts = itemAmounts;
	}

	public List<BasketItem> getMatchedItems() {
		return matchedItems;
	}

	public void setMatchedItems(List<BasketItem> matchedItems) {
		this.matchedItems = matchedItems;
	}
	
}
