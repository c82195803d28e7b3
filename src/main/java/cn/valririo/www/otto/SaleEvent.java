package cn.valririo.www.otto;

/**
 * Sale state change; type says which.
 */
public class SaleEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
