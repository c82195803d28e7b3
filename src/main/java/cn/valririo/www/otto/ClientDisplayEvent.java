package cn.valririo.www.otto;

import cn.valririo.www.otto.data.CDCustomer;

/**
 * Asks the customer display to show a state of the sale (type).
 */
public class ClientDisplayEvent {
    private final int type;
    private CDCustomer cdCustomer;

    public ClientDisplayEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setCDCustomer(CDCustomer cdCustomer) {
        this.cdCustomer = cdCustomer;
    }
}
