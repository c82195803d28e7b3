/*
 * Holds attributes for one productUid: reward point values, timing settings, a brand uid and a PLU
 * code. rewardPoint, rewardPointType, isTiming and minutesForSalePrice have getters and setters;
 * userId, productUid, atLeastMinutes, brandUid and pluCode can only be set here.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Synced record (ProductCommonAttribute); only the fields the app reads or writes.
 */
public class SyncProductCommonAttribute extends Entity {
    private int userId;
    private long productUid;
    private BigDecimal rewardPoint;
    private int isTiming;
    /**
     * Boxed Integer, so null is distinct from 0; unboxing getMinutesForSalePrice into an int
     * throws NullPointerException when the value is unset.
     */
    private Integer minutesForSalePrice;
    private int atLeastMinutes;
    /**
     * A BigDecimal like rewardPoint; compare it with compareTo, since BigDecimal.equals treats 1
     * and 1.0 as different.
     */
    private BigDecimal rewardPointType;
    private long brandUid;
    private String pluCode;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(BigDecimal rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public int getIsTiming() {
        return isTiming;
    }

    public void setIsTiming(int isTiming) {
        this.isTiming = isTiming;
    }

    public Integer getMinutesForSalePrice() {
        return minutesForSalePrice;
    }

    public void setMinutesForSalePrice(Integer minutesForSalePrice) {
        this.minutesForSalePrice = minutesForSalePrice;
    }

    public void setAtLeastMinutes(int atLeastMinutes) {
        this.atLeastMinutes = atLeastMinutes;
    }

    public BigDecimal getRewardPointType() {
        return rewardPointType;
    }

    public void setRewardPointType(BigDecimal rewardPointType) {
        this.rewardPointType = rewardPointType;
    }

    public void setBrandUid(long brandUid) {
        this.brandUid = brandUid;
    }

    public void setPluCode(String pluCode) {
        this.pluCode = pluCode;
    }
}
