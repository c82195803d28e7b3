/*
 * Pairs a customer category uid with a promotion rule uid under a record uid; all three are longs
 * that default to 0 until their setters run, and none is validated.
 */
package cn.garravan.valririo.checkout.promotion;

public class CustomerCategoryPromotion {
    private long uid;
    private long customerCategoryUid;
    private long promotionRuleUid;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }
}
