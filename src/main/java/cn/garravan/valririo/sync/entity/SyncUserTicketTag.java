package cn.garravan.valririo.sync.entity;

/**
 * Synced record (UserTicketTag); only the fields the app reads or writes.
 */
public class SyncUserTicketTag extends Entity {
    private long uid;
    private Long groupUid;
    private String name;

    public long getUid() {
        return uid;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public String getName() {
        return name;
    }
}
