package cn.valririo.www.mo.sorting;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product's total quantity to sort. Tasks are equal when they are for the same product uid, so the
 * quantities of one product from several orders can be merged.
 */
public class SortingProductTask implements Serializable {
    private Long productUid;
    private String productName;
    private BigDecimal qty;
    private String unitName;

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SortingProductTask)) {
            return false;
        }
        Long other = ((SortingProductTask) o).productUid;
        return productUid == null ? other == null : productUid.equals(other);
    }

    @Override
    public int hashCode() {
        return productUid == null ? 0 : productUid.hashCode();
    }
}
