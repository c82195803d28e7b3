package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Synced record (CustomerPointExchangeAmount); only the fields the app reads or writes.
 */
public class SyncCustomerPointExchangeAmount extends Entity {
    private BigDecimal pointExchangeAmount;

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }
}
