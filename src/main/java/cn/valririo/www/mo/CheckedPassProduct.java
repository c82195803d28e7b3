/*
 * Pairs a pass product with the result of the server's usage check: whether it can be used, when
 * counting of uses started and how many uses have been made since then. The fields are only stored
 * and returned.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.checkout.promotion.PassProduct;

import java.io.Serializable;

/**
 * A member's pass product together with the server's usage check. canUse stays 0 (not usable) until it is set.
 */
public class CheckedPassProduct implements Serializable {
    private PassProduct passProduct;
    private int canUse;
    /**
     * Kept as the text the check returned; nothing in this class parses it as a date.
     */
    private String countStartTime;
    /**
     * Counts only the uses made since countStartTime, so it means little without that field.
     */
    private int useTimesFromCountStartTime;

    public PassProduct getPassProduct() {
        return passProduct;
    }

    public void setPassProduct(PassProduct passProduct) {
        this.passProduct = passProduct;
    }

    public int getCanUse() {
        return canUse;
    }

    public void setCanUse(int canUse) {
        this.canUse = canUse;
    }

    public String getCountStartTime() {
        return countStartTime;
    }

    public void setCountStartTime(String countStartTime) {
        this.countStartTime = countStartTime;
    }

    public int getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }

    public void setUseTimesFromCountStartTime(int useTimesFromCountStartTime) {
        this.useTimesFromCountStartTime = useTimesFromCountStartTime;
    }
}
