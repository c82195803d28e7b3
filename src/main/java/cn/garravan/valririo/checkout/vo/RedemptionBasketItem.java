package cn.garravan.valririo.checkout.vo;

/**
 * A product a redemption rule offers, with the uid of the promotion rule it comes from.
 */
public class RedemptionBasketItem extends BasketItem {
    private long promotionRuleUid;

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }
}
