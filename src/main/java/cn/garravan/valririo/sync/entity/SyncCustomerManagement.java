package cn.garravan.valririo.sync.entity;

/**
 * Synced record (CustomerManagement); only the fields the app reads or writes.
 */
public class SyncCustomerManagement extends Entity {
    private Long defaultCategoryUidForClient;

    public Long getDefaultCategoryUidForClient() {
        return defaultCategoryUidForClient;
    }
}
