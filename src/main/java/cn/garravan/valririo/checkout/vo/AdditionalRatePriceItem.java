package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

/**
 * A named surcharge on the order, as a percentage of the discounted item total.
 */
public class AdditionalRatePriceItem {
    private String name;
    private BigDecimal rate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }
}
