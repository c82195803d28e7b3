/*
 * Describes one counted product of a stock taking, filled through setters and without getters, so
 * its fields are read only reflectively, as by serialization.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One counted product of a stock taking.
 */
public class SdkStockTakingItem implements Serializable {

    private BigDecimal newStock;
    private long productUid;
    private String productUnitName;
    private String remark;
    private BigDecimal takingStock;
    /**
     * A boxed Long, unlike the primitive productUid, so the unit can stay null instead of
     * defaulting to 0.
     */
    private Long takingStockUnitUid;

    public void setNewStock(BigDecimal newStock) {
        this.newStock = newStock;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTakingStock(BigDecimal takingStock) {
        this.takingStock = takingStock;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }
}
