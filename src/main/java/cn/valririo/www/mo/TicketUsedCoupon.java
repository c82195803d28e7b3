package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The coupons of one promotion coupon uid used on a ticket: how many, and the discount they gave. Two
 * entries are equal when their uids are equal, which is how the coupons of a ticket are grouped.
 */
public class TicketUsedCoupon implements Serializable {
    private long uid;
    private long ticketUid;
    private String name;
    private int count;
    private BigDecimal totalDiscountPrice;
    private int type;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getTotalDiscountPrice() {
        return totalDiscountPrice;
    }

    public void setTotalDiscountPrice(BigDecimal totalDiscountPrice) {
        this.totalDiscountPrice = totalDiscountPrice;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TicketUsedCoupon)) {
            return false;
        }
        return uid == ((TicketUsedCoupon) o).uid;
    }

    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }
}
