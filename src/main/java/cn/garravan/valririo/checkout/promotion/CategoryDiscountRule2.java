package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;

/**
 * Point multiples of a customer category: the everyday multiple and the birthday multiple, where
 * dayRange 0 (or null) means the birthday itself and 1 the birthday month.
 */
public class CategoryDiscountRule2 {
    private BigDecimal nomalMultiple;
    private BigDecimal birthdayMultiple;
    private Integer dayRange;

    public BigDecimal getNomalMultiple() {
        return nomalMultiple;
    }

    public void setNomalMultiple(BigDecimal nomalMultiple) {
        this.nomalMultiple = nomalMultiple;
    }

    public BigDecimal getBirthdayMultiple() {
        return birthdayMultiple;
    }

    public void setBirthdayMultiple(BigDecimal birthdayMultiple) {
        this.birthdayMultiple = birthdayMultiple;
    }

    public Integer getDayRange() {
        return dayRange;
    }

    public void setDayRange(Integer dayRange) {
        this.dayRange = dayRange;
    }
}
