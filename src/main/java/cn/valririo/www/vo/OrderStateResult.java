package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * State of an online order returned by the server after a change.
 */
public class OrderStateResult implements Serializable {

    private int state;
    private int isDirty;

    public int getState() {
        return state;
    }

    public int getIsDirty() {
        return isDirty;
    }
}
