/*
 * Holds a sales ticket as a mutable bean: the uid is fixed by the only constructor and every other
 * field is set one by one through setters. Nothing here computes or checks the totals, so
 * totalAmount, totalProfit, discount, rounding and the fee fields stay independent and must be
 * kept consistent by the code that fills them. Several fields, such as the cashier, the package
 * fee, the point fields and the credit amount, have setters but no getters and leave the object
 * only reflectively, as through serialization. Unset BigDecimal and object fields are null; unset
 * int fields are 0.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.SdkNextConsumptionReminder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A sales ticket (receipt) with its totals, customer and cashier.
 */
public class SdkTicket implements Serializable {

    /**
     * Has no setter, so another uid needs a new ticket.
     */
    private long uid;
    private String sn;
    private String datetime;
    private SdkCashier sdkCashier;
    private SdkCustomer sdkCustomer;
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private BigDecimal discount;
    private BigDecimal rounding;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private BigDecimal shippingFee;
    private BigDecimal gratuity;
    private BigDecimal packageFee;
    private BigDecimal usedPoint;
    private BigDecimal pointToMoney;
    private BigDecimal poiReceive;
    private BigDecimal activityFeePlatF;
    private BigDecimal activityFeeShopPart;
    private BigDecimal creditAmount;
    /**
     * The setter stores the caller's Date object itself, and Date is mutable, so later changes to
     * that Date show up in the ticket.
     */
    private Date deliveryTime;
    private String payMethod;
    /**
     * These int fields default to 0 when never set, which cannot be told apart from an explicit 0.
     */
    private int locked;
    private int refund;
    private int reversed;
    private int spendOutStore;
    /**
     * A boxed Integer so a missing head count stays null, unlike the int fields; unboxing it while
     * null throws a NullPointerException, so callers check it first.
     */
    private Integer peopleNum;
    private String webOrderNo;
    /**
     * Has a getter but no setter, so it is only assigned reflectively, such as by deserialization.
     */
    private String lakalaOrderNo;
    private SdkTicketDeliveryType sdkTicketDeliveryType;
    private SdkNextConsumptionReminder sdkTicketNextConsumptionReminder;

    /**
     * The only constructor, so every ticket starts with its uid and there is no no-argument way to
     * create one.
     */
    public SdkTicket(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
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

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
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

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    public void setUsedPoint(BigDecimal usedPoint) {
        this.usedPoint = usedPoint;
    }

    public void setPointToMoney(BigDecimal pointToMoney) {
        this.pointToMoney = pointToMoney;
    }

    public void setPoiReceive(BigDecimal poiReceive) {
        this.poiReceive = poiReceive;
    }

    public void setActivityFeePlatF(BigDecimal activityFeePlatF) {
        this.activityFeePlatF = activityFeePlatF;
    }

    public void setActivityFeeShopPart(BigDecimal activityFeeShopPart) {
        this.activityFeeShopPart = activityFeeShopPart;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public int getReversed() {
        return reversed;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public void setSpendOutStore(int spendOutStore) {
        this.spendOutStore = spendOutStore;
    }

    public Integer getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public String getLakalaOrderNo() {
        return lakalaOrderNo;
    }

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return sdkTicketDeliveryType;
    }

    public void setSdkTicketDeliveryType(SdkTicketDeliveryType sdkTicketDeliveryType) {
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
    }

    public void setSdkTicketNextConsumptionReminder(SdkNextConsumptionReminder sdkTicketNextConsumptionReminder) {
        this.sdkTicketNextConsumptionReminder = sdkTicketNextConsumptionReminder;
    }
}
