/*
 * Plain mutable holder for one allocation line against an order item. It records the order and
 * order item it belongs to, how much was allocated and in which product unit, how much was short,
 * when it was created and a remark. NeedAllocationOrderItem keeps a list of these. The class has
 * no logic: every field starts null and each setter stores the given reference as is.
 */
package cn.valririo.www.mo.sorting;

import java.math.BigDecimal;
import java.util.Date;

public class AllocationItem {
    /**
     * The setter keeps the caller's Date object, so changing that Date afterwards also changes
     * this item.
     */
    private Date createdDateTime;

    private String orderSourceType;
    private String orderSourceKey;

    private String orderItemSourceKey;

    private BigDecimal allocationQuantity;
    private BigDecimal shortageQuantity;

    private Long allocationProductUnitUid;

    /**
     * Unlike NeedAllocationOrderItem.getRemark, this getter can return null.
     */
    private String remark;

    public AllocationItem() {
    }

    public Date getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(Date createdDateTime) {
        this.createdDateTime = createdDateTime;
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

    public BigDecimal getAllocationQuantity() {
        return allocationQuantity;
    }

    public void setAllocationQuantity(BigDecimal allocationQuantity) {
        this.allocationQuantity = allocationQuantity;
    }

    public Long getAllocationProductUnitUid() {
        return allocationProductUnitUid;
    }

    public void setAllocationProductUnitUid(Long allocationProductUnitUid) {
        this.allocationProductUnitUid = allocationProductUnitUid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getShortageQuantity() {
        return shortageQuantity;
    }

    public void setShortageQuantity(BigDecimal shortageQuantity) {
        this.shortageQuantity = shortageQuantity;
    }
}
