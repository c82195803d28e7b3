package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the server to a customer search.
 */
public class SdkCustomerSearch implements Serializable {

    private List<SdkCustomer> sdkCustomers;

    public List<SdkCustomer> getSdkCustomers() {
        return sdkCustomers;
    }
}
