/*
 * Describes one order line that still needs allocating: the ordered product, quantity and unit,
 * the quantity and unit actually sorted, any shortage, and the allocation lines made against it.
 * setSortedValue and setShortageValue each clear the other's data, so sorted and shortage states
 * stay apart. isSorted and isShortage read these states back as positive-quantity checks.
 * isWeighting looks up the product's categories through ProductDao once and caches the answer in
 * the instance.
 */
package cn.valririo.www.mo.sorting;

import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.database.ProductDao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class NeedAllocationOrderItem implements Serializable, Cloneable {
    private String orderSourceType;

    private String orderSourceKey;

    private String orderItemSourceKey;

    private Long productUid;

    private BigDecimal quantity;

    private Long productUnitUid;
    private List<AllocationItem> allocationItems;

    private String remark;

    private BigDecimal sortingQty;
    /**
     * Primitive, so it reads 0 until set; setShortageValue also resets it to 0.
     */
    private long sortingProductUnitUid;

    private Long supplierUid;

    private String productName;
    private String productUnitName;

    private BigDecimal shortageQuantity;

    /**
     * Cache for isWeighting: null means the lookup has not run yet.
     */
    private Boolean isWeighting;


    public NeedAllocationOrderItem() {
    }

    public String getOrderSourceType() {
        return orderSourceType;
    }

    public void setOrderSourceType(String orderSourceType) {
        this.orderSourceType = orderSourceType;
    }

    public String getOrderSourceKey() {
        return orderSourceKey;
    }

    public void setOrderSourceKey(String orderSourceKey) {
        this.orderSourceKey = orderSourceKey;
    }

    public String getOrderItemSourceKey() {
        return orderItemSourceKey;
    }

    public void setOrderItemSourceKey(String orderItemSourceKey) {
        this.orderItemSourceKey = orderItemSourceKey;
    }

    public Long getSupplierUid() {
        return supplierUid;
    }

    public void setSupplierUid(Long supplierUid) {
        this.supplierUid = supplierUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    /**
     * Replaces a null remark with an empty string and keeps it, so this getter never returns null.
     */
    public String getRemark() {
        if (remark == null) {
            remark = "";
        }
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<AllocationItem> getAllocationItems() {
        return allocationItems;
    }

    public void setAllocationItems(List<AllocationItem> allocationItems) {
        this.allocationItems = allocationItems;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getSortingQty() {
        return sortingQty;
    }

    public void setSortingQty(BigDecimal sortingQty) {
        this.sortingQty = sortingQty;
    }

    public long getSortingProductUnitUid() {
        return sortingProductUnitUid;
    }

    public void setSortingProductUnitUid(long sortingProductUnitUid) {
        this.sortingProductUnitUid = sortingProductUnitUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public BigDecimal getShortageQuantity() {
        return shortageQuantity;
    }

    public void setShortageQuantity(BigDecimal shortageQuantity) {
        this.shortageQuantity = shortageQuantity;
    }

    @Override
    public NeedAllocationOrderItem clone() {
        NeedAllocationOrderItem item = null;

        try {
            item = (NeedAllocationOrderItem) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * A null or zero sortingQty both count as not sorted; after setShortageValue, sortingQty is 0,
     * so this returns false.
     */
    public boolean isSorted() {
        return sortingQty != null && sortingQty.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Recording a sorted quantity clears any earlier shortage, so isShortage becomes false.
     */
    public void setSortedValue(BigDecimal sortedQty) {
        sortingQty = sortedQty;
        shortageQuantity = null;
    }

    public boolean isShortage() {
        return shortageQuantity != null && shortageQuantity.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Marks the whole ordered quantity as short. With quantity 5, shortageQuantity becomes 5,
     * sortingQty becomes 0 and the sorting unit becomes 0, so isShortage is true and isSorted is
     * false. A null quantity leaves shortageQuantity null and isShortage false.
     */
    public void setShortageValue() {
        shortageQuantity = quantity;
        sortingQty = BigDecimal.ZERO;
        setSortingProductUnitUid(0L);
    }

    /**
     * Only the first call queries; the cached result stays even if productUid changes later.
     */
    public boolean isWeighting() {
        if (isWeighting != null) {
            return isWeighting;
        }

        isWeighting = false;

        // Weighed if any of the product's categories is marked as weighing
        final List<SyncCate> syncCates = ProductDao.getInstance().query("productUid=?", new String[]{productUid + ""});
        // A null or empty result leaves the cached value false.
        if (syncCates != null && syncCates.size() > 0) {
            for (SyncCate syncCate : syncCates) {
                if (syncCate.getIsWeighing() == 1) {
                    isWeighting = true;
                    break;
                }
            }
        }
        return isWeighting;
    }
}
