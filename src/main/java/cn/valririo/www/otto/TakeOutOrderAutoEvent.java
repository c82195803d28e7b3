/*
 * Event that can be changed after it is built, for a take-out order the app handled on its own.
 * state is an int code, orderNo names the order, logisticsOrderUid is its delivery order and
 * platform is where it came from. Numbers that are not set stay 0 and strings stay null.
 */
package cn.valririo.www.otto;

/**
 * A take-out order handled automatically: its new state and delivery details.
 */
public class TakeOutOrderAutoEvent {
    private int state;
    private String orderNo;
    private long logisticsOrderUid;
    private String platform;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getLogisticsOrderUid() {
        return logisticsOrderUid;
    }

    public void setLogisticsOrderUid(long logisticsOrderUid) {
        this.logisticsOrderUid = logisticsOrderUid;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
