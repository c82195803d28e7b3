/*
 * Describes a label printer with a read-only uid and name; only the address can be changed,
 * through its setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A label printer configured for the store.
 */
public class SdkUserLabelPrinter implements Serializable {

    private long uid;
    private String name;
    private String address;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
