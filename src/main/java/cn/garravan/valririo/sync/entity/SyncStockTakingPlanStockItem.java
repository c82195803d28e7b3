/*
 * Mutable holder for one product row of a stock-taking plan, with its batch rows as a list of
 * SyncStockTakingPlanProductBatchStockItem. Only productUid, takingStock, takingStockUnitUid and
 * the batch list have setters; the other fields have only getters.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Synced record (StockTakingPlanStockItem); only the fields the app reads or writes.
 */
public class SyncStockTakingPlanStockItem extends Entity {
    private long id;
    private int userId;
    /**
     * Nullable Long here, while the batch rows hold a field of the same name as a primitive long.
     */
    private Long stockTakingPlanUid;
    private long participantUid;
    private long productUid;
    private BigDecimal baseUnitStock;
    private BigDecimal takingStock;
    private Long takingStockUnitUid;
    private Date submitTime;
    /**
     * Null until set. The getter returns the stored reference and the setter stores the one it is
     * given, so changes made to the list through either are seen by both.
     */
    private List<SyncStockTakingPlanProductBatchStockItem> batchStockTakingItems;

    public long getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public Long getStockTakingPlanUid() {
        return stockTakingPlanUid;
    }

    public long getParticipantUid() {
        return participantUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getBaseUnitStock() {
        return baseUnitStock;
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

    public Date getSubmitTime() {
        return submitTime;
    }

    public List<SyncStockTakingPlanProductBatchStockItem> getBatchStockTakingItems() {
        return batchStockTakingItems;
    }

    public void setBatchStockTakingItems(List<SyncStockTakingPlanProductBatchStockItem> batchStockTakingItems) {
        this.batchStockTakingItems = batchStockTakingItems;
    }
}
