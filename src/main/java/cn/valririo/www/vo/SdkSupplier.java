/*
 * Represents a supplier whose identity is its uid: the constructor sets it, it has no setter, and
 * equals and hashCode look only at it, while the other fields are plain data.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A supplier of the store.
 */
public class SdkSupplier implements Serializable {

    private String name;
    private long uid;
    private String address;
    private String createdDatetime;
    private String email;
    private int enable;
    private String gender;
    private String linkman;
    private String remarks;
    private String updatedDatetime;

    public SdkSupplier(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    /**
     * Suppliers with the same uid are equal even when names or other fields differ, so a hash set
     * keeps only the first; null or another type gives false.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SdkSupplier && ((SdkSupplier) o).uid == uid;
    }

    /**
     * Hashes only the uid to match equals; for uid 5, Long.hashCode gives 5 ^ (5 >>> 32) = 5, and
     * the hash stays stable because uid never changes.
     */
    @Override
    public int hashCode() {
        return Long.hashCode(uid);
    }
}
