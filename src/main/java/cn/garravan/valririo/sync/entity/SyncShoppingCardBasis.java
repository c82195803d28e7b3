package cn.garravan.valririo.sync.entity;

/**
 * Synced record (ShoppingCardBasis); only the fields the app reads or writes.
 */
public class SyncShoppingCardBasis extends Entity {
    private long uid;
    private long categoryUid;

    public long getUid() {
        return uid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }
}
