/*
 * Serializable aggregate of one sale. The constructor takes the SdkTicket, the money handed over
 * and handed back, the member's balance and points, the sent state and the reversing cashier, and
 * everything else is attached afterwards through setters. Many fields have a setter but no getter,
 * such as the reversal time, the web order contact fields and the invoice data, so they can be
 * written but not read back through this class. Lists are stored by reference, so a caller that
 * keeps changing a list it passed in changes the ticket too. getTotalAmount is the one derived
 * value, and it reads through to the SdkTicket.
 */
package cn.valririo.www.mo;

import cn.valririo.www.database.TicketExtPrintInfo;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored sale: the SdkTicket with what was paid and handed back, the member's balance and points, and what
 * the sale carried besides its items (tables, mark number, guiders, web order data, pass product slips).
 * sentState tells whether and how the ticket was sent to the server.
 */
public class Ticket implements Serializable {
    /**
     * May be null; getTotalAmount checks for that, but getSdkTicket hands back whatever was
     * passed, null included.
     */
    private SdkTicket sdkTicket;
    /**
     * Set by the constructor and replaceable through setTakeMoney, but there is no getter for it.
     */
    private BigDecimal takeMoney;
    /**
     * Has a getter but no setter, so only the constructor ever sets it.
     */
    private BigDecimal changeMoney;
    /**
     * Set only by the constructor and never read here, since it has neither a getter nor a setter.
     */
    private BigDecimal customerBalance;
    /**
     * Set by the constructor and replaceable through setCustomerPoint, but not readable here.
     */
    private BigDecimal customerPoint;
    /**
     * Any int is accepted, and setSentState can overwrite the constructor's value with no check on
     * which change is allowed.
     */
    private int sentState;
    /**
     * Always given by the constructor, and setReverCashierUid can replace it later; nothing ties
     * it to reverTime or reverRemark.
     */
    private long reverCashierUid;
    private String reverTime;
    private String reverRemark;
    /**
     * Null until setSdkTicketpayments runs; the getter returns the stored list itself, not a copy.
     */
    private List<SdkTicketPayment> sdkTicketpayments;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private String markNO;
    private String remark;
    /**
     * A single guider kept apart from saleGuiderList; the two are set separately and nothing keeps
     * them in step.
     */
    private SdkGuider sdkGuider;
    private List<SdkSaleGuider> saleGuiderList;
    /**
     * An int used as a marker; it has a setter only, so its value is never read here.
     */
    private int alreadyCalculatePointToMoney;
    /**
     * Primitive, so it reads 0 until setSellTicketUid is called.
     */
    private long sellTicketUid;
    private BigDecimal customerRewardPoint;
    /**
     * Kept apart from customerPoint and customerRewardPoint; none of them is computed from another
     * here, so the caller keeps them consistent.
     */
    private BigDecimal appliedMoneyFromCustomerPoint;
    private List<Long> userTicketTagUids;
    /**
     * Null until set; getSurchargeAmount returns it unchanged, with no zero default.
     */
    private BigDecimal surchargeAmount;
    private String reservationTime;
    /**
     * Primitive int with no range check; it is 0 until setPrePay runs.
     */
    private int prePay;
    private long warehouseUserId;
    private String warehouseUserName;
    /**
     * Like warehouseUserId and warehouseUserName, it has a getter and a setter but is not given by
     * the constructor.
     */
    private int stockFlowType;
    private BigDecimal changeSave;
    private String externalOrderNo;
    private String localOrderNo;
    /**
     * An int rather than a boolean, so any value is stored as given.
     */
    private int isHangReceipt;
    /**
     * Prepaid card costs have a setter but no getter, unlike shoppingCardCostList, which has both.
     */
    private List<PrepaidCardCost> prepaidCardCostList;
    private List<ShoppingCardCost> shoppingCardCostList;
    /**
     * Uids of the hang order temps tied to the ticket; they can be set but not read here.
     */
    private List<Long> hangOrderTempUids;
    private List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints;
    private int pickupType;
    private TicketExtPrintInfo ticketExtPrintInfo;
    /**
     * Declared as ArrayList, so setTicketUsedCoupons accepts only an ArrayList, not any List.
     */
    private ArrayList<TicketUsedCoupon> ticketUsedCoupons;
    /**
     * The fields from here to taxpayerId have setters only, except orderSource, which also has a
     * getter.
     */
    private String orderName;
    private String orderTel;
    private String orderAddress;
    private String orderComment;
    private String paymentMethod;
    private String daySeq;
    private String orderSource;
    private String orderSourceSn;
    private String invoiceTitle;
    private String taxpayerId;

    /**
     * reverCashierUid is the cashier who reversed the ticket; callers pass -999 for a ticket not
     * reversed.
     */
    public Ticket(SdkTicket sdkTicket, BigDecimal takeMoney, BigDecimal changeMoney, BigDecimal customerBalance,
                  BigDecimal customerPoint, int sentState, long reverCashierUid) {
        // Fields not passed here start as null or 0, so getters such as getSdkTicketpayments
        // return null until their setters run.
        this.sdkTicket = sdkTicket;
        this.takeMoney = takeMoney;
        this.changeMoney = changeMoney;
        this.customerBalance = customerBalance;
        this.customerPoint = customerPoint;
        this.sentState = sentState;
        this.reverCashierUid = reverCashierUid;
    }

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public void setTakeMoney(BigDecimal takeMoney) {
        this.takeMoney = takeMoney;
    }

    public BigDecimal getChangeMoney() {
        return changeMoney;
    }

    public void setCustomerPoint(BigDecimal customerPoint) {
        this.customerPoint = customerPoint;
    }

    public int getSentState() {
        return sentState;
    }

    public void setSentState(int sentState) {
        this.sentState = sentState;
    }

    public void setReverCashierUid(long reverCashierUid) {
        this.reverCashierUid = reverCashierUid;
    }

    public void setReverTime(String reverTime) {
        this.reverTime = reverTime;
    }

    public void setReverRemark(String reverRemark) {
        this.reverRemark = reverRemark;
    }

    public List<SdkTicketPayment> getSdkTicketpayments() {
        return sdkTicketpayments;
    }

    public void setSdkTicketpayments(List<SdkTicketPayment> sdkTicketpayments) {
        this.sdkTicketpayments = sdkTicketpayments;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public SdkGuider getSdkGuider() {
        return sdkGuider;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    /**
     * Stores the list by reference; each SdkSaleGuider may carry its own list of commission
     * schemes.
     */
    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public void setAlreadyCalculatePointToMoney(int alreadyCalculatePointToMoney) {
        this.alreadyCalculatePointToMoney = alreadyCalculatePointToMoney;
    }

    public long getSellTicketUid() {
        return sellTicketUid;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        return appliedMoneyFromCustomerPoint;
    }

    public void setAppliedMoneyFromCustomerPoint(BigDecimal appliedMoneyFromCustomerPoint) {
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
    }

    public void setUserTicketTagUids(List<Long> userTicketTagUids) {
        this.userTicketTagUids = userTicketTagUids;
    }

    public BigDecimal getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public int getPrePay() {
        return prePay;
    }

    public void setPrePay(int prePay) {
        this.prePay = prePay;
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

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public void setChangeSave(BigDecimal changeSave) {
        this.changeSave = changeSave;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public int getIsHangReceipt() {
        return isHangReceipt;
    }

    public void setIsHangReceipt(int isHangReceipt) {
        this.isHangReceipt = isHangReceipt;
    }

    public void setPrepaidCardCostList(List<PrepaidCardCost> prepaidCardCostList) {
        this.prepaidCardCostList = prepaidCardCostList;
    }

    public List<ShoppingCardCost> getShoppingCardCostList() {
        return shoppingCardCostList;
    }

    public void setShoppingCardCostList(List<ShoppingCardCost> shoppingCardCostList) {
        this.shoppingCardCostList = shoppingCardCostList;
    }

    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    public void setTicketCustomerPassProductCostPrints(List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints) {
        this.ticketCustomerPassProductCostPrints = ticketCustomerPassProductCostPrints;
    }

    public void setPickupType(int pickupType) {
        this.pickupType = pickupType;
    }

    public void setTicketExtPrintInfo(TicketExtPrintInfo ticketExtPrintInfo) {
        this.ticketExtPrintInfo = ticketExtPrintInfo;
    }

    public void setTicketUsedCoupons(ArrayList<TicketUsedCoupon> ticketUsedCoupons) {
        this.ticketUsedCoupons = ticketUsedCoupons;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setOrderTel(String orderTel) {
        this.orderTel = orderTel;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    public void setOrderComment(String orderComment) {
        this.orderComment = orderComment;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setOrderSourceSn(String orderSourceSn) {
        this.orderSourceSn = orderSourceSn;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public void setTaxpayerId(String taxpayerId) {
        this.taxpayerId = taxpayerId;
    }

    /**
     * The amount due: the SdkTicket's total amount, null without one.
     */
    public BigDecimal getTotalAmount() {
        // The null check means a ticket built with a null SdkTicket gives null instead of
        // throwing. Nothing is cached, so each call reads the SdkTicket's current total.
        return sdkTicket == null ? null : sdkTicket.getTotalAmount();
    }
}
