/*
 * Holds one page of a customer's ticket history as Gson fills it: page info, the page size and the
 * list of history tickets, each with serial number, time, refund flag, total amount and user id.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class CustomerHistoryPage {
    private CustomerPlaceholder pageInfo;
    /**
     * Gson fills this list from the JSON key "result", not from the field name.
     */
    @SerializedName("result")
    private List<HistoryTicket> customerHistoryTickets;
    private int pageSize;

    public CustomerPlaceholder getPageInfo() {
        return pageInfo;
    }

    public List<HistoryTicket> getCustomerHistoryTickets() {
        return customerHistoryTickets;
    }

    public int getPageSize() {
        return pageSize;
    }

    public class HistoryTicket {
        private long uid;
        private int userId;
        private String datetime;
        private int refund;
        private String sn;
        private BigDecimal totalAmount;

        public String getDatetime() {
            return datetime;
        }

        public int getRefund() {
            return refund;
        }

        public String getSn() {
            return sn;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public int getUserId() {
            return userId;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof HistoryTicket)) {
                return false;
            }

            HistoryTicket other = (HistoryTicket) o;
            // Two tickets are equal when their uid matches, whatever their other fields hold; uid
            // has no getter, so this comparison is its only use here.
            return uid == other.uid;
        }
    }
}
