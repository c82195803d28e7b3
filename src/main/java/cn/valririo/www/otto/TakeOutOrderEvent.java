/*
 * Wraps the orders found in one poll so they can travel on the bus. TakeOutPollingService posts
 * one only when its list holds at least one order.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.ProductOrderAndItems;
import java.util.List;

/**
 * New take-out orders fetched by the poller.
 */
public class TakeOutOrderEvent {
    private List<ProductOrderAndItems> productOrderAndItemsList;

    public List<ProductOrderAndItems> getProductOrderAndItemsList() {
        return productOrderAndItemsList;
    }

    public void setProductOrderAndItemsList(List<ProductOrderAndItems> productOrderAndItemsList) {
        this.productOrderAndItemsList = productOrderAndItemsList;
    }
}
