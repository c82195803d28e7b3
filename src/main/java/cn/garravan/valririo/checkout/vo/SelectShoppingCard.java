package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

/**
 * Money taken from one shopping card for a promotion being selected.
 */
public class SelectShoppingCard {
    private ShoppingCard shoppingCard;
    private BigDecimal useMoney;

    public SelectShoppingCard(ShoppingCard shoppingCard, BigDecimal useMoney) {
        this.shoppingCard = shoppingCard;
        this.useMoney = useMoney;
    }

    public ShoppingCard getShoppingCard() {
        return shoppingCard;
    }

    public BigDecimal getUseMoney() {
        return useMoney;
    }
}
