/*
 * Describes an exchangeable gift: which gift and how many, the amount and points needed, minimum
 * and maximum counts, and a type. Both copy and clone return a shallow Object.clone copy, so the
 * BigDecimal and boxed fields are shared, but those types are immutable, so a setter on one copy
 * never changes the other.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;

public class GiftExchangeRule implements Cloneable {
    /**
     * uid is primitive and defaults to 0, while every nullable field below starts null until its
     * setter runs.
     */
    private long uid;
    private Long giftUid;
    private BigDecimal giftQuantity;
    private BigDecimal amountToExchange;
    private BigDecimal pointToExchange;
    private Integer giftMinCount;
    private Integer giftMaxCount;
    private Integer giftType;

    /**
     * Delegates to copy, so both cloning paths produce the same shallow copy, although callers of
     * clone still receive it typed as Object.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Long getGiftUid() {
        return giftUid;
    }

    public BigDecimal getGiftQuantity() {
        return giftQuantity;
    }

    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public BigDecimal getPointToExchange() {
        return pointToExchange;
    }

    public Integer getGiftMinCount() {
        return giftMinCount;
    }

    public Integer getGiftMaxCount() {
        return giftMaxCount;
    }

    public Integer getGiftType() {
        return giftType;
    }

    /**
     * Because the class implements Cloneable, Object.clone copies every field, including uid, bit
     * for bit into a new instance of the same runtime class.
     */
    public GiftExchangeRule copy() {
        GiftExchangeRule result = null;

        try {
            result = (GiftExchangeRule) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setGiftUid(Long giftUid) {
        this.giftUid = giftUid;
    }

    public void setGiftQuantity(BigDecimal giftQuantity) {
        this.giftQuantity = giftQuantity;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }

    public void setPointToExchange(BigDecimal pointToExchange) {
        this.pointToExchange = pointToExchange;
    }

    public void setGiftMinCount(Integer giftMinCount) {
        this.giftMinCount = giftMinCount;
    }

    public void setGiftMaxCount(Integer giftMaxCount) {
        this.giftMaxCount = giftMaxCount;
    }

    public void setGiftType(Integer giftType) {
        this.giftType = giftType;
    }
}
