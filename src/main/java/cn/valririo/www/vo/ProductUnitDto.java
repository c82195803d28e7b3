/*
 * Mutable bean for one sales unit of a product. Each field has both a setter and a getter, and the
 * flags are ints rather than booleans.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A sales unit of a product as sent when the product is saved.
 */
public class ProductUnitDto implements Serializable {

    /**
     * Both uids are primitive longs, so an unsaved or unset unit reads as 0.
     */
    private long productUid;
    private long productUnitUid;
    private String unitName;
    /**
     * BigDecimal and null until set, so callers that read it must handle null.
     */
    private BigDecimal exchangeQuantity;
    /**
     * The base, request and enable flags default to 0 when never set. A freshly built DTO
     * therefore reads as a non-base, disabled unit unless they are assigned.
     */
    private int isBase;
    private int isRequest;
    private int enable;

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setExchangeQuantity(BigDecimal exchangeQuantity) {
        this.exchangeQuantity = exchangeQuantity;
    }

    public void setIsBase(int isBase) {
        this.isBase = isBase;
    }

    public void setIsRequest(int isRequest) {
        this.isRequest = isRequest;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }

    public int getIsBase() {
        return isBase;
    }

    public int getIsRequest() {
        return isRequest;
    }

    public int getEnable() {
        return enable;
    }
}
