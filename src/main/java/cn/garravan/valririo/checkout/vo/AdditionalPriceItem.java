package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount4.MoneyUtil;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An add-on price on a basket item (for example a chosen product attribute), with its share of
 * the discounts given to the item.
 */
public class AdditionalPriceItem implements Serializable, Cloneable {
    private String key;
    private BigDecimal price;
    private boolean enjoyDiscount;
    /** Unit price after discounts; set by initDiscounted. */
    private BigDecimal discountedPrice;
    /** Money for the whole item quantity after discounts; set by initDiscounted. */
    private BigDecimal discountedMoney;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public boolean isEnjoyDiscount() {
        return enjoyDiscount;
    }

    public void setEnjoyDiscount(boolean enjoyDiscount) {
        this.enjoyDiscount = enjoyDiscount;
    }

    public BigDecimal getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(BigDecimal discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public BigDecimal getDiscountedMoney() {
        return discountedMoney;
    }

    public void setDiscountedMoney(BigDecimal discountedMoney) {
        this.discountedMoney = discountedMoney;
    }

    /**
     * Resets the discounted values to the undiscounted price for the given item quantity.
     */
    public void initDiscounted(BigDecimal quantity) {
        discountedPrice = price;
        discountedMoney = MoneyUtil.toPrice(price.multiply(quantity));
    }

    /**
     * Key used when basket items are compared for merging: two add-ons match when key, price and
     * discount flag are equal.
     */
    public String getMatchKey() {
        return "Key=" + key + ",Price=" + (price == null ? null : MoneyUtil.toPlainText(price))
                + ",EnjoyDiscount=" + enjoyDiscount;
    }

    @Override
    public AdditionalPriceItem clone() {
        try {
            return (AdditionalPriceItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
