/*
 * Holds a customer's number and name and the items of one order awaiting allocation. It has
 * getters only, so nothing in this class sets the fields, and each getter returns null until the
 * fields are filled from outside.
 */
package cn.valririo.www.mo.sorting;

import java.io.Serializable;
import java.util.List;

/**
 * A customer's order waiting to be allocated, with its items.
 */
public class NeedAllocationOrder implements Serializable {
    private String customerNumber;
    private String customerName;
    private List<NeedAllocationOrderItem> items;

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this order.
     */
    public List<NeedAllocationOrderItem> getItems() {
        return items;
    }
}
