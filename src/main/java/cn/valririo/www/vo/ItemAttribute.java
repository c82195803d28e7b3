package cn.valririo.www.vo;

/**
 * One attribute (tag) chosen on an online order line. It is a product attribute that also names the
 * attribute and the order line it came from.
 */
public class ItemAttribute extends SdkProductAttribute {

    private long productAttributeUid;
    private long productOrderItemId;

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }
}
