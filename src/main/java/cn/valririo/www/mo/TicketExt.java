package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * Extra data kept with a ticket: the invoice number issued for it.
 */
public class TicketExt implements Serializable {
    private long ticketUid;
    private String fjInvoiceNo;

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public String getFjInvoiceNo() {
        return fjInvoiceNo;
    }

    public void setFjInvoiceNo(String fjInvoiceNo) {
        this.fjInvoiceNo = fjInvoiceNo;
    }
}
