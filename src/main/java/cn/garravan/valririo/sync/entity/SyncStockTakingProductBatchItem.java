/*
 * Mutable holder for one batch line of a stock-taking record, linked to its record and item by
 * stockTakingId and stockTakingItemId, with old, new and taken quantities per product batch. Every
 * field has a getter and a setter, and both pass values through without checks.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Synced record (StockTakingProductBatchItem); only the fields the app reads or writes.
 */
public class SyncStockTakingProductBatchItem extends Entity {
    /**
     * Primitive long ids default to 0 when never set, so 0 cannot be told apart from an unset
     * link.
     */
    private long stockTakingId;
    private long stockTakingItemId;
    private long productUid;
    private String productBatchNo;
    /**
     * BigDecimal quantities keep exact decimals and stay null until set. Nothing here keeps
     * oldStock, newStock and takingStock consistent with one another.
     */
    private BigDecimal oldStock;
    private BigDecimal newStock;
    private BigDecimal takingStock;
    private Long takingStockUnitUid;
    /**
     * Nullable Integer, so a missing value stays null instead of 0; no allowed values are checked.
     */
    private Integer operateType;

    public long getStockTakingId() {
        return stockTakingId;
    }

    public void setStockTakingId(long stockTakingId) {
        this.stockTakingId = stockTakingId;
    }

    public long getStockTakingItemId() {
        return stockTakingItemId;
    }

    public void setStockTakingItemId(long stockTakingItemId) {
        this.stockTakingItemId = stockTakingItemId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductBatchNo() {
        return productBatchNo;
    }

    public void setProductBatchNo(String productBatchNo) {
        this.productBatchNo = productBatchNo;
    }

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public BigDecimal getNewStock() {
        return newStock;
    }

    public void setNewStock(BigDecimal newStock) {
        this.newStock = newStock;
    }

    public BigDecimal getTakingStock() {
        return takingStock;
    }

    public void setTakingStock(BigDecimal takingStock) {
        this.takingStock = takingStock;
    }

    public Long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }

    public Integer getOperateType() {
        return operateType;
    }

    public void setOperateType(Integer operateType) {
        this.operateType = operateType;
    }
}
