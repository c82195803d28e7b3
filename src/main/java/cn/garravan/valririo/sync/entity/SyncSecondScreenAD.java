package cn.garravan.valririo.sync.entity;

/**
 * Synced record (SecondScreenAD); only the fields the app reads or writes.
 */
public class SyncSecondScreenAD extends Entity {
    private long uid;
    private int adType;
    private int rangeType;
    private int enabled;
    private String fileUrl;

    public long getUid() {
        return uid;
    }

    public int getAdType() {
        return adType;
    }

    public int getRangeType() {
        return rangeType;
    }

    public int getEnabled() {
        return enabled;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
