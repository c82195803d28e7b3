package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Synced record (StockTakingItemAdjust); only the fields the app reads or writes.
 */
public class SyncStockTakingItemAdjust extends SyncStockTakingItem {
    private Integer adjustType;
    private BigDecimal baseUnitStockSummary;

    public Integer getAdjustType() {
        return adjustType;
    }

    public BigDecimal getBaseUnitStockSummary() {
        return baseUnitStockSummary;
    }
}
