/*
 * Mutable header of a gift package sale, with a plain getter and setter for the uid, cashier,
 * customer, time, payment method, total and line items. Each line item has its own
 * giftPackageSellInfoUid field, which is set apart from this header's uid. Nothing here links the
 * two, so callers must keep them in step.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Sale of gift packages to a customer, sent to the server.
 */
public class GiftPackageSellInfo implements Serializable {

    private long uid;
    private long cashierUid;
    private long customerUid;
    private String dateTime;
    private int payMethodCode;
    /**
     * totalAmount is stored as given and is not summed from the items. For example, items
     * totalling 50 under a header total of 60 are kept as they are.
     */
    private BigDecimal totalAmount;
    private List<GiftPackageSellInfoItem> items;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list also show up here.
     */
    public void setItems(List<GiftPackageSellInfoItem> items) {
        this.items = items;
    }

    public List<GiftPackageSellInfoItem> getItems() {
        return items;
    }
}
