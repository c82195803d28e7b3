/*
 * Holds one group record: uid and groupName have getters and setters, while type, pinyin and
 * orderNumber can only be set through this class.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Synced record (ProductColorSizeGroup); only the fields the app reads or writes.
 */
public class SyncProductColorSizeGroup extends Entity {
    private long uid;
    private int type;
    private String groupName;
    private String pinyin;
    /**
     * Plain int; setOrderNumber accepts any value, including negatives and numbers another group
     * already uses.
     */
    private int orderNumber;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
}
