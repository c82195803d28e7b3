/*
 * Holds one discard reason; uid and detail have getters and setters, while userId and enable can
 * only be set, with no getter here.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Synced record (DiscardReason); only the fields the app reads or writes.
 */
public class SyncDiscardReason extends Entity {
    private long uid;
    private int userId;
    private String detail;
    /**
     * Plain int with no range check, so setEnable stores any value.
     */
    private int enable;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
