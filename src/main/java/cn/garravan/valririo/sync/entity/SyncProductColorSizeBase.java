package cn.garravan.valririo.sync.entity;

/**
 * Synced record (ProductColorSizeBase); only the fields the app reads or writes.
 */
public class SyncProductColorSizeBase extends Entity {
    private int userId;
    private String name;
    private String pinyin;
    private int type;
    private String number;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public int getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }
}
