/*
 * Stock of one product batch, keyed by productUid and batchNo; only currentStock has a setter.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Synced record (ProductBatch); only the fields the app reads or writes.
 */
public class SyncProductBatch extends Entity {
    private long productUid;
    private String batchNo;
    /**
     * BigDecimal keeps decimal stock exact, so 2.5 minus 0.3 gives exactly 2.2 rather than a
     * binary rounding error.
     */
    private BigDecimal currentStock;

    public long getProductUid() {
        return productUid;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public BigDecimal getCurrentStock() {
        return currentStock;
    }

    public void setCurrentStock(BigDecimal currentStock) {
        this.currentStock = currentStock;
    }
}
