package cn.garravan.valririo.sync.entity;

/**
 * Synced record (StockFlow); only the fields the app reads or writes.
 */
public class SyncStockFlow extends Entity {
    private Integer confirmed;

    public Integer getConfirmed() {
        return confirmed;
    }
}
