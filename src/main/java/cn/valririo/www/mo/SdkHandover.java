package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A stored shift: the row id, its status (0 = open), the login and logout times and the shift's cashier data.
 * An open shift has no end time.
 */
public class SdkHandover implements Serializable {
    private long id;
    private int status;
    private String startDatetime;
    private String endDatetime;
    private CashierData cashierData;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public CashierData getCashierData() {
        return cashierData;
    }

    public void setCashierData(CashierData cashierData) {
        this.cashierData = cashierData;
    }
}
