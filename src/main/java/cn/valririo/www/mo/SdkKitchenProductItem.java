/*
 * A plain record of a kitchen order line whose identity is its uid alone: equals and hashCode read
 * only uid, so copies with a different qty, remarks or cook finish time still match. numberName
 * and cookFinishTime have getters but no setters in this class, and several other fields are
 * write-only here.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProductAttribute;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * One product line of a kitchen order. Items are equal when their uids are equal, so a copy pushed back
 * by the kitchen matches the item held in a list.
 */
public class SdkKitchenProductItem implements Serializable {
    /**
     * The only field equality reads; it defaults to 0, so items whose uid was never set all equal
     * one another.
     */
    private long uid;
    private long orderUid;
    private long orderItemId;
    private long productUid;
    private String name;
    private String comboName;
    private BigDecimal price;
    private BigDecimal qty;
    private String remarks;
    private List<SdkProductAttribute> sdkProductAttributes;
    private String datetime;
    private String numberName;
    private String cookFinishTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public void setOrderItemId(long orderItemId) {
        this.orderItemId = orderItemId;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getNumberName() {
        return numberName;
    }

    public String getCookFinishTime() {
        return cookFinishTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also admits subclass instances and fails for null, so equals(null) is false.
        if (!(o instanceof SdkKitchenProductItem)) {
            return false;
        }
        return uid == ((SdkKitchenProductItem) o).uid;
    }

    @Override
    public int hashCode() {
        // The same fold as Long.hashCode, consistent with equals: uid 5 hashes to 5, uid 2^32 to
        // 1.
        return (int) (uid ^ (uid >>> 32));
    }
}
