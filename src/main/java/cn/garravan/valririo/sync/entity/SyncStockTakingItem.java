/*
 * Mutable bean for one product's line in a stock taking: the owning stockTakingId, product uid,
 * old and new stock, buy, sell and lose prices, the counted stock with its unit uid, and a list of
 * per-batch entries. Every field but the batch list has a getter and setter;
 * SyncStockTakingItemAdjust extends this class with adjustment fields.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.List;

/**
 * Synced record (StockTakingItem); only the fields the app reads or writes.
 */
public class SyncStockTakingItem extends Entity {
    private int id;
    private int userId;
    private int stockTakingId;
    private long productUid;
    /**
     * Stock and price values are BigDecimal and stored as given; nothing here derives newStock
     * from oldStock or takingStock, so setting one leaves the others unchanged.
     */
    private BigDecimal oldStock;
    private BigDecimal newStock;
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private BigDecimal losePrice;
    private BigDecimal takingStock;
    /**
     * Boxed Long, so null can be stored, unlike the primitive productUid, which is 0 when unset.
     */
    private Long takingStockUnitUid;
    /**
     * Has no setter, and getProductBatchStockTakings returns this field itself, so changes made to
     * the returned list change this record.
     */
    private List<SyncStockTakingProductBatchItem> productBatchStockTakings;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStockTakingId() {
        return stockTakingId;
    }

    public void setStockTakingId(int stockTakingId) {
        this.stockTakingId = stockTakingId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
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

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getLosePrice() {
        return losePrice;
    }

    public void setLosePrice(BigDecimal losePrice) {
        this.losePrice = losePrice;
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

    public List<SyncStockTakingProductBatchItem> getProductBatchStockTakings() {
        return productBatchStockTakings;
    }
}
