/*
 * Holds the last order price for one customer and product under a user id, as a plain value object
 * with a no-argument constructor, getters and setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class WholesaleLastPrice implements Serializable {

    private int userId;// 用户ID

    private long customerUid;// 顾客UID

    private long productUid;// 商品UID

    /**
     * Has no default, so it stays null until set.
     */
    private BigDecimal lastOrderPrice;// 上次下单价


    public WholesaleLastPrice() {

    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getLastOrderPrice() {
        return lastOrderPrice;
    }

    public void setLastOrderPrice(BigDecimal lastOrderPrice) {
        this.lastOrderPrice = lastOrderPrice;
    }


}
