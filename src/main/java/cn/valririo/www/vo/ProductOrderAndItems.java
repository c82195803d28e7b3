/*
 * Carries one online order as a mutable bean: header data plus lists of line items, payments and
 * extra fees. Identity rests on orderNo alone, because equals and hashCode look at nothing else.
 * Two instances with different states or items but the same number are therefore one entry in a
 * set or map. Most fields have a getter and a setter. The activity fee parts,
 * customerMoneyAfterPayment, extraFees, invoiceTitle, orderSourceSn, packageFee, poiReceive,
 * reservationTimeStr and taxpayerId have only getters, and orderSourceKey has only a setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * An online (web/take-out) order with its product lines and payments.
 */
public class ProductOrderAndItems implements Serializable {

    /**
     * The two activity fee parts have no setters, so they hold whatever was deserialized, or null.
     */
    private BigDecimal activityFeePlatFormPart;
    private BigDecimal activityFeeShopPart;
    /**
     * Cargo number and weight are BigDecimal and stay null until set. Any arithmetic on them needs
     * a null check first.
     */
    private BigDecimal cargoNum;
    private Integer cargoType;
    private BigDecimal cargoWeight;
    private String comment;
    private String customerAddress;
    /**
     * Boxed Integer, unlike the primitive guider and warehouse user ids. A missing customer
     * therefore reads as null, but a missing guider reads as 0.
     */
    private Integer customerId;
    /**
     * Getter only, so this value is never computed here from the payments.
     */
    private BigDecimal customerMoneyAfterPayment;
    private String customerName;
    private String customerNumber;
    private String customerTel;
    /**
     * The order time, the delivery time and the reservation time are separate Date fields, and
     * nothing here derives one from another.
     */
    private Date datetime;
    private String daySeq;
    private Date deliveryTime;
    /**
     * Primitive int, so an unset delivery type reads as 0.
     */
    private int deliveryType;
    private BigDecimal discount;
    /**
     * Read-only from outside. The getter hands back the stored list itself, so editing the
     * returned list changes this order.
     */
    private List<ProductorderExtraFee> extraFees;
    private long guiderUid;
    private int id;
    private String invoiceTitle;
    /**
     * Integer flag rather than boolean; it defaults to 0 when never set.
     */
    private int isNeedPackage;
    private int logisticsOrderType;
    /**
     * Primitive long, so an order with no logistics order reads as 0 rather than null.
     */
    private long logisticsOrderUid;
    private String logisticsPlatform;
    /**
     * The setter keeps the list it is given without copying it. Changes the caller later makes to
     * that list therefore show up here.
     */
    private List<Item> orderItems;
    private String orderNo;
    /**
     * The payment list is stored by reference in the same way, and it may be null if never set.
     */
    private List<OrderPayInfo> orderPayinfos;
    private String orderSource;
    private String orderSourceSn;
    private BigDecimal packageFee;
    private Integer payType;
    private String paymentMethod;
    private BigDecimal poiReceive;
    private BigDecimal pointToMoney;
    private Date reservationTime;
    /**
     * Kept apart from reservationTime and not derived from it, so the two values can disagree.
     */
    private String reservationTimeStr;
    private String restaurantAreaName;
    private String restaurantTableName;
    private BigDecimal serviceFee;
    private BigDecimal shippingFee;
    /**
     * Boxed Integer: an unset state is null, and comparing it with == against another Integer
     * compares references.
     */
    private Integer state;
    /**
     * Primitive int, so an unset stock flow type reads as 0.
     */
    private int stockFlowType;
    private BigDecimal taxFee;
    private String taxpayerId;
    /**
     * The totals are stored as given, and no method here sums them from the line items.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private BigDecimal totalQuantity;
    private BigDecimal usedPoint;
    private long warehouseUserId;
    private String warehouseUserName;
    /**
     * A separate number from orderNo. Equality ignores it, so two orders with the same orderNo but
     * different web numbers still compare equal.
     */
    private String webOrderNo;
    /**
     * Setter only; no method here reads this value back.
     */
    private String orderSourceKey;

    public BigDecimal getActivityFeePlatFormPart() {
        return activityFeePlatFormPart;
    }

    public BigDecimal getActivityFeeShopPart() {
        return activityFeeShopPart;
    }

    public BigDecimal getCargoNum() {
        return cargoNum;
    }

    public void setCargoNum(BigDecimal cargoNum) {
        this.cargoNum = cargoNum;
    }

    public Integer getCargoType() {
        return cargoType;
    }

    public void setCargoType(Integer cargoType) {
        this.cargoType = cargoType;
    }

    public BigDecimal getCargoWeight() {
        return cargoWeight;
    }

    public void setCargoWeight(BigDecimal cargoWeight) {
        this.cargoWeight = cargoWeight;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public BigDecimal getCustomerMoneyAfterPayment() {
        return customerMoneyAfterPayment;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public List<ProductorderExtraFee> getExtraFees() {
        return extraFees;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public int getIsNeedPackage() {
        return isNeedPackage;
    }

    public void setIsNeedPackage(int isNeedPackage) {
        this.isNeedPackage = isNeedPackage;
    }

    public int getLogisticsOrderType() {
        return logisticsOrderType;
    }

    public void setLogisticsOrderType(int logisticsOrderType) {
        this.logisticsOrderType = logisticsOrderType;
    }

    public long getLogisticsOrderUid() {
        return logisticsOrderUid;
    }

    public void setLogisticsOrderUid(long logisticsOrderUid) {
        this.logisticsOrderUid = logisticsOrderUid;
    }

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }

    public void setLogisticsPlatform(String logisticsPlatform) {
        this.logisticsPlatform = logisticsPlatform;
    }

    public List<Item> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<Item> orderItems) {
        this.orderItems = orderItems;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * orderNo feeds hashCode. Changing it while the order sits in a HashSet or HashMap leaves the
     * entry filed under the old hash, where lookups no longer find it.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<OrderPayInfo> getOrderPayinfos() {
        return orderPayinfos;
    }

    /**
     * Stores the given list directly, without copying.
     */
    public void setOrderPayinfos(List<OrderPayInfo> orderPayinfos) {
        this.orderPayinfos = orderPayinfos;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getOrderSourceSn() {
        return orderSourceSn;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public BigDecimal getPoiReceive() {
        return poiReceive;
    }

    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }

    public void setPointToMoney(BigDecimal pointToMoney) {
        this.pointToMoney = pointToMoney;
    }

    public Date getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(Date reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getReservationTimeStr() {
        return reservationTimeStr;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public void setRestaurantTableName(String restaurantTableName) {
        this.restaurantTableName = restaurantTableName;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public String getTaxpayerId() {
        return taxpayerId;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public void setUsedPoint(BigDecimal usedPoint) {
        this.usedPoint = usedPoint;
    }

    public long getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public String getWarehouseUserName() {
        return warehouseUserName;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public void setOrderSourceKey(String orderSourceKey) {
        this.orderSourceKey = orderSourceKey;
    }

    /**
     * Two copies of one order (for example one read back from the store or passed between
     * screens) are equal when their order numbers are.
     */
    @Override
    public boolean equals(Object o) {
        // A reference match returns at once. This shortcut is also the only path by which an order
        // with a null orderNo can equal anything.
        if (this == o) {
            return true;
        }
        // Returns false for null and for foreign types. Because the check is instanceof, a
        // subclass instance can equal a ProductOrderAndItems.
        if (!(o instanceof ProductOrderAndItems)) {
            return false;
        }
        // Example: two orders that both have orderNo "A1" are equal. Two distinct orders whose
        // orderNo is null are not equal, since the null check fails first.
        return orderNo != null && orderNo.equals(((ProductOrderAndItems) o).orderNo);
    }

    @Override
    public int hashCode() {
        // A null orderNo hashes to 0. This agrees with equals, because equal objects always share
        // the same non-null orderNo and so the same hash.
        return orderNo == null ? 0 : orderNo.hashCode();
    }
}
