package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Synced record (ProductUnitExchange); only the fields the app reads or writes.
 */
public class SyncProductUnitExchange extends Entity {
    private long productUnitUid;
    private BigDecimal exchangeQuantity;

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }
}
