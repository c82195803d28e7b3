package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * How the goods of a ticket reach the customer (eat in, delivery, pick-up, ...).
 */
public class SdkTicketDeliveryType implements Serializable {

    private int code;
    private String name;

    public SdkTicketDeliveryType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
