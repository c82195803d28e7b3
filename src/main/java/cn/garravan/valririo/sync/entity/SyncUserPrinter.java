package cn.garravan.valririo.sync.entity;

/**
 * Synced record (UserPrinter); only the fields the app reads or writes.
 */
public class SyncUserPrinter extends Entity {
    private long uid;
    private String name;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
