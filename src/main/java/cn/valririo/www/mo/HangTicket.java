package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkSocketOrder;

/**
 * A request sent to the hang host over the socket: type 1 asks for the hang receipts of the account.
 * A hang (type 0) carries its guest count and whether it waits (kept, not sent to the kitchen).
 */
public class HangTicket {
    private String account;
    private int type;
    private String markNO;
    private SdkSocketOrder sdkSocketOrder;
    private int cnt;
    private boolean wait;

    public void setAccount(String account) {
        this.account = account;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public void setSdkSocketOrder(SdkSocketOrder sdkSocketOrder) {
        this.sdkSocketOrder = sdkSocketOrder;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public void setWait(boolean wait) {
        this.wait = wait;
    }
}
