package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Answer of the server to a customer lookup.
 */
public class SdkCustomerGet implements Serializable {

    private SdkCustomer sdkCustomer;

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }
}
