package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.promotion.Coupon2;

import java.util.Date;

/**
 * A coupon the customer hands in (or one the order earns): its code, the promotion coupon it
 * belongs to and its own expiry.
 */
public class Coupon {
    private long promotionCouponUid;
    private String code;
    private Date expiredDate;
    private Coupon2 promotionCoupon;

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public Coupon2 getPromotionCoupon() {
        return promotionCoupon;
    }

    public void setPromotionCoupon(Coupon2 promotionCoupon) {
        this.promotionCoupon = promotionCoupon;
    }
}
