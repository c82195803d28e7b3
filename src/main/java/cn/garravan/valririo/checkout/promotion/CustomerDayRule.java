/*
 * Holds a customer-day setting: a day value, a type code and a point multiple, all of which may be
 * null because they are boxed or BigDecimal.
 */
package cn.garravan.valririo.checkout.promotion;

import cn.garravan.valririo.checkout.discount4.MoneyUtil;

import java.math.BigDecimal;

public class CustomerDayRule {
    private Integer customerDay;
    private Integer customerDayType;
    private BigDecimal customerDayPointMultiple;

    public Integer getCustomerDay() {
        return customerDay;
    }

    public void setCustomerDay(Integer customerDay) {
        this.customerDay = customerDay;
    }

    public BigDecimal getCustomerDayPointMultiple() {
        return customerDayPointMultiple;
    }

    public void setCustomerDayType(Integer customerDayType) {
        this.customerDayType = customerDayType;
    }

    public void setCustomerDayPointMultiple(BigDecimal customerDayPointMultiple) {
        this.customerDayPointMultiple = customerDayPointMultiple;
    }

    public boolean isCustomerDayTypeOne() {
        // The null check runs first, so an unset type returns false instead of throwing on
        // unboxing; the comparison itself goes through MoneyUtil.equals on int values.
        return (customerDayType != null) && MoneyUtil.equals(customerDayType.intValue(), 1);
    }

    public boolean isCustomerDayTypeTwo() {
        // Same test for type 2; when the type is null, both type checks return false.
        return (customerDayType != null) && MoneyUtil.equals(customerDayType.intValue(), 2);
    }
}
