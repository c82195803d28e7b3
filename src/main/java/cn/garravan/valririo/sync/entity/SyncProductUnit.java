package cn.garravan.valririo.sync.entity;

/**
 * Synced record (ProductUnit); only the fields the app reads or writes.
 */
public class SyncProductUnit extends Entity {
    private long uid;
    private String name;
    private Integer enable;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public Integer getEnable() {
        return enable;
    }
}
