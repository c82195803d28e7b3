package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Link between a product and one of its attributes.
 */
public class SdkProductAttributeMapping implements Serializable {

    private long productUid;
    private long productAttributeUid;

    public long getProductUid() {
        return productUid;
    }

    public long getProductAttributeUid() {
        return productAttributeUid;
    }
}
