package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;

/**
 * A product that can be had for points, and how many points one unit costs.
 */
public class PointExchangeProduct {
    private long productUid;
    private BigDecimal pointExchangeOneProduct;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getPointExchangeOneProduct() {
        return pointExchangeOneProduct;
    }

    public void setPointExchangeOneProduct(BigDecimal pointExchangeOneProduct) {
        this.pointExchangeOneProduct = pointExchangeOneProduct;
    }
}
