package cn.garravan.valririo.sync.entity;

/**
 * Synced record (SemiFinishedProduct); only the fields the app reads or writes.
 */
public class SyncSemiFinishedProduct extends Entity {
    private long uid;
    private Long semiFinishedProductUid;

    public long getUid() {
        return uid;
    }

    public Long getSemiFinishedProductUid() {
        return semiFinishedProductUid;
    }
}
