package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One goods line of an online pay request: barcode, name, quantity and unit price.
 */
public class AliPayProductItem implements Serializable {
    private String barcode;
    private String name;
    private BigDecimal quantity;
    private BigDecimal price;

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
