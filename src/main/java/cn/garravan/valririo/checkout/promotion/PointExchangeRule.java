/*
 * Pairs a points amount with the money amount it trades against, under a record uid; the
 * BigDecimal fields start null and are stored and returned as given.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;

public class PointExchangeRule {
    private long uid;
    private BigDecimal pointExchangeAmount;
    private BigDecimal amountToExchange;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }
}
