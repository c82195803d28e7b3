package cn.garravan.valririo.sync.entity;

/**
 * Synced record (StockTakingPlanScope); only the fields the app reads or writes.
 */
public class SyncStockTakingPlanScope extends Entity {
    private long entityKey;

    public long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
    }
}
