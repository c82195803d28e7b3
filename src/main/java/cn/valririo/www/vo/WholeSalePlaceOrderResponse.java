package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Answer of the server to a wholesale order.
 */
public class WholeSalePlaceOrderResponse implements Serializable {

    public String orderNo;
}
