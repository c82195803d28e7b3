package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Link between a product and one of its product tags.
 */
public class SdkProductTagMapping implements Serializable {

    private long productUid;
    private long productTagUid;

    public long getProductUid() {
        return productUid;
    }

    public long getProductTagUid() {
        return productTagUid;
    }
}
