/*
 * Serializable row of the shift's sales: a name with a BigDecimal quantity and amount, each with a
 * plain getter and setter.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Quantity and amount of one product sold in the shift.
 */
public class SdkSaleProduct implements Serializable {
    private String name;
    /**
     * BigDecimal keeps fractional quantities exact; it is null until set, not zero.
     */
    private BigDecimal qty;
    private BigDecimal amount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
