/*
 * Mutable pairing of one SdkCustomerPayMethod with an amount and a count. Each has its own setter,
 * and nothing here keeps the count and the amount consistent with each other.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Total taken with one payment method during a cashier's shift.
 */
public class CashierTicketPayment implements Serializable {

    private SdkCustomerPayMethod sdkCustomerPayMethod;
    /**
     * On a new instance the amount is null and the count is 0 until they are set.
     */
    private BigDecimal amount;
    private int count;

    public SdkCustomerPayMethod getSdkCustomerPayMethod() {
        return sdkCustomerPayMethod;
    }

    public void setSdkCustomerPayMethod(SdkCustomerPayMethod sdkCustomerPayMethod) {
        this.sdkCustomerPayMethod = sdkCustomerPayMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
