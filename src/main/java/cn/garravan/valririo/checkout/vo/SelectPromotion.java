/*
 * Records how one promotion entry is filled during promotion selection: each chosen basket item
 * with the quantity and money it takes, and each shopping card with the money it gives. The
 * constructor fixes the entry and its use count, and the two lists only grow through the add
 * methods. Every total is summed again from the lists on each call, so it reflects whatever has
 * been added so far.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One promotion entry (a discount item, a combo option …) being filled with basket items while a
 * promotion is selected, together with the shopping card money it takes.
 */
public class SelectPromotion {
    /**
     * Held as Object so any kind of entry fits; no method here reads it.
     */
    private Object promotion;
    /**
     * Set once by the constructor; no method here changes it.
     */
    private int useCount;
    private List<SelectBasketItem> selectBasketItems = new ArrayList<>();
    private List<SelectShoppingCard> selectShoppingCards = new ArrayList<>();

    public SelectPromotion(Object promotion, int useCount) {
        this.promotion = promotion;
        this.useCount = useCount;
    }

    public Object getPromotion() {
        return promotion;
    }

    public int getUseCount() {
        return useCount;
    }

    public List<SelectBasketItem> getSelectBasketItems() {
        return selectBasketItems;
    }

    public void addSelectBasketItem(SelectBasketItem selectBasketItem) {
        selectBasketItems.add(selectBasketItem);
    }

    public List<SelectShoppingCard> getSelectShoppingCards() {
        return selectShoppingCards;
    }

    public void addSelectShoppingCard(SelectShoppingCard selectShoppingCard) {
        selectShoppingCards.add(selectShoppingCard);
    }

    /**
     * Quantity of the given basket item already taken by this promotion.
     */
    public BigDecimal getUseQuantity(BasketItem basketItem) {
        BigDecimal quantity = BigDecimal.ZERO;
        for (SelectBasketItem selectBasketItem : selectBasketItems) {
            // Matches by identity, not equals. Selections of the same instance add up, so entries
            // of 2 and 1 for one item give 3, while a separate but equal item is not counted.
            if (selectBasketItem.getBasketItem() == basketItem) {
                quantity = quantity.add(selectBasketItem.getUseQuantity());
            }
        }
        return quantity;
    }

    /**
     * Counts every selected item, whichever basket item it belongs to.
     */
    public BigDecimal getTotalUseQuantity() {
        BigDecimal quantity = BigDecimal.ZERO;
        for (SelectBasketItem selectBasketItem : selectBasketItems) {
            quantity = quantity.add(selectBasketItem.getUseQuantity());
        }
        return quantity;
    }

    /**
     * Sum of the discount money set on the selected items; items without one count as zero.
     */
    public BigDecimal getTotalDiscountMoney() {
        BigDecimal money = BigDecimal.ZERO;
        for (SelectBasketItem selectBasketItem : selectBasketItems) {
            if (selectBasketItem.getDiscountMoney() != null) {
                money = money.add(selectBasketItem.getDiscountMoney());
            }
        }
        return money;
    }

    public BigDecimal getTotalOriginalSellMoney() {
        BigDecimal money = BigDecimal.ZERO;
        for (SelectBasketItem selectBasketItem : selectBasketItems) {
            money = money.add(selectBasketItem.getOriginalSellMoney());
        }
        return money;
    }

    public BigDecimal getTotalDiscountedSellMoney() {
        BigDecimal money = BigDecimal.ZERO;
        for (SelectBasketItem selectBasketItem : selectBasketItems) {
            money = money.add(selectBasketItem.getDiscountedSellMoney());
        }
        return money;
    }

    /**
     * Money this promotion takes from the given card.
     */
    public BigDecimal getUseMoneyInShoppingCard(ShoppingCard shoppingCard) {
        BigDecimal money = BigDecimal.ZERO;
        for (SelectShoppingCard selectShoppingCard : selectShoppingCards) {
            // Also matched by identity, so only selections holding this exact card object count.
            if (selectShoppingCard.getShoppingCard() == shoppingCard) {
                money = money.add(selectShoppingCard.getUseMoney());
            }
        }
        return money;
    }
}
