/*
 * A plain pair of a product uid and that product's stock after an unpack, with no logic; uid 0 and
 * stock null until set.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product's stock after a case unpack.
 */
public class SdkCaseProductResponse implements Serializable {
    private long productUid;
    private BigDecimal stock;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }
}
