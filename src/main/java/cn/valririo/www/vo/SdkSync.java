/*
 * Represents a stock transfer between two store accounts, holding a sender and a receiver SdkUser;
 * only confirmed, hasSent, remarks and json can be changed after creation, and clone yields a
 * copy.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A stock transfer (sync) between two stores.
 */
public class SdkSync implements Serializable, Cloneable {

    private int confirmed;
    private String datetime;
    private SdkUser fromSdkUser;
    private int hasSent;
    private String remarks;
    private int syncTypeNumber;
    private SdkUser toSdkUser;
    private long uid;
    /**
     * Has a setter but no getter, so it leaves the object only reflectively, such as through
     * serialization.
     */
    private String json;

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public String getDatetime() {
        return datetime;
    }

    public SdkUser getFromSdkUser() {
        return fromSdkUser;
    }

    public int getHasSent() {
        return hasSent;
    }

    public void setHasSent(int hasSent) {
        this.hasSent = hasSent;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getSyncTypeNumber() {
        return syncTypeNumber;
    }

    public SdkUser getToSdkUser() {
        return toSdkUser;
    }

    public long getUid() {
        return uid;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Object.clone makes a shallow copy: the copy shares the same two SdkUser objects with the
     * original, while primitive and String fields are copied by value.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
