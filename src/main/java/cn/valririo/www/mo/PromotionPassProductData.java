package cn.valririo.www.mo;

import java.math.BigDecimal;

/**
 * Quantity and amount of one pass product line of a sale, added to the shift's pass product takings.
 */
public class PromotionPassProductData {
    public BigDecimal totalQty;
    public BigDecimal totalAmount;
}
