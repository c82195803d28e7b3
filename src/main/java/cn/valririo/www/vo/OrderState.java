package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A group of online order states shown as one filter, with the number of orders in it.
 */
public class OrderState implements Serializable {

    private List<Integer> orderState;
    private String name;
    private String batchName;
    private int orderNum;

    public OrderState(List<Integer> orderState, String name) {
        this.orderState = orderState;
        this.name = name;
    }

    public List<Integer> getOrderState() {
        return orderState;
    }

    public String getName() {
        return name;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
}
