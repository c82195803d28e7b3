/*
 * One line of a self-service order: product uid and name, quantity, comment, and four
 * package-related numbers. productQuantity is the only field with a setter, and orderNo has no
 * getter here.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Synced record (SelfServiceOrderItem); only the fields the app reads or writes.
 */
public class SyncSelfServiceOrderItem extends Entity {
    private long id;
    private String orderNo;
    private long productUid;
    private String productName;
    /**
     * BigDecimal keeps fractional quantities exact; setProductQuantity replaces the value without
     * checking its sign or scale.
     */
    private BigDecimal productQuantity;
    private String comment;
    /**
     * packeageNo, packageUid and packeageGroupUid are three separate longs, each 0 when unset.
     */
    private long packeageNo;
    private long packageUid;
    private long packeageGroupUid;
    private int packeageCount;

    public long getId() {
        return id;
    }

    public long getProductUid() {
        return productUid;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getComment() {
        return comment;
    }

    public long getPackeageNo() {
        return packeageNo;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public long getPackeageGroupUid() {
        return packeageGroupUid;
    }

    public int getPackeageCount() {
        return packeageCount;
    }
}
