/*
 * Holds a table's identity, area, display name and live service data: state codes, count, amount,
 * time, hung receipt index, host flag, combine message and pay flag. Tables sort by area and then
 * uid. Every reference field is a String, BigDecimal or Integer, none of which can change, so a
 * clone and its source can be edited apart.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A restaurant table and its current state.
 */
public class SdkRestaurantTable implements Serializable, Comparable<SdkRestaurantTable>, Cloneable {

    private long uid;
    private String name;
    private String number;
    private String showName;
    private long restaurantAreaUid;
    private String restaurantAreaName;
    private int showState;
    private int serviceState;
    private int cnt;
    private BigDecimal amount;
    private String datetime;
    /**
     * Boxed so that it can be null. The getter and setter pass null through unchanged.
     */
    private Integer hangReceiptIndex;
    private boolean isHost;
    private String combineMsg;
    private int payFlag;
    /**
     * Write-only here: setSameId stores it, and no getter returns it.
     */
    private long sameId;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public long getRestaurantAreaUid() {
        return restaurantAreaUid;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public int getServiceState() {
        return serviceState;
    }

    public void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public Integer getHangReceiptIndex() {
        return hangReceiptIndex;
    }

    public void setHangReceiptIndex(Integer hangReceiptIndex) {
        this.hangReceiptIndex = hangReceiptIndex;
    }

    public boolean getIsHost() {
        return isHost;
    }

    public String getCombineMsg() {
        return combineMsg;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    /**
     * A shallow copy: one table row per hung group of a split table.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field as it stands. Because the class implements Cloneable, the
        // declared CloneNotSupportedException is not thrown for this class.
        return super.clone();
    }

    /**
     * Tables sort by area, then by uid, so that the tables of one area follow each other.
     */
    @Override
    public int compareTo(SdkRestaurantTable other) {
        // Uses Long.compare instead of subtraction, which could overflow for far-apart values. For
        // example, area 1 uid 9 against area 2 uid 5 gives byArea -1, so the first table sorts
        // first whatever its uid.
        int byArea = Long.compare(restaurantAreaUid, other.restaurantAreaUid);
        // Only area and uid count. equals is not overridden, so two distinct objects with both
        // values equal compare as 0, and a sorted set keeps just one of them.
        return byArea != 0 ? byArea : Long.compare(uid, other.uid);
    }
}
