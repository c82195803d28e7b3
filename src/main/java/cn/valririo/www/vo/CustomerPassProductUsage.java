package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One use of a customer's pass product, read from the server's JSON.
 */
public class CustomerPassProductUsage implements Serializable {

    private String costDate;
    private int useTime;
    private long cashierUid;
    private List<Long> guiderUids;

    public String getCostDate() {
        return costDate;
    }

    public int getUseTime() {
        return useTime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public List<Long> getGuiderUids() {
        return guiderUids;
    }
}
