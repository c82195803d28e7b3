package cn.garravan.valririo.sync.entity;

/**
 * Synced record (UserTicketTagGroup); only the fields the app reads or writes.
 */
public class SyncUserTicketTagGroup extends Entity {
    private long uid;
    private String name;
    private short isRequired;
    private short groupType;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public short getIsRequired() {
        return isRequired;
    }

    public short getGroupType() {
        return groupType;
    }
}
