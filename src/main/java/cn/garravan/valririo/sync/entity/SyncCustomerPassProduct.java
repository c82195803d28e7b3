package cn.garravan.valririo.sync.entity;

import java.sql.Timestamp;

/**
 * Synced record (CustomerPassProduct); only the fields the app reads or writes.
 */
public class SyncCustomerPassProduct extends Entity {
    private long uid;
    // Kept in the local customerPassProduct table, where the promotion engine finds a member's passes by customerUid.
    private long customerUid;
    private java.math.BigDecimal buyPrice;
    private Timestamp buyDate;
    private long passProductUid;
    private int availableTimes;
    private Timestamp expireDate;
    private Timestamp validStartTime;
    private String payMethod;

    public long getUid() {
        return uid;
    }

    public long getPassProductUid() {
        return passProductUid;
    }

    public int getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(int availableTimes) {
        this.availableTimes = availableTimes;
    }

    public Timestamp getExpireDate() {
        return expireDate;
    }

    public Timestamp getValidStartTime() {
        return validStartTime;
    }

    public String getPayMethod() {
        return payMethod;
    }
}
