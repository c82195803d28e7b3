package cn.valririo.www.checkout;

import cn.garravan.valririo.checkout.vo.BasketItem;

import java.io.Serializable;
import java.util.List;

/**
 * One combo promotion the cashier chose for the sale: the promotion rule and the basket items that
 * make up the combo. The discount calculation asks the engine to match these first; a hang receipt
 * keeps them so the choice survives parking the sale.
 */
public class ExpectedPromotion implements Serializable {

    private long promotionRuleUid;

    private List<BasketItem> basketItems;

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }
}
