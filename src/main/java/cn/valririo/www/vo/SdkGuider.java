/*
 * Holds a shop guider whose uid is fixed at construction, with job number and name both readable
 * and settable, and a creation time that can only be set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A shop guider (sales assistant).
 */
public class SdkGuider implements Serializable {

    private long uid;
    private String jobNumber;
    private String name;
    private String createdDatetime;

    /**
     * uid has no setter, so the identity given here stays for the object's whole life.
     */
    public SdkGuider(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }
}
