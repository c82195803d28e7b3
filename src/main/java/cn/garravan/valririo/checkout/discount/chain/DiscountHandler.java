package cn.garravan.valririo.checkout.discount.chain;

import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;

/**
 * A handler either continues the chain through the model linker or ends the pass by returning.
 */
public interface DiscountHandler {
    
	/**
	 * @param req 请求上下文
	 * @param handler 对上下文的处理
	 */
	void handle(DiscountRequest req, AbstractDiscountModel handler);
	
}
