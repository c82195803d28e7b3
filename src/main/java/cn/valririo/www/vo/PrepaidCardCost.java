/*
 * Mostly write-only: callers set the serial, the ticket and the customer, while the amount can
 * only be read.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Spending from a prepaid card on a ticket.
 */
public class PrepaidCardCost implements Serializable {

    private String sn;
    private long ticketUid;
    private long customerUid;
    /**
     * No setter exists for the amount, so it stays null unless filled by deserialization.
     */
    private BigDecimal amount;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
