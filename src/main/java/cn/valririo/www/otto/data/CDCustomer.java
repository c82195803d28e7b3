/*
 * Holder that has setters only, for the member shown on the customer display: id, name, money and
 * point amounts as BigDecimal, and the member number. It has no getters, so nothing in this class
 * reads the values back.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;

/**
 * The member shown on the customer display.
 */
public class CDCustomer {
    private long id;
    private String name;
    private BigDecimal money;
    private BigDecimal point;
    private String number;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
