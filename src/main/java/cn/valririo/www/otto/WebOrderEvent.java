/*
 * Event that can be changed after it is built, for web orders: an int type code chosen by the
 * poster and the affected orders with their items. The list is held by reference, not copied.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.ProductOrderAndItems;
import java.util.List;

/**
 * Web orders to show; type says what happened to them.
 */
public class WebOrderEvent {
    private int type;
    private List<ProductOrderAndItems> productOrderAndItems;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ProductOrderAndItems> getProductOrderAndItems() {
        return productOrderAndItems;
    }

    public void setProductOrderAndItems(List<ProductOrderAndItems> productOrderAndItems) {
        this.productOrderAndItems = productOrderAndItems;
    }
}
