/*
 * Message naming a served hang item by order and item uid, with an int flag and the serving time
 * as text; it has setters only.
 */
package cn.valririo.www.mo;

/**
 * A hang item marked as served.
 */
public class SocketHangServing {
    private long hangOrderUid;
    private long hangOrderItemUid;
    /**
     * Any int is stored; an unset flag reads 0.
     */
    private int flag;
    private String servingTime;

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }
}
