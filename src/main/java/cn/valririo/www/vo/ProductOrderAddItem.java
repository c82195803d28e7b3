/*
 * Snapshot of an order line for a logistics request. With no setters, the static factory is the
 * only way to fill it.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One product line sent when a logistics order is created for an online order.
 */
public class ProductOrderAddItem implements Serializable {

    private long productUid;
    private String productName;
    private BigDecimal productQuantity;
    private BigDecimal productSellPrice;
    private int isNeedPackage;

    /**
     * Copies the values from the item at call time, so later edits to the item do not reach this
     * copy. A null item throws NullPointerException at the first getter.
     */
    public static ProductOrderAddItem fromProductOrderItem(Item item, int isNeedPackage) {
        ProductOrderAddItem addItem = new ProductOrderAddItem();
        addItem.productUid = item.getProductUid();
        addItem.productName = item.getProductName();
        addItem.productQuantity = item.getProductQuantity();
        addItem.productSellPrice = item.getProductSellPrice();
        // The package flag comes from the caller's argument, not from the item.
        addItem.isNeedPackage = isNeedPackage;
        return addItem;
    }
}
