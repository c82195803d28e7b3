/*
 * Holds one customer attribute of a user as a key and value pair with short flags. uid, userId,
 * isEditable and groupType can only be set, while key, value and isRequire can also be read.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Synced record (UserCustomerAttribute); only the fields the app reads or writes.
 */
public class SyncUserCustomerAttribute extends Entity {
    private long uid;
    private int userId;
    private String attributeKey;
    private String attributeValue;
    /**
     * The flags are short, not boolean, so any short value is stored unchanged and none is checked
     * against an allowed set.
     */
    private short isRequire;
    private short isEditable;
    private short groupType;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAttributeKey() {
        return attributeKey;
    }

    public void setAttributeKey(String attributeKey) {
        this.attributeKey = attributeKey;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public short getIsRequire() {
        return isRequire;
    }

    public void setIsRequire(short isRequire) {
        this.isRequire = isRequire;
    }

    public void setIsEditable(short isEditable) {
        this.isEditable = isEditable;
    }

    public void setGroupType(short groupType) {
        this.groupType = groupType;
    }
}
