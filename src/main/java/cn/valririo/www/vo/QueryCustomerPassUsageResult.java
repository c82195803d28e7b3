package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One page of uses of a customer's pass product, read from the server's JSON.
 */
public class QueryCustomerPassUsageResult implements Serializable {

    private List<CustomerPassProductUsage> result;

    public List<CustomerPassProductUsage> getResult() {
        return result;
    }
}
