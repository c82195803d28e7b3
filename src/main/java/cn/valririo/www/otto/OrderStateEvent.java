package cn.valririo.www.otto;

/**
 * A web order changed state; postion is its row in the order list.
 */
public class OrderStateEvent {
    public static final int TYPE_STATE = 0;

    private final int type;
    private int state;
    private int postion;

    public OrderStateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }
}
