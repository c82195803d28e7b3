/*
 * Holds one payment method's till setting: code and name identify the method, enable switches it
 * on or off, and order gives its position.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Whether a payment method is shown at the till, and in which order.
 */
public class SdkPaymentConfig implements Serializable {

    private int code;
    private String name;
    private int enable;
    /**
     * Can be set here, but no getter exposes it.
     */
    private int order;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
