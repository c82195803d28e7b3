/*
 * Names one product by uid, as listed among the promotion products of a SecondProductPromotion.
 */
package cn.garravan.valririo.checkout.promotion;

public class PromotionProduct {
    private long productUid;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
