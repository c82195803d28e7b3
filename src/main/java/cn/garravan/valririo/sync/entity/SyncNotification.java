/*
 * Holds one notification filled through setters only: ids, a title and message, two datetimes kept
 * as strings and a short print value; the class has no getters.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Synced record (Notification); only the fields the app reads or writes.
 */
public class SyncNotification extends Entity {
    private long id;
    private int userId;
    private long uid;
    private String title;
    private String message;
    /**
     * Datetimes are stored as the given strings; nothing here parses them or checks that the end
     * follows the creation time.
     */
    private String createdDatetime;
    private String endDatetime;
    private short clientPrintNotify;

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public void setClientPrintNotify(short clientPrintNotify) {
        this.clientPrintNotify = clientPrintNotify;
    }
}
