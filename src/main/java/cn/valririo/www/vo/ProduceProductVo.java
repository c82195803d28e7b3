/*
 * Pairs a product uid and its product object with a quantity to produce. Only the quantity can be
 * changed after construction.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product chosen for production, with the quantity to produce.
 */
public class ProduceProductVo implements Serializable {

    private long productUid;
    private BigDecimal produceQty;
    private SdkProduct product;

    /**
     * Stores the references as given, with no copy, so later changes to the passed SdkProduct show
     * through this object.
     */
    public ProduceProductVo(long productUid, BigDecimal produceQty, SdkProduct product) {
        this.productUid = productUid;
        this.produceQty = produceQty;
        this.product = product;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getProduceQty() {
        return produceQty;
    }

    /**
     * The only mutator, so a quantity can be edited in place while the uid and the product stay
     * fixed.
     */
    public void setProduceQty(BigDecimal produceQty) {
        this.produceQty = produceQty;
    }

    public SdkProduct getProduct() {
        return product;
    }
}
