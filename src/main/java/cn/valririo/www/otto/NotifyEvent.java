package cn.valririo.www.otto;

/**
 * Notice that shared data changed; type says which.
 */
public class NotifyEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
