/*
 * Holds a customer category as a serializable value: the uid is fixed by the constructor and has
 * no setter, while name, discount and the point flag are set afterwards. payUpgrade has only a
 * getter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A customer category (membership level) with its discount and point rules.
 */
public class SdkCustomerCategory implements Serializable {

    private long uid;
    private String name;
    private BigDecimal discount;
    /**
     * Boxed, so null can stand for a value that was never given, unlike the primitive payUpgrade,
     * which defaults to 0.
     */
    private Integer isPoint;
    private int payUpgrade;

    public SdkCustomerCategory(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Integer getIsPoint() {
        return isPoint;
    }

    public void setIsPoint(Integer isPoint) {
        this.isPoint = isPoint;
    }

    public int getPayUpgrade() {
        return payUpgrade;
    }
}
