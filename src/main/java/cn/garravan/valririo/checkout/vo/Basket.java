package cn.garravan.valririo.checkout.vo;

import java.util.List;

/**
 * The items handed to the discount engine.
 */
public class Basket {
    private List<BasketItem> basketItems;

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }
}
