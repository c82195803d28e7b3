/*
 * Category record linked to its parent by parentUid. Its uid and parent are fixed once built,
 * while its name and enable flag can change.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A product category.
 */
public class SdkCategory implements Serializable {

    private long uid;
    private long parentUid;
    private String name;
    private int enable;

    /**
     * Leaves the uid at 0. The uid constructor below fills only the uid, leaving the name null and
     * parentUid at 0.
     */
    public SdkCategory() {
    }

    public SdkCategory(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public long getParentUid() {
        return parentUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Setter only; there is no getter for this flag.
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }
}
