/*
 * Describes one product line of a stock flow as read-only values; the private fields have getters
 * only, so they stay null or 0 unless a deserializer fills them.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One product line of a stock flow.
 */
public class SdkStockFlowItemExtVariance implements Serializable {

    private String barcode;
    private BigDecimal buyPrice;
    private long categoryUid;
    private String productName;
    private long productUid;
    private String remarks;
    private BigDecimal sellPrice;
    /**
     * Kept as a BigDecimal so fractional quantities keep their exact scale; unlike the long uids,
     * it is null rather than 0 when absent.
     */
    private BigDecimal updateStock;

    public String getBarcode() {
        return barcode;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public String getProductName() {
        return productName;
    }

    public long getProductUid() {
        return productUid;
    }

    public String getRemarks() {
        return remarks;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public BigDecimal getUpdateStock() {
        return updateStock;
    }
}
