/*
 * Event that can be changed after it is built, asking screens to refresh. type is an int code
 * picked by the poster, content carries a string value, data an Intent and syncSelfServiceOrders a
 * list of self-service orders, each null unless set. The Intent and the list are kept by
 * reference, so later changes by the poster show up for every subscriber.
 */
package cn.valririo.www.otto;

import android.content.Intent;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;

import java.util.List;

/**
 * Asks screens to refresh; type says what changed, content carries a value with it.
 */
public class RefreshEvent {
    private int type;
    private String content;
    private Intent data;
    private List<SyncSelfServiceOrder> syncSelfServiceOrders;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }

    public List<SyncSelfServiceOrder> getSyncSelfServiceOrders() {
        return syncSelfServiceOrders;
    }

    public void setSyncSelfServiceOrders(List<SyncSelfServiceOrder> syncSelfServiceOrders) {
        this.syncSelfServiceOrders = syncSelfServiceOrders;
    }
}
