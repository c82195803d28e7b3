package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product's stock as the server reports it. id orders the rows for paging.
 */
public class ProductStock implements Serializable {
    private int id;
    private long productUid;
    private BigDecimal stock;

    public int getId() {
        return id;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getStock() {
        return stock;
    }
}
