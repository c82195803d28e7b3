/*
 * Runs a discount request through an ordered list of handlers, one step per call to apply, and
 * ends at the discount model once every handler has been passed.
 */
package cn.garravan.valririo.checkout.discount.chain;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount.chain.rule.CustomerDiscountHandler;
import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;

import java.util.ArrayList;
import java.util.List;

public class DiscountChain {
	
	private List<DiscountHandler> handlers = new ArrayList<DiscountHandler>();
	
	private BasketDiscountCalculator discountResult;

	public DiscountChain(BasketDiscountCalculator discountResult) {
		this.discountResult = discountResult;
		this.handlers.add(new CustomerDiscountHandler());
	}
	
	
	
	/**
	 * The handler is chosen by the request's own cursor, so the position is kept in the request
	 * and not in the chain. The cursor starts at -1, so the first call gets index 0. With only the
	 * default handler, the second call reaches isApplicable.
	 */
	public void apply(DiscountRequest req, AbstractDiscountModel handler) {
		int index = req.nextIndex();
		if(index >= handlers.size()) {
			handler.isApplicable(req);
		} else {
			handlers.get(index).handle(req, handler);
		}
	}
	
	/**
	 * Later handlers shift one place to the right. i must be between 0 and the current size, or
	 * ArrayList throws IndexOutOfBoundsException.
	 */
	public void insertHandler(int i, DiscountHandler handler) {
		this.handlers.add(i, handler);
	}
	
}
