/*
 * Carries an online order as received: customer, delivery, source and payment details, fees,
 * totals and its item lines. Every field has a getter and none has a setter. The lists and the
 * Date come back as the stored references, so changing them changes this order.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * An online order as pushed to the till over the socket connection.
 */
public class SdkSocketOrder implements Serializable {

    private String comment;
    private String customerAddress;
    private String customerName;
    private String customerNumber;
    private String customerTel;
    /**
     * A boxed Long that can be null, unlike guiderUid. Unboxing it without a check throws
     * NullPointerException.
     */
    private Long customerUid;
    private String datetime;
    private String daySeq;
    /**
     * java.util.Date is mutable, and the getter returns this same object, so calling setTime on
     * the result alters the order's delivery time.
     */
    private Date deliveryTime;
    private int deliveryType;
    /**
     * The discount, totals and quantity are strings, while the fees and points are BigDecimal.
     * Arithmetic on the string fields first needs a parse, which fails on null or non-numeric
     * text.
     */
    private String discount;
    private long guiderUid;
    private int id;
    private String orderNo;
    /**
     * Payment entries for the order. The getter returns this list itself, or null if none was set.
     */
    private List<OrderPayInfo> orderPayinfos;
    private String orderSource;
    private String orderSourceKey;
    private String paymentMethod;
    private BigDecimal pointToMoney;
    /**
     * Kept as a string, unlike deliveryTime, and not parsed here.
     */
    private String reservationTime;
    private String restaurantAreaName;
    private String restaurantTableName;
    /**
     * The order's product lines. Each item carries its own attributes, and no total here is
     * checked against their sum.
     */
    private List<SdkSocketOrderItem> sdkSocketOrderItems;
    private BigDecimal serviceFee;
    private BigDecimal shippingFee;
    private int stockFlowType;
    private BigDecimal taxFee;
    private String totalAmount;
    private String totalProfit;
    private String totalQuantity;
    private BigDecimal usedPoint;
    private long warehouseUserId;
    private String warehouseUserName;
    private String webOrderNo;

    public String getComment() {
        return comment;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public Long getCustomerUid() {
        return customerUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public String getDiscount() {
        return discount;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public int getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public List<OrderPayInfo> getOrderPayinfos() {
        return orderPayinfos;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public String getOrderSourceKey() {
        return orderSourceKey;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public List<SdkSocketOrderItem> getSdkSocketOrderItems() {
        return sdkSocketOrderItems;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTotalProfit() {
        return totalProfit;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public long getWarehouseUserId() {
        return warehouseUserId;
    }

    public String getWarehouseUserName() {
        return warehouseUserName;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }
}
