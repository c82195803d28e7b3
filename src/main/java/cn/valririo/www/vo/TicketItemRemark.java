package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * The remark of a ticket line.
 */
public class TicketItemRemark implements Serializable {

    private String remark;

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
