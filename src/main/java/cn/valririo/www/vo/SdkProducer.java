package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A producer (kitchen staff member) who can be named on a production record.
 */
public class SdkProducer implements Serializable {

    private long uid;
    private String number;
    private String name;

    public long getUid() {
        return uid;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
