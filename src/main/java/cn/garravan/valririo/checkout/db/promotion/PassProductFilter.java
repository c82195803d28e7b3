/*
 * Callback that receives the pass products PassProductDao loaded and returns the list to use in
 * their place.
 */
package cn.garravan.valririo.checkout.db.promotion;

import cn.garravan.valririo.checkout.promotion.PassProduct;

import java.util.List;

public interface PassProductFilter {
	public List<PassProduct> applyFilter(List<PassProduct> promotionRules);
}
