/*
 * Bundles six promotion rules into one set, and each field starts as a fresh instance. The
 * has-methods count a rule as present when its uid is positive, the coupon must also be enabled,
 * and hasAnyEffectiveRule combines four of those checks. copy clones the set and then replaces
 * each rule with that rule's own copy, while equalsByUids compares two sets by rule uid alone.
 */
package cn.garravan.valririo.checkout.promotion;

public class PromotionRuleSet implements Cloneable {
    /**
     * The has-checks, copy and equalsByUids call methods on these fields directly, so they depend
     * on each field holding an instance.
     */
    private PromotionRule productSelectionRule = new PromotionRule();
    private Coupon2 promotionCoupon = new Coupon2();
    private CashCouponRule cashCouponRule = new CashCouponRule();
    private ShoppingCardRule shoppingCardRule = new ShoppingCardRule();
    private GiftExchangeRule giftExchangeRule = new GiftExchangeRule();
    private SpecialOfferRule specialOfferRule = new SpecialOfferRule();

    @Override
    public Object clone() {
        return copy();
    }

    public PromotionRule getProductSelectionRule() {
        return productSelectionRule;
    }

    public void setProductSelectionRule(PromotionRule productSelectionRule) {
        this.productSelectionRule = productSelectionRule;
    }

    public Coupon2 getPromotionCoupon() {
        return promotionCoupon;
    }

    public void setPromotionCoupon(Coupon2 promotionCoupon) {
        this.promotionCoupon = promotionCoupon;
    }

    public CashCouponRule getCashCouponRule() {
        return cashCouponRule;
    }

    public void setCashCouponRule(CashCouponRule cashCouponRule) {
        this.cashCouponRule = cashCouponRule;
    }

    public ShoppingCardRule getShoppingCardRule() {
        return shoppingCardRule;
    }

    public void setShoppingCardRule(ShoppingCardRule shoppingCardRule) {
        this.shoppingCardRule = shoppingCardRule;
    }

    public GiftExchangeRule getGiftExchangeRule() {
        return giftExchangeRule;
    }

    public void setGiftExchangeRule(GiftExchangeRule giftExchangeRule) {
        this.giftExchangeRule = giftExchangeRule;
    }

    public SpecialOfferRule getSpecialOfferRule() {
        return specialOfferRule;
    }

    /**
     * Sets special-offer promotion rule
     *
     * @param specialOfferRule special-offer promotion rule
     */
    public void setSpecialOfferRule(SpecialOfferRule specialOfferRule) {
        this.specialOfferRule = specialOfferRule;
    }

    /**
     * A base set applies once; SecondProductPromotion overrides this with its quantity limit.
     */
    public int getApplyCount() {
        return 1;
    }

    /**
     * super.clone keeps the runtime class and copies only the field references, so the setters
     * below are what stop the copy from sharing rule objects with this set; fields that subclasses
     * add stay shared.
     */
    public PromotionRuleSet copy() {
        PromotionRuleSet copy = null;
        try {
            copy = (PromotionRuleSet) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        copy.setProductSelectionRule(productSelectionRule.copy());
        copy.setPromotionCoupon(promotionCoupon.copy());
        copy.setCashCouponRule(cashCouponRule.copy());
        copy.setShoppingCardRule(shoppingCardRule.copy());
        copy.setGiftExchangeRule(giftExchangeRule.copy());
        copy.setSpecialOfferRule(specialOfferRule.copy());

        return copy;
    }

    /**
     * Checks run in this order and stop at the first hit; the product selection and gift exchange
     * rules are not consulted, so a set holding only those returns false.
     */
    public boolean hasAnyEffectiveRule() {
        if (hasEnabledPromotionCoupon()) {
            return true;
        }
        if (hasCashCouponRule()) {
            return true;
        }
        if (hasShoppingCardRule()) {
            return true;
        }
        if (hasSpecialOfferRule()) {
            return true;
        }
        return false;
    }

    /**
     * A coupon counts only with a positive uid and a nonzero enable value; e.g. uid 5 with enable
     * 0 returns false, and so does uid 0 with any enable value.
     */
    public boolean hasEnabledPromotionCoupon() {
        if (this.promotionCoupon.getUid() <= 0L) {
            return false;
        }
        return this.promotionCoupon.getEnable() != 0;
    }

    /**
     * A positive uid means present, while 0 or a negative uid means absent, the same test the
     * other has-methods apply.
     */
    public boolean hasProductSelectionRule() {
        return this.productSelectionRule.getUid() > 0L;
    }

    public boolean hasCashCouponRule() {
        return this.cashCouponRule.getUid() > 0L;
    }

    public boolean hasShoppingCardRule() {
        return this.shoppingCardRule.getUid() > 0L;
    }

    public boolean hasSpecialOfferRule() {
        return this.specialOfferRule.getUid() > 0L;
    }

    /**
     * 通过uid判断是否相等
     */
    public boolean equalsByUids(PromotionRuleSet target) {
        // A null target is never equal; otherwise all six rule uids are compared, including those
        // of product selection and gift exchange, and no other field, such as the coupon's enable
        // value, plays any part.
        if (target == null) {
            return false;
        }

        if (target.getProductSelectionRule().getUid() != this.productSelectionRule.getUid()) {
            return false;
        }

        if (target.getPromotionCoupon().getUid() != this.promotionCoupon.getUid()) {
            return false;
        }

        if (target.getCashCouponRule().getUid() != this.cashCouponRule.getUid()) {
            return false;
        }

        if (target.getShoppingCardRule().getUid() != this.shoppingCardRule.getUid()) {
            return false;
        }

        if (target.getGiftExchangeRule().getUid() != this.giftExchangeRule.getUid()) {
            return false;
        }

        // The last comparison returns its result directly, so the method is true only when all six
        // uids match.
        return target.getSpecialOfferRule().getUid() == this.specialOfferRule.getUid();

    }
}
