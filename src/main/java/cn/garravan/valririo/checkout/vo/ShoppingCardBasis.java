package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;

/**
 * A product category a shopping card may pay for.
 */
public class ShoppingCardBasis implements Serializable {
    private long uid;
    private long categoryUid;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }
}
