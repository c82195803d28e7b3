/*
 * Records a till-entered price for one product, together with its barcode and its previous price.
 * Only the product uid and the current price can be read back; the barcode and the old price are
 * set-only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Price set at the till for a product whose price is entered at sale time.
 */
public class SdkCurrentPrice implements Serializable {

    private long productUid;
    private String productBarcode;
    /**
     * Both prices are BigDecimal and stay null until set, so a reader must check before doing
     * arithmetic.
     */
    private BigDecimal currentPrice;
    private BigDecimal oldPrice;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public BigDecimal getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(BigDecimal currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setOldPrice(BigDecimal oldPrice) {
        this.oldPrice = oldPrice;
    }
}
