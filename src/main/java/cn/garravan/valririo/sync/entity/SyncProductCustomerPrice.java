/*
 * Holds one customer-specific price for a product: identifiers for the record, product, category
 * and customer, a price, a salable value and two quantities. Only price and salable can be read
 * back; every other field has a setter but no getter here.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Synced record (ProductCustomerPrice); only the fields the app reads or writes.
 */
public class SyncProductCustomerPrice extends Entity {
    /**
     * id is an int while uid is a long, so the two identifiers have different ranges and are set
     * independently.
     */
    private int id;
    private long uid;
    private int userId;
    private long productUid;
    private int customerUserId;
    private long categoryUid;
    private BigDecimal price;
    private long customerUid;
    private int salable;
    /**
     * Both quantities are BigDecimal, and their setters store null or any scale unchanged.
     */
    private BigDecimal minQuantity;
    private BigDecimal baseQuantity;

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setCustomerUserId(int customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public int getSalable() {
        return salable;
    }

    public void setSalable(int salable) {
        this.salable = salable;
    }

    public void setMinQuantity(BigDecimal minQuantity) {
        this.minQuantity = minQuantity;
    }

    public void setBaseQuantity(BigDecimal baseQuantity) {
        this.baseQuantity = baseQuantity;
    }
}
