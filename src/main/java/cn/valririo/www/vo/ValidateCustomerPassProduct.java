/*
 * Holds the answer to a pass product check as read-only values, canUse as an int, a count start
 * time string and the uses counted since then, all left null or 0 unless filled reflectively.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Answer of the server to the check of a customer's pass products.
 */
public class ValidateCustomerPassProduct implements Serializable {

    private long customerPassproductUid;
    private int canUse;
    private String countStartTime;
    private int useTimesFromCountStartTime;

    public long getCustomerPassproductUid() {
        return customerPassproductUid;
    }

    public int getCanUse() {
        return canUse;
    }

    public String getCountStartTime() {
        return countStartTime;
    }

    public int getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }
}
