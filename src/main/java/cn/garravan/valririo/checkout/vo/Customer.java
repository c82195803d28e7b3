package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

/**
 * The member the basket is sold to, as far as the discount engine needs it.
 */
public class Customer {
    private long uid;
    private String customerNumber;
    /** Points the member may spend on this order. */
    private BigDecimal point;
    /** 1 when the member's category earns and spends points, 0 otherwise. */
    private int customerCategoryIsPoint;
    private Long customerCategoryUid;
    private String birthday;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public int getCustomerCategoryIsPoint() {
        return customerCategoryIsPoint;
    }

    public void setCustomerCategoryIsPoint(int customerCategoryIsPoint) {
        this.customerCategoryIsPoint = customerCategoryIsPoint;
    }

    public Long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(Long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
