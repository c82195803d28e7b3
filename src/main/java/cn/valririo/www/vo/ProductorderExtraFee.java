package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An extra fee on an online order, read from the server's JSON.
 */
public class ProductorderExtraFee implements Serializable {

    private String desc;
    private BigDecimal fee;

    public String getDesc() {
        return desc;
    }

    public BigDecimal getFee() {
        return fee;
    }
}
