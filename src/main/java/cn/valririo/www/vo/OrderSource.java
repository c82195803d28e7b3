package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * A source (channel) of online orders, with the number of orders found for it.
 */
public class OrderSource implements Serializable {

    private String name;
    private String orderSource;
    private int orderNum;

    public OrderSource(String name, String orderSource) {
        this.name = name;
        this.orderSource = orderSource;
    }

    public String getName() {
        return name;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * Pattern for an SQL LIKE on the order source column, matching every source that contains
     * this one.
     */
    public String getOrderSourceByLikeSql() {
        return "%" + orderSource + "%";
    }
}
