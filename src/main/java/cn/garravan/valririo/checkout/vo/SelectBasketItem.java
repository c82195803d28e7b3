/*
 * Tracks how much of one basket line a discount has used, together with the discount amount and
 * related data. The money getters multiply a unit price by the used quantity and round with
 * MoneyUtil.toPrice. When the whole line is used, getUseMoney returns the line's own total instead
 * of recomputing it.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount4.MoneyUtil;

import java.math.BigDecimal;

public class SelectBasketItem {

    private BasketItem basketItem; // 可使用的商品

    private BigDecimal useQuantity = BigDecimal.ZERO; // 已使用数量

    private BigDecimal discountMoney; // 优惠额

    private Object promotion;
    
    private BigDecimal credentialMoney;

    public SelectBasketItem(BasketItem basketItem, BigDecimal useQuantity) {
        this.basketItem = basketItem;
        // The constructor argument replaces the zero default; a null passed here would break
        // addUseQuantity and the money getters.
        this.useQuantity = useQuantity;
    }

    public BigDecimal getUseQuantity() {
        return useQuantity;
    }

    public void setUseQuantity(BigDecimal useQuantity) {
        this.useQuantity = useQuantity;
    }

    public BasketItem getBasketItem() {
        return basketItem;
    }

    public void setBasketItem(BasketItem basketItem) {
        this.basketItem = basketItem;
    }

    public Object getPromotion() {
        return promotion;
    }

    public void setPromotion(Object promotion) {
        this.promotion = promotion;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public BigDecimal getCredentialMoney() {
        return credentialMoney;
    }

    public void setCredentialMoney(BigDecimal credentialMoney) {
        this.credentialMoney = credentialMoney;
    }

    public void addUseQuantity(BigDecimal waitUseQuantity) {
        this.useQuantity = this.useQuantity.add(waitUseQuantity);
    }

    public BigDecimal getOriginalSellMoney() {
        // The raw product is rounded by MoneyUtil.toPrice, e.g. a price of 3.30 times 1.5 gives
        // 4.950 before rounding.
        BigDecimal money = basketItem.getSellPrice().multiply(useQuantity);
        return MoneyUtil.toPrice(money);
    }

    public BigDecimal getDiscountedSellMoney() {
        BigDecimal money = basketItem.getSellPriceAfterDiscount().multiply(useQuantity);
        return MoneyUtil.toPrice(money);
    }

    public boolean isUseAll() {
        // compareTo ignores scale, so 2 and 2.00 count as the whole line.
        return useQuantity.compareTo(basketItem.getQuantity()) == 0;
    }

    public BigDecimal getUseMoney(DiscountMode discountMode) {
        if (isUseAll()) {
            // Using the line's own total keeps a full use equal to the line amount, with no second
            // rounding from unit price times quantity.
            return basketItem.getTotalMoney(discountMode);
        } else {
            BigDecimal money = basketItem.getTotalPrice(discountMode).multiply(useQuantity);
            return MoneyUtil.toPrice(money);
        }
    }
}
