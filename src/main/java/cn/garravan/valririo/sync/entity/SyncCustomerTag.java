package cn.garravan.valririo.sync.entity;

/**
 * Synced record (CustomerTag); only the fields the app reads or writes.
 */
public class SyncCustomerTag extends Entity {
    private long uid;
    private long groupUid;
    private String name;
    private int userId;

    public long getUid() {
        return uid;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public String getName() {
        return name;
    }

    public int getUserId() {
        return userId;
    }
}
