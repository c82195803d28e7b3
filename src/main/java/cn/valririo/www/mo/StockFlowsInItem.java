/*
 * Serializable line of a stock-in. The constructor sets product, category, quantity, buy and sell
 * price, supplier and barcode in one step, and the unit uid and name are added afterwards through
 * their two setters. The class has no getters.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One product line of a stock-in (stockflows/in): product, category, quantity, prices, supplier and the
 * unit the quantity is counted in.
 */
public class StockFlowsInItem implements Serializable {
    private long productUid;
    private String productName;
    private long categoryUid;
    private BigDecimal quantity;
    private BigDecimal buyPrice;
    private long supplierUid;
    private String supplierName;
    private String productBarcode;
    private BigDecimal sellPrice;
    /**
     * Boxed Long, unlike the other uids, so it can be null, and it is null until setProductUnitUid
     * is called.
     */
    private Long productUnitUid;
    private String productUnitName;

    /**
     * Leaves both unit fields unset, so a caller that needs them calls the two setters after
     * construction. The BigDecimal arguments are stored as given, with no null checks.
     */
    public StockFlowsInItem(long productUid, String productName, long categoryUid, BigDecimal quantity,
                            BigDecimal buyPrice, long supplierUid, String supplierName, String productBarcode,
                            BigDecimal sellPrice) {
        this.productUid = productUid;
        this.productName = productName;
        this.categoryUid = categoryUid;
        this.quantity = quantity;
        this.buyPrice = buyPrice;
        this.supplierUid = supplierUid;
        this.supplierName = supplierName;
        this.productBarcode = productBarcode;
        this.sellPrice = sellPrice;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }
}
