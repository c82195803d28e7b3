/*
 * Serializable holder of a category uid, a datetime string and an int state, read and written
 * through plain getters and setters that check nothing.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * When a category was last counted; state 1 means the count is finished.
 */
public class SdkProductCheckHistory implements Serializable {
    /**
     * Primitive long, so an unset uid reads 0 rather than null.
     */
    private long categoryUid;
    private String datetime;
    /**
     * Any int is accepted; an unset state reads 0, which is not the finished value 1.
     */
    private int state;

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
