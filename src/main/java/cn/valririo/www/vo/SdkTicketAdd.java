/*
 * Carries a ticket with its lines and payments as read-only values: no constructor or setter
 * assigns the private fields, so they stay null or 0 unless filled reflectively, for instance by
 * deserialization.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A ticket as sent to the server and read back from a customer's order history.
 */
public class SdkTicketAdd implements Serializable {

    private long uid;
    private String sn;
    /**
     * Unlike SdkTicket, which keeps its time as a String, this is a Date; the getter returns the
     * same mutable Date object, not a copy.
     */
    private Date datetime;
    /**
     * customerUid and guiderUid are primitive longs, so when unset they read 0 rather than null.
     */
    private long customerUid;
    private BigDecimal customerPoint;
    private long guiderUid;
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private BigDecimal discount;
    private BigDecimal rounding;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private String payMethod;
    private int locked;
    private int refund;
    private int reversed;
    private int spendOutStore;
    private String remark;
    private String webOrderNo;
    /**
     * The getters hand out the stored lists themselves, so changes made through them alter this
     * ticket.
     */
    private List<SdkTicketAddItem> ticketItems;
    private List<SdkTicketPayment> sdkTicketpayments;
    /** The shopping cards the sale was paid from (each card's uid and amount), for the server to take it off them. */
    private List<ShoppingCardCost> shoppingCardCostList;

    public long getUid() {
        return uid;
    }

    public String getSn() {
        return sn;
    }

    public Date getDatetime() {
        return datetime;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public int getLocked() {
        return locked;
    }

    public int getRefund() {
        return refund;
    }

    public int getReversed() {
        return reversed;
    }

    public int getSpendOutStore() {
        return spendOutStore;
    }

    public String getRemark() {
        return remark;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public List<SdkTicketAddItem> getTicketItems() {
        return ticketItems;
    }

    public List<SdkTicketPayment> getSdkTicketpayments() {
        return sdkTicketpayments;
    }
}
