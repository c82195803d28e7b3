package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomer;

import java.io.Serializable;

/**
 * The member of a web order, cached by the order's number (sn) until the order is checked out.
 */
public class TicketCustomer implements Serializable {
    private SdkCustomer sdkCustomer;
    private String sn;

    public TicketCustomer(SdkCustomer sdkCustomer, String sn) {
        this.sdkCustomer = sdkCustomer;
        this.sn = sn;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public String getSn() {
        return sn;
    }
}
