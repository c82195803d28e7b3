package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A product recommended by a recommendation rule.
 */
public class SdkRecommenDationProduct implements Serializable {

    private long productUid;

    public long getProductUid() {
        return productUid;
    }
}
