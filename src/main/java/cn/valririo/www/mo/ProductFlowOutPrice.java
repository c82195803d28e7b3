package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The buy price the server gives a product for stock flows out.
 */
public class ProductFlowOutPrice implements Serializable {
    private long productUid;
    private BigDecimal buyPrice;

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }
}
