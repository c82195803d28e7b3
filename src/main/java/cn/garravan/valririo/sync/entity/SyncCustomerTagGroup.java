/*
 * Mutable bean for one customer tag group: a uid, a name and two short-typed values, each stored
 * and returned unchanged.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Synced record (CustomerTagGroup); only the fields the app reads or writes.
 */
public class SyncCustomerTagGroup extends Entity {
    private long uid;
    private String name;
    /**
     * Typed short, so a call such as setIsRequired(1) needs a cast, since Java does not narrow int
     * constants in method arguments.
     */
    private short isRequired;
    private short groupType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(short isRequired) {
        this.isRequired = isRequired;
    }

    public short getGroupType() {
        return groupType;
    }

    public void setGroupType(short groupType) {
        this.groupType = groupType;
    }
}
