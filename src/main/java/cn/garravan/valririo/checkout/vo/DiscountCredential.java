/*
 * Collects the credentials offered at checkout: coupons and cash coupons, each tagged with its
 * rule's uid, and shopping cards. It also holds flags saying whether cash coupons and shopping
 * cards are to be applied. The add methods build entries and return the holder for chaining. The
 * uid and size helpers read the lists for rule matching, and DiscountConfiguration walks these
 * lists to spread discounts over them.
 */
package cn.garravan.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 折扣凭证
 */
public class DiscountCredential {

    /** 折扣凭证：正常优惠券 */
    private List<Coupon> coupons = new ArrayList<Coupon>();
    /** 折扣凭证：现金券 */
    private List<CashCoupon> cashCoupons = new ArrayList<CashCoupon>();
    /** 是否使用现金券 */
    private boolean applyCashCoupon = false;
    /** 折扣凭证：购物卡 */
    private List<ShoppingCard> shoppingCards = new ArrayList<ShoppingCard>();
    /** 是否使用购物卡 */
    private boolean applyShoppingCard = false;

    /**
     * Gives one uid per coupon in list order, so two coupons of the same promotion yield that uid
     * twice.
     */
    public List<Long> getCouponUids() {
        List<Long> couponUids = new ArrayList<Long>();

        for (Coupon coupon : coupons) {
            couponUids.add(coupon.getPromotionCouponUid());
        }

        return couponUids;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    /**
     * Creates a new Coupon on each call without looking for an existing code, so adding the same
     * code twice leaves two entries.
     */
    public DiscountCredential addCouponCode(long promotionCouponUid, String code, Date expireDate) {
        Coupon coupon = new Coupon();
        coupon.setCode(code);
        coupon.setPromotionCouponUid(promotionCouponUid);
        coupon.setExpiredDate(expireDate);
        coupons.add(coupon);
        return this;
    }

    /**
     * Removes only the first coupon matching both uid and code. The break also ends the iteration
     * right after the removal, which the ArrayList iterator would otherwise reject with
     * ConcurrentModificationException. With no match the list is left unchanged.
     */
    public DiscountCredential removeCouponCode(long promotionCouponUid, String code) {
        for (Coupon coupon : coupons) {
            if (coupon.getPromotionCouponUid() == promotionCouponUid && coupon.getCode().equals(code)) {
                coupons.remove(coupon);
                break;
            }
        }
        return this;
    }

    public List<CashCoupon> getCashCoupons() {
        return cashCoupons;
    }

    public DiscountCredential addCashCouponCode(long cashCouponRuleUid, String code, Date expireDate) {
        CashCoupon cashCoupon = new CashCoupon();
        cashCoupon.setCode(code);
        cashCoupon.setCashCouponRuleUid(cashCouponRuleUid);
        cashCoupon.setExpiredDate(expireDate);
        cashCoupons.add(cashCoupon);
        return this;
    }

    /**
     * Same first-match removal, for cash coupons.
     */
    public DiscountCredential removeCashCouponCode(long cashCouponRuleUid, String code) {
        for (CashCoupon cashCoupon : cashCoupons) {
            if (cashCoupon.getCashCouponRuleUid() == cashCouponRuleUid && cashCoupon.getCode().equals(code)) {
                cashCoupons.remove(cashCoupon);
                break;
            }
        }
        return this;
    }

    /**
     * Defaults to false, as does applyShoppingCard.
     */
    public boolean isApplyCashCoupon() {
        return applyCashCoupon;
    }

    public void setApplyCashCoupon(boolean applyCashCoupon) {
        this.applyCashCoupon = applyCashCoupon;
    }

    public DiscountCredential addShoppingCard(ShoppingCard shoppingCard) {
        shoppingCards.add(shoppingCard);
        return this;
    }

    public List<ShoppingCard> getShoppingCards() {
        return shoppingCards;
    }

    /**
     * Returns the first card with that uid, or null when none matches.
     */
    public ShoppingCard getShoppingCard(long shoppingCardUid) {
        for (ShoppingCard shoppingCard : shoppingCards) {
            if (shoppingCard.getUid() == shoppingCardUid) {
                return shoppingCard;
            }
        }

        return null;
    }

    public List<Long> getShoppingCardRuleUids() {
        List<Long> shoppingCardRuleUids = new ArrayList<Long>();

        for (ShoppingCard shoppingCard : shoppingCards) {
            shoppingCardRuleUids.add(shoppingCard.getShoppingCardRuleUid());
        }

        return shoppingCardRuleUids;
    }

    public List<Long> getCashCouponRuleUids() {
        List<Long> cashCouponRuleUids = new ArrayList<Long>();

        for (CashCoupon cashCoupon : cashCoupons) {
            cashCouponRuleUids.add(cashCoupon.getCashCouponRuleUid());
        }
        return cashCouponRuleUids;
    }

    public boolean isApplyShoppingCard() {
        return applyShoppingCard;
    }

    public void setApplyShoppingCard(boolean applyShoppingCard) {
        this.applyShoppingCard = applyShoppingCard;
    }

    /**
     * Counts coupons of one promotion coupon uid. Example: coupons with uids 7, 7 and 9 give 2 for
     * 7.
     */
    public int getCouponSize(Long promotionCouponUid) {
        int size = 0;
        for (Coupon coupon : coupons) {
            if (promotionCouponUid.longValue() == coupon.getPromotionCouponUid()) {
                size++;
            }
        }
        return size;
    }

    public int getCashCouponSize(Long cashCouponRuleUid) {
        int size = 0;
        for (CashCoupon cashCoupon : cashCoupons) {
            if (cashCouponRuleUid.longValue() == cashCoupon.getCashCouponRuleUid()) {
                size++;
            }
        }
        return size;
    }

}
