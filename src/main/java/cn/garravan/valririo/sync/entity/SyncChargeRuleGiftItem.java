/*
 * Describes one gift granted by a charge rule as read-only values: a gift type, an amount, a point
 * value, a shopping card rule uid and a coupon uid, plus a reward type, count and cycle.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Synced record (ChargeRuleGiftItem); only the fields the app reads or writes.
 */
public class SyncChargeRuleGiftItem extends Entity {
    private int giftType;
    /**
     * Compare these BigDecimal values with compareTo, because equals also compares scale, so 5.0
     * and 5.00 are not equal.
     */
    private BigDecimal giftAmount;
    private long giftShoppingCardRuleUid;
    private BigDecimal giftPoint;
    private long giftCouponUid;
    private int rewardType;
    private int rewardTimes;
    private int rewardCycle;

    public int getGiftType() {
        return giftType;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public long getGiftShoppingCardRuleUid() {
        return giftShoppingCardRuleUid;
    }

    public BigDecimal getGiftPoint() {
        return giftPoint;
    }

    public long getGiftCouponUid() {
        return giftCouponUid;
    }

    public int getRewardType() {
        return rewardType;
    }

    public int getRewardTimes() {
        return rewardTimes;
    }

    public int getRewardCycle() {
        return rewardCycle;
    }
}
