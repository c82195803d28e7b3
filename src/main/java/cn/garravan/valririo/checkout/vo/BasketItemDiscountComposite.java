package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A planned discount on part of a basket item: the quantity it covers and the discount
 * composites that go with that quantity once it is split off.
 */
public class BasketItemDiscountComposite {
    private BasketItem basketItem;
    private BigDecimal quantity;
    private List<DiscountComposite> discountComposites = new ArrayList<>();

    public BasketItem getBasketItem() {
        return basketItem;
    }

    public void setBasketItem(BasketItem basketItem) {
        this.basketItem = basketItem;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public List<DiscountComposite> getDiscountComposites() {
        return discountComposites;
    }

    public void addDiscountComposite(DiscountComposite discountComposite) {
        discountComposites.add(discountComposite);
    }

    /**
     * Sum of the discount money of the composites; composites without one count as zero.
     */
    public BigDecimal getDiscountMoney() {
        BigDecimal money = BigDecimal.ZERO;
        for (DiscountComposite composite : discountComposites) {
            if (composite.getDiscountMoney() != null) {
                money = money.add(composite.getDiscountMoney());
            }
        }
        return money;
    }
}
